/*
 * Each test gets a freshly started service. showOn builds an engine and gives it a surface size
 * and then visibility, in the system's order. frame draws once and keeps only the drawable name
 * and size from the canvas description, and nextFrameDelay reads how far ahead the main looper's
 * next task lies. The tests pin down which frame set is picked, how it is scaled, how frames
 * advance and wrap, and when a next frame is posted.
 */
package com.garrivan.motion.vaultcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the wallpaper system's part: starts StarFieldsShow, asks it for its engine, hands it a
 * surface, shows it and steps frames. The engine has no window here, so its own lockCanvas gives
 * null: each step hands drawScreen a Canvas, as the surface would, and prints what it drew.
 */
@RunWith(RobolectricTestRunner.class)
public class StarFieldsShowTest {

	private StarFieldsShow service;

	@Before
	public void startService() {
		service = Robolectric.setupService(StarFieldsShow.class);
	}

	static StarFieldsShow.StarFieldsEngine showOn(StarFieldsShow service, int width, int height) {
		StarFieldsShow.StarFieldsEngine engine = (StarFieldsShow.StarFieldsEngine) service.onCreateEngine();
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, width, height);
		engine.onVisibilityChanged(true);
		return engine;
	}

	/** Draws one frame on a fresh canvas and tells which bitmap went on it, at which size. */
	static String frame(StarFieldsShow.StarFieldsEngine engine) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
		engine.drawScreen(canvas);
		String drawn = shadowOf(canvas).getDescription();
		System.out.println(drawn);
		// Skips past "drawable/", nine characters, so what remains starts at the frame name, such
		// as "wf000 scaled to 1280 x 768 with filter true".
		return drawn.substring(drawn.indexOf("drawable/") + 9).trim();
	}

	/** Milliseconds until the next frame that the engine has posted, or null when none is. */
	static Long nextFrameDelay() {
		Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
		// Robolectric reports zero when nothing is scheduled; otherwise the task time is an
		// uptime, so subtracting the current uptime gives the wait.
		return next.isZero() ? null : next.toMillis() - SystemClock.uptimeMillis();
	}

	@Test
	public void playsTheFramesInTurnWhileShown() {
		StarFieldsShow.StarFieldsEngine engine = showOn(service, 1280, 720);

		assertEquals("wf000 scaled to 1280 x 768 with filter true", frame(engine));
		assertEquals(Long.valueOf(140), nextFrameDelay());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(140));
		// Running the posted task schedules another one 140 ms on; the explicit frames below still
		// start at wf001, because the looper's frame had no canvas to draw on.
		assertEquals(Long.valueOf(140), nextFrameDelay());
		assertEquals("wf001 scaled to 1280 x 768 with filter true", frame(engine));
		assertEquals("wf002 scaled to 1280 x 768 with filter true", frame(engine));
	}

	@Test
	public void choosesFramesBySurfaceShapeAndCoversIt() {
		assertEquals("mi000 scaled to 768 x 1280 with filter true", frame(showOn(service, 720, 1280)));
		// Portrait surfaces take the mi frames and the others take wf, each scaled to cover the
		// surface: a 960 square needs a height of 960, so the 1280 by 768 frame grows to 1600 by
		// 960.
		assertEquals("wf000 scaled to 1600 x 960 with filter true", frame(showOn(service, 960, 960)));
	}

	@Test
	public void wrapsToTheFirstFrameAfterTheLast() {
		StarFieldsShow.StarFieldsEngine engine = showOn(service, 720, 1280);
		for (int i = 0; i < 179; i++) {
			frame(engine);
		}
		// After 180 frames, mi000 to mi179, the portrait set starts over.
		assertEquals("mi179 scaled to 768 x 1280 with filter true", frame(engine));
		assertEquals("mi000 scaled to 768 x 1280 with filter true", frame(engine));
	}

	@Test
	public void frameDelayFollowsTheSavedSpeed() {
		service.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("speed", 150).commit();
		StarFieldsShow.StarFieldsEngine engine = showOn(service, 1280, 720);
		assertEquals(Long.valueOf(50), nextFrameDelay());

		service.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("speed", 20).commit();
		engine.onOffsetsChanged(0, 0, 0, 0, 0, 0);
		// Speed 150 gives 50 ms and speed 20 gives 180 ms; the offset change makes the engine
		// repost its frame at the speed saved just before it.
		assertEquals(Long.valueOf(180), nextFrameDelay());
	}

	@Test
	public void postsNoFrameOnceHiddenDestroyedOrWithoutSurface() {
		StarFieldsShow.StarFieldsEngine engine = showOn(service, 1280, 720);
		engine.onVisibilityChanged(false);
		assertNull(nextFrameDelay());
		// While the engine is hidden, even an offset change posts no frame.
		engine.onOffsetsChanged(0, 0, 0, 0, 0, 0);
		assertNull(nextFrameDelay());

		engine = showOn(service, 1280, 720);
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		assertNull(nextFrameDelay());
		engine.onOffsetsChanged(0, 0, 0, 0, 0, 0);
		assertNull(nextFrameDelay());

		engine = showOn(service, 1280, 720);
		engine.onDestroy();
		assertNull(nextFrameDelay());
	}
}
