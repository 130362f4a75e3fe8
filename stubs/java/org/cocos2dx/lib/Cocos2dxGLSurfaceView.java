// Stand-in for Cocos2d-x's org.cocos2dx.lib.Cocos2dxGLSurfaceView (game engine's GL view): starts no GL
// thread and draws nothing; queued events run at once; onResume/onPause do no GL work.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
    }

    public void setTextField(Cocos2dxEditText view) {
    }

    @Override
    public void queueEvent(Runnable r) {
        // Runs on the caller's thread; GLSurfaceView would hand it to its render thread.
        r.run();
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }
}
