// Stand-in for Cocos2d-x's org.cocos2dx.lib.Cocos2dxEditText (game engine's text input): a plain EditText.
package org.cocos2dx.lib;

import android.content.Context;
import android.widget.EditText;

public class Cocos2dxEditText extends EditText {
    public Cocos2dxEditText(Context context) {
        super(context);
    }
}
