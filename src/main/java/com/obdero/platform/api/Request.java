package com.obdero.platform.api;

import java.util.Map;

/**
 * @file Request.java
 * @brief This clss stores the request param and get info
 * 
 */
public class Request {
	/**
	 * total the request info, used internal when get the param and return
	 * the value accordingly
	 */
	public Map<String, String> mReq;
	
	public String mModule;
	public String mAction;
	
	/**
	 * Constructor, get the Param info from the request map
	 * @param info the request info map
	 */
	public Request(String info) {
		// This form leaves mModule and mAction null and does not add the Action or Module keys.
		mReq = Util.getInfoMap(info);
	}
	
	/**
	 * The real constructor, 
	 * @param req
	 */
	public Request(String module, String action, Map<String, String> req) {
		// The map is stored as given, not copied, so writing Action and Module also changes the
		// caller's map.
		mReq = req;
		mModule = module;
		mAction = action;
		mReq.put(PlatformMgr.KEY_ACTION, action);
		mReq.put(PlatformMgr.KEY_MODULE, module);
		System.out.println("Request-------req = "+mReq);
	}
	
	/**
	 * return the param value accordingly
	 * @param name Param name
	 * @return the param value if it found; or null would be returned if not found 
	 */
	public String get(String name) {
		return mReq.get(name);
	}
	public void set(String key, String v) {
		mReq.put(key, v);
	}
	
	/**
	 * Returns defValue when the key is missing or its value is not a valid int.
	 */
	public int getInt(String name, int defValue) {
		try {
			String v = get(name);
			if (v != null) {
				defValue = Integer.valueOf(v);
			}
		} catch (Exception e) {
		}
		return defValue;
	}
	
	/**
	 * Builds "k=v|k=v" without Action and Module, so {Uid=7, Action=Login} gives "Uid=7". Key
	 * order follows the map's iteration order, and null values become empty.
	 */
	public String getParamsStr() {
		String rt = "";
		for(String k: mReq.keySet()) {
			if(k.contentEquals(PlatformMgr.KEY_ACTION)) {
				continue;
			}
			if(k.contentEquals(PlatformMgr.KEY_MODULE)) {
				continue;
			}
			String tmp = mReq.get(k);
			rt += k + "=" + ((tmp==null)?"":tmp) + "|";
		}
		if(rt.endsWith("|")) {
			rt = rt.substring(0, rt.length() - 1);
		}
		return rt;
	}
	
	public String getAction() {
		return mAction;
	}
	
	public String getModuleName() {
		return mModule;
	}
}
