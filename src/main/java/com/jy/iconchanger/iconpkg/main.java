/*
 * Serves as an icon picker. When it is started with the pick-icon action, it shows every bundled
 * drawable in a grid and returns the chosen one to the caller as a bitmap. When it is started any
 * other way, it redirects to the icon changer app or to its store page. onCreate picks the theme,
 * loads the preferences and sets the wallpaper background. onStart asks about anonymous usage
 * stats and starts analytics if the user opted in, then builds the icon list and wires up the
 * grid. All stats paths check the "sendAnonymousStatistics" preference before using the tracker.
 */
package com.jy.iconchanger.iconpkg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Random;

public class main extends Activity {

	GridView imgList;
	Button bt1;
	ImageAdapter myAdapter;
	ArrayList<Integer> mIcons;
	private static final int MENU_INFORMATION = 0;
	private SharedPreferences prefs;
	GoogleAnalyticsTracker tracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Chooses the theme by API level: 14 and up get device default, 11 to 13 get Holo, and 10
		// and below get the classic theme, so every level gets one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			setTheme(android.R.style.Theme_DeviceDefault);
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			setTheme(android.R.style.Theme_Holo);
		else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
			setTheme(android.R.style.Theme);

		setContentView(R.layout.main);
		String action = getIntent().getAction();

		// Any other launch hands off to the full app and finishes. finish() does not return early,
		// so the rest of onCreate still runs.
		if (action == null || !(action.equalsIgnoreCase("com.jy.iconchanger.GET_ICON") || action
				.equalsIgnoreCase("org.adw.launcher.icons.ACTION_PICK_ICON"))) {
			Intent launchIntent = getPackageManager()
					.getLaunchIntentForPackage("com.jy.iconchanger");

			// Tries the main package first, then the ad-supported package. If neither is
			// installed, it opens the store listing.
			if (launchIntent == null) {
				launchIntent = this
						.getPackageManager()
						.getLaunchIntentForPackage("com.jy.iconchanger.ad");
			}

			if (launchIntent != null) {
				startActivity(launchIntent);
			} else {
				Uri uri = Uri
						.parse("market://details?id=com.jy.iconchanger.ad");
				Intent intent = new Intent("android.intent.action.VIEW", uri);
				startActivity(intent);
			}
			this.finish();
		}

		this.prefs = getSharedPreferences("SharedPreferences", MODE_PRIVATE);
		imgList = findViewById(R.id.imgView);

