package com.brinevio.lvpai.slideview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.brinevio.lvpai.activity.R;

/**
 * A list row that slides left to show its delete area (R.id.holder) beside the content. The list
 * hands it the touch through onRequireTouchEvent.
 */
public class SlideView extends LinearLayout {

	public interface OnSlideListener {
		int SLIDE_STATUS_OFF = 0;
		int SLIDE_STATUS_START_SCROLL = 1;
		int SLIDE_STATUS_ON = 2;

		void onSlide(View view, int status);
	}

	private final FrameLayout mViewContent;
	private final View mHolder;
	private final Scroller mScroller;
	private OnSlideListener mOnSlideListener;
	private float mLastX;

	public SlideView(Context context) {
		super(context);
		mScroller = new Scroller(context);
		setOrientation(HORIZONTAL);
		View.inflate(context, R.layout.slide_view_merge, this);
		mViewContent = (FrameLayout) findViewById(R.id.view_content);
		mHolder = findViewById(R.id.holder);
	}

	public void setContentView(View view) {
		mViewContent.addView(view);
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		mOnSlideListener = onSlideListener;
	}

	public void shrink() {
		if (getScrollX() != 0) {
			smoothScrollTo(0);
		}
	}

	public void shrinkByFast() {
		mScroller.abortAnimation();
		scrollTo(0, 0);
	}

	/**
	 * Down tells the listener a slide may start; a move drags the row, between closed and the
	 * holder's width; the release settles it open or closed, whichever is nearer.
	 */
	public void onRequireTouchEvent(MotionEvent event) {
		float x = event.getX();
		int holderWidth = mHolder.getWidth();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			notifySlide(OnSlideListener.SLIDE_STATUS_START_SCROLL);
			break;
		case MotionEvent.ACTION_MOVE:
			mScroller.abortAnimation();
			scrollTo((int) Math.max(0, Math.min(holderWidth, getScrollX() + mLastX - x)), 0);
			break;
		default:
			boolean open = getScrollX() > holderWidth / 2;
			smoothScrollTo(open ? holderWidth : 0);
			notifySlide(open ? OnSlideListener.SLIDE_STATUS_ON : OnSlideListener.SLIDE_STATUS_OFF);
			break;
		}
		mLastX = x;
	}

	private void notifySlide(int status) {
		if (mOnSlideListener != null) {
			mOnSlideListener.onSlide(this, status);
		}
	}

	private void smoothScrollTo(int x) {
		int dx = x - getScrollX();
		mScroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx) * 3);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
}
