/*
 * Holds rent list filter state, defaulting to type all and page 1. Setting bid, type or keyword
 * resets page to 1 so a changed filter restarts paging; only setPage moves between pages.
 */
package com.cynolia.app.model;

public class RentFilterSelectionModel {
	String bid=null;
	String type="all";
	String page="1";
	String keyword=null;
	public String getBid() {
		return bid;
	}
	public void setBid(String bid) {
		this.page = "1";
		this.bid = bid;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.page = "1";
		this.type = type;
	}
	public String getPage() {
		return page;
	}
	public void setPage(String page) {
		this.page = page;
	}
	public String getKeyword() {
		return keyword;
	}
	public void setKeyword(String keyword) {
		this.page = "1";
		this.keyword = keyword;
	}

}
