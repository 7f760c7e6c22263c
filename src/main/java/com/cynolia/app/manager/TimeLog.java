/*
 * Times a span: start is construction time until setStart resets it, and setEnd logs the
 * milliseconds since then under TAG.
 */
package com.cynolia.app.manager;

import android.util.Log;

import java.util.Date;

public class TimeLog {

	Date start = new Date();

	Date end;
	
	String TAG;
	public TimeLog(String TAG) {
	
		this.TAG = TAG;
	}
	public void setStart() {

		start = new Date();
	}

	public void setEnd() {

		end = new Date();

		Log.v("TimeLog", TAG+" load Time : " + (end.getTime() - start.getTime()));
	}
}
