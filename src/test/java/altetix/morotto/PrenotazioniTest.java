/*
 * Runs Robolectric tests of two booking flows. The table-booking form sends an SMS and, when mail
 * is chosen, a mail through the server; the hotel screens dial, open the web site and post a
 * booking. Each test reloads ServerAgenzia, and cellulare writes the number these screens read
 * from the anagrafica row. Form helpers fill every required field. The validation tests empty one
 * field at a time and expect its error, the warning toast and nothing sent. Sent SMS are read from
 * Robolectric's SmsManager shadow, mail and bookings from the server's lists.
 */
package altetix.morotto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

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
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** Table booking (PrenotaTavoloSMS) and hotel booking (TipoContattiHotel, HotelPrenotazioni). */
@RunWith(RobolectricTestRunner.class)
public class PrenotazioniTest {

	/**
	 * Toast expected whenever a required field is empty or unchecked.
	 */
	static final String AVVISO = "ATTENZIONE: non hai compilato correttamente tutti i campi!";
	ServerAgenzia server;

	@Before
	public void avvia() {
		server = ServerAgenzia.avvia();
		server.ricarica();
	}

	/** Stores the agency's mobile in the anagrafica row, as Home's sync does. */
	static void cellulare(String numero) {
		DatabaseHelper dbh = new DatabaseHelper(RuntimeEnvironment.getApplication());
		// Only the third argument, the mobile number, carries a value; the others are written as
		// zero or null.
		dbh.updateAnagrafica(dbh.getDb(), 0, 0, numero, null, null, null, null, null, null, null, null,
				null, null, null, null, null);
		dbh.close();
	}

