package com.cydarix.darkside;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app: Robolectric hosts it as Android would, and this plays the GL thread's part.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		Android activity = Robolectric.buildActivity(Android.class).setup().windowFocusChanged(true).get();
		AndroidRenderer renderer = ((AndroidSurface) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).renderer;
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 1280, 720);
		for (int frame = 0; frame < 3; frame++) {
			renderer.onDrawFrame(null);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
