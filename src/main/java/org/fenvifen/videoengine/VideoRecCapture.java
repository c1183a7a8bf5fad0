/*
 * Drives an Android camera and MediaRecorder to produce H.264 video whose encoded bytes flow
 * through a local socket pair to the caller. Most operations post a Runnable to
 * cameraThreadHandler, then block on an Exchanger until the camera thread hands back a result, so
 * camera, recorder and socket work happens on the camera thread. startEncode stops preview, builds
 * the sockets, starts the recorder writing into the sender end and returns the receiver's
 * descriptor. stopEncode stops the recorder and either releases the camera or resumes preview.
 * SPS/PPS sets can be passed to native code through ProvideSpsPps together with native_capturer.
 */
package org.fenvifen.videoengine;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.concurrent.Exchanger;

public class VideoRecCapture extends VideoCapture implements SurfaceHolder.Callback {

    private final static String TAG = "Fenvifen-RC";

    private final int id;
    /**
     * Opaque native handle; this class only stores it and passes it back to ProvideSpsPps.
     */
    private final long native_capturer;

	private MediaRecorder mMediaRecorder;
	private LocalServerSocket mSockLocalServer;
	private LocalSocket mSockSender;
	private LocalSocket mSockReceiver;
	
	private SurfaceTexture dummySurfaceTexture;
    
	private final Camera.CameraInfo info; // Read-only after construction.
    /**
     * Reads this camera's mounting orientation and facing once, then starts preview at once,
     * blocking until the camera thread answers; the start result is ignored.
     */
    public VideoRecCapture(int cameraId, long nativeCapturer) {
     
    	id = cameraId;
        native_capturer = nativeCapturer;
        info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        startPreview();
    }

    /**
     * Stops the recorder first so it is no longer writing when its output socket closes, then
     * closes the sockets and releases the camera, all in one camera-thread task.
     */
    synchronized private void destroy() {
        final Exchanger<Boolean> result = new Exchanger<Boolean>();
        cameraThreadHandler.post(new Runnable() {
            @Override public void run() {
                stopEncodeOnCameraThread();
                stopLocalSocket();
                stopPreviewOnCameraThread(true);
                ViECameraThread.exchange(result, true);
            };
        });
        ViECameraThread.exchange(result, false);     // Ignore the boolean result.
    }
    
