package altetix.morotto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.Map;

import altetix.morotto.db.DatabaseHelper;
import altetix.morotto.server.ServerAgenzia;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Contact form (FormContatti) and map (Mappe). */
@RunWith(RobolectricTestRunner.class)
public class ContattiMappaTest {

	ServerAgenzia server;

	@Before
	public void avvia() {
		// Both run before every test; the tests edit server.dati() and count server.mail(), so
		// each needs this starting state.
		server = ServerAgenzia.avvia();
		server.ricarica();
	}

	/** Fills the anagrafica row the way Home's sync does. */
	static void riga() {
		DatabaseHelper dbh = new DatabaseHelper(RuntimeEnvironment.getApplication());
		// Coordinates, phones, city, email, address, social links, name, landline and web, in the
		// order updateAnagrafica takes them. Zero and null fields are left as they were (see
		// HomeTest).
		dbh.updateAnagrafica(dbh.getDb(), 39.2238f, 9.1217f, "347 1112223", "Cagliari", null, null,
				"agenzia@appsite.example", "Via Roma 12", null, "http://twitter.example/ag",
				"http://facebook.example/ag", "Agenzia", null, "070 999888", "http://www.agenzia.example", null);
		dbh.close();
	}

	static String testo(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void scrivi(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static void compila(FormContatti f) {
		scrivi(f, R.id.RCNome, "Mario");
		scrivi(f, R.id.RCCognome, "Rossi");
		scrivi(f, R.id.RCEmail, "mario@rossi.example");
		scrivi(f, R.id.RCDescrizione, "Vorrei un preventivo");
		((CheckBox) f.findViewById(R.id.RCAutorizzo)).setChecked(true);
	}

	@Test
	public void contattiDaHome_inviaERitornaAHome() {
		riga();
		// Only built, not set up: invoking Contatti needs no created layout.
		Home home = Robolectric.buildActivity(Home.class).get();
		home.new Contatti().invoke();
		FormContatti f = Attesa.apri(home, FormContatti.class);
		assertEquals("347 1112223", testo(f, R.id.TelefonoT));
		assertEquals("agenzia@appsite.example", testo(f, R.id.EmailT));
		assertEquals("http://www.agenzia.example", testo(f, R.id.WebT));
		f.findViewById(R.id.imageButtonTel).performClick();
		Intent chiama = Attesa.prossima(f);
		assertEquals(Intent.ACTION_CALL, chiama.getAction());
		// The number goes into the tel: uri as stored, spaces included.
		assertEquals("tel:347 1112223", chiama.getDataString());
		f.findViewById(R.id.imageButtonWeb).performClick();
		Intent web = Attesa.prossima(f);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.agenzia.example", web.getDataString());

		compila(f);
		f.findViewById(R.id.RCButton).performClick();
		// the request runs in the background: the progress dialog shows until the answer comes
		Dialog attesa = ShadowDialog.getLatestDialog();
		assertTrue(attesa instanceof ProgressDialog && attesa.isShowing());
		Attesa.finche(() -> !attesa.isShowing());
		assertEquals(1, server.mail().size());
		Map<String, String> m = server.mail().get(0);
		// ida and indice are not typed in the form: these assertions fix what the app adds itself.
		assertEquals("7", m.get("ida"));
		assertEquals("Mario", m.get("nome"));
		assertEquals("Rossi", m.get("cognome"));
		assertEquals("mario@rossi.example", m.get("email"));
		assertEquals("Vorrei un preventivo", m.get("messaggio"));
		assertEquals("3", m.get("indice"));
		AlertDialog grazie = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(grazie.isShowing());
		assertEquals("Grazie, la Sua richiesta è stata inoltrata.", shadowOf(grazie).getMessage().toString());
		grazie.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Home.class.getName(), Attesa.prossima(f).getComponent().getClassName());
	}

	@Test
	public void formContatti_ripieghiControlliERifiuto() throws Exception {
		// A row never synced: only the seed's mobile "test"; email and web come from the resources.
		FormContatti f = Robolectric.buildActivity(FormContatti.class).setup().get();
		assertEquals("test", testo(f, R.id.TelefonoT));
		assertEquals(f.getString(R.string.email), testo(f, R.id.EmailT));
		assertEquals(f.getString(R.string.web), testo(f, R.id.WebT));

		EditText nome = (EditText) f.findViewById(R.id.RCNome);
		nome.setText("M");
		// Errors show while typing, before any click: a single letter is rejected as a name.
		assertEquals("Inserire un dato reale!", nome.getError().toString());
		EditText mail = (EditText) f.findViewById(R.id.RCEmail);
		// An address with no dot after the domain is rejected.
		mail.setText("mario@rossi");
		assertEquals("Inserire un indirizzo email valido!", mail.getError().toString());

		// Each check alone marks its field, warns and sends nothing.
		int[] campi = {R.id.RCEmail, R.id.RCCognome, R.id.RCDescrizione, R.id.RCAutorizzo};
		// null marks the checkbox case: it is unticked instead of given a text.
		String[] errati = {"mario@rossi", "R", "x", null};
		for (int i = 0; i < campi.length; i++) {
			// Refilled every round, so only the i-th field is wrong.
			compila(f);
			TextView campo = (TextView) f.findViewById(campi[i]);
			// Clears the error left from typing, so the asserted error comes from the click's
			// check.
			campo.setError(null);
			if (errati[i] == null)
				((CheckBox) campo).setChecked(false);
			else
				campo.setText(errati[i]);
			f.findViewById(R.id.RCButton).performClick();
			// On click every wrong text field, the email included, is marked Campo obbligatorio;
			// only the checkbox has its own message.
			assertEquals(errati[i] == null ? "Condizioni privacy non accettate!" : "Campo obbligatorio",
					String.valueOf(campo.getError()));
			AlertDialog avviso = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(avviso.isShowing());
			assertTrue(shadowOf(avviso).getMessage().toString().startsWith("ATTENZIONE"));
			avviso.dismiss();
		}
		// None of the rounds reached the server.
		assertTrue(server.mail().isEmpty());

		// The server's refusal (a RESULT other than "1") shows the failure toast.
		server.dati().put("agenzie", new JSONArray()); // an agency it does not know
		compila(f);
		f.findViewById(R.id.RCButton).performClick();
		// Waits for the toast because the send runs on another thread.
		Attesa.finche(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Si è verificato un problema nell'invio della mail!", ShadowToast.getTextOfLatestToast());
		// On refusal no thanks dialog shows: the latest alert is still the dismissed warning.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	static GoogleMap mappa(Mappe m) {
		return ((SupportMapFragment) m.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	@Test
	public void doveSiamoDalMenu_mappaTestiEPulsanti() {
		riga();
		FormContatti f = Robolectric.buildActivity(FormContatti.class).setup().get();
		shadowOf(f).clickMenuItem(R.id.menu_mail);
		Mappe m = Attesa.apri(f, Mappe.class);
		GoogleMap map = mappa(m);
		assertEquals(1, map.getMarkers().size());
		Marker mk = map.getMarkers().get(0);
		// Tolerance 1e-4 because the row stores floats: 39.2238f is not exactly 39.2238 as a
		// double.
		assertEquals(39.2238, mk.getPosition().latitude, 1e-4);
		assertEquals(9.1217, mk.getPosition().longitude, 1e-4);
		// The title is fixed text, not the row's nome, which is Agenzia here.
		assertEquals("Morotto", mk.getTitle());
		assertEquals("Via Roma 12", mk.getSnippet());
		assertEquals(R.drawable.marker, mk.getIconResource());
		assertEquals(39.2238, map.getCameraTarget().latitude, 1e-4);
		assertEquals(9.1217, map.getCameraTarget().longitude, 1e-4);

		assertEquals("Via Roma 12", testo(m, R.id.testo2));
		assertEquals("Cagliari", testo(m, R.id.testo3));
		assertEquals("347 1112223", testo(m, R.id.testo4));
		assertEquals("agenzia@appsite.example", testo(m, R.id.testo5));
		assertEquals("070 999888", testo(m, R.id.testo6));
		m.findViewById(R.id.testo4).performClick();
		Intent dial = Attesa.prossima(m);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// Unlike the call from FormContatti, the dial uri has a space after tel:.
		assertEquals("tel: 347 1112223", dial.getDataString());
		m.findViewById(R.id.button_facebook).performClick();
		assertEquals("http://facebook.example/ag", Attesa.prossima(m).getDataString());
		m.findViewById(R.id.button_twitter).performClick();
		assertEquals("http://twitter.example/ag", Attesa.prossima(m).getDataString());
		m.findViewById(R.id.button_email).performClick();
		assertEquals(FormContatti.class.getName(), Attesa.prossima(m).getComponent().getClassName());
	}

	@Test
	public void mappe_senzaSocialNeEmail_pulsantiMutiEMenu() {
		// The seed row has no email nor social links: their buttons open nothing.
		Mappe m = Robolectric.buildActivity(Mappe.class).setup().get();
		assertEquals(1, mappa(m).getMarkers().size());
		m.findViewById(R.id.button_facebook).performClick();
		m.findViewById(R.id.button_twitter).performClick();
		m.findViewById(R.id.button_email).performClick();
		// None of the three clicks started anything.
		assertNull(shadowOf(m).getNextStartedActivity());

		shadowOf(m).clickMenuItem(R.id.menu_call);
		assertEquals(FormContatti.class.getName(), Attesa.prossima(m).getComponent().getClassName());
		shadowOf(m).clickMenuItem(R.id.menu_mail);
		assertEquals(Mappe.class.getName(), Attesa.prossima(m).getComponent().getClassName());
		shadowOf(m).clickMenuItem(R.id.menu_ilovetartana);
		Intent altre = Attesa.prossima(m);
		assertEquals(ListaNewsDeejay.class.getName(), altre.getComponent().getClassName());
		// tipologia_lista is 2 here; Home's news list uses 1.
		assertEquals(2, altre.getIntExtra("tipologia_lista", 0));
	}
}
