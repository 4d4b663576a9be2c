package altetix.morotto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/**
 * Test helper: runs the main looper until a condition holds, since AsyncTasks and the app's own
 * threads work on real threads and post their results back to it.
 */
public final class Attesa {

	private Attesa() {
	}

	public static void finche(BooleanSupplier condizione) {
		// Fifteen-second deadline on the wall clock. The condition is checked after each idle, so
		// one already true returns at once.
		long fine = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condizione.getAsBoolean())
				return;
			if (System.currentTimeMillis() > fine)
				throw new AssertionError("condizione non raggiunta entro 15 s");
			try {
				// The short sleep lets the background threads progress before the looper is idled
				// again.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The intent of the next activity that a starts, once it has started one (often from its own thread). */
	public static Intent prossima(Activity a) {
		finche(() -> shadowOf(a).peekNextStartedActivity() != null);
		// peek only waits; get takes the intent off the queue, so the next call sees the following
		// one.
		return shadowOf(a).getNextStartedActivity();
	}

	/** The screen that da starts next, which must be c, opened with that intent. */
	public static <T extends Activity> T apri(Activity da, Class<T> c) {
		return apri(c, prossima(da));
	}

	/** The screen c, opened with intent, which must be meant for c. */
	public static <T extends Activity> T apri(Class<T> c, Intent intent) {
		assertEquals(c.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}
}
