/*
 * Plain mutable record for one row of the slide-to-delete list; SlideAdapter reads its fields to
 * fill the row and stores the row's current view in slideView.
 */
package com.brinevio.lvpai.widget.slidedeleteview;

/**
 * 滑动删除 messageitem
 */
public class MessageItem {
	public String 			userId;
	public int 				id;
	public SlidingDeleteSlideView slideView;
	public String			url;
	public String			imgUrl;
	public String			dateline;
	/**
	 * SlideAdapter takes characters 0–3 as year, 5–6 as month and 8–9 as day, so this must hold at
	 * least ten characters.
	 */
	public String			time;
	public String			firstPicTitle;
	public int				viewCount;
	public String 			title;
	
	public String			pageCount;
	public String			lpCount;
	public String 			audioCount;
	public int				audioflag = 0;
	
	public String			imageurl;
	public int				arrow;
	public String 			ids;
	public String status = "1000";
	
	public boolean isSaveTolocal = false;
	public boolean isLoadFromLocal = false;
}
