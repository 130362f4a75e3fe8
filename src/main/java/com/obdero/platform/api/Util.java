/*
 * Static helpers: a toast shown on the UI thread, number parsing that falls back to a default,
 * reading an asset as text, and parsing a "key=value|key=value" request string into the map that
 * Request and PlatformMgr use.
 */
package com.obdero.platform.api;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * @details some util functions
 */
public class Util {
	
	public static void showToast(final Activity activity, final String text) {
		// Posting to the UI thread lets this be called from any thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Null or unparseable input gives the default; "12a" gives defValue.
	 */
	public static int getIntFromString(String s, int defValue) {
		if(s == null) {
			return defValue;
		}
		try {
			return Integer.parseInt(s);
		} catch(Exception e) {
			
		}
		return defValue;
	}
	
	public static float getFloatFromString(String s, float defValue) {
		if(s == null) {
			return defValue;
		}
		try{
			return Float.parseFloat(s);
		} catch(Exception e) {
			
		}
		return defValue;
	}
	
	/**
	 * Lines are joined without separators; any failure returns null, and both readers are closed.
	 */
	public static String readFromAssets(String name, Activity act) {
		try (InputStreamReader inputReader = 
					new InputStreamReader( act.getResources().getAssets().open(name));
			BufferedReader bufReader = new BufferedReader(inputReader)) {
			String line="";
			String Result="";
			while((line = bufReader.readLine()) != null)
			Result += line;
			return Result;
		} catch (Exception e) {
			e.printStackTrace();  
			return null;
		}
	}
	
	/**
	 * Convert a request string to request map
	 * @param reqInfo the request info string
	 * @return the request map
	 */
	public static Map<String, String> getInfoMap(String reqInfo){
		Map<String, String> reqMap = new HashMap<String, String>();
		if (reqInfo == null) {
			return reqMap;
		}
		// '|' is escaped because split takes a regex.
		String[] param = reqInfo.split("\\|");
		for(int i=0; i<param.length; i++){
			int beginIndex = param[i].indexOf("=");
			// Entries with no '=' or starting with '=' are skipped.
			if (beginIndex <= 0) {
				continue;
			}
			
			String[] pair = param[i].split("=");
			// split drops trailing empty strings, so "a=" gives one part and is skipped; the value
			// is everything after the first '=', so "a=b=c" maps a to "b=c" and a repeated key
			// keeps its last value.
			if(pair.length>=2&&pair[0]!=null){
				try{
					String val = param[i].substring(beginIndex+1);
					reqMap.put(pair[0], val);
					Log.d("Util", "[" + pair[0] + "] " + val);
				}catch (Exception e){
				}
			}
		}
		return reqMap;
	}
}
