/*
 * Callback through which PageSelector reports the page the user moved to.
 */
package com.cynolia.app.view;

public interface PageSelectorCallBack{
	public void onPageChanged(int pageIndex);
}
