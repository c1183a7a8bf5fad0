/*
 * Encodes raw YUV420 semi-planar frames to H.264 with MediaCodec and passes each encoded frame,
 * with the frame size and a native recorder handle, to native code through ProvideEncFrame. The
 * constructor configures and starts the encoder. OfferEncoder then does one blocking round per
 * call, queueing one input frame and taking one output, and Close stops and releases the encoder.
 * UseHwCodec probes once whether an encoder can be started and caches the answer in static fields.
 */
package org.fenvifen.videoengine;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class VideoMecRecoder {
	private MediaCodec _encoder;
	private ByteBuffer[] _inputBuffers;
	private ByteBuffer[] _outputBuffers;
	private final long native_recoder;
	private int m_width;
	private int m_height;
	
	private FileOutputStream _output = null;
	
	public static boolean UseHwCodec(){
		// The probe runs only on the first call; API levels below 16 give false without probing.
		if(!gInited){
			gHwCodec = (Build.VERSION.SDK_INT) < Build.VERSION_CODES.JELLY_BEAN? false : CheckHwEncode();
			gInited = true;
		}
		return gHwCodec;
	}
	
	public VideoMecRecoder(long recoder, int width,int height,int frameRate, int bitrate) {
		native_recoder = recoder;
		m_width = width;
		m_height = height;
		
		try {
			_encoder = MediaCodec.createEncoderByType("video/avc");
		} catch (IOException e) {
			e.printStackTrace();
			// On failure the constructor returns with _encoder and both buffer arrays left null.
			return;
		}
		
		MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
		// bitrate is scaled by 1024: 512 gives 524288 bits per second.
		format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate * 1024);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
		// One key frame per second.
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
		
		_encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		_encoder.start();
		
		_inputBuffers = _encoder.getInputBuffers();
		_outputBuffers = _encoder.getOutputBuffers();
	}
	
	public void Close() {
		try {
			if(_encoder != null) {
				_encoder.stop();
				_encoder.release();
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			// Cleared even if stop or release throws, so a second Close does nothing.
			_encoder = null;
		}
	}

	public int OfferEncoder (byte[] input, int length) {
		try {
			ByteBuffer inputBuffer = null;
			
			// A timeout of -1 blocks until an input slot is free.
			int inputBufIndex = _encoder.dequeueInputBuffer(-1);
			if(inputBufIndex >= 0) {
				inputBuffer = _inputBuffers[inputBufIndex];
				inputBuffer.clear();
				// The whole input array is copied in, while the queued size is length; the
				// timestamp is always 0.
				inputBuffer.put(input);
				_encoder.queueInputBuffer(inputBufIndex, 0, length, 0, 0);
			}

			MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
			// Also blocks with no timeout until the encoder reports an output index or a status.
			int encoderStatus = _encoder.dequeueOutputBuffer(bufferInfo, -1);
			
			int outputSize = 0;
			
			// A buffers-changed status refreshes the cached output array. That status and any
			// other negative one, such as a format change, make the call return 0 with no frame
			// delivered.
			if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				_outputBuffers = _encoder.getOutputBuffers();
			}
			if (encoderStatus >= 0) {
				ByteBuffer encodedData = _outputBuffers[encoderStatus];
				byte[] encodedFrame = new byte[bufferInfo.size];
				encodedData.get(encodedFrame);
				outputSize = bufferInfo.size;
				// The encoded bytes go to native code before the optional file write and before
				// the buffer is released back to the codec.
				ProvideEncFrame(encodedFrame, bufferInfo.size, m_width, m_height, native_recoder);
				if(_output != null) {
				_output.write(encodedFrame);
				}
				
				_encoder.releaseOutputBuffer(encoderStatus, false);
				_inputBuffers[inputBufIndex].clear();
				_outputBuffers[encoderStatus].clear();
			}
			
			return outputSize;
		} catch (Throwable t) {
			// Any failure, including a null encoder, is logged and reported as size 0.
			t.printStackTrace();
		}
		return 0;
	}

	private static boolean CheckHwEncode() {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			return false;
		
		// Uses the constructor's settings but fixed at 640x480, 1 Mbit/s and 30 fps; success means
		// configure, start and stop did not throw.
		MediaCodec encoder = null;
		try {
			encoder = MediaCodec.createEncoderByType("video/avc");
			MediaFormat format = MediaFormat.createVideoFormat("video/avc", 640, 480);
			
			format.setInteger(MediaFormat.KEY_BIT_RATE, 1024 * 1024);
			format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
			format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
			format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
			encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			encoder.start();
			
			encoder.stop();
			encoder.release();
			
			return true;
		} catch(Exception ex) {
			ex.printStackTrace();
			if(encoder != null) encoder.release();
		}
		
		return false;
	}
	
	/**
	 * Provide encoded data to native c++ code.
	 * @param frame encoded frame
	 * @param length encoded frame length
	 * @param width image width
	 * @param height image height
	 * @param recoder native recorder handle
	 */
	private native void ProvideEncFrame(byte[] frame, int length, int width, int height, long recoder);
	

	/**
	 * Static cache for UseHwCodec, shared by all instances; gInited is public, so setting it back
	 * to false makes the next call probe again.
	 */
	public static boolean gInited = false;
	private static boolean gHwCodec = false;
}
