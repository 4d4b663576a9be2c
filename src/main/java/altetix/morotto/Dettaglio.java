/*
 * Shows one detail record fetched as JSON from a server, filling the layout with its title, HTML
 * text, pictures and, when tipologia_lista is 3, labelled fields. onCreate uses the
 * tipologia_lista extra to pick the request URL, the parameters, the name of the JSON array to
 * read and the layout. It then wires the share, action bar and gallery buttons and starts a
 * background fetch. Type 3 starts a second fetch that brings the field labels and the gallery
 * pictures. Both fetches send the same nameValuePairs and add picture URLs to pics2, which the
 * preview and ImageAdapter read. Each picture goes through getBitmap, which reads the file cache
 * first, downloads into it otherwise and decodes a reduced copy with decodeFile.
 */
package altetix.morotto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.markupartist.android.widget.ActionBar;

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

public class Dettaglio extends Activity {
	/**
	 * idp comes from the launching intent and is sent under a parameter name chosen by
	 * tipologia_lista; corpo_testo holds the DESCRIZIONE last read and becomes the body of the
	 * shared text.
	 */
	String idp, indirizzo, comune, descrizione, tmp, riferimento, ida,
			corpo_testo, intestazione, ag_nome, ag_indirizzo, ag_comune,
			urlDettaglio, ag_logo, ag_mail, ag_telefono,
			uri_youtube, uri_facebook, uri_twitter, ide,
			urlEtichette;
	Double ag_latitud, ag_longitud;
	ImageView imagePreviewGallery, imageView;
	TextViewPlus tst, titolo, n1, n2, d1, t1, t2, t3, tip1, tip2, l1, l2, e1,
			e2, e3, en1, en2, ed1, el1, el2, etip1, etip2;
	/**
	 * Absolute picture URLs gathered by the fetches on the UI thread; the preview, the size of the
	 * dot panel and ImageAdapter.getCount all read it afterwards.
	 */
	Vector<String> pics2 = new Vector<String>();
	ImageView[] imageViews;
	Gallery ga;
	ArrayList<NameValuePair> nameValuePairs;
	Integer pagina;
	int tipologia_lista;
	/**
	 * Written in doInBackground and read in onPostExecute; each stays null when its request
	 * throws, and that null is how a failed fetch is detected.
	 */
	JSONObject json, json2;
	LinearLayout layout;
	Context cont;
	DatabaseHelper dbh;
	LazyAdapter adapter;
	/**
	 * Entry counts of the two JSON arrays, set while they are parsed.
	 */
	int lunghezza_json, lunghezza_json2;
	ProgressDialog progr_dialog;
	FileCache fileCache;
	/**
	 * Reused by the menu threads, each of which replaces it before starting its activity.
	 */
	Intent intent;
	
