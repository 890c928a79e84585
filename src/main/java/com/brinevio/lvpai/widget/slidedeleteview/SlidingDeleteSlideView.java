package com.brinevio.lvpai.widget.slidedeleteview;

import android.content.Context;

import com.brinevio.lvpai.slideview.SlideView;

/**
 * The "my trips" row: the same sliding row as the drafts list's (OnSlideListener is inherited).
 */
public class SlidingDeleteSlideView extends SlideView {

	public SlidingDeleteSlideView(Context context) {
		super(context);
	}
}
