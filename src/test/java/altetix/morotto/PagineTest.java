/*
 * Runs Robolectric tests of the page screens: the news list, page detail with share and gallery,
 * the parent/child page tree, the photo grid with full image, and the other-pages list. Each runs
 * against a ServerAgenzia reloaded before it, whose data some tests edit first. Each test starts
 * from Home's module choosers or a hand-built intent and opens the activity through Attesa. It
 * then waits for the screen's adapter or title and checks rows, extras and images. Failure paths
 * stop the server or leave out extras, and expect a toast and a finishing activity.
 */
package altetix.morotto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import altetix.morotto.server.ServerAgenzia;

/** News, page detail, page tree, photo grid and other pages, against the server's data. */
@RunWith(RobolectricTestRunner.class)
public class PagineTest {

	/**
	 * Base the server's image paths are joined to in the gallery assertions.
	 */
	private static final String PATH = "http://www.appsite.example/";
	/**
	 * The exact toast every screen must show when its request fails.
	 */
	private static final String ERRORE = "Errore di connessione!\nVerificare di essere collegati alla rete.";
	private final Context app = RuntimeEnvironment.getApplication();
	private ServerAgenzia server;
	/** Home, attached but not created: its module choosers send the intents its buttons and menu send. */
	private Home home;

	@Before
	public void avvia() {
		// Runs before each test; several tests then edit server.dati() before opening a screen, so
		// their edits shape what the screen receives.
		server = ServerAgenzia.avvia();
		server.ricarica();
		home = Robolectric.buildActivity(Home.class).get();
	}

	/** The screen's list or grid once its request is answered. */
	private static <T extends AdapterView<?>> T lista(Activity a, int id) {
		// The adapter is set only when the request is answered, so the view is read first and then
		// waited on until it has one.
		T l = a.findViewById(id);
		Attesa.finche(() -> l.getAdapter() != null);
		return l;
	}

