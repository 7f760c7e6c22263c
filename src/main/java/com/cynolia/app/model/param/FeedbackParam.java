/*
 * Feedback request parameters with keys uid, android_id and message. Each setter stores its field
 * and writes the same value into that key's slot, 0 to 2, so phoneId goes out as android_id and
 * content as message.
 */
package com.cynolia.app.model.param;

/**
 * 用户意见反馈请求参数
 * 
 */
public class FeedbackParam extends RequestParam {

	// 用户id
	String uid;
	// 手机id
	String phoneId;
	// 反馈内容
	String content;

	public FeedbackParam() {
	}

	@Override
	public String[] initKeys() {
		return new String[] { "uid", "android_id", "message" };
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {

		this.uid = uid;

		setValueByPosition(0, uid);
	}

	public String getPhoneId() {
		return phoneId;
	}

	public void setPhoneId(String phoneId) {

		this.phoneId = phoneId;

		setValueByPosition(1, phoneId);
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {

		this.content = content;

		setValueByPosition(2, content);
	}

}
