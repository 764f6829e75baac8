/*
 * Prints what it finds and asserts nothing, so it passes whatever main does unless a call throws.
 */
package com.jy.iconchanger.iconpkg;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The launcher's part: starts main with the action given as -Daction (by default the icon pick
 * action), runs it through its lifecycle and prints what a user would see. Not part of the plain
 * test run: mvn -q test -Dtest=Start -Daction=android.intent.action.MAIN
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() {
		String action = System.getProperty("action",
				"org.adw.launcher.icons.ACTION_PICK_ICON");
		ActivityController<main> controller = Robolectric.buildActivity(
				main.class, new Intent(action)).create();
		// As on a device, an activity that finishes in onCreate is not started.
		main activity = controller.get();
		if (!activity.isFinishing())
			controller.start().postCreate(null).resume().visible();
		GridView grid = activity.findViewById(R.id.imgView);
		System.out.println("icons in the grid: " + grid.getCount());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Checks isShowing because the latest dialog may already be dismissed;
		// getLatestAlertDialog gives null if no dialog was shown.
		if (dialog != null && dialog.isShowing())
			System.out.println("dialog on top: " + shadowOf(dialog).getTitle());
		Intent started = shadowOf(activity).getNextStartedActivity();
		if (started != null)
			System.out.println("handed over to: " + started.toUri(0));
		System.out.println(activity.isFinishing() ? "finished" : "running");
	}
}
