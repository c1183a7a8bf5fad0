/*
 * Persists and reloads H.264 SPS and PPS parameter sets for one frame size. saveSPSAndPPS writes
 * an int under an "h264_<w>X<h>.param" preference key, then writes the two byte arrays to private
 * app files "<w>X<h>.sps" and "<w>X<h>.pps". getSPS and getPPS read a file only when that key
 * holds a value other than -1, so the key marks that a save happened. The SharedPreferences object
 * is fetched lazily on first use and then kept.
 */
package org.fenvifen.videoengine;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class H264Utils {
	/**
	 * Preferences file name; mShareMode is passed unchanged as the mode to getSharedPreferences.
	 */
	private String mShareName     = "H264_sps_pps";
	private int    mShareMode;

	private Context     mCtx;
	
	private int mShareWidth;
	private int mShareHeight; 
	
	private android.content.SharedPreferences mediaPreference;
	
	public H264Utils(Context ctx, int mode, int width, int height) {
		mCtx        = ctx;
		mShareMode  = mode;
		mShareWidth = width;
		mShareHeight= height;
	}

	private void getPreference() {
		mediaPreference = mCtx.getSharedPreferences(mShareName, mShareMode);
	}

	public byte[] getSPS() {
		if(mediaPreference == null) {
			getPreference();
		}
		// For example, a 1280x720 instance looks up "h264_1280X720.param". The default -1 means
		// nothing was saved, and a saved startMDat of -1 reads the same way, so the method returns
		// null.
		int startMdat = mediaPreference.getInt(String.format("h264_%dX%d.param", mShareWidth, mShareHeight), -1);
		if(startMdat != -1) {
			try {
				FileInputStream fInput  = mCtx.openFileInput(String.format("%dX%d.sps", mShareWidth, mShareHeight));
				byte[] buffer = new byte[100];
				int index = 0;
				while(true) {
					// Reads at most 10 bytes per call into the 100-byte buffer at the running
					// offset; when the stream ends, index holds the total byte count.
					int result  = fInput.read(buffer, index, 10);
					if(result == -1) {
						break;
					}
					index += result;
				}
				
				// Trims to exactly index bytes, so an empty file yields a zero-length array rather
				// than null.
				byte[] temp = new byte[index];
				System.arraycopy(buffer, 0, temp, 0, index);
				buffer = temp;
				
				fInput.close();
				
				return buffer;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public int getStartMdat() {
		if(mediaPreference == null) {
			getPreference();
		}
		return mediaPreference.getInt(String.format("h264_%dX%d.param", mShareWidth, mShareHeight), -1);
	}

	public byte[] getPPS() {
		if(mediaPreference == null) {
			getPreference();
		}
	
		int startMdat = mediaPreference.getInt(String.format("h264_%dX%d.param", mShareWidth, mShareHeight), -1);
		
		if(startMdat != -1) {
			try {
				FileInputStream fInput  = mCtx.openFileInput(String.format("%dX%d.pps", mShareWidth, mShareHeight));
				byte[] buffer = new byte[100];
				int index = 0;
				while(true) {
					int result  = fInput.read(buffer, index, 10);
					if(result == -1) {
						break;
					}
					index += result;
				}
				
				byte[] temp = new byte[index];
				System.arraycopy(buffer, 0, temp, 0, index);
				buffer = temp;
				
				fInput.close();
				
				return buffer;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	// 保存SPS和PPS
	public void saveSPSAndPPS(byte[] SPS, byte[] PPS, int startMDat) {
		if(mediaPreference == null) {
			getPreference();
		}
	
		// If either array is null the whole save is skipped, leaving any earlier key and files in
		// place.
		if((SPS == null) || (PPS == null)){
			return;
		}
		SharedPreferences.Editor editor = mediaPreference.edit();
		editor.putInt(String.format("h264_%dX%d.param", mShareWidth, mShareHeight), startMDat);
		// The key is committed before the files are written, so if a write fails the key stays
		// set; a later getter then hits the missing file, logs it and returns null.
		editor.commit();
		
		try {
			try (FileOutputStream fOut = mCtx.openFileOutput(String.format("%dX%d.sps", mShareWidth, mShareHeight), Context.MODE_PRIVATE)) {
				fOut.write(SPS);
			}
			try (FileOutputStream fOut = mCtx.openFileOutput(String.format("%dX%d.pps", mShareWidth, mShareHeight), Context.MODE_PRIVATE)) {
				fOut.write(PPS);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
