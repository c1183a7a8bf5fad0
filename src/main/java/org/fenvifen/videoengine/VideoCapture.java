/*
 * Base for camera capture: each instance starts its own ViECameraThread, passing it an Exchanger,
 * and keeps the Handler obtained through ViECameraThread.exchange in cameraThreadHandler for
 * subclasses. The preview holder and context are static, set through setLocalPreview and shared by
 * every instance.
 */
package org.fenvifen.videoengine;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.util.concurrent.Exchanger;

/**
 * Base class for video capture using android.hardware.Camera.
 */
public abstract class VideoCapture {
	protected static Context sContext;
	public static boolean sVideoEnable = true;
	protected static SurfaceHolder localPreview;
	
	public static void setLocalPreview(Context context, SurfaceHolder holder){
		localPreview = holder;
		sContext = context;
	}

    protected Camera camera;
    protected ViECameraThread cameraThread;
    protected Handler cameraThreadHandler;

    protected VideoCapture() {
        Exchanger<Handler> exchanger = new Exchanger<Handler>();
        cameraThread = new ViECameraThread(exchanger);
        cameraThread.start();
        cameraThreadHandler = ViECameraThread.exchange(exchanger, null);
    }
    
}
