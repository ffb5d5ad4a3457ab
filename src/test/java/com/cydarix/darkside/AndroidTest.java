/*
 * Runs the activity under Robolectric and checks what it reports by capturing standard output. The
 * test plays the GL thread's part by calling the renderer callbacks directly. Each test calls
 * start() to build the activity and take its surface, then drives it through focus, pause and
 * resume, touches, dialogs and the renderer's static calls. It reads the captured lines with
 * told(), which clears them, so each assert sees only what was written since the last read.
 * listen() and reset() wrap every test, redirecting output and then restoring it and zeroing the
 * shared static fields.
 */
package com.cydarix.darkside;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.opengl.GLUtils;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * What the app does, with the test standing where the engine and the GL thread stand. What the
 * engine was told is read from the stand-in's lines on System.out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidTest.Upload.class)
public class AndroidTest {

	/** Keeps the size of the last bitmap uploaded to GL. */
	@Implements(GLUtils.class)
	public static class Upload {
		/**
		 * Size of the most recent bitmap passed to GLUtils.texImage2D; assertUploads zeroes it
		 * first, so a load that uploads nothing leaves 0 here.
		 */
		static int width, height;

		@Implementation
		public static void texImage2D(int target, int level, Bitmap bitmap, int border) {
			width = bitmap.getWidth();
			height = bitmap.getHeight();
		}
	}

	private final PrintStream out = System.out;
	private final ByteArrayOutputStream told = new ByteArrayOutputStream();
	private ActivityController<Android> host;
	private AndroidSurface surface;

	@Before
	public void listen() {
		// Autoflush is on, so each printed line reaches the buffer at once and told() never misses
		// a pending line.
		System.setOut(new PrintStream(told, true));
	}

	@After
	public void reset() {
		// Static fields of Android and AndroidRenderer outlive a single test, so they are zeroed
		// here to keep one test's values out of the next.
		System.setOut(out);
		Android.openURLNow = false;
		Android.messageNow = false;
		Android.width = Android.height = 0;
		AndroidRenderer.width = AndroidRenderer.height = 0;
	}

	private Android start() {
		host = Robolectric.buildActivity(Android.class).setup();
		// The surface is taken as the first child of the content view; if the layout puts anything
		// else there, this cast throws.
		surface = (AndroidSurface) ((ViewGroup) host.get().findViewById(android.R.id.content)).getChildAt(0);
		return host.get();
	}

	private String told() {
		String lines = told.toString();
		// Clearing the buffer makes the next call return only lines written after this one.
		told.reset();
		return lines;
	}

	private void turn() {
		// Advances the main looper's clock by 250 ms and runs every task that falls due, so work
		// posted by openURL or showMessage takes effect.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
	}

	@Test
	public void startTellsEngine() {
		Android activity = start();
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
		// Under Robolectric the memory line reads 0.
		assertTrue(told().startsWith("androidSmall\nandroidAssets AssetManager\nandroidMemory 0\nandroidData " + activity.getFilesDir() + "\n"));

		// Only activities started after this see the xlarge qualifier; the second start's output
		// begins at androidAssets, so androidSmall is written only for the smaller screen.
		RuntimeEnvironment.setQualifiers("+xlarge");
		start();
		assertTrue(told().startsWith("androidAssets AssetManager\n"));
	}

	@Test
	public void focusHidesBars() {
		start();
		host.windowFocusChanged(true);
		int flags = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
		assertEquals(flags, host.get().getWindow().getDecorView().getSystemUiVisibility());
	}

