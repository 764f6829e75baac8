/*
 * Robolectric tests for the main activity. The helpers build main with the pick-icon intent, tap
 * grid cells through the adapter and performItemClick, then click dialog buttons and drain the
 * main looper so that posted work runs before the asserts. The tests check the grid contents and
 * the bitmap returned for a pick. They also check the hand-over to installed packages or the
 * market, the consent flags written to the SharedPreferences file, and the tracker stub's log
 * lines. Each test starts with empty preferences, so the consent dialog appears unless a test
 * writes the flags first.
 */
package com.jy.iconchanger.iconpkg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	private static final String PICK = "org.adw.launcher.icons.ACTION_PICK_ICON";
	private static final String TRACKER = "GoogleAnalyticsTracker";

	/**
	 * setup() runs create, start, postCreate, resume and visible, so the grid is laid out and any
	 * first-start dialog is already showing.
	 */
	private ActivityController<main> pick() {
		return Robolectric.buildActivity(main.class, new Intent(PICK)).setup();
	}

	/**
	 * The consent tests read main's flags back from this file, so its name must match the one main
	 * writes.
	 */
	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(
				"SharedPreferences", Context.MODE_PRIVATE);
	}

	/** Taps the grid's cell at position and returns the dialog it opens. */
	private AlertDialog tap(main activity, int position) {
		GridView grid = activity.findViewById(R.id.imgView);
		// Builds a detached cell for the click instead of looking up a child of the grid, so any
		// position works whether or not it is on screen.
		View cell = grid.getAdapter().getView(position, null, grid);
		grid.performItemClick(cell, position, position);
		// Returns whatever dialog was shown last, so a tap that opens nothing gives an earlier
		// dialog, such as the consent one, or null.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling the main looper runs the messages the click posted, such as the dialog's
		// dismissal and whatever its listener posts, before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String> trackerLog() {
		List<String> messages = new ArrayList<String>();
		// Keeps only the tracker stub's tag, in logging order.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(TRACKER))
			messages.add(item.msg);
		return messages;
	}

	private int gridCount(main activity) {
		return ((GridView) activity.findViewById(R.id.imgView)).getCount();
	}

	// The grid shows every drawable; a tapped icon is confirmed and returned.

	@Test
	public void pickedIconIsReturnedAsBitmap() {
		main activity = pick().get();
		// Pins the drawable count, so adding or removing any drawable fails here before the grid
		// count is checked.
		assertEquals(883, R.drawable.class.getFields().length);
		assertEquals(883, gridCount(activity));
		GridView grid = activity.findViewById(R.id.imgView);
		ImageView cell = grid.getAdapter().getView(5, null, grid)
				.findViewById(R.id.adapter_img);
		// Position 5 expects zzy_01_006 and position 3 later expects zzy_01_004, so the grid is
		// expected in name order, with the suffix one above the position.
		assertEquals(R.drawable.zzy_01_006,
				shadowOf(cell.getDrawable()).getCreatedFromResId());

		AlertDialog dialog = tap(activity, 5);
		ImageView icon = dialog.findViewById(android.R.id.icon);
		assertEquals(R.drawable.zzy_01_006,
				shadowOf(icon.getDrawable()).getCreatedFromResId());
		click(dialog, AlertDialog.BUTTON_POSITIVE);

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(PICK, result.getAction());
		// The picked icon must come back as a Bitmap extra named img, 48 by 48 pixels.
		Bitmap img = result.getParcelableExtra("img");
		assertEquals(48, img.getWidth());
		assertEquals(48, img.getHeight());
	}

	@Test
	public void declinedIconLeavesThePickerOpen() {
		main activity = pick().get();
		AlertDialog dialog = tap(activity, 0);
		click(dialog, AlertDialog.BUTTON_NEGATIVE);

		// Declining only closes the dialog; the activity keeps running, and its result code stays
		// at the default RESULT_CANCELED.
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	@Test
	public void restartedPickerShowsEachIconOnce() {
		ActivityController<main> controller = pick();
		// Cycling through stop and restart must not add the drawables a second time; a repeat
		// would give 1766 cells.
		controller.pause().stop().restart().start().resume();
		assertEquals(883, gridCount(controller.get()));
	}

	// Opened without a pick action, main hands over and finishes.

	private void install(String pkg) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication()
				.getPackageManager());
		// Registers a launcher activity for pkg with a MAIN/LAUNCHER filter, so main can find pkg
		// and start it.
		ComponentName launcher = new ComponentName(pkg, pkg + ".Launcher");
		pm.addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(launcher, filter);
	}

	/** Creates main with intent and returns what it handed over to on finishing. */
	private Intent handOver(Intent intent) {
		// Only create() runs, and the next assert requires main to be finishing already after it.
		main activity = Robolectric.buildActivity(main.class, intent).create()
				.get();
		assertTrue(activity.isFinishing());
		// Null if main started no activity.
		return shadowOf(activity).getNextStartedActivity();
	}

	private Intent openFromAppList() {
		return handOver(new Intent(Intent.ACTION_MAIN));
	}

	@Test
	public void handsOverToTheFullApp() {
		install("com.jy.iconchanger");
		install("com.jy.iconchanger.ad");
		// With both packages installed, the full app takes precedence over the ad app.
		assertEquals("com.jy.iconchanger", openFromAppList().getComponent()
				.getPackageName());
	}

	@Test
	public void handsOverToTheAdAppWithoutTheFullApp() {
		install("com.jy.iconchanger.ad");
		assertEquals("com.jy.iconchanger.ad", openFromAppList().getComponent()
				.getPackageName());
	}

	@Test
	public void opensTheMarketWithNeitherApp() {
		// No launcher is registered here, so the hand-over falls back to a market link for the ad
		// app.
		Intent intent = openFromAppList();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.jy.iconchanger.ad",
				intent.getDataString());
	}

	@Test
	public void handsOverWhenStartedWithoutAnAction() {
		Intent explicit = new Intent(RuntimeEnvironment.getApplication(),
				main.class);
		// No package is installed here, so an explicit intent without an action is expected to
		// lead to the market view intent, as ACTION_MAIN does.
		assertEquals(Intent.ACTION_VIEW, handOver(explicit).getAction());
	}

	// The first start asks for consent to statistics.

	@Test
	public void consentYesStoresItAndStartsASession() {
		pick();
		// pick() has already run setup, and preferences start empty, so the consent dialog is the
		// latest one shown.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("help improve Icon Changer", shadowOf(dialog).getTitle());
		click(dialog, AlertDialog.BUTTON_POSITIVE);

		// Each default is the opposite of the expected value, so a key that was never written
		// fails the assert.
		assertTrue(prefs().getBoolean("sendAnonymousStatistics", false));
		assertFalse(prefs().getBoolean("showAnonymousStatistics", true));
		assertTrue(trackerLog().get(0).startsWith("session started"));
	}

	@Test
	public void consentNoStoresItAndStartsNoSession() {
		pick();
		click(ShadowAlertDialog.getLatestAlertDialog(),
				AlertDialog.BUTTON_NEGATIVE);

		assertFalse(prefs().getBoolean("sendAnonymousStatistics", true));
		assertFalse(prefs().getBoolean("showAnonymousStatistics", true));
		assertTrue(trackerLog().isEmpty());
	}

	// Opted-in users are not asked again; a picked icon is tracked and sent.

	@Test
	public void optedInPickIsTrackedAndSessionStops() {
		// commit() writes synchronously, so the flags are in place before main reads them.
		prefs().edit().putBoolean("sendAnonymousStatistics", true)
				.putBoolean("showAnonymousStatistics", false).commit();
		ActivityController<main> controller = pick();
		// Null means no dialog at all has been shown in this test, not even the consent one.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		click(tap(controller.get(), 3), AlertDialog.BUTTON_POSITIVE);
		// By the time destroy returns, the queued event must have been dispatched and the session
		// stopped, which gives three log lines in this order.
		controller.destroy();

		List<String> log = trackerLog();
		assertEquals(3, log.size());
		assertTrue(log.get(0).startsWith("session started"));
		// The stub formats events as category/action/label/value; the label here is the drawable
		// name at position 3, and the value is 1.
		assertEquals("event IconPackage/1.0/zzy_01_004/1", log.get(1));
		assertEquals("session stopped", log.get(2));
	}

	// The options menu lists the credits.

	@Test
	public void informationShowsTheCredits() {
		main activity = pick().get();
		// Calls the activity's menu item handler with this id.
		shadowOf(activity).clickMenuItem(R.id.menu_information);

		ShadowAlertDialog credits = shadowOf(ShadowAlertDialog
				.getLatestAlertDialog());
		assertEquals("Source from", credits.getTitle());
		// The credits list holds 8 entries, so the last one is at index 7.
		assertEquals(8, credits.getItems().length);
		assertEquals("VistaIcons.com", credits.getItems()[7]);
	}
}
