package altetix.morotto;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Test helper: runs the main looper until a condition holds, since AsyncTasks and the app's own
 * threads work on real threads and post their results back to it.
 */
public final class Attesa {

	private Attesa() {
	}

	public static void finche(BooleanSupplier condizione) {
		long fine = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condizione.getAsBoolean())
				return;
			if (System.currentTimeMillis() > fine)
				throw new AssertionError("condizione non raggiunta entro 15 s");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
