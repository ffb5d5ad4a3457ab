/*
 * Runs a fullscreen, landscape OpenGL activity whose work is done by the native library "code".
 * onCreate starts a UI-thread loop that checks, every 250 ms, the flags set by openURL and
 * showMessage, then opens a browser or shows a dialog. The flags are volatile, so a write made on
 * another thread is seen by that loop. onCreate then installs the surface view and passes the
 * screen size class, asset manager, available memory and files directory to native code. Showing a
 * dialog pauses the surface until the dialog closes.
 */
package com.cydarix.darkside;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

@SuppressLint("NewApi")
public class Android extends Activity {

	private GLSurfaceView view;
	/**
	 * Kept static so AndroidRenderer.textureLoad can open asset files; it is null until onCreate
	 * assigns it.
	 */
	public static AssetManager assetManager;
	/**
	 * Surface size in pixels, written by AndroidRenderer.onSurfaceChanged and divided into touch
	 * coordinates by AndroidSurface.
	 */
	public static int width = 0;
	public static int height = 0;
	/**
	 * openURL writes the page before this flag and the loop reads the flag before the page, so the
	 * volatile write makes the new page visible to the loop.
	 */
	public static volatile boolean openURLNow = false;
	public static String openURLPage = "";
	public static volatile boolean messageNow = false;
	public static String messageTitle = "";
	public static String messageMessage = "";

	/**
	 * Each native call needs the library loaded, which the static block does when the class is
	 * initialized.
	 */
	private static native void androidAssets(AssetManager assets);
	private static native void androidData(String data);
	private static native void androidSmall();
	private static native void androidMemory(long memory);
	private static native void androidClosed();
	static {
		System.loadLibrary("code");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView below, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		// Polls the flags set from native code and acts on them on the UI thread
		final Handler loop = new Handler();
		// The Handler uses the main looper, so this first run happens only after onCreate returns.
		loop.post(new Runnable() {
			public void run() {
				// Ends once the activity is destroyed, so the loop neither keeps it nor shows on it.
				if (isDestroyed()) return;
				if (openURLNow) {
					// The flag is cleared before acting, so each request is handled once; two
					// openURL calls within one 250 ms tick open only the later page.
					openURLNow = false;
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(openURLPage));
					startActivity(browserIntent);
				}
				if (messageNow) {
					messageNow = false;
					showMessageNow();
				}
				// Reschedules itself, so a request can wait up to a quarter second before it is
				// handled.
				loop.postDelayed(this, 250);
			}
		});

		super.onCreate(savedInstanceState);
		view = new AndroidSurface(this);
		setContentView(view);

		// Any size class other than XLARGE, including small, normal, large and undefined, makes
		// native code use its small-screen mode.
		int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		if (screenSize != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			androidSmall();
		}

		assetManager = getResources().getAssets();
		androidAssets(assetManager);

		ActivityManager actManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		MemoryInfo memInfo = new MemoryInfo();
		actManager.getMemoryInfo(memInfo);
		// availMem is in bytes and is read once, when the activity is created.
		androidMemory(memInfo.availMem);
		
		androidData(this.getFilesDir().toString());
	}

	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Immersive mode needs KitKat (API 19). It is applied again each time focus returns, for
		// example after the message dialog closes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus) {
			getWindow().getDecorView().setSystemUiVisibility(
					 View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			           | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			           | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			           | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
			           | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
			           | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}
	
	
	static void openURL(String URL) {
		openURLPage = URL;
		openURLNow = true;
	}

	static void showMessage(String title, String message) {
		messageTitle = title;
		messageMessage = message;
		messageNow = true;
	}

	private void showMessageNow() {
		// Pauses the surface and native code through AndroidSurface.onPause. Both dialog handlers
		// below undo this with onResume.
		onPause();

		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setTitle(messageTitle);
		dlg.setMessage(messageMessage);
		// Cancelling with back or an outside touch does the same as OK: notify native code,
		// dismiss, resume.
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				androidClosed();
				dialog.dismiss();
				onResume();
			}
		});
		dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				androidClosed();
				dialog.dismiss();
				onResume();
			}
		});
		dlg.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// view.onPause stops the GL thread and then tells native code.
		view.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		view.onResume();
	}

	@Override
	protected void onActivityResult(int request, int result, Intent data) {
		super.onActivityResult(request, result, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
