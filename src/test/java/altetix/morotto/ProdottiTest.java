/*
 * Runs Robolectric tests of product search. FiltraProdotti's labels and two type spinners come
 * from the server. Its search button builds a ListaNewsDeejay intent of tipologia_lista 3 that
 * carries only the filled criteria as campoNs extras. The list shows matching products, and a
 * product's detail ties a dot panel to its gallery. filtro opens the filter from Home's chooser
 * and waits for both spinner adapters; cerca presses the button; prodotti reads titles once the
 * list adapter is set.
 */
package altetix.morotto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import altetix.morotto.server.ServerAgenzia;

/** Product filter, product list and product detail, against the server's products. */
@RunWith(RobolectricTestRunner.class)
public class ProdottiTest {

	private ServerAgenzia server;
	/** Home, attached but not created: its FiltraProdotto chooser sends the intent the app sends. */
	private Home home;

	@Before
	public void avvia() {
		server = ServerAgenzia.avvia();
		server.ricarica();
		home = Robolectric.buildActivity(Home.class).get();
	}

	/** FiltraProdotti as the chooser opens it, once its labels and both type lists have come. */
	private FiltraProdotti filtro() {
		home.new FiltraProdotto().invoke();
		// The chooser's intent is read from Home's shadow and opened as the filter.
		FiltraProdotti f = Attesa.apri(FiltraProdotti.class, shadowOf(home).getNextStartedActivity());
		Spinner s1 = f.findViewById(R.id.testSpinner), s2 = f.findViewById(R.id.testSpinner2);
		// Both spinners get adapters only after their lists arrive; reading them earlier would
		// find null.
		Attesa.finche(() -> s1.getAdapter() != null && s2.getAdapter() != null);
		return f;
	}

	/** The search: the button's intent, which must open the product list. */
	private static Intent cerca(FiltraProdotti f) {
		Attesa.finche(() -> true);
		f.findViewById(R.id.RCButton).performClick();
		// The search intent is read from the filter's own started-activity queue.
		Intent i = shadowOf(f).getNextStartedActivity();
		assertEquals(3, i.getIntExtra("tipologia_lista", -1));
		return i;
	}

	/** The titles the product list shows, once the server has answered. */
	@SuppressWarnings("unchecked")
	private static List<String> prodotti(ListaNewsDeejay l) {
		ListView lista = l.findViewById(R.id.list);
		Attesa.finche(() -> lista.getAdapter() != null);
		List<String> t = new ArrayList<>();
		for (int i = 0; i < lista.getAdapter().getCount(); i++)
			t.add(((Map<String, String>) lista.getAdapter().getItem(i)).get("titolo"));
		return t;
	}