	@Test
	public void openURLOpensLastOnce() {
		Android activity = start();
		// Both requests are made before the looper turns: only the last URL opens, and a second
		// turn starts nothing more, so the request is used up.
		AndroidRenderer.openURL("https://example.com/first");
		AndroidRenderer.openURL("https://example.com/last");
		turn();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.com/last", intent.getDataString());
		assertNull(shadowOf(activity).getNextStartedActivity());
		turn();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void messageShowsDialogAndResumes() {
		start();
		// Drops the start-up lines so the later asserts see only the dialog's effects.
		told();
		AndroidRenderer.showMessage("Title", "Message");
		turn();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Title", shadowOf(dialog).getTitle());
		assertEquals("Message", shadowOf(dialog).getMessage());
		assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		assertEquals("androidPause\n", told());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle() runs tasks already due without moving the clock forward.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("androidClosed\nandroidResume\n", told());

		AndroidRenderer.showMessage("Title", "Message");
		turn();
		// Cancelling takes the same path as OK: closed, then resume.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("androidPause\nandroidClosed\nandroidResume\n", told());
	}

	@Test
	public void rendererCallsEngine() {
		start();
		told();
		// Null GL arguments are passed because these callbacks are driven straight from the test.
		surface.renderer.onSurfaceCreated(null, null);
		surface.renderer.onSurfaceChanged(null, 800, 400);
		surface.renderer.onDrawFrame(null);
		assertEquals(800, Android.width);
		assertEquals(400, Android.height);
		assertEquals("androidInit\nandroidResize 800 400\nandroidRender\n", told());
	}

	private void assertUploads(String file, int limitSize, int limitColor, int side) {
		// Everything is zeroed so values left by an earlier load cannot satisfy the asserts.
		AndroidRenderer.width = AndroidRenderer.height = Upload.width = Upload.height = 0;
		assertTrue(AndroidRenderer.textureLoad(file, 1, limitSize, limitColor));
		assertEquals(file, side, Upload.width);
		assertEquals(file, side, Upload.height);
	}

	@Test
	public void textureLoads() {
		start();
		// red.png is 300 by 200 but uploads as a 300 square. With limitSize and limitColor both
		// set, the side halves to 150. wide.png is 1500 wide and uploads at 1024, or 512 when
		// limitColor is set, while textureWidth keeps the source width.
		assertUploads("red.png", 0, 0, 300);
		assertEquals(300, AndroidRenderer.textureWidth());
		assertEquals(200, AndroidRenderer.textureHeight());
		assertUploads("red.png", 1, 1, 150);
		assertEquals(300, AndroidRenderer.textureWidth());
		assertUploads("red.png", 1, 0, 300);
		assertUploads("wide.png", 0, 0, 1024);
		assertUploads("wide.png", 0, 1, 512);
		assertEquals(1500, AndroidRenderer.textureWidth());
		assertFalse(AndroidRenderer.textureLoad("missing.png", 1, 0, 0));
		assertFalse(AndroidRenderer.textureLoad("bad.png", 1, 0, 0));
	}

	private void touch(int action, float... xy) {
		// Values come in x,y pairs, and the ids below equal each pointer's index.
		int count = xy.length / 2;
		PointerProperties[] properties = new PointerProperties[count];
		PointerCoords[] coords = new PointerCoords[count];
		for (int index = 0; index < count; index++) {
			properties[index] = new PointerProperties();
			properties[index].id = index;
			coords[index] = new PointerCoords();
			coords[index].x = xy[2 * index];
			coords[index].y = xy[2 * index + 1];
		}
		surface.onTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void touchReachesEngine() {
		start();
		surface.renderer.onSurfaceChanged(null, 800, 400);
		told();
		touch(MotionEvent.ACTION_DOWN, 200, 100);
		touch(MotionEvent.ACTION_MOVE, 400, 200);
		touch(MotionEvent.ACTION_UP, 600, 300);
		touch(MotionEvent.ACTION_CANCEL, 200, 300);
		// Coordinates are divided by the 800 by 400 surface, so 200,100 becomes 0.25 0.25 and
		// 600,300 becomes 0.75 0.75.
		assertEquals("androidTouch 0.25 0.25 0\nandroidTouch 0.5 0.5 1\nandroidTouch 0.5 0.5 1\n"
				+ "androidTouch 0.75 0.75 2\nandroidTouch 0.25 0.75 3\n", told());
		// Only the pointer named by index 1 is reported: 800,400 gives 1 1 as a down, and 400,200
		// gives 0.5 0.5 as an up.
		touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 200, 100, 800, 400);
		touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 200, 100, 400, 200);
		assertEquals("androidTouch 1 1 0\nandroidTouch 0.5 0.5 2\n", told());
	}

	@Test
	public void pauseAndResumeReachEngine() {
		start();
		told();
		// Activity pause and resume each write exactly one engine line.
		host.pause();
		assertEquals("androidPause\n", told());
		host.resume();
		assertEquals("androidResume\n", told());
	}
}
