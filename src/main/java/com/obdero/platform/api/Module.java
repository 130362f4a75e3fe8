/*
 * Base for named feature modules: it holds a name with optional aliases parsed from one info
 * string, a list of action names the module listens to, and empty LifeCircle lifecycle hooks for
 * subclasses to override. init stores the activity for later use, and onCall answers any Request
 * with a fixed success string unless a subclass overrides it. Lookups by name, alias or action all
 * use exact, case-sensitive contentEquals comparisons.
 */
package com.obdero.platform.api;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * <strong>Module</strong> is a feature container, identified by a name and optional aliases.
 */
public class Module implements LifeCircle {
	
	protected Activity mActivity;
	
	public String mName = ""; // module name.
	
	/**
	 * Duplicates are allowed, since each listenAction call appends one entry.
	 */
	protected List<String> mListenActions = new ArrayList<String>();
	
       private String[] mAlias; // module mName aliases.
       
       public void listenAction(String action) {
		mListenActions.add(action);
	}
	
	public void listenActions(String[] actions) {
		for (String action : actions) {
			listenAction(action);
		}
	}
	
	public void listenActions(List<String> actions) {
		for (String action : actions) {
			listenAction(action);
		}
	}
	
	/**
	 * Removes only the first matching entry, so an action added twice is still listened to once.
	 * Breaking right after remove stops iteration over the modified list. A null action removes
	 * nothing.
	 */
	public void unListenAction(String action) {
		for (String ac : mListenActions) {
			if (action != null && action.contentEquals(ac)) {
				mListenActions.remove(ac);
				break;
			}
		}
	}
	
	/**
	 * A null action never matches.
	 */
	public boolean isListenAction(String action) {
		for (String ac : mListenActions) {
			if (action != null && action.contentEquals(ac)) {
				return true;
			}
		}
		return false;
	}
       
	/**
	 * stores the activity.
	 */
	@Override
        public void init(Activity activity) {
            this.mActivity = activity;
        }
       
        /**
         * set/parse module info string mName/alias. "Facebook:FB"
         */
        public boolean setModuleNameInfo(String info) {
            if (info == null) {
                 PlatformMgr.logE("Module create info null");
            }
            
            // Text before the first colon is the name and the text after it is a comma-separated
            // alias list. "Facebook:FB" gives name Facebook and alias FB, "Facebook:FB,Fbk" gives
            // two aliases, and "Facebook" alone leaves aliases null. ":" splits to an empty array
            // and returns false without changing the name.
            String[] temp = info.split(":");
            if (temp.length < 1) {
                 PlatformMgr.logE("Module create info name null");
                return false;
            }

            String name = temp[0];
            String[] alias = null; 
            if (temp.length >= 2) {
                if(temp[1] != null){
                    alias = temp[1].split(",");
                    PlatformMgr.logD("Module added:" + name + ":" + temp[1]);
                }
            }
            
            mName = name;
            mAlias = alias;
            return true;
        }
        
        /**
         * Applies the same first-field rule without changing any module; ":" yields null.
         */
        public static String getNameFromInfo(String info) {
            String[] temp = info.split(":");
            if (temp.length < 1) {
                 PlatformMgr.logE("Module create info name null");
                return null;
            }

            return temp[0];
        }
        
        public boolean isName(String name){
            if (name != null && mName != null && mName.contentEquals(name)) {
                return true;
            }
            return false;
        }
	
        /**
         * With no alias part in the info string this always returns false.
         */
        public boolean hasAlias(String name) {
        	if (mAlias == null) {
			return false;
		}
        	
	       for (String alia : mAlias) {
	            if (alia != null && alia.contentEquals(name)) {
	                 return true;
	            }
	       }
	       return false;
        }

	@Override
	public void onStart() {
		
	}
	
	@Override
	public void onRestart() {
		
	}
	
	@Override
	public void onResume() {
	}
	
	@Override
	public void onPause() {
	}
	
	@Override
	public void onStop() {
		
	}
	
	@Override
	public void onDestroy() {
		
	}
	
	@Override
	public void onNewIntent(Intent data) {
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	 
	@Override
	public void onSaveInstanceState(Bundle outState) {
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
	}
	
	public String onCall(Request request){
		return "Result=Success";
	}
}
