/*
 * Holds JSON text; parse only checks that the text forms a JSON object and prints the stack trace
 * when it does not.
 */
package com.cynolia.app.manager;

import org.json.JSONException;
import org.json.JSONObject;

public class PipoJson {
	String content;
	public PipoJson(String content){
		this.content=content;
	}
	public void parse(){
		
		try {
			JSONObject jo=new JSONObject(content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
