package com.evtetec.template.view.entity;

import java.util.List;
import java.util.Map;

/**
 * Rows of one view page and the total row count; JSON keys data and total.
 */
public class ViewData {
	private List<Map> data;
	private int total;
	public List<Map> getData() {
		return data;
	}
	public void setData(List<Map> data) {
		this.data = data;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
}
