/*
 * Runs a decode loop that pulls compressed samples from the SDK singleton into a MediaCodec's
 * input buffers and renders each decoded output buffer. dec_init must hand over the codec before
 * start(), because run uses it directly. dec_start turns decoding on. dec_stop clears both flags,
 * after which run stops and releases the codec and sets the state to 4.
 */
package org.fenvifen.videoengine;

import android.media.MediaCodec;
import android.util.Log;

import com.dravatec.jni.JCarSdk;

import java.nio.ByteBuffer;

public class dec_test extends Thread {
	private MediaCodec _decoder;
	/**
	 * exitflag ends run; thread_run_flag gates decoding and makes onFrame return false when
	 * cleared.
	 */
	private volatile int exitflag = 0;
	private int cnt = 0;
	private JCarSdk mJCarSdk = JCarSdk.getInstance();
	/**
	 * Presentation timestamp for the next queued sample, advanced by each sample's step.
	 */
	private int mCount = 0;
	private volatile int	thread_run_flag = 0;
    private int	dec_state = 0;	
	/**
	 * Returns false when no input buffer frees within 2000 microseconds, when interrupted, or when
	 * decoding has been stopped.
	 */
	public boolean onFrame(boolean queue)
	{
		if (!queue)
		{			
			return true;
		}
		int inputIndex;
		int outputIndex;
		ByteBuffer[] codecInputBuffers  = _decoder.getInputBuffers();
		inputIndex = _decoder.dequeueInputBuffer(2000);
		if (inputIndex >= 0) {
			ByteBuffer buffer = codecInputBuffers[inputIndex];			
			buffer.clear();
			int sizeAndStep;
            int sampleSize;
            int timestampStep;			           	            	
            while(true)
            {
            	// low 21 bits: data size, upper bits: timestamp increment
            	sizeAndStep = mJCarSdk.to_live_view_get_data(buffer);
            	// Example: a value of (3 << 21) | 1500 gives a 1500-byte sample and advances
            	// mCount by 3.
            	sampleSize = sizeAndStep & 0x001fffff;
            	if(sampleSize > 0)
            		break;
       
            	try {
					sleep(1);
				} catch (InterruptedException e) {
					Log.d("klog2", "On Frame thread interrupted!!!! kao kao kao!!!!");
					return false;
				}
            	if(thread_run_flag == 0)
            	{
            		return false;
            	}         	
            }
            if(thread_run_flag == 0)
            {
            	return false;
            }
            		  		
			buffer.clear(); //reuse buffer
			buffer.limit(sampleSize);

			_decoder.queueInputBuffer(inputIndex, 0, sampleSize, mCount, 0);
			timestampStep = (sizeAndStep & ~0x001fffff) >> 21;
			mCount += timestampStep;

		} else
		{
			Log.e("klog2", "no input buffer!!!");
			return false;
		}

		//output for decoder
		MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
		outputIndex = _decoder.dequeueOutputBuffer(bufferInfo, 2000);
		// Drains every ready output; passing true renders it to the codec's surface. Only the
		// first dequeue waits up to 2000 microseconds.
		while (outputIndex >= 0) {
			_decoder.releaseOutputBuffer(outputIndex, true);
			outputIndex = _decoder.dequeueOutputBuffer(bufferInfo, 0);
			if(thread_run_flag == 0)
			{
				return false;
			}
		}	
		return true;
	}
	public void run()
	{
		while (exitflag == 0)
		{
			cnt ++;
			if (thread_run_flag == 1)					
			{
				onFrame(true);
			}
			else //no video thread running
			{
				try {
					// Idles 100 nanoseconds between checks while decoding is off.
					sleep(0, 100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if(cnt % 100 == 0)
			{
				Log.d("dec_test", "dec_test, cnt=" + cnt);
			}
		}
		Log.d("dec_test", "dec_test, stop decoder");	
		_decoder.stop();
		_decoder.release();	
		_decoder = null;
		Log.d("dec_test", "dec_test, exit thread");
		// 4 marks the codec released; dec_start sets 1 and the initial value is 0.
		dec_state = 4;
	}
	
	public int getcnt()
	{
		return cnt;
	}
	
	public void dec_init(MediaCodec decoder)
	{
		_decoder = decoder;
	}
	
	public void dec_start()
	{
	
		exitflag = 0;
		thread_run_flag = 1;
		dec_state = 1;
	}
		
	public void dec_stop()
	{
		thread_run_flag = 0;
		exitflag = 1;
	}
	
	public int dec_getstate()
	{
		return dec_state;
	}
	
	public synchronized int get_flag()
	{
		return thread_run_flag;
	}
	
	
}