		// Puts the wallpaper behind the grid. Any failure is ignored, and the grid keeps its
		// default background.
		try {
			@SuppressWarnings("deprecation")
			Drawable background = getWallpaper();
			imgList.setBackgroundDrawable(background);
		} catch (Exception e) {

		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		boolean reNotify;

		// When the user has not opted in, nextInt(12) < 3 accepts 0, 1 or 2 of 12 values, so the
		// prompt comes back on about one start in four.
		reNotify = false;
		if (!prefs.getBoolean("sendAnonymousStatistics", false)
				&& new Random(new GregorianCalendar().getTimeInMillis())
						.nextInt(12) < 3)
			reNotify = true;

		// "showAnonymousStatistics" defaults to true, so the first start always asks. Either
		// button clears it.
		if (prefs.getBoolean("showAnonymousStatistics", true) || reNotify) {
			new AlertDialog.Builder(this)
					.setTitle("help improve Icon Changer")
					.setMessage("Send anonymous icon usage stats to Icon Changer")
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Editor editor = prefs.edit();
									editor.putBoolean("sendAnonymousStatistics",
											true);
									editor.putBoolean("showAnonymousStatistics",
											false);
									editor.commit();
									tracker = GoogleAnalyticsTracker
											.getInstance();
									tracker.startNewSession("UA-XXXXXXXX-X",
											main.this);

								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Editor editor = prefs.edit();
									editor.putBoolean("sendAnonymousStatistics",
											false);
									editor.putBoolean("showAnonymousStatistics",
											false);
									editor.commit();
								}
							}).show();
		}

		// Covers users who opted in earlier. A "Yes" in the dialog above starts its own session,
		// because show() does not wait for the answer.
		if (prefs.getBoolean("sendAnonymousStatistics", false)) {
			tracker = GoogleAnalyticsTracker.getInstance();
			tracker.startNewSession("UA-XXXXXXXX-X", main.this);
		}
		if (mIcons == null) {
			mIcons = new ArrayList<Integer>();
		}
		// Clearing the list keeps repeated onStart calls from adding duplicate ids.
		mIcons.clear();

		final Field[] f = R.drawable.class.getFields();
		// drawable resource ids are assigned sequentially from 0x7f020000
		for (int i = 0; i < f.length; i++) {
			// Adds one id per drawable field, offset from zzy_01_001. Grid position i shows
			// mIcons[i], and f[i]'s name is used as its stats label.
			mIcons.add(R.drawable.zzy_01_001 + i);
		}

		imgList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterview, View view,
					int position, long id) {
				if (prefs.getBoolean("sendAnonymousStatistics", false)) {
					try {
						// The app's version name is the event category. If the package lookup
						// fails, the label "null" is sent instead.
						tracker.trackEvent("IconPackage", getPackageManager()
								.getPackageInfo(getPackageName(), 0).versionName, f[position].getName(), 1);
					} catch (NameNotFoundException e) {
						tracker.trackEvent("IconPackage","null",f[position].getName(), 1);
					}
				}
				new AlertDialog.Builder(main.this)
						.setIcon(mIcons.get(position))
						.setTitle("Would you continue to change icon?")
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if (prefs.getBoolean(
												"sendAnonymousStatistics",
												false))
											tracker.dispatch();
										// The result reuses the launching Intent. The "img" extra
										// is put on that same object before finish() delivers it.
										Intent data = getIntent();
										setResult(RESULT_OK, data);
										data.putExtra(
												"img",
												resourceToBitmap(
														main.this,
														mIcons.get(position)));
										finish();
									}
								}).setNegativeButton(android.R.string.no, null)
						.show();

			}
		});

		// The adapter gets the same list object that onStart refills.
		myAdapter = new ImageAdapter(this, mIcons);
		imgList.setAdapter(myAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ok = true;
		switch (item.getItemId()) {
		// Shows the icon credits as a plain list with no click handler.
		case R.id.menu_information:
			String str[] = {
					"http://www.vecteezy.com/",
					"http://icon-artist-a.example/",
					"http://icon-artist-b.example/",
					"http://icon-artist-c.example/",
					"http://icon-artist-d.example/",
					"http://icon-artist-e.example/",
					"socialize-icon-set by http://dryicons.com", "VistaIcons.com" };
			new AlertDialog.Builder(this).setTitle("Source from")
					.setItems(str, null).setNeutralButton("OK", null).show();

			break;

		default:
			// Other items fall through to the default handling, which decides the return value.
			ok = super.onOptionsItemSelected(item);
			break;
		}

		return ok;
	}

	@Override
	protected void onDestroy() {
		// The session is stopped only if stats are on and a tracker was actually created.
		if (prefs.getBoolean("sendAnonymousStatistics", false))
			if (tracker != null)
				tracker.stopSession();

		super.onDestroy();
	}

	/**
	 * 利用一個資源 ID轉換成一個 android.graphics.Bitmap 並傳回
	 */
	Bitmap resourceToBitmap(Context context, int bmpResId) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Dithering is turned off so the decoded pixels match the resource.
		opts.inDither = false;
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
				bmpResId, opts);

		// not a bitmap resource: draw the drawable onto a new bitmap instead
		if (bmp == null) {
			try {
				Drawable d = context.getResources().getDrawable(bmpResId);
				// A drawable with no intrinsic size reports -1 here. createBitmap then throws, and
				// the catch returns null.
				int w = d.getIntrinsicWidth();
				int h = d.getIntrinsicHeight();
				bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(bmp);
				d.setBounds(0, 0, w, h);
				d.draw(c);
			} catch (Exception e) {
				// Callers get null when the resource can be neither decoded nor drawn.
				bmp = null;
			}
		}
		return bmp;
	}
}
