/*
 * One trip entry from the share records list, held as public fields, almost all of them strings.
 */
package com.brinevio.lvpai.bean;

/**
 * 我的旅拍列表（share_records）中的一条
 */
public class Wdlpbean {
	public String status;
	public String id;
	public String title;
	public String imgUrl;
	public String url;
	public String dateline;
	public String pageCount;
	public String audioCount;
	public String lpCount;
	public int viewCount;
	public String firstPicTitle;
}
