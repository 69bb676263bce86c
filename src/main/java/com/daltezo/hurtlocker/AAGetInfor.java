/*
 * Gathers device details (GL renderer strings, time zone names, country code and CPU info) and
 * writes each one to the log under the tag "Tag". The GL strings can only be read once a GL
 * context exists, so they are fetched in the renderer's onSurfaceCreated callback rather than in
 * onCreate. The remaining helpers are independent private methods that each query one source and
 * log the result.
 */
package com.daltezo.hurtlocker;

import android.app.Activity;
import android.opengl.GLSurfaceView.Renderer;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.TimeZone;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class AAGetInfor extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		GLSurfaceView mGlSurfaceView = new GLSurfaceView(this);
		mGlSurfaceView.setRenderer(mGlRenderer);
		setContentView(mGlSurfaceView);
	}

	/**
	 * Renderer whose only work is in onSurfaceCreated; the frame and resize callbacks are empty
	 * because nothing is drawn.
	 */
	private Renderer mGlRenderer = new Renderer() {
		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
		}

		@Override
		public void onDrawFrame(GL10 gl) {
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// Returns the renderer name of the GL vendor
			Log.d("Tag", "GL_RENDERER = " + gl.glGetString(GL10.GL_RENDERER));
			// Return the vendor of the renderer implementation
			Log.d("Tag", "GL_VENDOR = " + gl.glGetString(GL10.GL_VENDOR));
			// Version of OpenGL ES currently supported on the current device.
			Log.d("Tag", "GL_VERSION = " + gl.glGetString(GL10.GL_VERSION));
			// Return the extensions implemented on this device,
			// separated by a space.
			Log.i("Tag", "GL_EXTENSIONS = " + gl.glGetString(GL10.GL_EXTENSIONS));
		}
	};
	
	private void getTimeZone(){
		TimeZone tz = TimeZone.getDefault();
		// Passing false asks for the standard-time name without daylight saving, and SHORT gives
		// the abbreviated form while the LONG call below gives the full name.
		String gmt1=java.util.TimeZone.getTimeZone(tz.getID()).getDisplayName(false, java.util.TimeZone.SHORT);
		String gmt2=java.util.TimeZone.getTimeZone(tz.getID()).getDisplayName(false, java.util.TimeZone.LONG);
		Log.d("Tag", "TimeZone: " + gmt1 + "\t" + gmt2);
	}
	
	private void getCountry(){
		String label = getResources().getConfiguration().locale.getCountry();
		Log.d("Tag", "Country: " + label);
	}
	
	/**
	 * Read infor CPU
	 */
	private String ReadCPUinfo(){  
        // Runs cat on /proc/cpuinfo as a child process and collects its standard output as one
        // string.
        ProcessBuilder cmd;  
        String result="";  
          
        try{  
            String[] args = {"/system/bin/cat", "/proc/cpuinfo"};   
            cmd = new ProcessBuilder(args);  
              
            Process process = cmd.start();  
            InputStream in = process.getInputStream();  
            byte[] re = new byte[1024];   
            int count;
            // Reads in 1024-byte chunks, decoding each chunk with the platform default charset and
            // appending it, until read returns -1 at end of stream.
            while((count = in.read(re)) != -1){  
                result = result + new String(re, 0, count);   
            }   
            in.close();  
        }   
        catch(IOException ex){  
            // On failure the exception is printed and whatever was read so far, possibly an empty
            // string, is still logged and returned.
            ex.printStackTrace();  
        }  
        Log.d("Tag", "CPU infor: " + result);
        return result;  
	}  
}
