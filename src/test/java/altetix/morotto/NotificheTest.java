/*
 * Runs Robolectric tests of five areas: push registration and message handling, the notifications
 * screen's menu, the Home and HomeActivity action bar, the launcher-app task, and DatabaseHelper's
 * nickname and anagrafica reads. The push test reloads ServerAgenzia, then passes a registration
 * intent and a receive intent to GCMIntentService through avvia. It checks what the server records
 * and which notification is posted. Where work runs in the background, each test hands
 * Attesa.finche the condition its assertions need before reading any result.
 */
package altetix.morotto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.Settings;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gcm.GCMBaseIntentService;
import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;

import altetix.morotto.db.Anagrafica_table;
import altetix.morotto.db.DatabaseHelper;
import altetix.morotto.server.ServerAgenzia;

/** Push, notifications screen, action bar sample, launcher apps, database calls. */
@RunWith(RobolectricTestRunner.class)
public class NotificheTest {

	/**
	 * Robolectric's application context, used below for the settings, the package manager and the
	 * database.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** The service as the GCM client starts it: its intent handled on the service's own thread. */
	private static GCMIntentService avvia(Intent intent) {
		// create() runs onCreate, then startCommand(0, 1) delivers the intent with start id 1;
		// get() returns the service instance so its system services can be read.
		return Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1).get();
	}

	@Test
	public void pushRegistrazioneEMessaggio() {
		ServerAgenzia server = ServerAgenzia.avvia();
		server.ricarica();
		// ANDROID_ID is set before registration because the test expects it back as id_device in
		// the server's device record.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "telefono-1");
		avvia(new Intent(GCMBaseIntentService.REGISTRATION).putExtra("registration_id", "reg-42"));
		// The registration reaches the server outside this call, so the record is read only once
		// the device list is non-empty.
		Attesa.finche(() -> !server.dispositivi().isEmpty());
		Map<String, String> d = server.dispositivi().get(0);
		assertEquals(Arrays.asList("telefono-1", "reg-42", "7"),
				Arrays.asList(d.get("id_device"), d.get("registration_id"), d.get("id_anagrafica")));

		// A second service instance handles the receive intent, and the notification manager is
		// taken from that instance.
		GCMIntentService s = avvia(new Intent(GCMBaseIntentService.RECEIVE).putExtra("message", "Nuova offerta"));
		NotificationManager nm = (NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up with id 0. Its title must name the app, its text must
		// carry the message, and its pending intent must open the news list with tipologia_lista
		// 1.
		Attesa.finche(() -> shadowOf(nm).getNotification(0) != null);
		Notification n = shadowOf(nm).getNotification(0);
		assertEquals("Morotto", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Nuova offerta", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent apre = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ListaNewsDeejay.class.getName(), apre.getComponent().getClassName());
		assertEquals(1, apre.getIntExtra("tipologia_lista", 0));
	}

	@Test
	public void abilitaNotificheMenu() {
		AbilitaNotifiche a = Robolectric.buildActivity(AbilitaNotifiche.class).setup().get();
		// The content view's first child must be the screen's title TextView.
		assertEquals("Notifiche", ((TextView) ((ViewGroup) shadowOf(a).getContentView()).getChildAt(0)).getText().toString());
		Menu menu = new RoboMenu(a);
		assertTrue(a.onCreateOptionsMenu(menu));
		String[] titoli = {"Chiama", "Checkin", "Deejays", "Home", "Mail", "Condividi", "Carnevalestro", "Contatti", "Gallery",
				"ILoveTartana", "News"};
		int[] icone = {R.drawable.menu_call, R.drawable.menu_checkin, R.drawable.menu_deejays, R.drawable.menu_home,
				R.drawable.menu_mail, R.drawable.menu_share, R.drawable.menu_carnevalestro, R.drawable.menu_contatti,
				R.drawable.menu_gallery, R.drawable.menu_ilovetartana, R.drawable.menu_news};
		// Titles and icons are checked position by position, so the menu order matters as well as
		// the count of 11.
		assertEquals(11, menu.size());
		for (int i = 0; i < 11; i++) {
			assertEquals(titoli[i], menu.getItem(i).getTitle().toString());
			assertEquals(icone[i], shadowOf(menu.getItem(i).getIcon()).getCreatedFromResId());
		}
	}

	@Test
	public void homeActivityApreOtherActivity() {
		Home home = Robolectric.buildActivity(Home.class).get();
		Intent i = Home.createIntent(home);
		Intent j = HomeActivity.createIntent(home);
		// filterEquals compares action, data, type, component and categories but not extras, so
		// flags are compared separately.
		assertTrue(i.filterEquals(j) && i.getFlags() == j.getFlags());
		HomeActivity h = Robolectric.buildActivity(HomeActivity.class, i).setup().get();
		ActionBar bar = h.findViewById(R.id.actionbar2);
		assertEquals("Home", bar.getTitle().toString());
		int[] icone = {R.drawable.menu_deejays, R.drawable.menu_contatti, R.drawable.menu_dove_siamo};
		assertEquals(3, bar.getActionCount());
		for (int k = 0; k < 3; k++) {
			assertEquals(icone[k], shadowOf(((ImageButton) bar.getActionButton(k)).getDrawable()).getCreatedFromResId());
			// Each of the three buttons, clicked in order, must start OtherActivity, and that
			// activity must come up with the intent it was sent.
			bar.getActionButton(k).performClick();
			Intent altra = shadowOf(h).getNextStartedActivity();
			assertEquals(OtherActivity.class.getName(), altra.getComponent().getClassName());
			assertNotNull(Robolectric.buildActivity(OtherActivity.class, altra).setup().get());
		}
	}

	@Test
	public void appDelLauncher() throws Exception {
		// a second launcher app beside this one
		ComponentName altra = new ComponentName("org.esempio.altra", "org.esempio.altra.Principale");
		IntentFilter lancio = new IntentFilter(Intent.ACTION_MAIN);
		lancio.addCategory(Intent.CATEGORY_LAUNCHER);
		// Both calls are needed: the activity is registered, then given a MAIN/LAUNCHER filter, so
		// a launcher query finds it.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(altra);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(altra, lancio);

		ApplicationSimpleAsyncTask t = new ApplicationSimpleAsyncTask(Robolectric.buildActivity(Dettaglio.class).get());
		t.execute();
		// t.get() below is reached only after the task reports FINISHED, so it returns without
		// blocking.
		Attesa.finche(() -> t.getStatus() == AsyncTask.Status.FINISHED);
		List<String> nomi = new ArrayList<>();
		for (Application a : t.get()) {
			nomi.add(a.getNome());
			assertNotNull(a.getIcona());
		}
		// Two apps are expected: this app, named Morotto, and the one added above.
		assertEquals(2, nomi.size());
		assertTrue(nomi.contains("Morotto"));
		List<String> righe = new ArrayList<>();
		for (ShadowLog.LogItem r : ShadowLog.getLogsForTag("TAG"))
			righe.add(r.msg);
		// The task's log lines under tag TAG must be exactly these three, in this order.
		assertEquals(Arrays.asList("I shouldn't be here", "I shouldn't be here:0", "I shouldn't be here:1"), righe);
	}

	@Test
	public void databaseHelper() {
		DatabaseHelper dbh = new DatabaseHelper(app);
		// A new helper already holds one cronologia row with a UserTartana_ nickname. After
		// updateCronologia, nickname() still finds exactly one row, so the update replaces the row
		// rather than adding one.
		assertTrue(nickname(dbh).startsWith("UserTartana_"));
		dbh.updateCronologia(dbh.getDb(), "Mario");
		assertEquals("Mario", nickname(dbh));
		// CELLULARE reads "test" from the anagrafica row the helper starts with.
		assertEquals("test", dbh.getStringAnagrafica(Anagrafica_table.CELLULARE));
		dbh.close();
	}

	/**
	 * Asserts the cronologia cursor has exactly one row, then returns its first column, closing
	 * the cursor before returning.
	 */
	private static String nickname(DatabaseHelper dbh) {
		Cursor c = dbh.getCronologia();
		assertEquals(1, c.getCount());
		c.moveToFirst();
		String n = c.getString(0);
		c.close();
		return n;
	}
}
