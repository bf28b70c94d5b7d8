/*
 * Stand-in for the Cocos2d-x engine's Java side, which is not part of this project and is not
 * rebuilt: an Activity that, on create, shows the view its onCreateView() returns. The engine and
 * the game in C++ (libcocos2dcpp) are not here.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(onCreateView());
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }
}
