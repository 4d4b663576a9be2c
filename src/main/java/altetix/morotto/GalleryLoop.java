/*
 * Shows a horizontal gallery of remote images for a page, a news item or a product, picked by the
 * "tipologia_lista" extra. onCreate builds the request parameters and the service URL from that
 * type, then starts a background task that fetches JSON and fills pics2 with image URLs. For type
 * 3 a second task fetches a label list, and only that list adds pictures. When pics2 is not empty,
 * ImageAdapter is attached. Each visible cell downloads or reads its bitmap on its own thread
 * through getBitmap, which keeps a file cache and downsamples with decodeFile.
 */
package altetix.morotto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

import altetix.morotto.db.DatabaseHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryLoop extends Activity {

	Gallery ga;
	String uri_facebook, uri_twitter, uri_youtube, urlDettaglio, str2, ag_nome,
			ag_indirizzo, ag_telefono, ag_logo, ag_mail, idp, ide, ida,
			indirizzo, comune, intestazione, ag_comune;
	Double ag_latitud, ag_longitud;
	/**
	 * json is written by the first task's doInBackground and json2 by the second's. Each is read
	 * only in the matching onPostExecute, where null means the fetch failed.
	 */
	JSONObject json, json2;
	String urlEtichette, descrizione, riferimento, tmp;
	Intent intent;
	double latitud, longitud;
	ImageView[] imageViews;
	ImageView imageView;
	Context cont;
	FileCache fileCache;
	DatabaseHelper dbh;
	int tipologia_lista, lunghezza_json, lunghezza_json2;
	Integer pagina;
	ProgressDialog progr_dialog;
	/**
	 * Holds the full image URLs shown by ImageAdapter. It is filled on the UI thread by the
	 * onPostExecute of both tasks, and the adapter reads its size and entries on every layout
	 * pass.
	 */
	Vector<String> pics2 = new Vector<String>();

	/**
	 * This one list is sent with both requests, so every parameter added in the switch goes to the
	 * label service as well.
	 */
	ArrayList<NameValuePair> nameValuePairs;
	LazyAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loopgallery);
		cont = this;

		dbh = new DatabaseHelper(getApplicationContext());

		// Without extras, idp stays null and tipologia_lista stays 0, so the page branch is taken
		// and "" + null sends the text "null" as idp.
		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			this.idp = extras.getString("idp");
			this.tipologia_lista = extras.getInt("tipologia_lista");
		}

		fileCache = new FileCache(this);

		// costanti
		this.ida = getResources().getString(R.string.id_agenzia);
		this.ide = getResources().getString(R.string.id_etichetta);

		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("ida", "" + this.ida));

		// Each type sets the URL, the id parameter name and the JSON array key read later. Any
		// other value leaves urlDettaglio and intestazione null.
		switch (this.tipologia_lista) {
		case 0: // pagine
		// Type 2 shares the page request. Only type 0, however, collects PATH_IMAGE_GALLERY from
		// every element further down.
		case 2:
			this.urlDettaglio = getResources().getString(
					R.string.url_dettaglio_pagina);
			nameValuePairs.add(new BasicNameValuePair("idp", "" + this.idp));
			this.intestazione = "dettaglio";
			break;
		case 1: // News
			this.urlDettaglio = getResources().getString(
					R.string.url_dettaglio_news);
			nameValuePairs.add(new BasicNameValuePair("idn", "" + this.idp));
			this.intestazione = "news";
			break;
		case 3: // scheda prodotto
			this.urlDettaglio = getResources().getString(
					R.string.url_lista_prodotti);
			this.urlEtichette = getResources().getString(
					R.string.url_etichette_foto);
			nameValuePairs.add(new BasicNameValuePair("idi", "" + this.idp));
			// ida was already added before the switch, so a type 3 request carries it twice,
			// followed by idi and ide.
			nameValuePairs.add(new BasicNameValuePair("ida", "" + this.ida));
			nameValuePairs.add(new BasicNameValuePair("ide", "" + this.ide));

			this.intestazione = "item";
			break;
		}

		// RECUPERO DATI DA URL
		Log.d("TEST1", "urlDettaglio:" + this.urlDettaglio);
		Log.d("TEST1", this.urlDettaglio + "?idd:" + this.pagina);
		Log.d("TEST1", "&tipologia_lista:" + this.tipologia_lista);

		try {

			ga = (Gallery) findViewById(R.id.gallerykonko);
			ga.setSpacing(10);

			Log.d("TEST", "1 1JSONfunctions url:" + this.urlDettaglio);

			// Fetches the detail JSON off the UI thread. Any exception is swallowed, so json stays
			// null and onPostExecute reports a connection error and closes the activity.
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					try {
						Log.d("TEST", "2 JSONfunctions url:"
								+ GalleryLoop.this.urlDettaglio);
						Log.d("TEST", "2 JSONfunctions ida:" + GalleryLoop.this.ida);
						Log.d("TEST", "2 JSONfunctions idp:" + GalleryLoop.this.idp);

						GalleryLoop.this.json = JSONfunctions.getJSONfromURL(
								GalleryLoop.this.urlDettaglio, GalleryLoop.this.nameValuePairs);

					} catch (Exception e) {
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void p) {

					if (GalleryLoop.this.json == null) {
						Toast.makeText(
								getApplicationContext(),
								"Errore di connessione!\nVerificare di essere collegati alla rete.",
								Toast.LENGTH_SHORT).show();

						GalleryLoop.this.finish();
					} else {

						// Lettura dell'oggetto JSON
						try {

							// Getting the JSON array
							JSONArray elementi = GalleryLoop.this.json
									.getJSONArray(GalleryLoop.this.intestazione);

							// The array is read under the key chosen in the switch, for example
							// "news" for type 1.
							GalleryLoop.this.lunghezza_json = elementi
									.length();

							Log.d("TEST", "lunghezza_json: "
									+ GalleryLoop.this.lunghezza_json);

							// looping through all the elements
							for (int i = 0; i < GalleryLoop.this.lunghezza_json; i++) {
								JSONObject e = elementi.getJSONObject(i);

								// Potrebbe essere null l'attributo
								try {
									// Types other than 3 take PATH_IMAGE from the first element
									// only. The inner catch means a missing key adds nothing and
									// does not abort the loop. getString returns the text "null"
									// for a JSON null, hence the extra check.
									if (GalleryLoop.this.tipologia_lista != 3) {
										if (i == 0) {

											if (e.getString("PATH_IMAGE") != null
													&& e.getString("PATH_IMAGE").length() != 0
													&& !e.getString(
															"PATH_IMAGE")
															.equals("null")) {
												// The resource prefix is joined to the path with
												// spaces encoded, so "foto a.jpg" becomes prefix +
												// "foto%20a.jpg".
												GalleryLoop.this.pics2
														.add(GalleryLoop.this
																.getResources()
																.getString(
																		R.string.path)
																+ e.getString(
																		"PATH_IMAGE")
																		.replace(
																				" ",
																				"%20"));
											}
										}
									}
								} catch (JSONException ex) {
								}

								// Only type 0 gets here, because of the short-circuit. A missing
								// PATH_IMAGE_GALLERY key throws JSONException to the outer catch,
								// which shows the parsing toast and finishes the activity.
								if (GalleryLoop.this.tipologia_lista == 0
										&& e.getString("PATH_IMAGE_GALLERY") != null
										&& e.getString("PATH_IMAGE_GALLERY")
												.length() != 0
										&& !e.getString("PATH_IMAGE_GALLERY")
												.equals("null")) {
									GalleryLoop.this.pics2
											.add(GalleryLoop.this.getResources()
													.getString(R.string.path)
													+ e.getString(
															"PATH_IMAGE_GALLERY")
															.replace(" ", "%20"));
								}

							}

						} catch (Exception e) {
							Log.e("log_tag", "Error parsing data "
									+ e.toString());
							Toast.makeText(getApplicationContext(),
									"Errore parsing data", Toast.LENGTH_SHORT)
									.show();
							GalleryLoop.this.finish();
						}

						// Type 3 is skipped because its pictures come from the label task. With no
						// pictures, the gallery is left without an adapter.
						if (GalleryLoop.this.tipologia_lista != 3) {
							if (GalleryLoop.this.pics2.size() > 0) {
								GalleryLoop.this.ga
										.setAdapter(new ImageAdapter(
												GalleryLoop.this.cont));
								GalleryLoop.this.ga
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View v, int position, long id) {

											}
										});
								GalleryLoop.this.ga
										.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
											@Override
											public void onItemSelected(
													AdapterView<?> parent,
													View v, int position,
													long id) {
												// The selection is logged only when there is more
												// than one picture.
												if (GalleryLoop.this.pics2
														.size() > 1) {
													Log.e("Gallery Event",
															"Gallery Current Viewing Item "
																	+ position);
												}
											}

											@Override
											public void onNothingSelected(
													AdapterView<?> parent) {

											}
										});

							}

						}
					}

				}
			}.execute();

			//
			// CHIAMATA A SERVIZIO FTC ETICHETTE CON IMMAGINI - PER PRODOTTI
			// TIPOLOGIA_LISTA = 3

			if (this.tipologia_lista == 3) {

				// The second request goes to the label service. Like the first task, it turns any
				// exception into a null json2.
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						try {
							Log.d("TEST", "url ETICHETTE + FOTO :"
									+ GalleryLoop.this.urlEtichette);
							GalleryLoop.this.json2 = JSONfunctions
									.getJSONfromURL(
											GalleryLoop.this.urlEtichette,
											GalleryLoop.this.nameValuePairs);

						} catch (Exception e) {
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void p) {

						if (GalleryLoop.this.json2 == null) {
							Toast.makeText(
									getApplicationContext(),
									"Errore di connessione!\nVerificare di essere collegati alla rete.",
									Toast.LENGTH_SHORT).show();

							GalleryLoop.this.finish();
						} else {

							// Lettura dell'oggetto JSON
							try {

								// Getting the JSON array
								JSONArray etichette = GalleryLoop.this.json2
										.getJSONArray("etichette");

								// Each entry of "etichette" can add one PATH_IMAGE_GALLERY URL,
								// built the same way as in the first task.
								GalleryLoop.this.lunghezza_json2 = etichette
										.length();

								Log.d("**E_DETTAGLIO**",
										"lunghezza_json2= "
												+ GalleryLoop.this.lunghezza_json2);

								// looping through all the elements
								for (int i = 0; i < GalleryLoop.this.lunghezza_json2; i++) {
									JSONObject e = etichette.getJSONObject(i);

									// Potrebbe essere null l'attributo

									if (GalleryLoop.this.tipologia_lista == 3) {

										if (e.getString("PATH_IMAGE_GALLERY") != null
												&& e.getString(
														"PATH_IMAGE_GALLERY")
														.length() != 0
												&& !e.getString(
														"PATH_IMAGE_GALLERY")
														.equals("null")) {

											GalleryLoop.this.pics2
													.add(GalleryLoop.this
															.getResources()
															.getString(
																	R.string.path)
															+ e.getString(
																	"PATH_IMAGE_GALLERY")
																	.replace(
																			" ",
																			"%20"));

										}
									}

									// This check runs inside the loop, so a new ImageAdapter and
									// new listeners are set after every label once pics2 has an
									// entry. Any exception in this block is swallowed with no
									// message.
									if (GalleryLoop.this.pics2.size() > 0) {

										GalleryLoop.this.ga
												.setAdapter(new ImageAdapter(
														GalleryLoop.this.cont));
										DisplayMetrics metrics = new DisplayMetrics();
										GalleryLoop.this.getWindowManager()
												.getDefaultDisplay()
												.getMetrics(metrics);

										GalleryLoop.this.ga
												.setOnItemClickListener(new AdapterView.OnItemClickListener() {
													@Override
													public void onItemClick(
															AdapterView<?> parent,
															View v,
															int position,
															long id) {

													}
												});
										GalleryLoop.this.ga
												.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
													@Override
													public void onItemSelected(
															AdapterView<?> parent,
															View v,
															int position,
															long id) {
														if (GalleryLoop.this.pics2
																.size() > 1) {
															Log.e("Gallery Event",
																	"Gallery Current Viewing Item "
																			+ position);
														}
													}

													@Override
													public void onNothingSelected(
															AdapterView<?> parent) {

													}
												});
									}

								}
							} catch (Exception e) {
							}
						}

					}

				}.execute();
			}



		} catch (android.content.ActivityNotFoundException anfe) {
		}

	}

	@Override
	protected void onDestroy() {
		// Releases the database helper that was opened in onCreate.
		if (this.dbh != null) {
			this.dbh.close();
		}
		super.onDestroy();
	}

	// Decodifica il file
	private Bitmap decodeFile(File f, int size) {
		// Returns null when the file is missing or unreadable, because FileInputStream throws an
		// IOException that is caught. getBitmap uses that null to tell a cache miss.
		Bitmap b = null;
		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// The first pass reads only the image dimensions into o, without allocating pixels.
			o.inJustDecodeBounds = true;

			FileInputStream stream1 = new FileInputStream(f);
			BitmapFactory.decodeStream(stream1, null, o);
			stream1.close();

			int REQUIRED_SIZE = size;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			// Halves until either side would drop below size, which keeps both sides at or above
			// it. For example, 2000x1500 with size 720 halves once to 1000x750, then stops because
			// 500 < 720, giving scale 2.
			while (true) {
				if (width_tmp / 2 < REQUIRED_SIZE
						|| height_tmp / 2 < REQUIRED_SIZE)
					break;
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			// The second pass decodes the real bitmap at 1/scale of the width and height, which
			// needs a fresh stream.
			o2.inSampleSize = scale;
			FileInputStream stream2 = new FileInputStream(f);
			b = BitmapFactory.decodeStream(stream2, null, o2);
			stream2.close();
		} catch (IOException e) {
		}
		return b;
	}

	// Download l'immagine dall'url
	private synchronized Bitmap getBitmap(String url, int size) {

		// Synchronized on the activity, so the threads started by getView load one image at a
		// time. The cache file from fileCache is tried first, and a download writes into that same
		// file before decoding it.
		File f = fileCache.getFile(url);

		// Prima prova a decodificare dalla cache
		Bitmap b = decodeFile(f, size);
		if (b != null)
			return b;

		// Altrimenti, scarica
		try {
			Bitmap bitmap = null;
			// part added in order to convert url with spaces
			URL imageUrl = new URL(url.replaceAll(" ", "%20"));
			HttpURLConnection conn = (HttpURLConnection) imageUrl
					.openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setRequestProperty("User-agent", "Mozilla/4.0");
			conn.setInstanceFollowRedirects(true);
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(f);
			// The response body is saved to the cache file, and the bitmap is then decoded from
			// disk, so the next call for this URL skips the network. On any failure the stack
			// trace is printed and null is returned.
			Utils.CopyStream(is, os);
			os.close();
			is.close();
			bitmap = decodeFile(f, size);
			return bitmap;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Converts density-independent pixels to device pixels. For example, 480 dp at density 2.0
	 * gives 960 px.
	 */
	private int getPixels(int dipValue) {
		Resources r = this.cont.getResources();
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dipValue, r.getDisplayMetrics());
		return px;
	}

	/**
	 * Exposes pics2 to the Gallery by position. Item and id are both the position itself.
	 */
	public class ImageAdapter extends BaseAdapter {
		int imageBackground;

		private Context ctx;

		public ImageAdapter(Context c) {
			this.ctx = c;

			TypedArray ta = GalleryLoop.this
					.obtainStyledAttributes(R.styleable.Gallery1);
			// Reads the first attribute of the Gallery1 styleable, using 1 when it is not set. The
			// TypedArray must be recycled after use.
			this.imageBackground = ta.getResourceId(0, 1);
			ta.recycle();
		}

		@Override
		public int getCount() {
			// Reads the size live, so items added to pics2 later are counted on the next layout.
			return GalleryLoop.this.pics2.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * No view recycling; getBitmap runs on a thread of its own, and the picture is shown once
		 * it is decoded.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final ImageView iv = new ImageView(this.ctx);
			final String url = GalleryLoop.this.pics2.get(position);
			new Thread() {
				@Override
				public void run() {
					// The downsampling target is 480 dp in pixels, the same width as the cell. The
					// bitmap may be null after a failed download.
					final Bitmap b = getBitmap(url, getPixels(480));
					// The ImageView may only be touched on the UI thread, so the result is posted
					// back there.
					runOnUiThread(new Runnable() {
						public void run() {
							iv.setImageBitmap(b);
						}
					});
				}
			}.start();
			// FIT_XY stretches each picture to the fixed 480x360 dp cell, whatever its aspect
			// ratio.
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setAdjustViewBounds(true);
			iv.setLayoutParams(new Gallery.LayoutParams(getPixels(480),
					getPixels(360)));

			return iv;
		}

	}
}
