/*
 * One photo of a trip, with its image file, description text, optional voice recording and where
 * it was taken. It is a plain holder with a getter and a setter for each field.
 */
package com.brinevio.lvpai.bean;

/**
 * 一幅照片：文件、描述、录音和拍摄位置
 */
public class PictureTextBean {

	private String filepath;
	/**
	 * The description and recording path start as empty strings rather than null, so callers can
	 * use them before any setter runs.
	 */
	private String destext = "";
	private String recordfilepath = "";
	private int recordtimelenth;
	/**
	 * The coordinates and the recording length stay 0 until set.
	 */
	private double latitude;
	private double longitude;

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public String getDestext() {
		return destext;
	}

	public void setDestext(String destext) {
		this.destext = destext;
	}

	public String getRecordfilepath() {
		return recordfilepath;
	}

	public void setRecordfilepath(String recordfilepath) {
		this.recordfilepath = recordfilepath;
	}

	public int getRecordtimelenth() {
		return recordtimelenth;
	}

	public void setRecordtimelenth(int recordtimelenth) {
		this.recordtimelenth = recordtimelenth;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
