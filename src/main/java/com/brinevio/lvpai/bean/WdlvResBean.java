/*
 * Holder for a list of Wdlpbean items; the list starts empty, not null, until setList replaces it.
 */
package com.brinevio.lvpai.bean;

import java.util.ArrayList;
import java.util.List;

public class WdlvResBean {
	
	private List<Wdlpbean> list = new ArrayList<Wdlpbean>();

	public List<Wdlpbean> getList() {
		return list;
	}

	public void setList(List<Wdlpbean> list) {
		this.list = list;
	}

}
