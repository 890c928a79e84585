/*
 * Travel-agency entry holding only the agency name.
 */
package com.brinevio.lvpai.bean;

/**
 * 旅行社
 */
public class LxsBean {

	private String agencyname;

	public LxsBean(String agencyname) {
		this.agencyname = agencyname;
	}

	public String getAgencyname() {
		return agencyname;
	}
}
