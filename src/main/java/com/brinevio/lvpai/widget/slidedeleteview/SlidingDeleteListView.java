package com.brinevio.lvpai.widget.slidedeleteview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;

import com.brinevio.lvpai.activity.R;
import com.brinevio.lvpai.slideview.ListViewCompat;
import com.brinevio.lvpai.slideview.SlideView;

/**
 * The "my trips" list: rows slide to delete, and while load-more is enabled a footer loads the
 * next page when it is tapped or scrolled to. There is no pull-to-refresh header.
 */
public class SlidingDeleteListView extends ListViewCompat implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();

		void onScrollListener(int pos);

		void onScrollListenerBottom();
	}

	private final View mFooterView;
	private final View mFooterHint;
	private final View mFooterProgress;
	private IXListViewListener mListener;
	private boolean mEnableSlidingDelete = true;
	private boolean mPullLoading;

	public SlidingDeleteListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFooterView = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		mFooterHint = mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterView.findViewById(R.id.xlistview_footer_content).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		setLoading(false);
	}

	@Override
	protected SlideView getSlideView(int position) {
		Object item = getItemAtPosition(position);
		return mEnableSlidingDelete && item instanceof MessageItem ? ((MessageItem) item).slideView : null;
	}

	public void setEnableSlidingDelete(boolean enable) {
		mEnableSlidingDelete = enable;
	}

	/** The list listens to its own scrolling from here on, to report it to the listener. */
	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
		setOnScrollListener(this);
	}

	/** Adds or removes the footer; it is not selectable, so a tap on it is no item click. */
	public void setPullLoadEnable(boolean enable) {
		if (!enable) {
			removeFooterView(mFooterView);
		} else if (getFooterViewsCount() == 0) {
			addFooterView(mFooterView, null, false);
		}
	}

	public void stopLoadMore() {
		setLoading(false);
	}

	/** Nothing to stop: the list has no refresh header. */
	public void stopRefresh() {
	}

	/** No refresh header shows the time. */
	public void setRefreshTime(String time) {
	}

	private void setLoading(boolean loading) {
		mPullLoading = loading;
		mFooterHint.setVisibility(loading ? GONE : VISIBLE);
		mFooterProgress.setVisibility(loading ? VISIBLE : GONE);
	}

	private void startLoadMore() {
		if (!mPullLoading) {
			setLoading(true);
			mListener.onLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mListener.onScrollListener(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			mListener.onScrollListenerBottom();
			if (getFooterViewsCount() > 0) {
				startLoadMore();
			}
		}
	}
}
