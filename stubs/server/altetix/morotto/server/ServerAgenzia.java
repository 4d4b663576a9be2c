/*
 * Replaces the agency's server, which is not here: the PHP pages under http://www.appsite.example/mobile/ that
 * answer the app in JSON (the string resources url_check_aggiornamento ... url_prenotazioni_hotel_send_mail: agency
 * record, news, pages, products with their labels and types, contact mails, hotel bookings), the images under
 * its site root, and the push server's http://www.pushserver.example/mobile/ANDROID/store_deviceid.php that
 * GCMIntentService posts to. stubs/hosts (-Djdk.net.hosts.file) points both hosts at 127.0.0.1, where this
 * listens on port 80. Every answer is computed from the data file (stubs/server/dati.json from the working
 * directory, or -Daltetix.morotto.dati=FILE) and the request's params (query and POST form); images come from
 * img/ next to the data file. What it stores (mails, bookings, devices) the tests read back.
 */
package altetix.morotto.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerAgenzia {

	// The listening HttpServer is also kept in the system properties, shared by all class loaders: avvia() in a
	// class loader that loaded this class again (another Robolectric sandbox) stops the other one's and takes the port.
	private static final String IN_ASCOLTO = "altetix.morotto.server.inAscolto";
	private static final DateTimeFormatter GIORNO = DateTimeFormatter.ofPattern("d/M/uuuu").withResolverStyle(ResolverStyle.STRICT);
	private static ServerAgenzia istanza;

	private final File file = new File(System.getProperty("altetix.morotto.dati", "stubs/server/dati.json"));
	private final List<Map<String, String>> mail = new CopyOnWriteArrayList<>();
	private final List<Map<String, String>> prenotazioni = new CopyOnWriteArrayList<>();
	private final List<Map<String, String>> dispositivi = new CopyOnWriteArrayList<>();
	private JSONObject dati;
	private HttpServer http;

	public static synchronized ServerAgenzia avvia() {
		if (istanza == null) {
			istanza = new ServerAgenzia();
			istanza.ricarica();
		}
		Object inAscolto = System.getProperties().get(IN_ASCOLTO);
		if (istanza.http == null || inAscolto != istanza.http) {
			try {
				if (inAscolto instanceof HttpServer) ((HttpServer) inAscolto).stop(0);
				istanza.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
				istanza.http.createContext("/", istanza::rispondi);
				istanza.http.start();
				System.getProperties().put(IN_ASCOLTO, istanza.http);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return istanza;
	}

	public void ferma() {
		synchronized (ServerAgenzia.class) {
			if (http != null && System.getProperties().remove(IN_ASCOLTO, http)) http.stop(0);
			http = null;
		}
	}

	public synchronized JSONObject dati() { return dati; }

	public synchronized void ricarica() {
		try {
			dati = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException("Dati del server illeggibili: " + file.getAbsolutePath(), e);
		}
		mail.clear();
		prenotazioni.clear();
		dispositivi.clear();
	}

	public List<Map<String, String>> mail() { return mail; }

	public List<Map<String, String>> prenotazioni() { return prenotazioni; }

	public List<Map<String, String>> dispositivi() { return dispositivi; }

	private synchronized void rispondi(HttpExchange x) throws IOException {
		try {
			String via = x.getRequestURI().getPath();
			if (via.startsWith("/img/")) {
				File img = new File(file.getAbsoluteFile().getParentFile(), "img/" + via.substring(5));
				if (via.indexOf('/', 5) < 0 && img.isFile()) invia(x, 200, "image/png", Files.readAllBytes(img.toPath()));
				else invia(x, 404, "text/plain", "Non trovato".getBytes(StandardCharsets.UTF_8));
				return;
			}
			Map<String, String> p = parametri(x);
			Object r = via.startsWith("/mobile/ANDROID/") ? null : pagina(via.substring(via.lastIndexOf('/') + 1), p);
			if (via.equals("/mobile/ANDROID/store_deviceid.php")) r = registra(p);
			if (r == null) invia(x, 404, "text/plain", "Non trovato".getBytes(StandardCharsets.UTF_8));
			else invia(x, 200, r instanceof String ? "text/plain; charset=utf-8" : "application/json; charset=utf-8", r.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			invia(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The JSON answer of one of the agency's pages (/mobile/NAME.php), null for an unknown page. */
	private Object pagina(String nome, Map<String, String> p) throws Exception {
		String ida = p.get("ida");
		JSONArray a = new JSONArray();
		switch (nome) {
		case "check_aggiornamento.php":
			for (JSONObject ag : righe("agenzie", "ID_AGENZIA", ida))
				a.put(copia(ag, "CELLULARE", "COMUNE", "COORD_LAT", "COORD_LONG", "DATA_AGGIORNAMENTO", "DESCRIZIONE_CHI_SIAMO",
						"TITOLO_CHI_SIAMO", "EMAIL", "INDIRIZZO", "DESCRIZIONE_ALTRE_SEDI", "LINK_SOCIAL1", "LINK_SOCIAL2",
						"LINK_SOCIAL3", "TELEFONO", "WEB", "NOME"));
			return new JSONObject().put("check", a);
		case "news_vetrina.php":
			for (JSONObject n : righe("news", "ID_AGENZIA", ida))
				if (n.optBoolean("VETRINA")) a.put(copia(n, "TITOLO", "DESCRIZIONE", "PATH_IMAGE"));
			return new JSONObject().put("news_vetrina", a);
		case "lista_news.php":
			for (JSONObject n : righe("news", "ID_AGENZIA", ida)) a.put(copia(n, "ID_NEWS", "TITOLO", "DESCRIZIONE", "PATH_IMAGE"));
			return new JSONObject().put("news", a);
		case "dettaglio_news.php":
			for (JSONObject n : righe("news", "ID_AGENZIA", ida))
				if (uguale(n, "ID_NEWS", p.get("idn"))) a.put(copia(n, "TITOLO", "DESCRIZIONE", "PATH_IMAGE"));
			return new JSONObject().put("news", a);
		case "dettaglio_pagina.php":
			for (JSONObject pg : righe("pagine", "ID_AGENZIA", ida))
				if (uguale(pg, "ID_PAGINA", p.get("idp")))
					for (Object img : galleria(pg))
						a.put(copia(pg, "TITOLO", "DESCRIZIONE", "PATH_IMAGE", "DATA_AGGIORNAMENTO")
								.put("id_pagina", pg.get("ID_PAGINA")).put("PATH_IMAGE_GALLERY", img));
			return new JSONObject().put("dettaglio", a);
		case "get_children_list.php":
			for (JSONObject pg : righe("pagine", "ID_AGENZIA", ida))
				if (uguale(pg, "ID_PADRE", p.get("id_padre"))) {
					int figli = 0;
					for (JSONObject f : righe("pagine", "ID_AGENZIA", ida))
						if (uguale(f, "ID_PADRE", pg.get("ID_PAGINA").toString())) figli++;
					a.put(copia(pg, "TITOLO", "SOTTOTITOLO", "PATH_IMAGE", "TIPO_PAGINA", "DESCRIZIONE", "CAMPO_1LINK")
							.put("id_pagina", pg.get("ID_PAGINA")).put("NUM_FIGLI", figli));
				}
			return new JSONObject().put("childrenPageList", a);
		case "altre_pagine.php":
			for (JSONObject pg : righe("pagine", "ID_AGENZIA", ida))
				if (pg.optBoolean("ALTRA_PAGINA")) a.put(copia(pg, "ID_PAGINA", "TITOLO", "DESCRIZIONE", "PATH_IMAGE"));
			return new JSONObject().put("news", a);
		case "setup_etichette.php":
			for (JSONObject et : etichette(ida, p.get("ide"))) {
				JSONObject campi = new JSONObject();
				JSONArray filtri = et.optJSONArray("FILTRI");
				for (int n = 1; filtri != null && n <= 5; n++) {
					JSONObject f = filtri.optJSONObject(n - 1);
					if (f != null) campi.put("COL_CAMPO" + n, f.get("COL")).put("CAMPO" + n, f.get("CAMPO"));
				}
				a.put(campi);
			}
			return new JSONObject().put("etichette", a);
		case "get_tipologie.php":
			for (JSONObject et : etichette(ida, p.get("ide"))) {
				JSONObject tip = et.optJSONObject("TIPOLOGIE");
				JSONArray lista = tip == null || p.get("idt") == null ? null : tip.optJSONArray(p.get("idt"));
				for (int i = 0; lista != null && i < lista.length(); i++) a.put(copia(lista.getJSONObject(i), "ID_TIPOLOGIA", "NOME"));
			}
			return new JSONObject().put("tip", a);
		case "lista_prodotti.php":
			for (JSONObject et : etichette(ida, p.get("ide")))
				for (JSONObject it : prodotti(et, p)) {
					JSONObject r = copia(it, "ID_ITEM", "TITOLO", "DESCRIZIONE", "PATH_IMAGE", "CAMPO_1LINK", "CAMPO_2LINK", "CAMPO_2S",
							"CAMPO_3S", "CAMPO_4S", "CAMPO_1N", "CAMPO_2N", "CAMPO_1D")
							.put("TIPOLOGIA1", nomeTipologia(et, "1", it.opt("ID_TIPOLOGIA1")))
							.put("TIPOLOGIA2", nomeTipologia(et, "2", it.opt("ID_TIPOLOGIA2")));
					// a field the product's row does not have at all is left out (the app reads these with a guard)
					for (String k : new String[] {"CAMPO_1LINK", "CAMPO_2LINK", "CAMPO_2S", "CAMPO_3S", "CAMPO_4S", "CAMPO_1N", "CAMPO_2N", "CAMPO_1D"})
						if (!it.has(k)) r.remove(k);
					a.put(r);
				}
			return new JSONObject().put("item", a);
		case "etichette_foto.php":
			for (JSONObject et : pieni(p, "idi") ? etichette(ida, p.get("ide")) : new ArrayList<JSONObject>()) {
				JSONObject didascalie = et.has("DIDASCALIE") ? et.getJSONObject("DIDASCALIE") : new JSONObject();
				for (JSONObject it : prodotti(et, p))
					for (Object img : galleria(it))
						a.put(copia(didascalie, "CAMPO_1LINK", "CAMPO_2LINK", "CAMPO_2S", "CAMPO_3S", "CAMPO_4S", "CAMPO_1N",
								"CAMPO_2N", "CAMPO_1D", "ID_TIPOLOGIA1", "ID_TIPOLOGIA2").put("PATH_IMAGE_GALLERY", img));
			}
			return new JSONObject().put("etichette", a);
		case "invio_mail.php":
			boolean inviata = !righe("agenzie", "ID_AGENZIA", ida).isEmpty() && pieni(p, "cognome", "email", "messaggio");
			if (inviata) mail.add(p);
			return new JSONObject().put("res_mail", a.put(new JSONObject().put("RESULT", inviata ? "1" : "0")));
		case "prenotazioni_hotel_send_mail.php":
			boolean accettata = !righe("agenzie", "ID_AGENZIA", ida).isEmpty() && pieni(p, "nome", "cognome", "email", "tel")
					&& giorno(p.get("dar")) && giorno(p.get("dap"));
			if (accettata) prenotazioni.add(p);
			return new JSONObject().put("result", accettata);
		default:
			return null;
		}
	}

	/** The push server's store_deviceid.php: keeps one registration per device. */
	private String registra(Map<String, String> p) {
		if (!pieni(p, "id_device", "registration_id", "id_anagrafica")) return "ERRORE: parametri mancanti";
		dispositivi.removeIf(d -> d.get("id_device").equals(p.get("id_device")));
		dispositivi.add(p);
		return "OK: dispositivo " + p.get("id_device") + " registrato";
	}

	/** The rows of a table of the data whose column equals the value (never a JSON null). */
	private List<JSONObject> righe(String tabella, String colonna, String valore) {
		List<JSONObject> r = new ArrayList<>();
		JSONArray t = dati.optJSONArray(tabella);
		for (int i = 0; t != null && i < t.length(); i++)
			if (uguale(t.optJSONObject(i), colonna, valore)) r.add(t.optJSONObject(i));
		return r;
	}

	private static boolean uguale(JSONObject riga, String colonna, String valore) {
		return riga != null && valore != null && !riga.isNull(colonna) && riga.opt(colonna).toString().equals(valore);
	}

	/** The label set ide of the agency ida (none or one). */
	private List<JSONObject> etichette(String ida, String ide) {
		List<JSONObject> r = righe("etichette", "ID_ETICHETTA", ide);
		r.removeIf(et -> !uguale(et, "ID_AGENZIA", ida));
		return r;
	}

	/**
	 * The label set's items: the one item idi, or those the filters keep. c1s and c2s (text contained) and c1n
	 * (number equal) search the columns the set's filter fields 1, 2 and 3 name (COL); t1 and t2 are type ids of
	 * lists 1 and 2. An absent or empty filter (or type "0") keeps every item.
	 */
	private List<JSONObject> prodotti(JSONObject et, Map<String, String> p) {
		List<JSONObject> r = righe("prodotti", "ID_ETICHETTA", et.opt("ID_ETICHETTA").toString());
		r.removeIf(it -> !uguale(it, "ID_AGENZIA", et.opt("ID_AGENZIA").toString()));
		if (pieni(p, "idi")) {
			r.removeIf(it -> !uguale(it, "ID_ITEM", p.get("idi")));
			return r;
		}
		JSONArray filtri = et.optJSONArray("FILTRI");
		String[] testo = {"c1s", "c2s", "c1n"};
		for (int n = 0; n < 3; n++) {
			String v = p.get(testo[n]);
			JSONObject f = filtri == null ? null : filtri.optJSONObject(n);
			if (v == null || v.isEmpty() || f == null) continue;
			String col = f.optString("COL");
			if (n < 2) r.removeIf(it -> it.isNull(col) || !it.opt(col).toString().toLowerCase().contains(v.toLowerCase()));
			else r.removeIf(it -> it.isNull(col) || numero(v) != numero(it.opt(col).toString()));
		}
		for (int n = 1; n <= 2; n++) {
			String v = p.get("t" + n), col = "ID_TIPOLOGIA" + n;
			if (v != null && !v.isEmpty() && !v.equals("0")) r.removeIf(it -> !uguale(it, col, v));
		}
		return r;
	}

	private static double numero(String s) {
		try {
			return Double.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	private static Object nomeTipologia(JSONObject et, String lista, Object id) {
		JSONObject tip = et.optJSONObject("TIPOLOGIE");
		JSONArray l = tip == null ? null : tip.optJSONArray(lista);
		for (int i = 0; l != null && id != null && i < l.length(); i++)
			if (uguale(l.optJSONObject(i), "ID_TIPOLOGIA", id.toString())) return l.optJSONObject(i).opt("NOME");
		return JSONObject.NULL;
	}

	/** The row's gallery image paths, or one JSON null when it has none. */
	private static List<Object> galleria(JSONObject riga) {
		List<Object> r = new ArrayList<>();
		JSONArray g = riga.optJSONArray("GALLERIA");
		for (int i = 0; g != null && i < g.length(); i++) r.add(g.opt(i));
		if (r.isEmpty()) r.add(JSONObject.NULL);
		return r;
	}

	/** A new object with the given keys of the row, JSON null where the row lacks a value. */
	private static JSONObject copia(JSONObject riga, String... chiavi) throws Exception {
		JSONObject r = new JSONObject();
		for (String k : chiavi) r.put(k, riga.isNull(k) ? JSONObject.NULL : riga.get(k));
		return r;
	}

	private static boolean pieni(Map<String, String> p, String... chiavi) {
		for (String k : chiavi)
			if (p.get(k) == null || p.get(k).trim().isEmpty()) return false;
		return true;
	}

	private static boolean giorno(String s) {
		try {
			LocalDate.parse(s, GIORNO);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** The query's params and the POST form's (in the charset the Content-Type names, else ISO-8859-1). */
	private static Map<String, String> parametri(HttpExchange x) throws IOException {
		Map<String, String> p = new LinkedHashMap<>();
		leggi(x.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, p);
		String tipo = String.valueOf(x.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
		Charset cs = tipo.contains("charset=") ? Charset.forName(tipo.replaceAll(".*charset=([^;\\s]+).*", "$1")) : StandardCharsets.ISO_8859_1;
		leggi(new String(x.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), cs, p);
		return p;
	}

	private static void leggi(String s, Charset cs, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String coppia : s.split("&")) {
			int i = coppia.indexOf('=');
			p.putIfAbsent(URLDecoder.decode(i < 0 ? coppia : coppia.substring(0, i), cs), i < 0 ? "" : URLDecoder.decode(coppia.substring(i + 1), cs));
		}
	}

	private static void invia(HttpExchange x, int codice, String tipo, byte[] corpo) throws IOException {
		x.getResponseHeaders().set("Content-Type", tipo);
		x.sendResponseHeaders(codice, corpo.length);
		x.getResponseBody().write(corpo);
		x.close();
	}
}
