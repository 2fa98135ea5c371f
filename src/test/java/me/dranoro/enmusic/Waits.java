package me.dranoro.enmusic;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds, while the app's worker threads do their part. */
public final class Waits {

	public static boolean until(BooleanSupplier condition) throws InterruptedException {
		// This gives up after 10 s and returns false, so assertTrue fails instead of hanging.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			// The pause lets worker threads run between idles.
			Thread.sleep(20);
		}
		return false;
	}
}
