/*
 * Forwards the GL surface callbacks to native init, resize and per-frame render on the GL thread.
 * It also provides static helpers that pass URL and message requests on to Android and load asset
 * images into GL textures. textureLoad records the original size of the last decoded image in
 * width and height, which textureWidth and textureHeight return, so read them after a load.
 */
package com.cydarix.darkside;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.opengl.GLES10;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class AndroidRenderer implements GLSurfaceView.Renderer {

	private static native void androidInit();
	private static native void androidRender();
	private static native void androidResize(int width, int height);
	private static native void androidDone();

	/**
	 * Original size of the last decoded bitmap, not the uploaded size; left unchanged when
	 * decoding fails.
	 */
	static int width = 0;
	static int height = 0;
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		androidInit();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		// Android's size is stored before native resize so touch scaling uses the new surface
		// size.
		Android.width = w;
		Android.height = h;
		androidResize(w,h);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		androidRender();
	}

	static void openURL(String URL) {
		Android.openURL(URL);
	}
	
	static void showMessage(String title, String message) {
		Android.showMessage(title, message);
	}
	
	/**
	 * GL calls need the current context, so call this on the GL thread with an existing texture
	 * name. It returns false on decode or I/O failure, and a limit applies only when its value is
	 * 1.
	 */
	static boolean textureLoad(String filename, int glTexture, int limitSize, int limitColor) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Keeps the file's pixel size regardless of screen density.
		opts.inScaled = false;

		try (InputStream in = Android.assetManager.open(filename)) {
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
			if (bitmap == null) {
				Log.e("Java:LoadTexture", "Failed to load : " + filename);
				return false;
			}
			
			width = bitmap.getWidth();
			height = bitmap.getHeight();
			
			// Square texture, capped in size and reduced further when limits apply
			int nw = width;
			int nh = height;
			// Both sides are capped before squaring. For example, 1500x800 and 800x1500 become
			// 1024x1024, then 512x512 under one or both limits. 300x200 becomes 300x300, or 150x150
			// with both limits.
			if (nw > 1024) nw = 1024;
			if (nh > 1024) nh = 1024;
			if (nw > nh) nh = nw;
			else nw = nh;
			if (limitSize == 1 && limitColor == 1) {
				nw /= 2;
				nh /= 2;
			} else if ((limitSize == 1 || limitColor == 1) && nw >= 1024) {
				nw = 512;
				nh = 512;
			}
			// The whole image is stretched into nw by nh, so a 300x200 image becomes a distorted
			// 300x300.
			if (width != nw || height != nh) {
				Bitmap newImg = Bitmap.createBitmap(nw, nh, Bitmap.Config.ARGB_8888);
				Rect srcRect = new Rect(0,0,width, height);
				Rect dstRect = new Rect(0,0,nw,nh);
				Canvas canvas = new Canvas(newImg);
				canvas.drawBitmap(bitmap, srcRect, dstRect, null);
				bitmap.recycle();
				bitmap = newImg;
			}

			// Filters and wrap modes apply to the texture bound here: linear sampling, repeating
			// in both directions.
			GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, glTexture);
			GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER, GLES10.GL_LINEAR);
			GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER, GLES10.GL_LINEAR);
			GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_S, GLES10.GL_REPEAT);
			GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_T, GLES10.GL_REPEAT);
			
			// Uploads level 0 only; the linear min filter needs no mipmaps. GL keeps its own copy,
			// so the bitmap can be recycled.
			GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, bitmap, 0);
			bitmap.recycle();
		} catch (IOException e) {
			Log.e("Java:LoadTexture", "Failed to load " + filename);
			return false;
		}
		
		return true;
	}
	
	static int textureWidth() {
		return width;
	}
	
	static int textureHeight() {
		return height;
	}
	
}
