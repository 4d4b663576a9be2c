package altetix.morotto;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * First-launch splash. Home gives it its handler (setMainHandler) before starting it; once shown it
 * sends Home.START_LOAD there, and Home's loading ends by sending it FINISH_LOAD, which closes it.
 * Other messages (the START_LOAD progress steps) have no effect.
 */
public class SplashScreen extends Activity {

	private static Handler mainHandler;

	/**
	 * The splash on screen, or null. Messages sent while there is none are dropped.
	 */
	private static volatile SplashScreen splash;

	/**
	 * Messages may come from Home's worker thread: they are handled on the main thread, by the
	 * splash on screen then.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Read once into a local, since splash is volatile and may change between the test and
			// the call.
			SplashScreen s = splash;
			if (msg.what == Home.FINISH_LOAD && s != null)
				s.finish();
		}
	};

	public static void setMainHandler(Handler h) {
		mainHandler = h;
	}

	public static void sendMessage(Message msg) {
		SplashScreen s = splash;
		if (s != null)
			s.handler.sendMessage(msg);
	}

	public static void sendMessage(int what) {
		SplashScreen s = splash;
		if (s != null)
			s.handler.sendEmptyMessage(what);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		// Set before START_LOAD goes out, so the FINISH_LOAD sent back can find this splash.
		splash = this;

		// The handler is used once: a splash created again (e.g. restored) does not start Home's
		// loading again.
		if (mainHandler != null) {
			mainHandler.sendEmptyMessage(Home.START_LOAD);
			mainHandler = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Cleared only if still this instance: a newer splash created before this destroy keeps
		// its place.
		if (splash == this)
			splash = null;
		super.onDestroy();
	}
}
