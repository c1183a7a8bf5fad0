/*
 * Decodes H.264 ("video/avc") with MediaCodec, rendering onto the Surface of the SurfaceView
 * passed at construction. ConfigDecode creates, configures and starts the decoder. The first
 * DoDecode call hands that decoder to a dec_test, starts it and marks decoding as running. onFrame
 * passes a codec input buffer to JCarSdk.to_live_view_get_data, queues the returned sample and
 * renders whatever output is ready; MyThread calls it in a loop. The volatile thread_run_flag is
 * shared state: 1 while running, 0 asks loops to stop, and a loop that stops sets it to 2.
 */
package org.fenvifen.videoengine;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceView;

import com.dravatec.jni.JCarSdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class VideoMecPlayer {
	private final static String logtag="klog"; 
	
	private MediaCodec _decoder;
	private Surface _surface;
	private ByteBuffer[] _inputBuffers;
	private ByteBuffer[] _outputBuffers;
	private int mCount = 0;

	
	private JCarSdk mJCarSdk;


	private File h264File = new File("/storage/sdcard1/BlackQu/rec3.vmhx");
	
	private FileInputStream fs = null;
	private int data_size = -1;
	private int frame_cou;
	private ByteBuffer dir_buf;
	
	public static boolean gInited = false;
	private static boolean gHwCodec = true;

	/**
	 * The first call fixes gHwCodec to false and sets gInited; later calls return that cached
	 * value and only log it.
	 */
	public static boolean UseHwCodec(){
		if(!gInited){
			gHwCodec = false;
			gInited = true;
		}
		
		Log.d(logtag, "videoMecPlayer.java, check UseHwCodec=" + gHwCodec);
		
		return gHwCodec;
	}
	
	public VideoMecPlayer(SurfaceView surface) {
		// The surface is captured once here and reused by every ConfigDecode; a failed
		// createDecoderByType leaves _decoder null.
		_surface = surface.getHolder().getSurface();
		try {
			_decoder = MediaCodec.createDecoderByType("video/avc");
		} catch (IOException e) {
			e.printStackTrace();
		}
		mJCarSdk = JCarSdk.getInstance();
		
		Log.d(logtag, "videoMecPlayer.java, VideoMecPlayer here-1");
	}
	
	public byte[] dir_buf_adr() { 
        // Returns dir_buf's backing array itself, so writes to it show up in dir_buf.
        return dir_buf.array(); 
    } 
	
	public void StartDecode(int codecType) {
		Log.d(logtag, "StartDecode here-1");
		// Creates a decoder only when none is held, for example after StopDecode cleared it; it is
		// not configured or started here.
		if(_decoder == null) {
			try {
				_decoder = MediaCodec.createDecoderByType("video/avc");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Makes a new decoder on each call, configures it for the given size to render onto the
	 * surface taken at construction, and starts it; onFrame needs it started. The one before is
	 * released, unless a decoding thread holds it (that thread releases it when it stops).
	 */
	public void ConfigDecode(int width,int height,byte[] head_0, byte[] head_1) {
		Log.d(logtag, "videoMecPlayer.java, ConfigDecode here-1, w=" + width + ", h="+height);
		
		if(_decoder != null && thread_is_start == 0)
			_decoder.release();
		try {
			_decoder = MediaCodec.createDecoderByType("video/avc");
		} catch (IOException e) {
			e.printStackTrace();
		}
	
		if(_decoder != null) {
			MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
			
			Log.d(logtag, "videoMecPlayer.java, ConfigDecode here-2");
			
			Log.d(logtag, "videoMecPlayer.java, ConfigDecode here-3, surface="+_surface);
			
			_decoder.configure(format, _surface, null, 0);
			
			Log.d(logtag, "videoMecPlayer.java, ConfigDecode here-4");
			
			_decoder.start();
			
			Log.d(logtag, "videoMecPlayer.java, ConfigDecode here-5");

			Log.d(logtag, "videoMecPlayer.java, ConfigDecode here-5");
		}
	}

	//从SDK取一帧数据送入解码器，并渲染解码输出
	public boolean onFrame(boolean justQueue) {
		// With justQueue false, nothing is dequeued or queued and the call reports success.
		if(!justQueue)
			return true;
	
		
		ByteBuffer[] inputBuffers = _decoder.getInputBuffers();
		
		// Waits up to 2000 microseconds for a free input slot; a negative index falls through to
		// the log and returns false.
		int inputBufIndex = _decoder.dequeueInputBuffer(2000);
		
		if (inputBufIndex >= 0) {
	        ByteBuffer inputBuffer = inputBuffers[inputBufIndex];
	
	        int sampleSize;
	        
	        inputBuffer.clear();
	        
	        int sizeAndStep ; 
	           
	        do//循环读取，直到取到数据或线程停止
	        { 
	           // The codec input buffer is handed to the SDK call, and the returned size is then
	           // used as the queued length, so the sample is expected in that buffer. A size of
	           // zero or less sends the loop through a 1 ms sleep and another poll.
	           sizeAndStep = mJCarSdk.to_live_view_get_data(inputBuffer); 
	           // sizeAndStep packs two fields: the low 21 bits are the sample size in bytes, the upper 11
	           // a timestamp step. For example, 0x00600400 gives size 1024 and step 3.
	           sampleSize = sizeAndStep & 0x1fffff; 
	           if(sampleSize > 0  ) 
	           { 
	          		// If a stop request is seen after data has arrived, the call returns false
	          		// without queueing the sample.
	          		if(thread_run_flag == 0)
            			return false;

	        	   inputBuffer.clear();
	        	   inputBuffer.limit(sampleSize);
	           
	        	   // The presentation time is mCount before this sample's step is added: steps of
	        	   // 3 give times 0, 3 and 6 for the first three samples.
	        	   _decoder.queueInputBuffer(inputBufIndex, 0, sampleSize, mCount, 0);
	        	   mCount += (sizeAndStep & 0xFFE00000) >> 21;
 
	                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
	                // The first output wait is 2000 microseconds and every later wait is 0. All
	                // ready output is rendered (render=true), and the loop ends on the first
	                // negative status, such as try-again-later or a format or buffers change.
	                int outputBufIndex = _decoder.dequeueOutputBuffer(info, 2000); 
	                
	                while (outputBufIndex >= 0) {
	                	_decoder.releaseOutputBuffer(outputBufIndex, true);

	                	outputBufIndex = _decoder.dequeueOutputBuffer(info, 0);

	                	
	                	if(thread_run_flag == 0)
	                		return false;
	                }
	                // True means one sample was queued and the ready output drained.
	                return true;
	                
	           }
	           try { 
	               Thread.sleep(1); 
	           } catch (InterruptedException e) { 
	                Log.d("klog2", "On Frame thread interrupted!!!! kao kao kao!!!!"); 
	                // An interrupt during the sleep ends the call with false.
	                return false; 
	           } 
	           if(thread_run_flag == 0)
	        	   return false;
	        } while(true) ; 
	    } 
		else{ 
			 Log.e("klog2", "no input buffer!!!"); 
		} 
	 	return false;
	}

	
	/**
	 * Set to 1 by the first DoDecode and back to 0 by StopDecode; while it is 1, DoDecode only
	 * returns true.
	 */
	private int fxn_dec_start_flag = 0; 
	/**
	 * Set to 1 while the dec_test started by DoDecode counts as running. ConfigDecode then skips
	 * releasing the old decoder, and StopDecode uses it to call dec_stop.
	 */
	private int thread_is_start = 0; 
	/**
	 * Volatile because it is written here and polled by other threads: 1 means running, 0 means
	 * stop requested, 2 means a worker loop has exited.
	 */
	private volatile int thread_run_flag = 0; //线程运行标志 
	final Object syn_obj = new Object();  
    /**
     * Counts the onFrame calls made by MyThread.
     */
    private int thr_test_cnt = 0; 
    private Thread decThread; 
    
    private dec_test dec_test_mt1 = null;
	
	Runnable readFile = new Runnable()
    {
        @Override
        public void run()
        {
           int millis ; 
           ByteBuffer.allocate(512000); 
          
           Log.d("klog2", "Read data Fxn IN!!!!"); 
           try
           {             
                // Keeps reading bytes 1 to 3 of dir_buf until a stop request, then reports its
                // exit by setting the flag to 2; any exception also ends it with 2.
                while(thread_run_flag != 0)
                { 
                     millis  = (int)(System.currentTimeMillis()); 
                     dir_buf.get(1); 
                     dir_buf.get(2); 
                     dir_buf.get(3); 
                      
                     millis = (int)(System.currentTimeMillis()) - millis; 
                       
                     millis = (int)(System.currentTimeMillis()); 
                } 
                thread_run_flag = 2; 
                Log.d("klog2", "Run Fxn 22 thread_run_flag="+thread_run_flag); 
           } 
           catch ( Exception exp ) 
           { 
                 thread_run_flag = 2; 
                 Log.d("klog2", "Run Fxn 33 thread_run_flag="+thread_run_flag); 
           } 
        } 
    }; 

	
	/**
	 * The first call starts dec_test and sets fxn_dec_start_flag to 1. While it stays 1 (until
	 * StopDecode), every call returns true below and leaves data unused.
	 */
	public boolean DoDecode(byte[] data, int nLen, long ts) {
		
		try {
		Log.d("klog2", "start dev fxn!!!!!!!, "+" here-1"+", fxn_dec_start_flag="+fxn_dec_start_flag);
		// The flags are set before dec_test starts, so thread_run_flag already reads 1 once that
		// thread is running.
		if(fxn_dec_start_flag == 0)
		{		
			fxn_dec_start_flag = 1;  
			thread_run_flag = 1; 
			thread_is_start = 1; 
			
			Log.d("klog2", "start dev fxn!!!!!!!, here-2");
			
			//启动解码线程
			dec_test_mt1 = new dec_test();
			// dec_test receives whatever _decoder currently holds, which is the one ConfigDecode
			// started if it has run, and may be null otherwise.
			dec_test_mt1.dec_init(_decoder);
			dec_test_mt1.start(); 
			dec_test_mt1.dec_start();
			
			Log.d("klog2", "start dev fxn!!!!!!!, here-3");
		} 
		
		if(fxn_dec_start_flag == 1) //送完解码命令就不再送数据
		{
			Log.d("klog2", "start dev fxn!!!!!!!, here-4");
			return true; 
			
		}
		
		byte[] btmp = new byte[1024]; 
		
		// Rewinds dir_buf and copies its first 10 bytes into btmp for the log below.
		dir_buf.clear();
		dir_buf.get(btmp, 0, 10);
		
		Log.d("klog2", "DoDecode-xx:"+btmp[0]+" "+btmp[1]+" "+btmp[2]); 
		
        // A positive nLen returns true here; only an nLen of zero or less reaches the file reading
        // below.
        if (nLen > 0){
        	return true;
        } 
        else  
        { 
    		// Indexing data up to 6005 needs an array of at least 6006 bytes; a shorter one
    		// throws, and the outer catch returns false.
    		Log.d("klog2", "DoDecode-1:"+data[0]+" "+data[1]+" "+data[2]+" "+data[3]+" "+data[2004]+" "+data[6005]+" "+data[3006]); 
            // A data_size below zero means the file header has not been parsed yet; it is parsed
            // once, and fs then stays open for the record loop.
            if(data_size < 0)	
            {
            	byte[] temp_head = new byte[1024];
            	fs = new FileInputStream(h264File);
    			// Skips 80 bytes and needs the next 176 in a single read; a short read returns
    			// false.
    			fs.skip(80);
    			if(fs.read(temp_head, 0, 176) != 176)
    				return false;
    			
    			// Header fields are little-endian: width from bytes 36-37, height from 38-39,
    			// data_size from 48-51. For example, byte 36=0x00 and byte 37=0x05 give a width of
    			// 1280.
    			int width = temp_head[36]&0xff;
    			width += (temp_head[37]&0xff)<<8;
    			int height = temp_head[38]&0xff;
    			height += (temp_head[39]&0xff) <<8;
    			data_size = temp_head[48]&0xff;
    			data_size += (temp_head[49]&0xff)<<8;
    			data_size += (temp_head[50]&0xff)<<16;
    			data_size += (temp_head[51]&0xff)<<24;
    			
    			Log.d("klog2", "wd="+width+" hg="+height+" data_size="+data_size); 
    			
    			frame_cou = 0;
    			// A negative data_size (top bit set) is clamped to 0, so the header is not parsed
    			// again and no records are read.
    			if(data_size < 0) data_size = 0;
            }
            if(_decoder != null) {
				byte tp_head[] = new byte[1024];
        		byte tp_buf[] = new byte[512000];
        		int recordsLeft = 100;
        		// Handles at most 100 records per call; once data_size reaches 0 or below, the
        		// remaining passes do nothing and the call returns true.
        		while(recordsLeft-- > 0)
        		{ 
        			if(data_size > 0)
        			{
        				Log.d("klog2", "DoDecode here-2, nLen="+nLen);
        				
        				if(fs.read(tp_head, 0, 56) != 56)
        					return false;
        				
        				data_size -= 56; 

        				// The record payload length comes from header bytes 8-11, little-endian,
        				// built from byte 11 down: bytes 8=0x10, 9=0x27, 10=0, 11=0 give 10000.
        				int rd_len = tp_head[11]&0xff;
        				rd_len <<= 8;
        				rd_len += (tp_head[10]&0xff);
        				rd_len <<= 8;
        				rd_len += (tp_head[9]&0xff);
        				rd_len <<= 8;
        				rd_len += (tp_head[8]&0xff);

        				// data_size shrinks by 56 plus the payload length for each record,
        				// tracking what remains in the file.
        				data_size -= rd_len; 
        				// Type 2 records are skipped. All others count in frame_cou and their
        				// payload is read into tp_buf, where a length above 512000 throws and the
        				// call ends with false.
        				if(tp_head[12] == 2) 
        					fs.skip(rd_len);
        				else { 
        					frame_cou++; 
        					int readLen = fs.read(tp_buf, 0, rd_len);
        					if(readLen != rd_len)
        					{
								Log.d(logtag, "read error, need=" + rd_len+", real read="+readLen);
								return false;
        					}
        				} 
        			}
        		}
        		return true;
            }
        } 
        } catch(Exception e) { return false;}
        // Reached when _decoder is null on the file path.
        return false;
		        
	}

	public void StopDecode() {
		Log.d("klog2", "StopDecode, IN");
		
		// The stop flag is cleared first, so onFrame and MyThread loops see 0 and return.
		thread_run_flag = 0; 
		fxn_dec_start_flag = 0;
		
		if(null != dec_test_mt1)
			dec_test_mt1.dec_stop();
		
		if(thread_is_start == 1) 
        { 
			dec_test_mt1.dec_stop();
			Log.d("klog2", "StopDecode, here-1, null != _decoder");
			thread_is_start = 0; 
        } 
        
		// Only drops the reference: the codec is neither stopped nor released here, and a later
		// StartDecode or ConfigDecode creates a new one.
		if(_decoder != null) {
			Log.d("klog2", "StopDecode, here-2");
			_decoder = null;
		}
		
		Log.d("klog2", "StopDecode, OUT");
	}
	
	 private boolean is_read_data_thread_exit()
	    {
	        // True once a worker loop has acknowledged the stop by setting the flag to 2.
	        if(thread_run_flag == 2) return true;
	        return false;
	    }

	    private void Destroy() 
	    { 
	    	Log.d("klog2", "Destroy,  IN!!!!!!");
	    
	        // Stops decoding first, then interrupts dec_test_mt1 and clears the decoder, thread
	        // and surface references.
	        StopDecode();
	        if(dec_test_mt1 != null)dec_test_mt1.interrupt(); 
	        dec_test_mt1 = null; 
	        _decoder = null;
	        _surface = null;
	        
	        Log.d("klog2", "Destroy,  OUT!!!!!!");
	    } 
	
	private static boolean CheckHwDecode() {
		Log.d(logtag, "videoMecPlayer.java, CheckHwDecode here-1, VERSION.SDK_INT="+Build.VERSION.SDK_INT);
		// MediaCodec is available only from API 16 (Jelly Bean), so older devices report false
		// without probing.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			return false;

			  // Probes by creating a decoder, configuring it at 640x480 without a surface,
			  // starting it and stopping it; any exception releases it and reports false.
			  MediaCodec decoder = null;
			  try{
	        	decoder = MediaCodec.createDecoderByType("video/avc");
				MediaFormat format = MediaFormat.createVideoFormat("video/avc", 640, 480);
				decoder.configure(format, null, null, 0);
				decoder.start();
				
				decoder.stop();
				decoder.release();
				return true;
			  }
			  catch(Exception e){
				   e.printStackTrace();
				   if(decoder != null) decoder.release();
			  }

		return false;
	}	
	
	class MyThread extends Thread {
	       
	        private int exitflag = 0;   
	       
	        @Override
	        public void run() {
	   
	            // Each pass decodes through onFrame(true) until thread_run_flag is 0. The thread
	            // then sets the flag to 2 to acknowledge, stops and releases the decoder, and
	            // clears the surface.
	            while (exitflag == 0) {
	            	
	            	if(thread_run_flag == 0)
	                { 
	            		thread_run_flag = 2;
	            		Log.d("klog2", "Run Fxn 22 thread_run_flag="+thread_run_flag); 
	            		break;
	                }
	            	onFrame(true);
	            	thr_test_cnt++;  
	            } 
	            
	            _decoder.stop();
	    		_decoder.release();
	    		_decoder = null;
	    		_surface = null;

	            }
	       
	    }
}
