/*
 * Reaches the settings screen the way the wallpaper picker does, through the activity named in the
 * wallpaper service's metadata, and checks the speed slider end to end. openSpeedDialog opens the
 * dialog and moves the bar, and press clicks a button and runs what the click posted. The tests
 * then read the "settings" preferences and, in one case, the frame delay that a running engine
 * posts, using StarFieldsShowTest's helpers.
 */
package com.garrivan.motion.vaultcode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Opens the settings screen as the wallpaper picker does, and sets the speed on its slider. */
@RunWith(RobolectricTestRunner.class)
public class StarFieldsSettingsTest {

	/** Opens the activity that the wallpaper's metadata names, clicks "speed" and moves the bar. */
	static AlertDialog openSpeedDialog(int progress) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Takes the first service that answers the wallpaper action, so the activity under test is
		// whichever one the manifest metadata names.
		WallpaperInfo info = new WallpaperInfo(context, context.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0));
		Intent intent = new Intent().setClassName(info.getPackageName(), info.getSettingsActivity());
		StarFieldsSettings activity = Robolectric
				.buildActivity(Class.forName(info.getSettingsActivity()).asSubclass(StarFieldsSettings.class), intent).setup().get();

		ListView list = activity.getListView();
		// Relies on speed being the first row; its dialog exists only once this click has opened
		// it.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		AlertDialog dialog = (AlertDialog) ((SliderPreference) activity.findPreference("speed")).getDialog();
		((SeekBar) dialog.findViewById(R.id.seek_bar)).setProgress(progress);
		return dialog;
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Lets the dialog's close, and with it the preference's save, finish before the test reads
		// anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void okSavesTheSpeedAndARunningEngineFollowsIt() throws Exception {
		StarFieldsShow service = Robolectric.setupService(StarFieldsShow.class);
		StarFieldsShow.StarFieldsEngine engine = StarFieldsShowTest.showOn(service, 1280, 720);
		// With nothing saved yet, frames are posted 140 ms apart.
		assertEquals(Long.valueOf(140), StarFieldsShowTest.nextFrameDelay());

		AlertDialog dialog = openSpeedDialog(140);
		assertEquals("10", ((TextView) dialog.findViewById(R.id.min_value)).getText().toString());
		assertEquals("190", ((TextView) dialog.findViewById(R.id.max_value)).getText().toString());
		// Progress 140 reads as 150 because the slider adds its minimum of 10.
		assertEquals("150", ((TextView) dialog.findViewById(R.id.current_value)).getText().toString());
		press(dialog, DialogInterface.BUTTON_POSITIVE);

		assertEquals(150, service.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("speed", 0));
		// Lets the screen's own delayed tasks run out, then times the engine's next frame.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// Prompts a fresh frame, so the engine posts the next one at the newly saved speed: 50 ms
		// instead of 140.
		engine.onOffsetsChanged(0, 0, 0, 0, 0, 0);
		assertEquals(Long.valueOf(50), StarFieldsShowTest.nextFrameDelay());
	}

	@Test
	public void cancelKeepsTheSavedSpeed() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("speed", 100).commit();

		AlertDialog dialog = openSpeedDialog(20);
		// 20 on the bar reads as 30 once the minimum of 10 is added.
		assertEquals("30", ((TextView) dialog.findViewById(R.id.current_value)).getText().toString());
		press(dialog, DialogInterface.BUTTON_NEGATIVE);

		assertEquals(100, context.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("speed", 0));
	}
}
