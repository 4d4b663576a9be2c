package altetix.morotto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.markupartist.android.widget.ActionBar;

import java.sql.Timestamp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import altetix.morotto.db.DatabaseHelper;
import altetix.morotto.server.ServerAgenzia;

/** Start, agency sync, showcase news, action bar, module choosers, buttons and menu, through Home as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ServerAgenzia server;

	@Before
	public void avviaServer() {
		// Fresh server data for each test; several tests below edit server.dati() before
		// launching.
		server = ServerAgenzia.avvia();
		server.ricarica();
	}

	/** The launcher's intent, resolved through the package manager as Android does. */
	private Home lancia() {
		Intent lancio = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(Home.class, lancio).setup().get();
	}

	/** A later launch (the splash already shown), once its update check and showcase news are in. */
	private Home homePronta() {
		// A stored user_id marks a later launch: Home then starts no splash.
		app.getSharedPreferences(Home.USER_PREFS, Context.MODE_PRIVATE).edit().putInt("user_id", 1).commit();
		return attendiNotizie(lancia());
	}

	private static Home attendiNotizie(Home home) {
		// Ready when the showcase title is filled or the strip is gone for want of a showcase news
		// item.
		Attesa.finche(() -> testo(home, R.id.news_titolo).length() > 0
				|| home.findViewById(R.id.buttons).getVisibility() == View.GONE);
		return home;
	}

	private static String testo(Home home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	private static void apre(Intent intent, Class<?> schermata) {
		assertEquals(schermata.getName(), intent.getComponent().getClassName());
	}

	private JSONObject agenzia() throws Exception {
		return server.dati().getJSONArray("agenzie").getJSONObject(0);
	}

	@Test
	public void primoAvvioMostraLoSplashPoiLaHome() {
		Home home = lancia();
		// On first launch the buttons are not there until the splash has started the loading.
		assertNull(home.findViewById(R.id.button1));
		Intent splash = shadowOf(home).getNextStartedActivity();
		apre(splash, SplashScreen.class);
		SplashScreen schermo = Robolectric.buildActivity(SplashScreen.class, splash).setup().get();
		// Both must hold: Home's loading set the buttons and its FINISH_LOAD closed the splash.
		Attesa.finche(() -> home.findViewById(R.id.button1) != null && schermo.isFinishing());
		attendiNotizie(home);
		// The first run stores user_id 1, so the next launch skips the splash.
		assertEquals(1, app.getSharedPreferences(Home.USER_PREFS, Context.MODE_PRIVATE).getInt("user_id", 0));

		Home seconda = lancia();
		assertNull(shadowOf(seconda).getNextStartedActivity());
		assertNotNull(seconda.findViewById(R.id.button1));
		attendiNotizie(seconda);
	}

	@Test
	public void laSincronizzazioneRiempieAnagraficaDaRisorsePoiDalServer() throws Exception {
		// A null TELEFONO must not overwrite the stored phone.
		agenzia().put("TELEFONO", JSONObject.NULL).put("NOME", "Morotto & C.");
		homePronta();
		DatabaseHelper dbh = new DatabaseHelper(app);
		assertEquals(agenzia().getString("CELLULARE"), dbh.getStringAnagrafica("cellulare"));
		assertEquals(agenzia().getDouble("COORD_LAT"), Double.parseDouble(dbh.getStringAnagrafica("coord_lat")), 1e-4);
		// startsWith, because the stored timestamp gains a trailing fraction such as .0.
		assertTrue(dbh.getStringAnagrafica("data_aggiornamento").startsWith(agenzia().getString("DATA_AGGIORNAMENTO")));
		// the server sent no phone: the one the first run took from the resources stays
		assertEquals(app.getString(R.string.telefono), dbh.getStringAnagrafica("telefono"));
		assertEquals("Morotto & C.", dbh.getStringAnagrafica("nome"));
		dbh.close();
	}

	@Test
	public void senzaLaDataDelPrimoInserimentoLeRisorseNonRiempionoLaRiga() throws Exception {
		DatabaseHelper dbh = new DatabaseHelper(app);
		// The row already has a date: the first run's resources fill it only while that date is
		// missing, so the old phone and name stay.
		dbh.updateAnagrafica(dbh.getDb(), 0, 0, null, null, null, null, null, null, null, null, null, "Vecchio nome", null,
				"070 000000", null, Timestamp.valueOf("2013-01-01 09:00:00"));
		agenzia().put("TELEFONO", JSONObject.NULL).put("NOME", JSONObject.NULL);
		homePronta();
		assertEquals("070 000000", dbh.getStringAnagrafica("telefono"));
		assertEquals("Vecchio nome", dbh.getStringAnagrafica("nome"));
		assertEquals(agenzia().getString("CELLULARE"), dbh.getStringAnagrafica("cellulare"));
		dbh.close();
	}

	@Test
	public void updateAnagraficaLasciaComeSonoICampiAZeroONull() {
		DatabaseHelper dbh = new DatabaseHelper(app);
		dbh.updateAnagrafica(dbh.getDb(), 1.5f, 2.5f, "cell", "comune", "chi", "altre", "mail", "via", "s1", "s2", "s3", "nome",
				"titolo", "tel", "web", Timestamp.valueOf("2013-01-01 09:00:00"));
		// Zero coordinates and nulls mean leave as is; only nome changes.
		dbh.updateAnagrafica(dbh.getDb(), 0, 0, null, null, null, null, null, null, null, null, null, "nuovo", null, null, null,
				null);
		assertEquals("1.5", dbh.getStringAnagrafica("coord_lat"));
		assertEquals("2.5", dbh.getStringAnagrafica("coord_long"));
		assertEquals("cell", dbh.getStringAnagrafica("cellulare"));
		assertEquals("web", dbh.getStringAnagrafica("web"));
		assertEquals("nuovo", dbh.getStringAnagrafica("nome"));
		// Timestamp.toString always writes at least one fractional digit, hence the .0.
		assertEquals("2013-01-01 09:00:00.0", dbh.getStringAnagrafica("data_aggiornamento"));
		dbh.close();
	}

	@Test
	public void laNotiziaInVetrinaRiempieLaStrisciaEApreLeNews() throws Exception {
		Home home = homePronta();
		JSONArray news = server.dati().getJSONArray("news");
		// Index 1: the showcase item is the second news entry in the server's data.
		assertEquals(news.getJSONObject(1).getString("TITOLO"), testo(home, R.id.news_titolo));
		assertEquals("Dal 21 al 23 giugno siamo alla Fiera di Cagliari, padiglione B, stand 14.", testo(home, R.id.news_descrizione));
		ImageView immagine = home.findViewById(R.id.image_news);
		// the showcase image (64x48) replaces the 32x32 stub the layout starts with
		Attesa.finche(() -> {
			Drawable d = immagine.getDrawable();
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 64;
		});

		home.findViewById(R.id.buttons).performClick();
		Intent lista = Attesa.prossima(home);
		apre(lista, ListaNewsDeejay.class);
		// tipologia_lista 1 is the news list; 2 opens the other pages (see the chooser test).
		assertEquals(1, lista.getIntExtra("tipologia_lista", 0));
	}

	@Test
	public void senzaNotizieInVetrinaLaStrisciaSparisce() throws Exception {
		JSONArray news = server.dati().getJSONArray("news");
		for (int i = 0; i < news.length(); i++)
			news.getJSONObject(i).put("VETRINA", false);
		Home home = homePronta();
		assertEquals(View.GONE, home.findViewById(R.id.buttons).getVisibility());
	}

	@Test
	public void pulsantiEMenuApronoLeLoroSchermate() {
		Home home = homePronta();
		String[] parole = {"Chi siamo", "Servizi", "Portfolio", "Contatti"};
		int[] pulsanti = {R.id.button1, R.id.button2, R.id.button3, R.id.button4};
		for (int i = 0; i < 4; i++)
			assertEquals(parole[i], testo(home, pulsanti[i]));

		home.findViewById(R.id.button1).performClick();
		Intent pagina = Attesa.prossima(home);
		apre(pagina, Dettaglio.class);
		// The ids are strings: getStringExtra would return null for an int extra.
		assertEquals("11", pagina.getStringExtra("idp"));
		// Default -1, so a missing extra fails; the expected value is 0.
		assertEquals(0, pagina.getIntExtra("tipologia_lista", -1));
		home.findViewById(R.id.button2).performClick();
		assertEquals("12", Attesa.prossima(home).getStringExtra("idp"));
		home.findViewById(R.id.button3).performClick();
		Intent albero = Attesa.prossima(home);
		apre(albero, FromFatherToChild.class);
		assertEquals("20", albero.getStringExtra("idPadre"));
		home.findViewById(R.id.button4).performClick();
		apre(Attesa.prossima(home), FormContatti.class);

		RoboMenu menu = new RoboMenu(home);
		// The menu is filled directly on a RoboMenu, not through the activity's menu host.
		home.onCreateOptionsMenu(menu);
		assertEquals(3, menu.size());
		MenuItem doveSiamo = menu.getItem(0), contatti = menu.getItem(1), altre = menu.getItem(2);
		assertEquals("Dove Siamo", doveSiamo.getTitle());
		assertEquals("Contatti", contatti.getTitle());
		assertEquals("altre pagine...", altre.getTitle());
		home.onOptionsItemSelected(doveSiamo);
		apre(Attesa.prossima(home), Mappe.class);
		home.onOptionsItemSelected(contatti);
		apre(Attesa.prossima(home), FormContatti.class);
		home.onOptionsItemSelected(altre);
		Intent altrePagine = Attesa.prossima(home);
		apre(altrePagine, FromFatherToChild.class);
		assertEquals("30", altrePagine.getStringExtra("idPadre"));
	}

	@Test
	public void barraAzioniInfoECasa() {
		Home home = homePronta();
		ActionBar barra = home.findViewById(R.id.actionbar11);
		assertEquals("Home", barra.getTitle().toString());
		barra.getActionButton(0).performClick();
		// No wait needed: the action button starts InfoCredits at once, on this thread.
		Intent info = shadowOf(home).getNextStartedActivity();
		apre(info, InfoCredits.class);
		Robolectric.buildActivity(InfoCredits.class, info).setup();

		home.findViewById(R.id.button4).performClick();
		FormContatti contatti = Robolectric.buildActivity(FormContatti.class, Attesa.prossima(home)).setup().get();
		((ActionBar) contatti.findViewById(R.id.actionbarPaok1)).getHomeButton().performClick();
		// The home button of another screen leads back to Home.
		apre(shadowOf(contatti).getNextStartedActivity(), Home.class);
	}

	@Test
	public void iSelettoriDiModuloApronoLeLoroSchermate() {
		// DettaglioPagina, PagineGerarchiche, Contatti and AltrePagineGerarchiche: see the buttons and menu test
		Home home = homePronta();
		Object[][] casi = {
				{home.new FiltraProdotto(), FiltraProdotti.class},
				{home.new PrenotazioniTavolo(), PrenotaTavoloSMS.class},
				{home.new PrenotazioniHotel(), TipoContattiHotel.class},
				{home.new News(), ListaNewsDeejay.class},
				{home.new AltrePagineStandard(), ListaNewsDeejay.class},
				{home.new GridGalleryDirect(), GridGallery.class}};
		for (Object[] caso : casi) {
			((AbstractModuleChooser) caso[0]).invoke("id_pagina2");
			Intent intent = shadowOf(home).getNextStartedActivity();
			apre(intent, (Class<?>) caso[1]);
			if (caso[0] instanceof Home.News)
				assertEquals(1, intent.getIntExtra("tipologia_lista", 0));
			if (caso[0] instanceof Home.AltrePagineStandard)
				assertEquals(2, intent.getIntExtra("tipologia_lista", 0));
			if (caso[0] instanceof Home.GridGalleryDirect)
				assertEquals("12", intent.getStringExtra("idp"));
		}
		// GalleryFacebook takes a url and opens it with ACTION_VIEW instead of one of the app's
		// screens.
		home.new GalleryFacebook().invoke("http://www.facebook.com/morotto");
		Intent sito = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sito.getAction());
		assertEquals("http://www.facebook.com/morotto", sito.getDataString());
	}

	@Test
	public void senzaServerErroreDiConnessioneEChiude() {
		// Server stopped and splash skipped, so the connection error comes on the later-launch
		// path.
		server.ferma();
		app.getSharedPreferences(Home.USER_PREFS, Context.MODE_PRIVATE).edit().putInt("user_id", 1).commit();
		Home home = lancia();
		// Two toasts are expected; the later one is the connection error.
		Attesa.finche(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("Errore di connessione!\nVerificare di essere collegati alla rete.", ShadowToast.getTextOfLatestToast());
		assertTrue(home.isFinishing());
	}
}
