package org.fenvifen.videoengine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The playback surface of the recordings screens.
 */
public class ViEAndroidGLES20 extends SurfaceView {
    public ViEAndroidGLES20(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