	private static View riga(AdapterView<?> l, int posizione) {
		// Builds a fresh row view (convertView null) for the position, so rows outside the visible
		// area can be read as well.
		return l.getAdapter().getView(posizione, null, l);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> dati(AdapterView<?> l, int posizione) {
		return (Map<String, String>) l.getAdapter().getItem(posizione);
	}

	/** Taps a row and returns the intent the screen sends for it. */
	private Intent tocca(AdapterView<?> l, int posizione) {
		// The position is passed as both position and id, so a listener reading either gets the
		// same value.
		l.performItemClick(riga(l, posizione), posizione, posizione);
		return Attesa.prossima(home);
	}

	private static FromFatherToChild albero(Intent intent) {
		FromFatherToChild f = Attesa.apri(FromFatherToChild.class, intent);
		lista(f, R.id.listViewPagineFiglio);
		return f;
	}

	/**
	 * Taps a page of the tree. Its thread then also starts its intent field, null, which Robolectric logs after the
	 * real one (Android throws, and the thread catches it): skipped.
	 */
	private Intent tocca(FromFatherToChild f, int posizione) {
		f.listViewPagine.performItemClick(riga(f.listViewPagine, posizione), posizione, posizione);
		// Waiting for the dialog to close lets the click's work finish. The tree activity's own
		// queue must then be empty, and the intent is read through home.
		Attesa.finche(() -> !f.progr_dialog.isShowing());
		assertNull(shadowOf(f).getNextStartedActivity());
		return Attesa.prossima(home);
	}

	private static String testo(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String testo(Activity a, int id) {
		return testo(a.getWindow().getDecorView(), id);
	}

	/** Width of the image shown: 64 for the server's images, 32 for the stub, 0 while none is shown. */
	private static int larghezza(ImageView v) {
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() : 0;
	}

	private static void attendiImmagine(View v, int id) {
		// An id of 0 means v itself is the ImageView.
		ImageView img = id == 0 ? (ImageView) v : (ImageView) v.findViewById(id);
		// Waiting for width 64 rules out both no image (0) and the stub (32), so the server's
		// image has loaded.
		Attesa.finche(() -> larghezza(img) == 64);
	}

	private static Dettaglio dettaglio(Intent intent) {
		Dettaglio d = Attesa.apri(Dettaglio.class, intent);
		// Ends when the title has text or the screen is closing, so a failing request does not
		// wait for a title that never comes.
		Attesa.finche(() -> testo(d, R.id.titolo).length() > 0 || d.isFinishing());
		return d;
	}

	/** News list, a news' detail, its gallery. */
	@Test
	public void newsListaDettaglioGalleria() {
		// The chooser starts the news list; Attesa.apri(home, ...) opens it from the intent home
		// started.
		home.new News().invoke();
		ListaNewsDeejay schermo = Attesa.apri(home, ListaNewsDeejay.class);
		ListView l = lista(schermo, R.id.list);
		// The server's news list has four entries; row 0 is read through a freshly built view.
		assertEquals(4, l.getCount());
		View r = riga(l, 0);
		assertEquals("Online l'app del Caffè Marina", testo(r, R.id.text_titolo));
		assertTrue(testo(r, R.id.text_localita).startsWith("Menu, eventi e prenotazioni del Caffè Marina del Poetto"));
		attendiImmagine(r, R.id.image);

		Intent i = tocca(l, 0);
		// A news row sends its id as the string extra idp, with tipologia_lista 1, the news type.
		assertEquals("101", i.getStringExtra("idp"));
		assertEquals(1, i.getIntExtra("tipologia_lista", -1));
		Dettaglio d = dettaglio(i);
		assertEquals("Online l'app del Caffè Marina", testo(d, R.id.titolo));
		assertTrue(testo(d, R.id.testo_storia).startsWith("Menu, eventi e prenotazioni"));
		attendiImmagine(d.findViewById(R.id.imagePreviewGallery), 0);

		d.findViewById(R.id.imageButtonGallery).performClick();
		GalleryLoop g = Attesa.apri(home, GalleryLoop.class);
		lista(g, R.id.gallerykonko);
		// This news' gallery holds just one image path, built from PATH.
		assertEquals(Arrays.asList(PATH + "img/azzurro.png"), g.pics2);
		attendiImmagine(riga(g.ga, 0), 0);
	}

	/** A page's detail as home button 1 opens it, its share and its gallery. */
	@Test
	public void paginaDettaglioCondivisioneGalleria() throws Exception {
		JSONObject chiSiamo = server.dati().getJSONArray("pagine").getJSONObject(0);
		// Appends an anchor to the first page's description before the page is opened. The detail
		// must then render it as a clickable link, and the share text must carry the edited
		// description.
		String descrizione = chiSiamo.getString("DESCRIZIONE") + " <a href=\"http://www.appsite.example/storia\">Storia</a>";
		chiSiamo.put("DESCRIZIONE", descrizione);
		home.new DettaglioPagina().invoke("id_pagina1");
		Intent i = Attesa.prossima(home);
		assertEquals("11", i.getStringExtra("idp"));
		Dettaglio d = dettaglio(i);
		assertEquals("Chi siamo", testo(d, R.id.titolo));
		TextView tst = d.findViewById(R.id.testo_storia);
		assertTrue(tst.getText().toString().startsWith("Siamo un gruppo di grafici"));
		URLSpan[] link = ((Spanned) tst.getText()).getSpans(0, tst.length(), URLSpan.class);
		assertEquals("http://www.appsite.example/storia", link[0].getURL());
		assertTrue(tst.getMovementMethod() instanceof LinkMovementMethod);
		attendiImmagine(d.findViewById(R.id.imagePreviewGallery), 0);

		d.findViewById(R.id.imageButtonShare).performClick();
		Intent scelta = Attesa.prossima(home);
		assertEquals(Intent.ACTION_CHOOSER, scelta.getAction());
		Intent invio = scelta.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, invio.getAction());
		assertEquals("Morotto", invio.getStringExtra(Intent.EXTRA_SUBJECT));
		// The shared text is the raw description, anchor markup included, then a newline and the
		// store link.
		assertEquals(descrizione + "\nhttps://play.google.com/store/apps/details?id=altetix.morotto",
				invio.getStringExtra(Intent.EXTRA_TEXT));

		d.findViewById(R.id.imagePreviewGallery).performClick();
		i = Attesa.prossima(home);
		// Tapping the page's preview opens GalleryLoop with tipologia_lista 0, the page type.
		assertEquals(0, i.getIntExtra("tipologia_lista", -1));
		GalleryLoop g = Attesa.apri(GalleryLoop.class, i);
		lista(g, R.id.gallerykonko);
		// the lead image, then every gallery image
		assertEquals(Arrays.asList(PATH + "img/rosso.png", PATH + "img/rosso.png", PATH + "img/arancio.png", PATH + "img/giallo.png"), g.pics2);
		assertEquals(4, g.ga.getCount());
		attendiImmagine(riga(g.ga, 3), 0);
	}

	/** The page tree from home button 3: a page with children, a grid, a link, pages. */
	@Test
	public void alberoPagine() {
		home.new PagineGerarchiche().invoke("id_pagina3");
		Intent i = Attesa.prossima(home);
		// Home button 3 opens the tree with idPadre 20 as its root.
		assertEquals("20", i.getStringExtra("idPadre"));
		FromFatherToChild f = albero(i);
		assertEquals(4, f.listViewPagine.getCount());
		View r = riga(f.listViewPagine, 0);
		assertEquals("Progetti web", testo(r, R.id.text_titolo));
		assertEquals("Siti e app", testo(r, R.id.text_sottotitolo));
		attendiImmagine(r, R.id.imageChild);

		// Row 0 has children, so it reopens the tree with its own id 21 as idPadre; that intent is
		// kept for later. Row 1 opens GridGallery, row 2 an ACTION_VIEW on a web address, and row
		// 3 a page detail.
		Intent figli = tocca(f, 0);
		assertEquals("21", figli.getStringExtra("idPadre"));
		i = tocca(f, 1);
		assertEquals(GridGallery.class.getName(), i.getComponent().getClassName());
		assertEquals("22", i.getStringExtra("idp"));
		i = tocca(f, 2);
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://www.appsite.example/blog", i.getDataString());
		i = tocca(f, 3);
		assertEquals("26", i.getStringExtra("idp"));
		assertEquals("Come lavoriamo", testo(dettaglio(i), R.id.titolo));

		FromFatherToChild f2 = albero(figli);
		// The child level under page 21 has two rows.
		assertEquals(2, f2.listViewPagine.getCount());
		i = tocca(f2, 1);	// TIPO_PAGINA 1: a page too
		assertEquals("25", i.getStringExtra("idp"));
		assertEquals(0, i.getIntExtra("tipologia_lista", -1));
		assertEquals("App del Caffè Marina", testo(dettaglio(i), R.id.titolo));
	}

	/** The photo grid of a page of the tree, a photo full screen. */
	@Test
	public void grigliaFoto() {
		home.new PagineGerarchiche().invoke("id_pagina3");
		// Row 1 of the root tree opens the grid of page 22, which holds five photos.
		GridView griglia = lista(Attesa.apri(GridGallery.class, tocca(albero(Attesa.prossima(home)), 1)), R.id.gridViewGallery);
		assertEquals(5, griglia.getCount());
		attendiImmagine(riga(griglia, 1), 0);

		Intent i = tocca(griglia, 1);
		// Tapping a photo sends its full path as the extra pig, which FullImage loads.
		assertEquals(PATH + "img/giallo.png", i.getStringExtra("pig"));
		attendiImmagine(Attesa.apri(FullImage.class, i).findViewById(R.id.imageView1), 0);
	}

	/** "altre pagine..." of a page's menu, the other pages, one of them; the menu's other items. */
	@Test
	public void altrePagineDalMenu() {
		home.new DettaglioPagina().invoke("id_pagina2");
		Dettaglio d = dettaglio(Attesa.prossima(home));
		// Item menu_ilovetartana opens the other-pages list, tipologia_lista 2.
		shadowOf(d).clickMenuItem(R.id.menu_ilovetartana);
		Intent i = Attesa.prossima(home);
		assertEquals(2, i.getIntExtra("tipologia_lista", -1));
		ListaNewsDeejay schermo = Attesa.apri(ListaNewsDeejay.class, i);
		ListView l = lista(schermo, R.id.list);
		assertEquals(2, l.getCount());
		View r = riga(l, 0);
		assertEquals("Lavora con noi", testo(r, R.id.text_titolo));
		// The row's image view has a layout width of 10.
		assertEquals(10, r.findViewById(R.id.image).getLayoutParams().width);

		i = tocca(l, 0);
		assertEquals("31", i.getStringExtra("idp"));
		assertEquals(2, i.getIntExtra("tipologia_lista", -1));
		assertEquals("Lavora con noi", testo(dettaglio(i), R.id.titolo));

		// Clicking the same item from the list screen itself sends the same type 2.
		shadowOf(schermo).clickMenuItem(R.id.menu_ilovetartana);
		assertEquals(2, Attesa.prossima(home).getIntExtra("tipologia_lista", -1));
		// On both screens, menu_mail starts Mappe and menu_call starts FormContatti.
		for (Activity a : new Activity[] {d, schermo}) {
			shadowOf(a).clickMenuItem(R.id.menu_mail);
			assertEquals(Mappe.class.getName(), Attesa.prossima(home).getComponent().getClassName());
			shadowOf(a).clickMenuItem(R.id.menu_call);
			assertEquals(FormContatti.class.getName(), Attesa.prossima(home).getComponent().getClassName());
		}
	}

	/** "null" fields (rows and detail keep what they have, the stub for the image), an empty list. */
	@Test
	public void campiNullEListaVuota() throws Exception {
		// The fourth news entry gets a JSON null description before the list loads.
		server.dati().getJSONArray("news").getJSONObject(3).put("DESCRIZIONE", JSONObject.NULL);
		home.new News().invoke();
		ListView news = lista(Attesa.apri(home, ListaNewsDeejay.class), R.id.list);
		// Missing values become empty strings in the row's map, not null.
		assertEquals("", dati(news, 3).get("link_image"));
		assertEquals("Orari estivi", testo(riga(news, 3), R.id.text_titolo));
		// a recycled row keeps no text of the news it showed before
		assertEquals("", testo(news.getAdapter().getView(3, riga(news, 0), news), R.id.text_localita));
		// With no image, the row shows the 32-wide stub.
		assertEquals(32, larghezza(riga(news, 3).findViewById(R.id.image)));

		// the home menu's "altre pagine...": 32 has no image, 33 no description
		home.new AltrePagineGerarchiche().invoke("altre_pagine");
		ListView l = lista(Attesa.apri(home, FromFatherToChild.class), R.id.listViewPagineFiglio);
		assertEquals("", dati(l, 1).get("PATH_IMAGE"));
		assertEquals("Privacy", testo(riga(l, 1), R.id.text_titolo));
		assertEquals("", dati(l, 2).get("DESCRIZIONE"));

		// Page 32 is opened directly; with no image, the preview keeps the stub and a background.
		Dettaglio d = dettaglio(new Intent(app, Dettaglio.class).putExtra("idp", "32").putExtra("tipologia_lista", 2));
		assertEquals("Privacy", testo(d, R.id.titolo));
		ImageView anteprima = d.findViewById(R.id.imagePreviewGallery);
		assertEquals(32, larghezza(anteprima));
		assertNotNull(anteprima.getBackground());

		// An empty news array must give an empty list and leave the screen open, unlike a failed
		// request.
		server.dati().put("news", new JSONArray());
		ListaNewsDeejay vuota = Attesa.apri(ListaNewsDeejay.class, new Intent(app, ListaNewsDeejay.class).putExtra("tipologia_lista", 1));
		assertEquals(0, lista(vuota, R.id.list).getCount());
		assertFalse(vuota.isFinishing());
	}

	/** A failed request: each screen tells of it and closes. */
	@Test
	public void richiestaFallitaChiude() throws Exception {
		// With the server stopped, every screen's first request fails.
		server.ferma();
		List<Intent> intents = Arrays.asList(
				new Intent(app, ListaNewsDeejay.class).putExtra("tipologia_lista", 1),
				new Intent(app, Dettaglio.class).putExtra("idp", "11"),
				new Intent(app, GalleryLoop.class).putExtra("idp", "11"),
				new Intent(app, FromFatherToChild.class).putExtra("idPadre", "20"),
				new Intent(app, GridGallery.class).putExtra("idp", "22"));
		for (Intent i : intents) {
			ShadowToast.reset();
			// The class is loaded from the intent's component name, so one loop opens each screen
			// type.
			Activity a = Attesa.apri(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
			Attesa.finche(a::isFinishing);
			// The class name is the assertion message, so a failure names the screen that showed
			// the wrong toast.
			assertEquals(i.getComponent().getClassName(), ERRORE, ShadowToast.getTextOfLatestToast());
		}
	}

	/** FromFatherToChild and GridGallery without their extras. */
	@Test
	public void senzaExtraSiChiude() {
		// Each case gives the screen class, the one extra to set (or none), and the expected
		// toast. Setting only the other screen's key still counts as a missing id.
		Object[][] casi = {
				{FromFatherToChild.class, null, "Nessun parametro di selezione passato!"},
				{FromFatherToChild.class, "idp", "Manca l'id padre!"},
				{GridGallery.class, null, "Nessun parametro di selezione passato!"},
				{GridGallery.class, "idPadre", "Manca l'id della pagina!"}};
		for (Object[] caso : casi) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> c = (Class<? extends Activity>) caso[0];
			Intent i = new Intent(app, c);
			if (caso[1] != null)
				i.putExtra((String) caso[1], "20");
			ShadowToast.reset();
			// create() alone is enough, since the check runs in onCreate and finishes the activity
			// there.
			Activity a = Robolectric.buildActivity(c, i).create().get();
			assertTrue(a.isFinishing());
			assertEquals(caso[2], ShadowToast.getTextOfLatestToast());
		}
	}
}
