/*
 * Base for request parameters: keys from initKeys and their values sit in parallel arrays of
 * length mLen, set by name with setValue or by index with setValueByPosition. Subclass setters
 * rely on each index matching the key order. The URL and connection mode, POST by default, travel
 * alongside.
 */
package com.cynolia.app.model.param;

/**
 * 请求参数抽象类
 * 
 */
public abstract class RequestParam {

	public static final int POST = 1;
	public static final int GET = 2;

	// 请求链接
	String mUrl;

	// 请求方式
	int mConnectionMode = 1;

	// 参数个数
	int mLen;

	// 参数键值数组
	String[] mKeys;

	// 参数内容数组
	String[] mValues;

	public RequestParam() {
		// initKeys runs before subclass fields are initialized, so it has to return a fixed array
		// without reading instance fields.
		setKeys(initKeys());
	}

	/**
	 * 初始化参数键值
	 * 
	 * @return
	 */
	public abstract String[] initKeys();

	/**
	 * 请求方式设置, 可在子类创建是直接设置无需重新set
	 */
	public final void setConnectionMode(int connectionMode) {
		mConnectionMode = connectionMode;
	}

	/**
	 * 获取请求方式
	 * 
	 * @return
	 */
	public final int getConnectionMode() {
		return mConnectionMode;
	}

	/**
	 * 请求地址设置, 可在子类创建是直接设置无需重新set
	 */
	public final void setUrl(String url) {
		mUrl = url;
	}

	/**
	 * 获取请求地址
	 * 
	 * @return
	 */
	public final String getUrl() {
		return mUrl;
	}

	/**
	 * 设置参数键值
	 * 
	 * @param keys
	 */
	public final void setKeys(String[] keys) {
		mKeys = keys;
		mLen = mKeys.length;
		// Replacing keys creates a fresh values array, so all previously set values are dropped.
		mValues = new String[mLen];
	}

	/**
	 * 获取请求参数键值
	 * 
	 * @return
	 */
	public final String[] getKeys() {
		return mKeys;
	}

	/**
	 * 获取请求参数内容
	 * 
	 * @return
	 */
	public final String[] getValues() {
		return mValues;
	}

	/**
	 * 根据键值获取参数
	 * 
	 * @param key
	 * @return
	 */
	public final String getValue(String key) {
		String value = null;

		// Linear search by key; an absent key returns null, the same as a key whose value was
		// never set.
		for (int i = 0; i < mLen; i++) {
			if (mKeys[i].equals(key)) {
				value = mValues[i];
				break;
			}
		}

		return value;
	}

	/**
	 * 根据键值设置值
	 * 
	 * @param key
	 * @return
	 */
	public final boolean setValue(String key, String value) {
		boolean success = false;

		for (int i = 0; i < mLen; i++) {
			if (mKeys[i].equals(key)) {
				mValues[i] = value;
				success = true;
				break;
			}
		}

		return success;
	}

	/**
	 * 获得当前参数个数,和初始时不一定相等
	 * 
	 * @return
	 */
	public final int getLength() {
		return mLen;
	}

	final boolean setValueByPosition(int position, String value) {
		boolean success = false;

		// Out-of-range positions are ignored and return false rather than throwing.
		if (position >= 0 && position < mLen) {
			mValues[position] = value;
			success = true;
		}

		return success;
	}

	@Override
	public String toString() {
		StringBuffer msg = new StringBuffer();
		for (int i = 0; i < mKeys.length; i++) {
			msg.append(mKeys[i]);
			msg.append(" = ");
			msg.append(mValues[i]);
			msg.append(" ");
		}
		return msg.toString();
	}

}
