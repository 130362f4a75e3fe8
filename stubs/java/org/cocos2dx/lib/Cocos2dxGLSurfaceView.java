// Stand-in for Cocos2d-x's org.cocos2dx.lib.Cocos2dxGLSurfaceView (game engine's GL view): keeps its
// renderer and text field but starts no GL thread; queued events run at once; onResume/onPause do no GL work.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private Cocos2dxRenderer mRenderer;
    private Cocos2dxEditText mTextField;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
        mRenderer = renderer;
    }

    public void setTextField(Cocos2dxEditText view) {
        mTextField = view;
    }

    @Override
    public void queueEvent(Runnable r) {
        r.run();
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }
}
