/*
 * Copies string values from a JSONObject into a Bundle under the same key. Both must be set before
 * putString is called, and putString throws JSONException when the key is absent.
 */
package com.cynolia.app.manager;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class JSonHelper {
   Bundle bundle;
   JSONObject jo;
   public JSonHelper(){    
   }
   public JSonHelper(Bundle bundle,JSONObject jo){
	   setBundle(bundle);
	   setJO(jo);   
   }
	public void setBundle(Bundle bundle){
	    this.bundle=bundle;  
	}
	public void setJO(JSONObject jo){
	    this.jo=jo;
	}
	public void putString(String key)throws JSONException {
		 bundle.putString(key,jo.getString(key));
	}
}
