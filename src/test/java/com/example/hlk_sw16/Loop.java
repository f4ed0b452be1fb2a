package com.example.hlk_sw16;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.IOException;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Test helpers: runs the main looper while the app's threads work, reads a relay button's look,
 * renames a relay through its dialog, and switches a relay on through a client of the board's own.
 */
final class Loop {
	private Loop() {
	}

	/** Runs the main looper until the condition holds, failing after ten seconds. */
	static void until(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not met in 10 s");
			Thread.sleep(20);
		}
	}

	/** The drawable that a relay button shows: R.drawable.on, off or disable. */
	static int shown(ImageTextButton1 button) {
		ImageView image = (ImageView) button.findViewById(R.id.imgview);
		return shadowOf(image.getBackground()).getCreatedFromResId();
	}

	/** Long-presses the button, types the name into the rename dialog and presses OK. */
	static void rename(ImageTextButton1 button, String name) throws InterruptedException {
		button.performLongClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.etUserName)).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> !dialog.isShowing());
	}

	/** Switches a relay on at the board on 127.0.0.1:8080 and waits for its echo. */
	static void switchOn(int relay) throws IOException {
		try (Socket client = new Socket("127.0.0.1", 8080)) {
			byte r = (byte) (0x30 + relay);
			client.getOutputStream().write(new byte[] { '#', '*', r, 0x30, 1, (byte) (r + 0x31), '*', '#' });
			client.getInputStream().readNBytes(8);
		}
	}
}
