package com.brinevio.lvpai.slideview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.brinevio.lvpai.bean.MessageItem;

/**
 * ListView whose rows slide: a drag that is first sideways goes to the SlideView of the row it
 * began on; any other touch scrolls the list or clicks the item as usual.
 */
public class ListViewCompat extends ListView {

	private final int mTouchSlop;
	private SlideView mFocusedItemView;
	private float mDownX, mDownY;
	/** Set once the touch has moved past the slop; mSliding tells which way it went. */
	private boolean mDecided, mSliding;

	public ListViewCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** The row's SlideView, from the item the adapter keeps it in; null when it does not slide. */
	protected SlideView getSlideView(int position) {
		Object item = getItemAtPosition(position);
		return item instanceof MessageItem ? ((MessageItem) item).slideView : null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			// Each gesture starts undecided, so an earlier slide does not carry over.
			mDecided = mSliding = false;
			int position = pointToPosition((int) mDownX, (int) mDownY);
			mFocusedItemView = position == INVALID_POSITION ? null : getSlideView(position);
			if (mFocusedItemView != null) {
				// The row also gets the down, so it has a start point if the drag turns sideways.
				mFocusedItemView.onRequireTouchEvent(ev);
			}
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && startSlide(ev)) {
			// Returning true takes the rest of the gesture away from the child views.
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// mFocusedItemView is non-null here, since mSliding is only set when it was. Once sliding,
		// every later event, up and cancel included, goes to the row.
		if (mSliding || ev.getAction() == MotionEvent.ACTION_MOVE && startSlide(ev)) {
			mFocusedItemView.onRequireTouchEvent(ev);
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** On a sideways start the list's own press and scroll are cancelled, so no click follows. */
	private boolean startSlide(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		float dy = Math.abs(ev.getY() - mDownY);
		// Decided once per gesture, after the slop is passed on either axis; e.g. with slop 8, dx
		// 20 and dy 5 slides, while dx 5 and dy 20 scrolls.
		if (!mDecided && mFocusedItemView != null && (dx > mTouchSlop || dy > mTouchSlop)) {
			mDecided = true;
			mSliding = dx > dy;
			if (mSliding) {
				// A copy, so ev itself still reaches the row unchanged.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				// Keeps parent views from intercepting the rest of the slide.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		return mSliding;
	}
}
