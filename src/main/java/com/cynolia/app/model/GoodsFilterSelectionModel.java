package com.cynolia.app.model;

/**
 * Goods search filter state. Unset values stay null, so the search leaves them out of the request.
 */
public class GoodsFilterSelectionModel {
	String cid = null;
	String pid = null;
	String bid = null;
	String min_price = null;
	String max_price = null;
	String page = "1";
	String price = null;
	String hot = null;
	String listtime = null;
	String really_photo = null;
	String refound = null;
	String free = null;
	String keywords = null;
	public String getCid() {
		return cid;
	}
	public String getPid() {
		return pid;
	}
	public String getBid() {
		return bid;
	}
	public String getMin_price() {
		return min_price;
	}
	public String getMax_price() {
		return max_price;
	}
	public String getPage() {
		return page;
	}
	public void setPage(String page) {
		this.page = page;
	}
	public String getPrice() {
		return price;
	}
	public String getHot() {
		return hot;
	}
	public String getListtime() {
		return listtime;
	}
	public String getReally_photo() {
		return really_photo;
	}
	public String getRefound() {
		return refound;
	}
	public String getFree() {
		return free;
	}
	public String getKeywords() {
		return keywords;
	}
	public void setKeywords(String keywords) {
		this.page = "1";
		this.keywords = keywords;
	}

}
