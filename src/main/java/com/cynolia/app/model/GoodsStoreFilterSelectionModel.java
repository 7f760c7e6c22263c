package com.cynolia.app.model;

/**
 * Store goods filter state: the store id and the page.
 */
public class GoodsStoreFilterSelectionModel {
	String id = null;
	String page = "1";
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPage() {
		return page;
	}
	public void setPage(String page) {
		this.page = page;
	}

}
