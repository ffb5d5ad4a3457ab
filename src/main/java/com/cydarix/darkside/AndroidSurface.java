/*
 * A GL view that owns one AndroidRenderer and turns touches into native calls. Coordinates are
 * fractions of the surface size, with action codes 0 down, 1 move, 2 up and 3 cancel. Pause and
 * resume reach native code after the GL thread is paused or resumed.
 */
package com.cydarix.darkside;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

class AndroidSurface extends GLSurfaceView {

	private static native void androidTouch(float x, float y, int action);
	private static native void androidPause();
	private static native void androidResume();

	AndroidRenderer renderer = new AndroidRenderer();

	public AndroidSurface(Context context) {
		super(context);
		setRenderer(renderer);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		float x = e.getX() / Android.width;
		float y = e.getY() / Android.height;
		// getAction carries pointer-index bits for secondary pointers, so only primary actions
		// match here; secondary down and up are handled with the masked action below.
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN: androidTouch(x, y, 0); break;
		case MotionEvent.ACTION_UP: androidTouch(x, y, 2); break;
		case MotionEvent.ACTION_MOVE: {
			// The primary pointer is reported here and again in the loop, so pointer 0 is sent
			// twice per move.
			androidTouch(x, y, 1);
			int count = e.getPointerCount();
			for (int index = 0; index < count; index++) {
				x = e.getX(index) / Android.width;
				y = e.getY(index) / Android.height;				
				androidTouch(x, y, 1);
			}
			break;
		}
		case MotionEvent.ACTION_CANCEL: androidTouch(x, y, 3); break;
		}
		// Skips the primary down already sent above.
		if (e.getActionMasked() != MotionEvent.ACTION_DOWN) {
			int index = e.getActionIndex();
			x = e.getX(index) / Android.width;
			y = e.getY(index) / Android.height;
			switch (e.getActionMasked()) {
			case MotionEvent.ACTION_POINTER_DOWN: androidTouch(x, y, 0); break;
			case MotionEvent.ACTION_POINTER_UP: androidTouch(x, y, 2); break;
			}
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		androidPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		androidResume();
	}

}
