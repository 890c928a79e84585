/*
 * Plain mutable record for one travel-note list row: identifiers, title, times, counts and URLs,
 * plus view state such as the arrow value, its SlideView and an audio flag that starts at 0. Most
 * counts are strings, while viewCount is an int.
 */
package com.brinevio.lvpai.bean;

import com.brinevio.lvpai.slideview.SlideView;

public class MessageItem{
	public int id;
	 public String firstPicTitle; //第一张照片的描述
	 public String audioCount; //音频个数
	 public String lpCount; //旅拍个数
	 public String pageCount; //图片个数
	 public int viewCount; //游记查看数量
	 public String dateline; //存储时间
	 public String title;
	 public String time;
	 public String url;
	 public String ids;
	 public String userId;
	 public String imageurl;
	 public int arrow;
	 public SlideView slideView;
	 public String imgUrl; //删除状态下显示的图片
	 public String status;
	 public int audioflag = 0;
}
