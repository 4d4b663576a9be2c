package altetix.morotto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.markupartist.android.widget.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import altetix.morotto.db.DatabaseHelper;
import altetix.morotto.server.ServerAgenzia;

/**
 * Starts the app the way Android does, with Robolectric as the host: `mvn -q test -Dtest=Avvio`. Not a *Test, so the
 * normal test run skips it. The agency's server is the stand-in ServerAgenzia.
 */
@RunWith(RobolectricTestRunner.class)
public class Avvio {

	@Test
	public void avvia() {
		ServerAgenzia.avvia();
		Application app = RuntimeEnvironment.getApplication();
		Intent lancio = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup runs create, start and resume, as a real launch does.
		Home home = Robolectric.buildActivity(Home.class, lancio).setup().get();
		// first launch: Home asks for its splash screen
		Intent splash = shadowOf(home).getNextStartedActivity();
		// The splash has to be created for Home's loading to start: it sends START_LOAD from
		// onCreate.
		Robolectric.buildActivity(SplashScreen.class, splash).setup();
		// the home screen is up once its showcase news has come (or the strip is hidden for want of it)
		Attesa.finche(() -> home.findViewById(R.id.buttons) != null && (home.isFinishing()
				|| testo(home, R.id.news_titolo).length() > 0 || home.findViewById(R.id.buttons).getVisibility() == View.GONE));

		System.out.println("Barra: " + ((ActionBar) home.findViewById(R.id.actionbar11)).getTitle());
		System.out.println("Notizia: " + testo(home, R.id.news_titolo) + " | " + testo(home, R.id.news_descrizione));
		System.out.println("Pulsanti: " + testo(home, R.id.button1) + " | " + testo(home, R.id.button2) + " | "
				+ testo(home, R.id.button3) + " | " + testo(home, R.id.button4));
		DatabaseHelper dbh = new DatabaseHelper(app);
		// Only the first row of the anagrafica is printed.
		Cursor riga = dbh.get_anagrafica();
		riga.moveToFirst();
		StringBuilder anagrafica = new StringBuilder("Anagrafica:");
		for (int i = 0; i < riga.getColumnCount(); i++)
			anagrafica.append("\n  ").append(riga.getColumnName(i)).append(" = ").append(riga.getString(i));
		System.out.println(anagrafica);
		riga.close();
		dbh.close();
	}

	private static String testo(Home home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}
}
