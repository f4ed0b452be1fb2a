/*
 * Checks the Main start screen under Robolectric: its two ImageTextButton1 entries carry the LAN
 * and remote labels and start LanControl and Login. Its options menu opens an http page, handles
 * update without starting anything, and shows a version dialog. Started intents are read from
 * Robolectric's queue, each read taking one off.
 */
package com.example.hlk_sw16;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Test
	public void startScreenButtonsOpenLanControlAndLogin() {
		Main main = Robolectric.setupActivity(Main.class);
		ImageTextButton1 lan = (ImageTextButton1) main.findViewById(R.id.btnTest);
		ImageTextButton1 remote = (ImageTextButton1) main.findViewById(R.id.btnJDQ);
		assertEquals(main.getString(R.string.LANCONTROL), ((TextView) lan.findViewById(R.id.textview)).getText().toString());
		assertEquals(main.getString(R.string.REMOTECONTROL), ((TextView) remote.findViewById(R.id.textview)).getText().toString());
		// A button built in code rather than from layout still puts setText into its textview
		// child.
		ImageTextButton1 made = new ImageTextButton1(main);
		made.setText("made in code");
		assertEquals("made in code", ((TextView) made.findViewById(R.id.textview)).getText().toString());

		lan.performClick();
		assertEquals(LanControl.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		remote.performClick();
		assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void menuOpensHomePageAndShowsVersion() {
		Main main = Robolectric.setupActivity(Main.class);
		assertTrue(shadowOf(main).clickMenuItem(Main.MENU_PAGE));
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http", page.getData().getScheme());

		assertTrue(shadowOf(main).clickMenuItem(Main.MENU_UPDATE));
		// The page intent was already taken off the queue above, so null here means update started
		// nothing.
		assertEquals(null, shadowOf(main).getNextStartedActivity());

		// Its return value is not checked; only the dialog's message, which must contain
		// app_name_ver.
		shadowOf(main).clickMenuItem(Main.MENU_VERSION);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains(main.getString(R.string.app_name_ver)));
	}
}