	static void scrivi(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static void spunta(Activity a, int id, boolean si) {
		((CheckBox) a.findViewById(id)).setChecked(si);
	}

	static ShadowSmsManager sms() {
		// Shadow of the default SmsManager, which records the last text sent.
		return shadowOf(SmsManager.getDefault());
	}

	static void compilaTavolo(PrenotaTavoloSMS p) {
		scrivi(p, R.id.SMSNome1, "Mario");
		scrivi(p, R.id.SMSCognome1, "Rossi");
		scrivi(p, R.id.SMSEmail1, "mario@rossi.example");
		scrivi(p, R.id.SMSNumeroPersone, "4");
		scrivi(p, R.id.SMSNote, "all'aperto");
		// Privacy consent and the SMS channel are checked and mail is not, so a filled form sends
		// only an SMS unless a test checks mail.
		spunta(p, R.id.SMSAutorizzo1, true);
		spunta(p, R.id.checkSms, true);
		spunta(p, R.id.checkMail, false);
	}

	@Test
	public void prenotaTavolo_smsAlCellulareDellaRigaEMail() {
		// The mobile is stored before the form is opened, so it becomes the SMS destination.
		cellulare("347 7654321");
		Home home = Robolectric.buildActivity(Home.class).get();
		home.new PrenotazioniTavolo().invoke();
		PrenotaTavoloSMS p = Attesa.apri(home, PrenotaTavoloSMS.class);
		compilaTavolo(p);
		spunta(p, R.id.checkMail, true);
		((DatePicker) p.findViewById(R.id.SMSdatePicker1)).updateDate(2025, 2, 5);
		TimePicker ora = (TimePicker) p.findViewById(R.id.SMStimePicker1);
		ora.setCurrentHour(20);
		ora.setCurrentMinute(30);
		p.findViewById(R.id.SMSButton1).performClick();
		// the mail goes in the background: the screen closes once the server has answered
		assertFalse(p.isFinishing());
		Attesa.finche(p::isFinishing);

		ShadowSmsManager.TextSmsParams inviato = sms().getLastSentTextMessageParams();
		assertEquals("347 7654321", inviato.getDestinationAddress());
		// The date shows the picker's zero-based month plus one (index 2 is shown as 3), and the
		// time as hour:minute.
		assertEquals("PRENOTAZIONE TAVOLO: Mario Rossi, mario@rossi.example, giorno 5/3/2025 alle 20:30. "
				+ "Numero persone:4. Note:all'aperto", inviato.getText());
		// Exactly one mail is expected, with ida 7 and indice 3; its message leaves out name and
		// email, which travel as separate fields.
		assertEquals(1, server.mail().size());
		Map<String, String> m = server.mail().get(0);
		assertEquals("7", m.get("ida"));
		assertEquals("Mario", m.get("nome"));
		assertEquals("Rossi", m.get("cognome"));
		assertEquals("mario@rossi.example", m.get("email"));
		assertEquals("3", m.get("indice"));
		assertEquals("PRENOTAZIONE TAVOLO:  giorno 5/3/2025 alle 20:30. Numero persone:4. Note:all'aperto",
				m.get("messaggio"));
		assertEquals("Email inviata correttamente!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void prenotaTavolo_ogniControlloBloccaLInvio() {
		// Opened directly, not through Home, and this test stores no mobile of its own.
		PrenotaTavoloSMS p = Robolectric.buildActivity(PrenotaTavoloSMS.class).setup().get();
		int[] campi = {R.id.SMSNome1, R.id.SMSCognome1, R.id.SMSEmail1, R.id.SMSNumeroPersone, R.id.SMSNote,
				R.id.SMSAutorizzo1, R.id.checkSms};
		for (int id : campi) {
			compilaTavolo(p);
			TextView campo = (TextView) p.findViewById(id);
			// Clears the error left by the previous round, so any error found must come from this
			// click.
			campo.setError(null);
			if (campo instanceof CheckBox)
				((CheckBox) campo).setChecked(false); // unchecked privacy / no channel chosen
			else
				campo.setText("");
			p.findViewById(R.id.SMSButton1).performClick();
			assertNotNull(campo.getError());
			assertEquals(AVVISO, ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
		}
		// No round sent anything: no SMS and no mail.
		assertNull(sms().getLastSentTextMessageParams());
		assertTrue(server.mail().isEmpty());

		// With no synced mobile in the row the seed's value stands; SMS only: no mail.
		compilaTavolo(p);
		p.findViewById(R.id.SMSButton1).performClick();
		assertEquals("test", sms().getLastSentTextMessageParams().getDestinationAddress());
		assertTrue(server.mail().isEmpty());
	}

	static void compilaHotel(HotelPrenotazioni h) {
		scrivi(h, R.id.PrenNome, "Anna");
		scrivi(h, R.id.PrenCognome, "Bianchi");
		scrivi(h, R.id.PrenEmail, "anna@bianchi.example");
		scrivi(h, R.id.PrenTel, "070 111222");
		spunta(h, R.id.PrenAutorizzo, true);
	}

	@Test
	public void prenotazioniHotel_chiamaSitoEPrenotazioneConLeDate() {
		cellulare("347 7654321");
		Home home = Robolectric.buildActivity(Home.class).get();
		home.new PrenotazioniHotel().invoke();
		TipoContattiHotel t = Attesa.apri(home, TipoContattiHotel.class);
		t.findViewById(R.id.buttonChiama).performClick();
		Intent chiama = Attesa.prossima(t);
		assertEquals(Intent.ACTION_DIAL, chiama.getAction());
		// The dial URI keeps the stored number as is, including the space after tel:.
		assertEquals("tel: 347 7654321", chiama.getDataString());
		// No web address in the row: the "web" resource, with http:// added.
		t.findViewById(R.id.buttonVaiAlSito).performClick();
		Intent sito = Attesa.prossima(t);
		assertEquals(Intent.ACTION_VIEW, sito.getAction());
		assertEquals("http://www.appsite.example", sito.getDataString());
		t.findViewById(R.id.buttonPrenota).performClick();
		// The Prenota button of TipoContattiHotel opens HotelPrenotazioni.
		HotelPrenotazioni h = Attesa.apri(t, HotelPrenotazioni.class);

		compilaHotel(h);
		scrivi(h, R.id.PrenComune, "Cagliari");
		scrivi(h, R.id.PrenNumPers, "2");
		((DatePicker) h.findViewById(R.id.PrenDataArrivo)).updateDate(2025, 2, 5);
		((DatePicker) h.findViewById(R.id.PrenDataPartenza)).updateDate(2025, 11, 9);
		// Both pickers take zero-based months: 2 and 11 are sent as 3 and 12 in dar and dap.
		h.findViewById(R.id.PrenButton).performClick();
		// The booking's answer comes back off the click, so the test waits for any toast before
		// reading it.
		Attesa.finche(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Prenotazione inviata con successo!!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.prenotazioni().size());
		Map<String, String> p = server.prenotazioni().get(0);
		// The booking reaches the server as fields ida, nome, cognome, email, tel, c, np, dar and
		// dap.
		assertEquals("7", p.get("ida"));
		assertEquals("Anna", p.get("nome"));
		assertEquals("Bianchi", p.get("cognome"));
		assertEquals("anna@bianchi.example", p.get("email"));
		assertEquals("070 111222", p.get("tel"));
		assertEquals("Cagliari", p.get("c"));
		assertEquals("2", p.get("np"));
		assertEquals("5/3/2025", p.get("dar"));
		assertEquals("9/12/2025", p.get("dap"));

		// the screen stays open: a second send carries the form as it is now
		ShadowToast.reset();
		scrivi(h, R.id.PrenNome, "Carla");
		h.findViewById(R.id.PrenButton).performClick();
		Attesa.finche(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Carla", server.prenotazioni().get(1).get("nome"));
	}

	@Test
	public void hotelPrenotazioni_controlliERifiuto() throws Exception {
		// Built directly; the five required inputs are blanked one at a time, as in the table
		// test.
		HotelPrenotazioni h = Robolectric.buildActivity(HotelPrenotazioni.class).setup().get();
		int[] campi = {R.id.PrenNome, R.id.PrenCognome, R.id.PrenEmail, R.id.PrenTel, R.id.PrenAutorizzo};
		for (int id : campi) {
			compilaHotel(h);
			TextView campo = (TextView) h.findViewById(id);
			campo.setError(null);
			if (campo instanceof CheckBox)
				((CheckBox) campo).setChecked(false);
			else
				campo.setText("");
			h.findViewById(R.id.PrenButton).performClick();
			assertNotNull(campo.getError());
			assertEquals(AVVISO, ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
		}

		// The server's refusal: the failure toast, and the screen closes.
		server.dati().put("agenzie", new JSONArray()); // an agency it does not know
		compilaHotel(h);
		h.findViewById(R.id.PrenButton).performClick();
		Attesa.finche(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Impossibile inviare la prenotazione!!", ShadowToast.getTextOfLatestToast());
		// A refusal closes the screen, while a success leaves it open.
		assertTrue(h.isFinishing());
	}
}
