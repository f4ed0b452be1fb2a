package com.example.hlk_sw16;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import java.util.function.BooleanSupplier;

/** Test helpers: runs the main looper while the app's threads work, and reads a relay button's look. */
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
}