	private static List<String> voci(Spinner s) {
		Adapter a = s.getAdapter();
		List<String> v = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++)
			v.add((String) a.getItem(i));
		return v;
	}

	/** The drawable a dot of the panel shows. */
	private static int punto(LinearLayout punti, int i) {
		// Resource id the dot's drawable was created from, which tells a selected dot from a
		// normal one.
		return shadowOf(((ImageView) punti.getChildAt(i)).getDrawable()).getCreatedFromResId();
	}

	private static String testo(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void filtroListaEDettaglio() {
		FiltraProdotti f = filtro();
		assertEquals(Arrays.asList("Nome", "Piattaforma", "Mesi di assistenza", "Categoria", "Formula"),
				Arrays.asList(testo(f, R.id.testoCampo1), testo(f, R.id.testoCampo2), testo(f, R.id.testoCampo3),
						testo(f, R.id.testoCampo4), testo(f, R.id.testoCampo5)));
		Spinner tipo = f.findViewById(R.id.testSpinner);
		// Index 0 is Qualsiasi, so selecting index 3 below sends campo4s "3", the spinner position
		// as a string.
		assertEquals(Arrays.asList("Qualsiasi", "App mobile", "Sito web", "Grafica"), voci(tipo));
		assertEquals(Arrays.asList("Qualsiasi", "Acquisto", "Canone mensile"), voci(f.findViewById(R.id.testSpinner2)));
		tipo.setSelection(3);
		((EditText) f.findViewById(R.id.RCNome)).setText("logo");
		Intent ricerca = cerca(f);
		assertEquals("logo", ricerca.getStringExtra("campo1s"));
		assertEquals("3", ricerca.getStringExtra("campo4s"));
		// Empty text fields send no extra at all.
		assertFalse(ricerca.hasExtra("campo2s") || ricerca.hasExtra("campo3s"));
		// the filter's menu: Dove Siamo, Contatti, altre pagine...
		shadowOf(f).clickMenuItem(R.id.menu_mail);
		assertEquals(Mappe.class.getName(), Attesa.prossima(f).getComponent().getClassName());
		shadowOf(f).clickMenuItem(R.id.menu_call);
		assertEquals(FormContatti.class.getName(), Attesa.prossima(f).getComponent().getClassName());
		shadowOf(f).clickMenuItem(R.id.menu_ilovetartana);
		assertEquals(2, Attesa.prossima(f).getIntExtra("tipologia_lista", -1));

		ListaNewsDeejay l = Attesa.apri(ListaNewsDeejay.class, ricerca);
		// Only one product matches name logo with type 3.
		assertEquals(Arrays.asList("Logo e immagine coordinata"), prodotti(l));
		assertEquals("Prodotti", ((ActionBar) l.findViewById(R.id.actionbar77)).getTitle().toString());
		ListView lista = l.findViewById(R.id.list);
		lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);
		Intent scheda = Attesa.prossima(l);
		// The row sends the product id 505 as idp.
		assertEquals("505", scheda.getStringExtra("idp"));

		Dettaglio d = Attesa.apri(Dettaglio.class, scheda);
		LinearLayout punti = d.findViewById(R.id.dotPanel);
		Attesa.finche(() -> punti.getChildCount() > 0);
		// two gallery images, two dots, two pictures, the first the server's (64 wide), not the stub
		assertEquals(2, punti.getChildCount());
		Gallery galleria = d.findViewById(R.id.Gallery01);
		assertEquals(2, galleria.getAdapter().getCount());
		ImageView prima = (ImageView) galleria.getAdapter().getView(0, null, galleria);
		Attesa.finche(() -> prima.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) prima.getDrawable()).getBitmap().getWidth() == 64);
		// the picture shown marks its dot
		galleria.setSelection(1);
		// Selecting picture 1 marks dot 1 pressed and sets dot 0 back to normal.
		Attesa.finche(() -> punto(punti, 1) == R.drawable.btn_slider_pressed);
		assertEquals(R.drawable.btn_slider_normal, punto(punti, 0));
		assertEquals("Logo e immagine coordinata", testo(d, R.id.titolo));
		// Caption and value views are paired by index; attese holds "caption: value", or null
		// where the caption must not be visible.
		int[] didascalie = {R.id.etip1, R.id.etip2, R.id.e1, R.id.e2, R.id.e3, R.id.en1, R.id.en2, R.id.ed1, R.id.el1, R.id.el2};
		int[] valori = {R.id.tip1, R.id.tip2, R.id.t1, R.id.t2, R.id.t3, R.id.n1, R.id.n2, R.id.d1, R.id.l1, R.id.l2};
		String[] attese = {"Categoria: Grafica", "Formula: Acquisto", "Piattaforma: Stampa e web", "Tempi di consegna: 15 giorni",
				null, null, "Prezzo (euro): 600", null, null, null};
		for (int i = 0; i < valori.length; i++) {
			View didascalia = d.findViewById(didascalie[i]);
			// a value sent as null hides its caption, keeping its room; a value not sent (505 has no CAMPO_1D) collapses it
			assertEquals(attese[i] != null ? View.VISIBLE : valori[i] == R.id.d1 ? View.GONE : View.INVISIBLE, didascalia.getVisibility());
			if (attese[i] != null)
				assertEquals(attese[i], testo(d, didascalie[i]) + ": " + testo(d, valori[i]));
		}
	}

	@Test
	public void campiNascostiQualsiasiENumero() throws Exception {
		// a label set without fields 2 and 5
		JSONObject etichette = server.dati().getJSONArray("etichette").getJSONObject(0);
		// Filter index 1 becomes JSON null and index 4 is removed, so fields 2 and 5 have no
		// label.
		etichette.getJSONArray("FILTRI").put(1, JSONObject.NULL).remove(4);
		FiltraProdotti f = filtro();
		// A hidden field keeps its space (INVISIBLE, not GONE), label and input alike.
		for (int id : new int[] {R.id.testoCampo2, R.id.RCCognome, R.id.testoCampo5, R.id.testSpinner2})
			assertEquals(View.INVISIBLE, f.findViewById(id).getVisibility());
		for (int id : new int[] {R.id.testoCampo1, R.id.RCNome, R.id.testoCampo3, R.id.RCIndirizzo, R.id.testoCampo4, R.id.testSpinner})
			assertEquals(View.VISIBLE, f.findViewById(id).getVisibility());

		EditText mesi = f.findViewById(R.id.RCIndirizzo);
		mesi.setText("dodici");
		// The months field checks its text as it changes: non-numeric text sets this error, and
		// digits clear it.
		assertEquals("Inserire un numero valido!", mesi.getError().toString());
		mesi.setText("12");
		assertNull(mesi.getError());
		// the untouched spinners stay on "Qualsiasi", which is type 0: any type
		Intent ricerca = cerca(f);
		// Both untouched spinners send "0", and the months field sends "12".
		assertEquals(Arrays.asList("12", "0", "0"), Arrays.asList(ricerca.getStringExtra("campo3s"),
				ricerca.getStringExtra("campo4s"), ricerca.getStringExtra("campo5s")));
		// Two products match 12 months with any type.
		assertEquals(Arrays.asList("App Vetrina Base", "Sito Vetrina"), prodotti(Attesa.apri(ListaNewsDeejay.class, ricerca)));
	}

	@Test
	public void nessunProdottoTrovato() {
		Intent ricerca = new Intent(RuntimeEnvironment.getApplication(), ListaNewsDeejay.class)
				.putExtra("tipologia_lista", 3).putExtra("campo1s", "Sito").putExtra("campo4s", "1");
		ListaNewsDeejay l = Attesa.apri(ListaNewsDeejay.class, ricerca);
		// No match gives an empty list with no toast, and the screen stays open.
		assertEquals(Arrays.asList(), prodotti(l));
		assertFalse(l.isFinishing());
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
