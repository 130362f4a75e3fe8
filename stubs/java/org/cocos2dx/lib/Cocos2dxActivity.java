// Stand-in for Cocos2d-x's org.cocos2dx.lib.Cocos2dxActivity (game engine): a plain Activity.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
    protected void setPackageName(String packageName) {
    }
}
