/*
 * Holds one lazily created instance with a HashMap of values; add replaces any earlier value for
 * the key, get returns null for an absent key, and destroy empties the map but keeps the instance.
 */
package com.obdero.platform.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide key/value store behind PlatformMgr.addVar/getVar.
 */
public class GlobalVar {
	private static GlobalVar mInstance;
	private Map<String, Object> mVars = new HashMap<String, Object>();

	public static GlobalVar getInstance() {
		if (mInstance == null) {
			mInstance = new GlobalVar();
		}
		return mInstance;
	}

	public void add(String key, Object value) {
		mVars.put(key, value);
	}

	public Object get(String key) {
		return mVars.get(key);
	}

	public void destroy() {
		mVars.clear();
	}
}
