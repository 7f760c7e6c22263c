package com.cynolia.app.model;

/**
 * Agent-list filter state. bid and express are comma-joined ids; unset values stay null, so they
 * are not sent.
 */
public class AgentFilterSelectionModel {
	String bid = null;
	String express = null;
	String userId = null;
	String cookie = null;
	public String getBid() {
		return bid;
	}
	public void setBid(String bid) {
		this.bid = bid;
	}
	public String getExpress() {
		return express;
	}
	public void setExpress(String express) {
		this.express = express;
	}
	public String getUserId() {
		return userId;
	}
	public String getCookie() {
		return cookie;
	}

}