    /**
     * Has H264Utils, built for this size, locate the start of the media data. If both SPS and PPS
     * come back non-null it passes them with their lengths to native code and returns true. It
     * returns false when sContext is null or either set is missing.
     */
    synchronized private boolean checkAvcc(int width, int height)
    {
    	if (sContext != null) {
    		//try to get SPS/PPS 
            H264Utils h264Utils = new H264Utils(sContext, Context.MODE_PRIVATE, width, height);
            h264Utils.getStartMdat();
            
    		byte[] SPS = h264Utils.getSPS();
    		byte[] pps = h264Utils.getPPS();
    		if (SPS != null && pps != null) {
    			ProvideSpsPps(SPS, SPS.length, pps, pps.length, native_capturer);
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Stores SPS and PPS through H264Utils for this size; does nothing when sContext is null.
     */
    synchronized private void saveSpsPps(int width, int height, byte[] SPS, byte[] pps)
    {
    	if (sContext != null)
    	{
    		H264Utils h264Utils = new H264Utils(sContext, Context.MODE_PRIVATE, width, height);
    		h264Utils.saveSPSAndPPS(SPS, pps, 44);
    	}
    }
    
    /**
     * Returns the descriptor the caller reads encoded output from, or null. Preview is stopped
     * without releasing the camera, so the recorder can take the camera over.
     */
    synchronized private FileDescriptor startEncode(final int width, final int height, final int fps, final int bitrate) {
        final Exchanger<FileDescriptor> result = new Exchanger<FileDescriptor>();
        cameraThreadHandler.post(new Runnable() {
            @Override public void run() {
            	stopPreviewOnCameraThread(false);
                // The sockets must exist before the recorder is set up, because its output file is
                // the sender's descriptor; a running recorder keeps the ones it writes to.
                if (mMediaRecorder == null) {
                    startLocalSocket();
                }
            	startEncodeOnCameraThread(width, height, fps, bitrate, result);
            };
        });
        return ViECameraThread.exchange(result, null);     // null on failure.
    }
    
    /**
     * With waitForResult false no Exchanger is made and the method returns true at once. With
     * releaseCamera the camera is released; otherwise preview restarts, and whether it started is
     * the value returned.
     */
    synchronized private boolean stopEncode(final boolean waitForResult, final boolean releaseCamera) {
    	final Exchanger<Boolean> result = waitForResult ? new Exchanger<Boolean>() : null;
        cameraThreadHandler.post(new Runnable() {
            @Override public void run() {
            	stopEncodeOnCameraThread();
            	//has to release camera
            	if (releaseCamera) {
            		stopPreviewOnCameraThread(releaseCamera);
            		ViECameraThread.exchange(result, true);
            	} else {
            		startPreviewOnCameraThread(result);
            	}
            	// The pause runs after the result has been handed back, so the caller is already
            	// unblocked before the sockets close.
            	try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
            	stopLocalSocket();
                
            };
        });
        return waitForResult ? ViECameraThread.exchange(result, false) : true;
    }
    
    /**
     * Synchronous preview start; returns false when the camera thread reports failure.
     */
    private boolean startPreview() {
    	final Exchanger<Boolean> result = new Exchanger<Boolean>();
    	cameraThreadHandler.post(new Runnable() {
    		@Override public void run() {
    			startPreviewOnCameraThread(result);
    		};
    	});
    	return ViECameraThread.exchange(result, false);
    }
    
    /**
     * Opens the camera only when none is held; later calls just restart preview on the existing
     * camera. A failure while attaching the preview surface releases the camera and reports false.
     */
    private void startPreviewOnCameraThread(Exchanger<Boolean> result) {
        if (camera == null) {
        	
            camera = Camera.open(id);
            try {
                if (localPreview != null) {
                    // Registering the callback lets surfaceCreated and surfaceDestroyed move the
                    // preview later; the display is attached now only if the surface is already
                    // valid.
                    localPreview.addCallback(this);
                    if (localPreview.getSurface() != null &&
                            localPreview.getSurface().isValid()) 
                    {
                        camera.setPreviewDisplay(localPreview);
                    }
                } else {
                    // No local renderer.  Camera won't capture without
                    // setPreview{Texture,Display}, so we create a dummy SurfaceTexture
                    // and hand it over to Camera, but never listen for frame-ready
                    // callbacks, and never call updateTexImage on it.
                	try {

                		dummySurfaceTexture = new SurfaceTexture(42);
                		camera.setPreviewTexture(dummySurfaceTexture);
					} catch (IOException e) {
					    // Rethrown so the outer handler does the release and the failure report
					    // for both branches.
					    throw e;
					}
                }
            } catch (IOException e) {
                camera.setPreviewCallback(null);
                camera.release();
                camera = null;
                if (result != null) {
                    ViECameraThread.exchange(result, false);
                }
                return;
            }
            // Portrait asks for 90 degrees; in landscape the camera keeps its default display
            // orientation.
            if (sContext != null) {
                if (sContext.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT) {
                    setPreviewRotationOnCameraThread(90);
                }
            }
        }
   
        camera.startPreview();
        if (result != null) {
            ViECameraThread.exchange(result, true);
        }
    }
    
    private void setPreviewRotationOnCameraThread(int rotation) {
        Log.v(TAG, "setPreviewRotation:" + rotation);

        if (camera == null) {
          return;
        }

        // rotation is what a sensor mounted at 90 degrees needs; this camera's own mounting counts.
        rotation = (rotation + info.orientation - 90 + 360) % 360;
        // Example: a back camera mounted at 270 with 90 requested gets (90 + 270 - 90 + 360) % 360
        // = 270; if front facing, that becomes (360 - 270) % 360 = 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
          // This is a front facing camera.  Rotate the frame back to normal.
          rotation = (360 - rotation) % 360;
        }

        camera.setDisplayOrientation(rotation);
      }
    
    /**
     * Returns true in every case. With needRelease false the stopped camera is kept for the
     * recorder or a later preview.
     */
    private boolean stopPreviewOnCameraThread(boolean needRelease) {
        if (camera != null) {
            camera.stopPreview();
            if (needRelease) {
            	camera.release();
            	camera = null;
            }
        }
        return true;   
    }
    
    private void startEncodeOnCameraThread(int width, int height, int fps, int bitrate, Exchanger<FileDescriptor> result) {
    	
    	// When a recorder is already running, none is built and the existing receiver descriptor
    	// is returned.
    	if (mMediaRecorder == null)
    	{
    		// mSockSender is null when startLocalSocket failed or was not run.
    		if (mSockSender == null) {
    			// The local socket pair could not be set up, so there is nothing to record into.
    			ViECameraThread.exchange(result, null);
    			return;
    		}
	    	mMediaRecorder = new MediaRecorder();
            if (camera != null)
            {   
            	// The camera must be unlocked before MediaRecorder can use it;
            	// stopEncodeOnCameraThread, or a failed start below, locks it again.
            	camera.unlock();
            }
            mMediaRecorder.setCamera(camera);
            
            if(localPreview != null)
            {
            	mMediaRecorder.setPreviewDisplay(localPreview.getSurface());
            }

        	// MediaRecorder needs the source, then the output format, then size and encoder, then
        	// the output file, before prepare; another order throws IllegalStateException.
        	mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);

            mMediaRecorder.setVideoSize(width, height);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

            // Encoded output is written into the local socket pair.
            mMediaRecorder.setOutputFile(mSockSender.getFileDescriptor());
            
            try {
				mMediaRecorder.prepare();
	            mMediaRecorder.start();
			} catch (IllegalStateException | IOException e) {
				// On failure the recorder is released, the camera locked again for preview, and
				// null reaches the caller.
				e.printStackTrace();
				mMediaRecorder.release();
				mMediaRecorder = null;
				if (camera != null) camera.lock();
				ViECameraThread.exchange(result, null);
				return;			}
    	}
    	// The caller reads from the receiver, the end connected to the sender the recorder writes
    	// into.
    	ViECameraThread.exchange(result, mSockReceiver.getFileDescriptor());
    }
    
    /**
     * The camera can be locked again only after the recorder has released it, hence this order.
     */
    private void stopEncodeOnCameraThread() {
    	if (mMediaRecorder != null)
    	{
    		mMediaRecorder.stop();
    		mMediaRecorder.reset();
    		mMediaRecorder.release();
    		mMediaRecorder = null;
            camera.lock();
    	}
    }
    
    /**
     * Builds a connected pair inside one process: a server listens on a fixed name, the receiver
     * connects to it, and accept yields the sender. Any earlier pair is closed first, since every
     * pair uses that same name.
     */
    private void startLocalSocket() {
		//try to force stop past and release the second
		stopLocalSocket();
		mSockReceiver = new LocalSocket();
		try {
			mSockLocalServer = new LocalServerSocket("VideoCamera_avc264");
			mSockReceiver.connect(new LocalSocketAddress("VideoCamera_avc264"));
		    // Each end gets 30 * 1024 = 30720-byte send and receive buffers.
		    mSockReceiver.setSendBufferSize(30 * 1024);
		    mSockReceiver.setReceiveBufferSize(30 * 1024);

			mSockSender = mSockLocalServer.accept();
		    mSockSender.setSendBufferSize(30 * 1024);
		    mSockSender.setReceiveBufferSize(30 * 1024);
		} catch (IOException e) {
			e.printStackTrace();
			// A partial setup is torn down; in every failure case mSockSender ends null, which
			// startEncodeOnCameraThread treats as failure.
			stopLocalSocket();
		}
	}
    
	/**
	 * Acts only when a server socket exists. The fields are nulled in finally, so a close error
	 * still leaves the class ready for a new pair.
	 */
	private void stopLocalSocket() {
		if (mSockLocalServer != null) {
			try {
				if (mSockSender != null) {
					mSockSender.close();
				}
				mSockReceiver.close();
				mSockLocalServer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			finally
			{
				mSockLocalServer = null;
				mSockReceiver = null;
				mSockSender = null;
			}
		}
	}
	
	@Override
	synchronized public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	/**
	 * Moves the preview onto the new surface on the camera thread; an IOException there is
	 * rethrown here wrapped in RuntimeException. Does nothing while no camera is held.
	 */
	@Override
	synchronized public void surfaceCreated(SurfaceHolder holder) {
	    if (camera == null) {
	        return;
	    }
        final Exchanger<IOException> result = new Exchanger<IOException>();
        final SurfaceHolder localholder = holder;
        cameraThreadHandler.post(new Runnable() {
            @Override public void run() {
                setPreviewDisplayOnCameraThread(localholder, result);
            };
        });
        IOException e = ViECameraThread.exchange(result, null);
        if (e != null) {
          throw new RuntimeException(e);
        }
	}
	
	/**
	 * Detaches the preview from the vanishing surface by setting a null display.
	 */
	@Override
	synchronized public void surfaceDestroyed(SurfaceHolder holder) {
	    if (camera == null) {
	        return;
	    }
        final Exchanger<IOException> result = new Exchanger<IOException>();
        cameraThreadHandler.post(new Runnable() {
            @Override public void run() {
                setPreviewDisplayOnCameraThread(null, result);
            };
        });
        IOException e = ViECameraThread.exchange(result, null);
        if (e != null) {
          throw new RuntimeException(e);
        }
	}

	/**
	 * Hands back the IOException, or null on success, so the waiting thread decides whether to
	 * throw.
	 */
	private void setPreviewDisplayOnCameraThread(SurfaceHolder holder,
			Exchanger<IOException> result) {
		try {
		    camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            ViECameraThread.exchange(result, e);
            return;
        }
        ViECameraThread.exchange(result, null);
	}

	/**
	 * Native receiver of the parameter sets, with explicit lengths and the native_capturer handle.
	 */
	private native void ProvideSpsPps(byte[] sps, int spsLength, byte[] pps, int ppsLength, long nativeCapturer);
}