	double latitud, longitud;
	String str2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cont = this;
		dbh = new DatabaseHelper(getApplicationContext());
		// Without extras, tipologia_lista stays 0 and idp stays null, so the case 0 branch runs
		// and idp + "" sends the text null.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			idp = extras.getString("idp");
			tipologia_lista = extras.getInt("tipologia_lista");
		}
		fileCache = new FileCache(this);
		ida = getResources().getString(R.string.id_agenzia);
		ide = getResources().getString(R.string.id_etichetta);
		// One parameter list serves both requests, so every pair added below reaches both URLs.
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("ida", ida + ""));
		
		Log.d("package name", getApplicationContext().getPackageName());
		
		
		// The case fixes three things at once: the URL, the name of the id parameter and the JSON
		// array key in intestazione; for example, 1 posts idn=idp to url_dettaglio_news and later
		// reads the array named news.
		switch (tipologia_lista) {

		case 0:
		case 2:
			urlDettaglio = getResources().getString(R.string.url_dettaglio_pagina); 
			nameValuePairs.add(new BasicNameValuePair("idp", idp + ""));
			intestazione = "dettaglio";
			setContentView(R.layout.galleria);
			break;
		case 1:
			urlDettaglio = getResources().getString(R.string.url_dettaglio_news); 
			nameValuePairs.add(new BasicNameValuePair("idn", idp + ""));
			intestazione = "news";
			setContentView(R.layout.galleria);
			break;
		// Type 3 adds idi, ida a second time and ide, so its list holds four pairs and is also
		// sent to urlEtichette by the second task.
		case 3:
			urlDettaglio = getResources().getString(R.string.url_lista_prodotti);
			urlEtichette = getResources().getString(R.string.url_etichette_foto);
			nameValuePairs.add(new BasicNameValuePair("idi", idp + ""));
			nameValuePairs.add(new BasicNameValuePair("ida", ida + ""));
			nameValuePairs.add(new BasicNameValuePair("ide", ide + ""));
			intestazione = "item";
			setContentView(R.layout.dettaglio_prodotto);

			break;
		}

		Log.d("TEST1", "urlDettaglio:" + urlDettaglio);
		Log.d("TEST1", urlDettaglio+ "?idd:" + pagina);
		Log.d("TEST1", "&tipologia_lista:" + tipologia_lista);

		// The share text is corpo_testo, a newline, then the link_google_play string followed by
		// the package name; the chooser lets the user pick the target app.
		ImageView ib = (ImageView) findViewById(R.id.imageButtonShare);
		ib.setClickable(true);
		ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent sharingIntent = new Intent(
						android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				// COSTRUISCO L'URL DELL'APP DA CONDIVIDERE - DA MODIFICARE
				// NEL STRINGS.XML - GET RESOURCE BY NAME
				String shareBody = getStringResourceByName("link_google_play")+getApplicationContext().getPackageName();
				sharingIntent
						.putExtra(
								android.content.Intent.EXTRA_SUBJECT,
								getStringResourceByName("app_name"));
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
						corpo_testo + "\n" + shareBody);
				startActivity(Intent.createChooser(sharingIntent,
						"Condividi  usando"));
			}
		});

		// Only ActivityNotFoundException is caught here; any other exception from the setup below
		// propagates out of onCreate.
		try {

			// ABILITO LA RICERCA IN BASE ALLA TIPOLOGIA DI DETTAGLIO

			if (tipologia_lista == 3) {
				// These label views exist only in the type 3 layout; for other types they stay
				// null, which is why each later use is guarded by tipologia_lista == 3.
				etip1 = (TextViewPlus) findViewById(R.id.etip1);
				etip2 = (TextViewPlus) findViewById(R.id.etip2);
				e1 = (TextViewPlus) findViewById(R.id.e1);
				e2 = (TextViewPlus) findViewById(R.id.e2);
				e3 = (TextViewPlus) findViewById(R.id.e3);
				en1 = (TextViewPlus) findViewById(R.id.en1);
				en2 = (TextViewPlus) findViewById(R.id.en2);
				ed1 = (TextViewPlus) findViewById(R.id.ed1);
				el1 = (TextViewPlus) findViewById(R.id.el1);
				el2 = (TextViewPlus) findViewById(R.id.el2);

			}

			// ABILITO GLI ELEMENTI COMUNI
			tst = (TextViewPlus) findViewById(R.id.testo_storia);
			titolo = (TextViewPlus) findViewById(R.id.titolo);
			imagePreviewGallery = (ImageView) findViewById(R.id.imagePreviewGallery);
			layout = (LinearLayout) findViewById(R.id.dotPanel);

			Log.d("TEST", "1 1JSONfunctions url:" + urlDettaglio);

			// AZIONI BARRA DI NAVIGAZIONE

			ActionBar actionBar = (ActionBar) findViewById(R.id.actionbarPao);

			// The info icon starts InfoCredits directly through an IntentAction.
			ActionBar.Action infoAction = new ActionBar.IntentAction(this,
					new Intent(this, InfoCredits.class), R.drawable.menu_info);
			actionBar.addAction(infoAction);

			actionBar.setHomeLogo(R.drawable.menu_home);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing Home instead of
			// stacking a new Home on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClassName(getApplicationContext(), Home.class.getName());

			ActionBar.Action homeAction = new ActionBar.IntentAction(this, intent,
					R.drawable.menu_home);

			actionBar.setHomeAction(homeAction);
			
			// RECUPERO I DATI CON ASYNCTASK
			new AsyncTask<Void, Void, Void>() {
				
		          // Runs off the UI thread; any exception is swallowed, so a network or parse
		          // failure just leaves json null for onPostExecute.
		          @Override
				protected Void doInBackground(Void... params) {
					try {
						Log.d("TEST", "2 JSONfunctions url:" + urlDettaglio);
						Log.d("TEST", "2 JSONfunctions ida:" + ida);
						Log.d("TEST", "2 JSONfunctions idp:" + idp);

						json = JSONfunctions.getJSONfromURL(urlDettaglio,
								nameValuePairs);
					} catch (Exception e) {

					}

					return null;
				}

				@Override
				protected void onPostExecute(Void v) {
					// A null result shows the connection toast and closes this screen.
					if (json == null) {

						Toast.makeText(
								getApplicationContext(),
								"Errore di connessione!\nVerificare di essere collegati alla rete.",
								Toast.LENGTH_SHORT).show();
						finish();
					} else {

						try {

							// getJSONArray throws when the key is absent; that lands in the outer
							// catch below.
							JSONArray elementi = json.getJSONArray(intestazione);
							lunghezza_json = elementi.length();

							// Each entry overwrites the same text views, so the last one wins:
							// with two entries that both carry TITOLO, titolo shows the second.
							for (int i = 0; i < lunghezza_json; i++) {
								JSONObject e = elementi.getJSONObject(i);

								try {

									if (tipologia_lista != 3) {
										// Only entry 0 is considered, so this loop adds at most
										// one URL; a path like a b.jpg becomes the path resource
										// followed by a%20b.jpg.
										if (i==0 && (e.getString("PATH_IMAGE") != null)
												&& (e.getString("PATH_IMAGE")
														.length() != 0)
												&& (!e.getString(
														"PATH_IMAGE")
														.equals("null"))
												) {
																										
											pics2.add(getResources().getString(
													R.string.path)
													+ e.getString("PATH_IMAGE").replace(" ", "%20"));

										}
									}

								} catch (JSONException ex) {

								}

								try {

									// org.json returns the text null for a JSON null value, hence
									// the comparison; a missing key throws and leaves the view
									// unchanged.
									if ((e.getString("DESCRIZIONE") != null)
											&& (!e.getString("DESCRIZIONE")
													.equals("null"))) {
										tst.setText(Html.fromHtml(e
												.getString("DESCRIZIONE")));
									}
									// LinkMovementMethod makes the links in the HTML text
									// clickable; corpo_testo is stored even when it holds the
									// literal null.
									tst.setMovementMethod(LinkMovementMethod
											.getInstance());
									corpo_testo = e.getString("DESCRIZIONE");

								} catch (JSONException ex) {
								}

								try {

									if ((e.getString("TITOLO") != null)
											&& (!e.getString("TITOLO")
													.equals("null"))) {
										titolo.setText(Html.fromHtml(e
												.getString("TITOLO")));
									}

								} catch (JSONException ex) {

								}

								// The value views are looked up again on every entry, but they are
								// the same views each time.
								if (tipologia_lista == 3) {

									tip1 = (TextViewPlus) findViewById(R.id.tip1);
									tip2 = (TextViewPlus) findViewById(R.id.tip2);
									t1 = (TextViewPlus) findViewById(R.id.t1);
									t2 = (TextViewPlus) findViewById(R.id.t2);
									t3 = (TextViewPlus) findViewById(R.id.t3);
									n1 = (TextViewPlus) findViewById(R.id.n1);
									n2 = (TextViewPlus) findViewById(R.id.n2);
									d1 = (TextViewPlus) findViewById(R.id.d1);
									l1 = (TextViewPlus) findViewById(R.id.l1);
									l2 = (TextViewPlus) findViewById(R.id.l2);
									try {
										// The pattern repeated for each field: a JSON null hides
										// the label with INVISIBLE and keeps its space, a missing
										// key removes it with GONE; the value view itself keeps
										// its layout text.
										if ((e.getString("CAMPO_1LINK") != null)
												&& (!e.getString(
														"CAMPO_1LINK")
														.equals("null"))) {
											l1.setText(Html.fromHtml(e
													.getString("CAMPO_1LINK")));
										} else {
											el1.setVisibility(View.INVISIBLE);
										}
									} catch (JSONException e5) {
										el1.setVisibility(View.GONE);
									}

									try {
										if ((e.getString("CAMPO_2LINK") != null)
												&& (!e.getString(
														"CAMPO_2LINK")
														.equals("null"))) {
											l2.setText(Html.fromHtml(e
													.getString("CAMPO_2LINK")));
										} else {
											el2.setVisibility(View.INVISIBLE);
										}
									} catch (JSONException e5) {
										el2.setVisibility(View.GONE);
									}

									try {
										if ((e.getString("CAMPO_2S") != null)
												&& (!e.getString("CAMPO_2S")
														.equals("null"))) {
											t1.setText(Html.fromHtml(e
													.getString("CAMPO_2S")));
										} else {
											e1.setVisibility(View.INVISIBLE);
										}
									} catch (JSONException ex) {
										e1.setVisibility(View.GONE);
									}
									try {
										if ((e.getString("CAMPO_3S") != null)
												&& (!e.getString("CAMPO_3S")
														.equals("null"))) {
											t2.setText(Html.fromHtml(e
													.getString("CAMPO_3S")));
										} else {
											e2.setVisibility(View.INVISIBLE);
										}
									} catch (JSONException ex) {
										e2.setVisibility(View.GONE);
									}
									try {
										if ((e.getString("CAMPO_4S") != null)
												&& (!e.getString("CAMPO_4S")
														.equals("null"))) {
											t3.setText(Html.fromHtml(e
													.getString("CAMPO_4S")));
											Log.d("AAAAAAAAAAAAAAA",
													"AAAAAAAAAAAAAAA NOT NULL");
										} else {
											e3.setTextColor(0xFF0000);
											e3.setVisibility(View.INVISIBLE);
											Log.d("AAAAAAAAAAAAAAA",
													"AAAAAAAAAAAAAAA 1 NULL");
										}
									} catch (JSONException ex) {
										e3.setVisibility(View.GONE);
										Log.d("AAAAAAAAAAAAAAA",
												"AAAAAAAAAAAAAAA EXCePTION");
									}
									try {
										if ((e.getString("CAMPO_1N") != null)
												&& (!e.getString("CAMPO_1N")
														.equals("null"))) {
											n1.setText(Html.fromHtml(e
													.getString("CAMPO_1N")));
										} else {
											en1.setVisibility(View.INVISIBLE);
										}
									} catch (JSONException ex) {
										en1.setVisibility(View.GONE);
									}
									try {
										if ((e.getString("CAMPO_2N") != null)
												&& (!e.getString("CAMPO_2N")
														.equals("null"))) {
											n2.setText(Html.fromHtml(e
													.getString("CAMPO_2N")));
										} else {
											en2.setVisibility(View.INVISIBLE);
										}
									} catch (JSONException ex) {
										en2.setVisibility(View.GONE);
									}
									try {
										if ((e.getString("CAMPO_1D") != null)
												&& (!e.getString("CAMPO_1D")
														.equals("null"))) {
											d1.setText(Html.fromHtml(e
													.getString("CAMPO_1D")));
										} else {
											ed1.setVisibility(View.INVISIBLE);
										}
									} catch (JSONException ex) {
										ed1.setVisibility(View.GONE);
									}

									// Here the value comes from TIPOLOGIA1, while the second task
									// writes ID_TIPOLOGIA1 into the etip1 label.
									try {

										if ((e.getString("TIPOLOGIA1") != null)
												&& (!e.getString("TIPOLOGIA1")
														.equals("null"))) {
											tip1.setText(Html.fromHtml(e
													.getString("TIPOLOGIA1")));
										} else {
											etip1.setVisibility(View.INVISIBLE);
										}

									} catch (JSONException e4) {
										etip1.setVisibility(View.GONE);
									}

									try {

										if ((e.getString("TIPOLOGIA2") != null)
												&& (!e.getString("TIPOLOGIA2")
														.equals("null"))) {
											tip2.setText(Html.fromHtml(e
													.getString("TIPOLOGIA2")));
										} else {
											etip2.setVisibility(View.INVISIBLE);
										}
									} catch (JSONException e4) {
										etip2.setVisibility(View.GONE);
									}

								}

							}

						}

						catch (Exception e) {
							// Any exception in parsing, including a missing array, ends the loop;
							// finish() does not return, so the block after this catch still runs.
							Log.e("log_tag", "Error parsing data " + e.toString());
							Toast.makeText(getApplicationContext(),
									"Errore parsing data", Toast.LENGTH_SHORT)
									.show();
							finish();
						}

						// The preview and the gallery buttons belong to the layouts of types 0, 1
						// and 2 only.
						if (tipologia_lista != 3) {

							if (pics2.size() > 0) {
								// The preview is decoded at a minimum side of 450 pixels. This
								// runs on a thread of its own, as it may download the image.
								final String primo = pics2.get(0);
								new Thread() {
									public void run() {
										final Bitmap b = getBitmap(primo, 450);
										runOnUiThread(new Runnable() {
											public void run() {
												imagePreviewGallery.setImageBitmap(b);
											}
										});
									}
								}.start();
							} else {
								// With no picture the stub drawable fills the preview, and the
								// click handlers below are still installed.
								imagePreviewGallery.setBackgroundResource(R.drawable.stub);
							}

							imagePreviewGallery.setClickable(true);

							// The preview and this button start GalleryLoop with the same idp and
							// tipologia_lista, so both open the same gallery.
							final ImageView ib = (ImageView) findViewById(R.id.imageButtonGallery);
							ib.setClickable(true);

							
							imagePreviewGallery.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									Intent intent = new Intent(
											getApplicationContext(),
											GalleryLoop.class);
									intent.putExtra("idp", idp);
									intent.putExtra("tipologia_lista",
											tipologia_lista);
									startActivity(intent);
								}
							});

							ib.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											getApplicationContext(),
											GalleryLoop.class);
									intent.putExtra("idp", idp);
									intent.putExtra("tipologia_lista",
											tipologia_lista);
									startActivity(intent);
								}
							});

							if (pics2.size() > 1) {
								createDotPanel(cont, layout, lunghezza_json);
							}
						}

					}
				}

			}.execute();

			// PER GLI ITEM CHIAMO UN'ALTRA ASYNCTASK CON I DATI SU
			// ETICHETTE E IMMAGINI GALLERY

			if (tipologia_lista == 3) {

				// Runs independently of the first task, and the order of the two onPostExecute
				// calls is not fixed; they write different properties, as the first sets values
				// and label visibility while this one sets label texts.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {
							Log.d("TEST", "url ETICHETTE + FOTO :" + urlEtichette);
							json2 = JSONfunctions.getJSONfromURL(urlEtichette,
									nameValuePairs);
						} catch (Exception e) {

						}

						return null;
					}

					@Override
					protected void onPostExecute(Void v) {
						// Same failure handling as the first task: toast, then finish.
						if (json2 == null) {

							Toast.makeText(
									getApplicationContext(),
									"Errore di connessione!\nVerificare di essere collegati alla rete.",
									Toast.LENGTH_SHORT).show();
							finish();
						} else {

							try {

								// The labels and gallery paths come from the array named
								// etichette.
								JSONArray etichette = json2.getJSONArray("etichette");
								lunghezza_json2 = etichette.length();
								Log.d("**E_DETTAGLIO**", "lunghezza_json2= "+ lunghezza_json2);
								// Unlike the field lookups, the PATH_IMAGE_GALLERY read below has
								// no try of its own, so an entry without that key throws to the
								// outer catch, stops the loop and finishes the activity.
								for (int i = 0; i < lunghezza_json2; i++) {
									JSONObject e = etichette	.getJSONObject(i);

									if (tipologia_lista == 3) {
										try {

											if ((e.getString("CAMPO_1LINK") != null)
													&& (!e.getString(
															"CAMPO_1LINK")
															.equals("null")))
												
											{
												// Only the text changes here, so a label that the
												// first task made INVISIBLE or GONE stays hidden.
												el1.setText(Html.fromHtml(e
														.getString("CAMPO_1LINK")));
											}
										} catch (JSONException e5) {
										}

										try {
											if ((e.getString("CAMPO_2LINK") != null)
													&& (!e.getString(
															"CAMPO_2LINK")
															.equals("null")))
											{
												el2.setText(Html.fromHtml(e
														.getString("CAMPO_2LINK")));
											}
										} catch (JSONException e5) {
										}

										try {
											if ((e.getString("CAMPO_2S") != null)
													&& (!e.getString(
															"CAMPO_2S")
															.equals("null")))
											{
												e1.setText(Html.fromHtml(e
														.getString("CAMPO_2S")));
											}
										} catch (JSONException ex) {
										}
										try {
											if ((e.getString("CAMPO_3S") != null)
													&& (!e.getString(
															"CAMPO_3S")
															.equals("null")))
											{
												e2.setText(Html.fromHtml(e
														.getString("CAMPO_3S")));
											}
										} catch (JSONException ex) {
										}
										try {
											if ((e.getString("CAMPO_4S") != null)
													&& (!e.getString(
															"CAMPO_4S")
															.equals("null")))
											{
												e3.setText(Html.fromHtml(e
														.getString("CAMPO_4S")));
											}
										} catch (JSONException ex) {
										}
										try {
											if ((e.getString("CAMPO_1N") != null)
													&& (!e.getString(
															"CAMPO_1N")
															.equals("null"))) {
												en1.setText(Html.fromHtml(e
														.getString("CAMPO_1N")));
											}
										} catch (JSONException ex) {
											
										}
										try {
											if ((e.getString("CAMPO_2N") != null)
													&& (!e.getString(
															"CAMPO_2N")
															.equals("null")))
											{
												en2.setText(Html.fromHtml(e
														.getString("CAMPO_2N")));
											}
										} catch (JSONException ex) {
										}
										try {
											if ((e.getString("CAMPO_1D") != null)
													&& (!e.getString(
															"CAMPO_1D")
															.equals("null")))
											{
												ed1.setText(Html.fromHtml(e
														.getString("CAMPO_1D")));
											}
										} catch (JSONException ex) {
										}

										try {

											// The tipology labels come from the ID_TIPOLOGIA keys,
											// not from TIPOLOGIA1 and TIPOLOGIA2.
											if ((e.getString("ID_TIPOLOGIA1") != null)
													&& (!e.getString(
															"ID_TIPOLOGIA1")
															.equals("null")))
											{
												etip1.setText(Html.fromHtml(e
														.getString("ID_TIPOLOGIA1")));
											}

										} catch (JSONException e4) {
										}

										try {

											if ((e.getString("ID_TIPOLOGIA2") != null)
													&& (!e.getString("ID_TIPOLOGIA2").equals("null")))
											{
												etip2.setText(Html.fromHtml(e.getString("ID_TIPOLOGIA2")));
											}
										} catch (JSONException e4) {
										}

									}

									// As in the first task, the literal text "null" is rejected.
									// Each entry with a non-empty path adds one picture.
									if ((e.getString("PATH_IMAGE_GALLERY") != null)
											&& (e.getString(
													"PATH_IMAGE_GALLERY")
													.length() != 0)
											&& (!e.getString("PATH_IMAGE_GALLERY").equals("null"))) {
										pics2.add(getResources().getString(
												R.string.path)
												+ e.getString("PATH_IMAGE_GALLERY").replace(" ", "%20"));
									}
								}
							}

							catch (Exception e) {
								Log.e("log_tag",
										"Error parsing data " + e.toString());
								Toast.makeText(getApplicationContext(),
										"Errore parsing data",
										Toast.LENGTH_SHORT).show();
								finish();
							}

							// The gallery shows the collected pictures. With several, one dot is
							// created for each picture and the dot of the picture shown is marked.
							if (pics2.size() > 0) {
								// The adapter reads pics2 live, so it shows every URL collected by
								// the time this runs.
								ga = (Gallery) findViewById(R.id.Gallery01);
								ga.setAdapter(new ImageAdapter(cont));

								if (pics2.size() > 1) {
									// One dot per URL keeps imageViews the same length as the
									// gallery, so selectDot(position) stays in range.
									createDotPanel(cont, layout, pics2.size());
									ga.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
										public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
											selectDot(position);
										}

										public void onNothingSelected(AdapterView<?> parent) {
										}
									});
								}
							}

						}
					}

				}.execute();

			}

		}

		catch (ActivityNotFoundException e) {

		}

	}
	
	
	
	/**
	 * getIdentifier returns 0 for an unknown name, and getString(0) then throws
	 * Resources.NotFoundException.
	 */
	private String getStringResourceByName(String aString)
	  {
	    String packageName = getPackageName();
	    int resId = getResources().getIdentifier(aString, "string", packageName);
	    return getString(resId);
	  }

	/**
	 * Builds index dot views for the gallery positions. They are appended without clearing
	 * dotPanel, and imageViews is replaced, so only the dots from the latest call respond to
	 * selectDot; an index of 0 gives an empty array.
	 */
	private void createDotPanel(Context c, LinearLayout dotPanel, int index) {

		imageViews = new ImageView[index];

		for (int i = 0; i < index; i++) {
			imageViews[i] = new ImageView(c);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);

			params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			// The margin is in pixels, because layout params are not scaled by screen density.
			params.leftMargin = 25;
			params.gravity = Gravity.CENTER;

			imageViews[i].setLayoutParams(params);

			imageViews[i].setImageResource(R.drawable.btn_slider_normal);

			dotPanel.addView(imageViews[i]);

		}

	}

	/**
	 * Marks the dot at position as pressed and resets every other dot, so exactly one dot is
	 * highlighted when position is in range.
	 */
	private void selectDot(int position) {
		for (int i = 0; i < imageViews.length; i++) {
			if (i == position) {
				imageViews[i]
						.setImageResource(R.drawable.btn_slider_pressed);
			} else {

				imageViews[i].setImageResource(R.drawable.btn_slider_normal);
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		 // Each item reuses an id from R.id; onOptionsItemSelected dispatches on those ids.
		 menu.add(0, R.id.menu_mail, 0, "Dove Siamo").setIcon(R.drawable.menu_dove_siamo);
		 menu.add(0, R.id.menu_call, 0, "Contatti").setIcon(R.drawable.menu_mail);
		 menu.add(0, R.id.menu_ilovetartana, 0, "altre pagine...").setIcon(R.drawable.menu_altro);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning true lets the menu show every time it is opened.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Unknown ids return false so the framework can handle the item elsewhere.
		boolean result = true;
		switch (item.getItemId()) {
	      case R.id.menu_call:
	    	  intent = new Intent(getApplicationContext(), FormContatti.class);
				startActivity(intent);
	    	  break;
		 case R.id.menu_mail:

				// The dialog appears before the thread that starts Mappe, and that thread
				// dismisses it once startActivity has been called.
				progr_dialog = ProgressDialog.show(this, "","Caricamento in corso...", true);

				 new Thread() {
			          @Override
			          public void run() {
			        	  intent = new Intent(getApplicationContext(),
								Mappe.class);
				        
						startActivity(intent);
			        	progr_dialog.dismiss();
			          }
			        }.start();
	    	 
				break;

		case R.id.menu_ilovetartana:

			progr_dialog = ProgressDialog.show(this, "",
					"Caricamento in corso...", true);

			 new Thread() {
		          @Override
		          public void run() {
		        	  intent = new Intent(getApplicationContext(),
								ListaNewsDeejay.class);
		        	  // The list screen receives tipologia_lista 2; any detail it opens takes the
		        	  // case 2 branch of onCreate.
		        	  intent.putExtra("tipologia_lista", 2);
						startActivity(intent);
		        	progr_dialog.dismiss();
		          }
		        }.start();
			
			break;

		default:
			result = false;
			break;
		}
		return result;

	}

	@Override
	protected void onDestroy() {
		// The helper created in onCreate is closed here, once the activity is destroyed.
		if (dbh != null) {
			dbh.close();
		}
		super.onDestroy();
	}

	/**
	 * Feeds the pics2 URLs to the gallery, and each cell loads its own bitmap.
	 */
	public class ImageAdapter extends BaseAdapter {
		int imageBackground;
		private Context ctx;

		public ImageAdapter(Context c) {
			ctx = c;
			// Reads the first attribute of the Gallery1 styleable, with 1 as the default, then
			// recycles the TypedArray as the framework requires.
			TypedArray ta = obtainStyledAttributes(R.styleable.Gallery1);
			imageBackground = ta.getResourceId(0, 1);
			ta.recycle();
		}

		@Override
		public int getCount() {
			return pics2.size();
		}

		@Override
		public Object getItem(int position) {

			// The position itself serves as both the item and its id.
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is built for every position and never reuses convertView. Each call decodes
			// the picture again at size 200, on a thread of its own, into a fixed 266x200 cell.
			final ImageView iv = new ImageView(ctx);
			final String url = pics2.get(position);
			new Thread() {
				public void run() {
					final Bitmap b = getBitmap(url, 200);
					runOnUiThread(new Runnable() {
						public void run() {
							iv.setImageBitmap(b);
						}
					});
				}
			}.start();
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setLayoutParams(new Gallery.LayoutParams(266, 200));

			return iv;
		}
	}

	/**
	 * Decodes in two passes: the first reads only the dimensions, and the second decodes with a
	 * power of two sample size. A missing file or a failed read returns null, which tells
	 * getBitmap to download.
	 */
	private Bitmap decodeFile(File f, int size) {
		Bitmap b = null;
		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream stream1 = new FileInputStream(f);
			BitmapFactory.decodeStream(stream1, null, o);
			stream1.close();

			// Halve the scale until the image is just above the requested size
			int REQUIRED_SIZE = size;
			int width_tmp = o.outWidth;
			int height_tmp = o.outHeight;
			int scale = 1;
			// For example, a 1600x1200 image with size 200 halves to 800x600 and then to 400x300;
			// the next halving would give a 150 height, below 200, so scale ends at 4. A file that
			// is not an image reports -1 sizes and keeps scale 1.
			while (width_tmp / 2 >= REQUIRED_SIZE
					&& height_tmp / 2 >= REQUIRED_SIZE) {
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			// inSampleSize 4 makes the decoder keep one pixel in four along each side, here about
			// 400x300.
			o2.inSampleSize = scale;
			FileInputStream stream2 = new FileInputStream(f);
			b = BitmapFactory.decodeStream(stream2, null, o2);
			stream2.close();
		} catch (IOException e) {
		}
		return b;
	}

	/**
	 * Synchronized on the activity, so the preview thread and the cell threads run one at a time,
	 * and each waits for any running download.
	 */
	private synchronized Bitmap getBitmap(String url, int size) {
		File f = fileCache.getFile(url);
		// from SD cache
		Bitmap b = decodeFile(f, size);
		if (b != null)
			return b;
		// from web
		try {
			Bitmap bitmap = null;
			// Spaces are encoded again here; URLs built in onCreate already have none, so this
			// changes only other callers' input.
			URL imageUrl = new URL(url.replaceAll(" ", "%20"));
			HttpURLConnection conn = (HttpURLConnection) imageUrl
					.openConnection();
			// Connecting and reading each have their own 30 second limit.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setRequestProperty("User-agent", "Mozilla/4.0");
			conn.setInstanceFollowRedirects(true);
			InputStream is = conn.getInputStream();
			// The download goes into the cache file first and is decoded from it, so a later call
			// for the same URL finds it on disk.
			OutputStream os = new FileOutputStream(f);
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
}
