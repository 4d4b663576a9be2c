/*
 * Shows a grid of photos for one page, given by the "idp" extra, and opens a full-size view when
 * one is tapped. onCreate checks the extras, then builds the ida and idp parameters. An AsyncTask
 * fetches the page detail JSON and turns each "dettaglio" element into a map in lista. The grid
 * adapter, created over that list, is attached only after parsing. A tap passes the gallery path
 * of the item to FullImage.
 */
package altetix.morotto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GridGallery extends Activity {

	String url, idApp, idp;
	GridView gridView;
	LazyAdapter adapter;
	JSONObject json;
	int num;
	ArrayList<NameValuePair> nameValuePairsParameterForUrl;
	ProgressDialog progr_dialog;
	Intent intent;
	Bundle extras;
	ArrayList<HashMap<String, String>> lista;
	HashMap<String, String> map2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grid_gallery);

		setTopBar("Gallery");

		// Resource strings are looked up by name at runtime through getStringResourceByName, not
		// by their generated ids.
		this.url = getStringResourceByName("url_dettaglio_pagina");
		this.idApp = getStringResourceByName("id_agenzia");

		this.extras = getIntent().getExtras();
		// Both checks return right after finish(), so no request is made without an idp.
		if (this.extras == null) {
			Toast.makeText(getApplicationContext(),
					"Nessun parametro di selezione passato!",
					Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		if (this.extras.getString("idp") == null) {
			Toast.makeText(getApplicationContext(), "Manca l'id della pagina!",
					Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		this.idp = this.extras.getString("idp");

		this.nameValuePairsParameterForUrl = new ArrayList<NameValuePair>();
		this.nameValuePairsParameterForUrl.add(new BasicNameValuePair("ida",
				this.idApp));
		this.nameValuePairsParameterForUrl.add(new BasicNameValuePair("idp",
				this.idp));

		this.gridView = (GridView) findViewById(R.id.gridViewGallery);
		this.lista = new ArrayList<HashMap<String, String>>();

		// The adapter is created over the empty list. Maps added in onPostExecute land in that
		// same list before setAdapter is called.
		this.adapter = new LazyAdapter(this, this.lista, 8);

		// inizio task asincrono per estrarre dati JSON da server
		new AsyncTask<Void, Void, Void>() {
			// chiamata in background al server
			@Override
			protected Void doInBackground(Void... params) {
				try {
					// getJSONfromURL runs on the worker thread. A null result is handled in
					// onPostExecute.
					GridGallery.this.json = JSONfunctions.getJSONfromURL(
							GridGallery.this.url, GridGallery.this.nameValuePairsParameterForUrl);
				} catch (Exception ex) {
					Toast.makeText(
							getApplicationContext(),
							"Errore di connessione! \n Verificare di essere collegati alla rete.",
							Toast.LENGTH_SHORT).show();
					GridGallery.this.finish();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void params) {

				// aggiorno la lista dati
				if (GridGallery.this.json == null) {
					// avviso dei problemi
					Toast.makeText(
							getApplicationContext(),
							"Errore di connessione!\nVerificare di essere collegati alla rete.",
							Toast.LENGTH_SHORT).show();
					GridGallery.this.finish();

				} else {

					try {

						// Getting the JSON array
						JSONArray jsonArrayFoto = GridGallery.this.json.getJSONArray("dettaglio");
						// If a JSONException occurs mid-array, the maps added so far stay in lista
						// and the grid is still shown with them. A missing id_pagina key stops
						// parsing at that element.
						GridGallery.this.num = jsonArrayFoto.length();
						for (int i = 0; i < GridGallery.this.num; i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							JSONObject e = jsonArrayFoto.getJSONObject(i);

							// Adding value HashMap key => value
							map.put("id_pagina", e.getString("id_pagina"));
							// getString gives the text "null" for a JSON null, which is stored as
							// "". A missing key throws instead.
							if (e.getString("DATA_AGGIORNAMENTO") != null
									&& !e.getString("DATA_AGGIORNAMENTO")
											.equals("null")) {
								map.put("DATA_AGGIORNAMENTO",
										e.getString("DATA_AGGIORNAMENTO"));
							} else {
								map.put("DATA_AGGIORNAMENTO", "");
							}

							// Image paths get the "path" resource prefix. A null path becomes "",
							// so FullImage may receive an empty "pig" extra.
							if (e.getString("PATH_IMAGE_GALLERY") != null
									&& !e.getString("PATH_IMAGE_GALLERY")
											.equals("null")) {
								map.put(
										"PATH_IMAGE_GALLERY",
										getStringResourceByName("path")
												+ e.getString("PATH_IMAGE_GALLERY"));
							} else {
								map.put("PATH_IMAGE_GALLERY", "");
							}

							if (e.getString("PATH_IMAGE") != null
									&& !e.getString("PATH_IMAGE").equals(
											"null")) {
								map.put("PATH_IMAGE",
										getStringResourceByName("path")
												+ e.getString("PATH_IMAGE"));
							} else {
								map.put("PATH_IMAGE", "");
							}

							GridGallery.this.lista.add(map);
						}
					} catch (JSONException e) {
						Log.d("WORKING WITH JSON", e.getMessage());
					}

					// The click listener is set only after the list is filled, so the grid shows
					// only parsed items.
					GridGallery.this.gridView.setAdapter(GridGallery.this.adapter);
					GridGallery.this.gridView
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View v, int position, long id) {

									// The item is cast to a map, as LazyAdapter is expected to
									// return the entry of lista at that position.
									final HashMap<String, String> mapf = (HashMap<String, String>) GridGallery.this.adapter
											.getItem(position);

									GridGallery.this.progr_dialog = ProgressDialog
											.show(GridGallery.this, "",
													"Caricamento in corso...",
													true);
									new Thread() {
										@Override
										public void run() {
											try {
												Intent intent = new Intent(getApplicationContext(),
														FullImage.class);
												// FullImage receives only the gallery image path,
												// under the key "pig".
												intent.putExtra("pig",
														mapf.get("PATH_IMAGE_GALLERY"));
												GridGallery.this.startActivity(intent);
											} catch (Exception ex) {
											}
											GridGallery.this.progr_dialog.dismiss();
										}
									}.start();

								}

							});
				}

			}
		}.execute();
		// fine task asincrono per estrarre dati JSON da server

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.grid_gallery, menu);
		return true;
	}

	// Recupera le stringe xml
	private String getStringResourceByName(String aString) {
		String packageName = getPackageName();
		int resId = getResources().getIdentifier(aString, "string", packageName);
		return getString(resId);
	}

	private void setTopBar(String title) {
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar1);
		actionBar.setTitle(title);

		actionBar.setHomeLogo(R.drawable.menu_home);

		Intent homeIntent = new Intent(Intent.ACTION_VIEW);
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// CLEAR_TOP brings back an existing Home instance and removes the activities above it
		// instead of stacking a new one.
		homeIntent.setClassName(getApplicationContext(), Home.class.getName());

		actionBar.setHomeAction(new ActionBar.IntentAction(this, homeIntent,
				R.drawable.menu_home));
	}
}
