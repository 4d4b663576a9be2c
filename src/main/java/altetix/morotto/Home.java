/*
 * Runs the app's home screen. On a first launch, marked by a stored user id of 0, it starts
 * SplashScreen and passes handler messages both ways before it builds the screen; on any other
 * launch it builds the screen at once. Building the screen registers the device for push messages,
 * marks the first run as done, and starts two background downloads keyed by the agency id. The
 * first download's profile data is merged into the local database; the second download's featured
 * news item fills the top of the layout. Buttons, the news strip and the options menu open other
 * screens through small AbstractModuleChooser subclasses, each run on a worker thread behind a
 * progress dialog.
 */
package altetix.morotto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.maps.model.LatLng;
import com.markupartist.android.widget.ActionBar;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import altetix.morotto.db.DatabaseHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields here are shared between the UI thread, two AsyncTasks and the worker threads started by
 * the click handlers, so most of them are set in one place and read in another.
 */
public class Home extends Activity {

	/**
	 * Holds the most recently built chooser; every button and menu handler replaces it and then
	 * calls invoke on it, often from a worker thread.
	 */
	private AbstractModuleChooser amc;

	public static final int SCELTA_TIPOLOGIA = 1;
	public static final int SCELTA_COMUNE = 2;


	boolean registrazione_effettuata = false;
	int user_id ;
	SharedPreferences appSharedPrefs;
	SharedPreferences.Editor prefsEditor;
	String user_name;
	private Activity activity;
	/**
	 * Name of the private preferences file that stores "user_id" as an int; 0 or absent means the
	 * splash path has not completed yet.
	 */
	static final String USER_PREFS = "USER_PREFS";
	private TextView mDisplay;

	String descrizione;
	TextViewPlus titolo;

	String riferimento;
	boolean splashScreen_visualizzato;
	String str2;
	String tmp;

	String uri_facebook;
	String uri_twitter;
	String uri_youtube;

	String indirizzo;
	String comune;
	double longitud;
	double latitud;
	String ag_nome;
	String ag_indirizzo;
	String ag_comune;
	String ag_telefono;
	String ag_mail;

	Double ag_longitud;
	Double ag_latitud;

	int numero_di_foto;

	String ida;
	Intent intent;
	TextViewPlus tst;

	ProgressDialog progr_dialog;

	JSONObject json;
	JSONObject json_aggiornamento;

	String ag_logo;
	String url_info;
	String url_foto;
	Gallery ga;
	Cursor cursor;


	TextView news_titolo;
	TextView news_descrizione;

	ArrayList<NameValuePair> nameValuePairs;
	ArrayList<NameValuePair> nameValuePairs2;

	Vector<String> pics2 = new Vector<String>();
	private String link=null;

	/**
	 * Profile values parsed from the update-check response; a field whose JSON value is null keeps
	 * its initial null or 0, and that value is still written to the database at the end of the
	 * merge.
	 */
	String anagrafica_ol = null;
	String id_utente_ol = null;
	double coord_lat_ol = 0;
	double coord_long_ol = 0;
	String cellulare_ol= null;
	String comune_ol= null; 
	String descrizione_chi_siamo_ol = null; 
	String descrizione_altre_sedi= null;
	String email_ol= null; 
	String indirizzo_ol= null; 
	String link_social_1_ol= null; 
	String link_social_2_ol= null; 
	String link_social_3_ol= null; 
	String nome_ol= null; 
	String titolo_chi_siamo_ol= null;
	String telefono_ol= null;
	String web_ol= null; 
	String data_aggiornamento_ol= null;

	Context cc;
	FileCache fileCache;
	public ImageLoader imageLoader;

	ImageView imageView;
	ImageView[] imageViews;


	/**
	 * Receives FINISH_LOAD, START_LOAD and ABORT_LOAD; the same codes are also sent to
	 * SplashScreen during the first-launch handshake.
	 */
	private Handler mHandler ;
	protected static final int FINISH_LOAD = 0;
	protected static final int START_LOAD  = 1;
	protected static final int ABORT_LOAD  = 2;

	private TabHost tabHost;

	private Home _this;
	private String TAG = "** pushAndroidActivity **";

	DatabaseHelper dbh;

	Context cont;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.i(TAG, "onCreate");
		_this = this;
		activity = this;

		appSharedPrefs = getApplicationContext().getSharedPreferences(
				USER_PREFS, MODE_PRIVATE);
		prefsEditor = appSharedPrefs.edit();		
		user_name = "user_name_prefs";

		try{
			// A ClassCastException here means "user_id" was stored with a non-int type; the catch
			// overwrites it with int 0, so check becomes 0 and the splash path is taken.
			check = appSharedPrefs.getInt("user_id",0);

		}catch(ClassCastException e){

			SharedPreferences.Editor editor=appSharedPrefs.edit();

			editor.putInt("user_id",0);

			editor.commit();

			check = appSharedPrefs.getInt("user_id",0);

		}

		// Built in onCreate, so this no-argument Handler is bound to the main thread's Looper and
		// handleMessage always runs on the UI thread; FINISH_LOAD can therefore call
		// setContentView inside gestisco_home.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case FINISH_LOAD:
					gestisco_home();
					break;
				case START_LOAD:
					initializing();
					break;
				case ABORT_LOAD:
					finish();
					break;
				}
			}
		};


		// check is 0 only on the first launch (or after a type reset), which shows the splash;
		// later launches go straight to building the screen.
		if (check == 0)
		{startSplash();
		}else
		{gestisco_home();}


	}

	/**
	 * The handler is handed to SplashScreen before its activity starts, so it is already in place
	 * by the time the splash runs and can send messages back.
	 */
	private void startSplash() {
		Intent intent = new Intent(Home.this, SplashScreen.class);
		SplashScreen.setMainHandler(mHandler);
		startActivity(intent);

	}

	/**
	 * Runs off the UI thread. It sends two START_LOAD messages to SplashScreen, carrying arg1
	 * values 50 and 1000, and then posts FINISH_LOAD to this activity's handler, which moves
	 * gestisco_home back onto the UI thread.
	 */
	private void initializing() {
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.what = START_LOAD;
				msg.arg1 = 50;
				SplashScreen.sendMessage(msg);

				Message msg1 = new Message();
				msg1.what = START_LOAD;
				msg1.arg1 = 1000;
				SplashScreen.sendMessage(msg1);

				mHandler.sendEmptyMessage(FINISH_LOAD);
			}
		}.start();
	}

	int tipologia_lista;
	/**
	 * Value of "user_id" read in onCreate; gestisco_home reads it again to decide whether
	 * SplashScreen must be told to finish.
	 */
	int check;

	private void gestisco_home() {

		// Only the splash path has a SplashScreen waiting, so FINISH_LOAD is sent to it only when
		// check is 0.
		if (check == 0)
		{		
			SplashScreen.sendMessage(FINISH_LOAD);
		}

		// Only logs when the project number resource is null; execution continues either way.
		checkNotNull(getString(R.string.googleProjectNumber),"SENDER_ID");

		// These checks run before setContentView, so if either one throws, none of the screen
		// below is built.
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);

		setContentView(R.layout.homenuovo);

		final String regId = GCMRegistrar.getRegistrationId(this);
		Log.i(TAG, "registration id =====>  " + regId);
		Log.i(TAG, "<=====");

		// An empty id means no registration is stored yet, so a registration request is sent with
		// the project number; an existing id is only logged.
		if (regId.equals("")){

			GCMRegistrar.register(this, getString(R.string.googleProjectNumber));

		}
		else {
			Log.v(TAG, "Already registered");
		}



		// Writing 1 marks the first run as done, so the next onCreate reads a non-zero check and
		// skips the splash. The catch branch performs the same write.
		try{
			SharedPreferences.Editor editor=appSharedPrefs.edit();
			editor.putInt("user_id",1);
			editor.commit();
		}catch(ClassCastException e){
			SharedPreferences.Editor editor=appSharedPrefs.edit();
			editor.putInt("user_id",1);
			editor.commit();
		}

		_this = this;


		// Uses the application context; the helper and the cursor taken from it are closed in
		// onDestroy.
		dbh = new DatabaseHelper(this.getApplicationContext());


		cc = _this.getApplicationContext();


		ida = getString(R.string.id_agenzia);




		try {
			nameValuePairs2 = new ArrayList<NameValuePair>();
			nameValuePairs2.add(new BasicNameValuePair("ida",ida));

			// Fetches the update-check JSON for this agency id off the UI thread; onPostExecute
			// then merges it into the local profile row.
			new AsyncTask <Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					try {

						// Any exception is swallowed and leaves json_aggiornamento null, which
						// onPostExecute reports as a connection error.
						json_aggiornamento = JSONfunctions
								.getJSONfromURL(getResources().getString(R.string.url_check_aggiornamento),nameValuePairs2);


					} catch (Exception e) {
					}


					return null;
				}

				@Override
				protected void onPostExecute(Void unused) {
					// A null response shows a toast and closes the home screen, so no database
					// update happens.
					if (json_aggiornamento == null) {
						Toast.makeText(
								getApplicationContext(),
								"Errore di connessione!\nVerificare di essere collegati alla rete.",
								Toast.LENGTH_SHORT).show();
						finish();
					} else {
						try {

							JSONArray aggiornamenti = json_aggiornamento
									.getJSONArray("check");

							// Each element overwrites the same fields, so values from a later
							// element win. For example, if two entries both carry TELEFONO,
							// telefono_ol ends up with the second value.
							for (int i = 0; i < aggiornamenti
									.length(); i++) {

								JSONObject e = aggiornamenti.getJSONObject(i);

								

							
								// For a JSON null, getString returns the text "null", so this test
								// skips nulls and the field keeps its earlier value. A missing key
								// makes getString throw a JSONException, which jumps to the catch
								// at the end and skips every database write after that point.
								if((e.getString("CELLULARE") != null) && (!e.getString("CELLULARE").equals("null")))
								{
									cellulare_ol = e.getString("CELLULARE");	
								}
								if((e.getString("COMUNE") != null) && (!e.getString("COMUNE").equals("null")))
								{ 
									comune_ol = e.getString("COMUNE"); 
								}
								if((e.getString("COORD_LAT") != null) && (!e.getString("COORD_LAT").equals("null")))
								{ 
									// The value is first tested as a string and then read with
									// getDouble, so a non-numeric string throws a JSONException.
									coord_lat_ol = e.getDouble("COORD_LAT"); 	
								}
								if((e.getString("COORD_LONG") != null) && (!e.getString("COORD_LONG").equals("null")))
								{ 
									coord_long_ol = e.getDouble("COORD_LONG"); 
								}
								if((e.getString("DATA_AGGIORNAMENTO") != null) && (!e.getString("DATA_AGGIORNAMENTO").equals("null")))
								{ 
									data_aggiornamento_ol = e.getString("DATA_AGGIORNAMENTO");	
								}
								if((e.getString("DESCRIZIONE_CHI_SIAMO") != null) && (!e.getString("DESCRIZIONE_CHI_SIAMO").equals("null")))
								{ 
									descrizione_chi_siamo_ol = e.getString("DESCRIZIONE_CHI_SIAMO");  	
								}
								if((e.getString("TITOLO_CHI_SIAMO") != null) && (!e.getString("TITOLO_CHI_SIAMO").equals("null")))
								{ 
									titolo_chi_siamo_ol = e.getString("TITOLO_CHI_SIAMO"); 
								}
								if((e.getString("EMAIL") != null) && (!e.getString("EMAIL").equals("null")))
								{ 
									email_ol = e.getString("EMAIL");  	
								}
								if((e.getString("INDIRIZZO") != null) && (!e.getString("INDIRIZZO").equals("null")))
								{ 
									indirizzo_ol = e.getString("INDIRIZZO");  	
								}
								if((e.getString("DESCRIZIONE_ALTRE_SEDI") != null) && (!e.getString("DESCRIZIONE_ALTRE_SEDI").equals("null")))
								{ 
									descrizione_altre_sedi = e.getString("DESCRIZIONE_ALTRE_SEDI"); 
								}
								if((e.getString("LINK_SOCIAL1") != null) && (!e.getString("LINK_SOCIAL1").equals("null")))
								{ 
									link_social_1_ol = e.getString("LINK_SOCIAL1");
									Log.d("LINK_SOCIAL_1 ONLINE", link_social_1_ol+"");
								}
								if((e.getString("LINK_SOCIAL2") != null) && (!e.getString("LINK_SOCIAL2").equals("null")))
								{ 
									link_social_2_ol = e.getString("LINK_SOCIAL2");  
								}
								if((e.getString("LINK_SOCIAL3") != null) && (!e.getString("LINK_SOCIAL3").equals("null")))
								{ 
									link_social_3_ol = e.getString("LINK_SOCIAL3");  	
								}
								if((e.getString("TELEFONO") != null) && (!e.getString("TELEFONO").equals("null")))
								{ 
									telefono_ol = e.getString("TELEFONO");	
								}
								if((e.getString("WEB") != null) && (!e.getString("WEB").equals("null")))
								{ 
									web_ol = e.getString("WEB"); 	
								}
								if((e.getString("NOME") != null) && (!e.getString("NOME").equals("null")))
								{ 
									nome_ol = e.getString("NOME"); 	
								}

							}
						
							// The cursor holds the local profile row. Column 16 is compared with
							// the initial date below, and column 14 is compared with the server's
							// update time.
							cursor = dbh.get_anagrafica();
							if (cursor != null)
								cursor.moveToFirst();

							try {
								SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								// A stored date equal to this one means the record still holds the initial data
								Date dataPrimoInserimento = dateFormat.parse("2006-05-22 14:04:59");
								java.sql.Timestamp timestampPrimoInserimento = new java.sql.Timestamp(dataPrimoInserimento.getTime());

								// Column 16 must follow the same pattern; a ParseException only
								// logs and skips the reset to bundled values.
								Date date2 = dateFormat.parse(cursor.getString(16));

								// Equal dates mean the row still holds its seed data, so it is
								// first overwritten with the values bundled as string resources,
								// keeping the same initial timestamp.
								if(dataPrimoInserimento.compareTo(date2)==0){
									Log.d("____DB PRIMO INSERIMENTO_____","DB PRIMO INSERIMENTO"); 
									Float latitudine = Float.parseFloat(getString(R.string.coord_lat));
									Float longitudine = Float.parseFloat(getString(R.string.coord_long));
									String cellulare = getString(R.string.cellulare);			
									String comune = getString(R.string.comune);					
									String descrizione_chi_siamo = getString(R.string.descrizione_chi_siamo);		
									String descrizione_altre_sedi= getString(R.string.descrizione_altre_sedi);		
									String email = getString(R.string.email);								
									String indirizzo = getString(R.string.indirizzo);						
									String link_social_1= getString(R.string.link_social_1);				
									String link_social_2= getString(R.string.link_social_2);				
									String link_social_3= getString(R.string.link_social_3);				
									String nome = getString(R.string.nome);									
									String titolo_chi_siamo= getString(R.string.titolo_chi_siamo);		
									String telefono = getString(R.string.telefono);							
									String web = getString(R.string.web);

									dbh.updateAnagrafica (
											dbh.getDb (),  latitudine, longitudine, cellulare, comune, descrizione_chi_siamo, descrizione_altre_sedi, email, indirizzo, link_social_1, link_social_2, link_social_3, nome, titolo_chi_siamo, telefono, web, timestampPrimoInserimento);
								}
							} catch (ParseException e1) {
								Log.d("ID_ANAGRAFICA","ERRORE inserisciAnagrafica");
								} 


							// Stays null if data_aggiornamento_ol is null or unparseable; that
							// exception is caught below, and the null timestamp is then passed to
							// updateAnagrafica.
							Timestamp timestamp = null;
							try {
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								Date date1 = sdf.parse(data_aggiornamento_ol);
								timestamp = new java.sql.Timestamp(date1.getTime());		

								Date date2 = sdf.parse(cursor.getString(14));


								// The branches only log the result of the comparison; the update
								// below runs whatever the comparison result is.
								if (date1.compareTo(date2)>0)
								{
									Log.d("GESTIONE DATE","DB APP DA AGGIORNARE");
								}else if (date1.compareTo(date2)<0)
								{
									Log.d("GESTIONE DATE","DB APP AGGIORNATA");


								}
								else if (date1.compareTo(date2)==0)
								{
									Log.d("GESTIONE DATE","DB APP AGGIORNATA");

								}else{
									Log.d("GESTIONE DATE","CONFRONTO DATE IMPOSSIBILE...NEL DUBBIO AGGIORNO");
								}
							} catch (Exception e1) {
								Log.d("GESTIONE DATE","ParseException CONFRONTO DATE...NEL DUBBIO AGGIORNO");
								}


							Log.d("TELEFONO",telefono_ol+"");

							// Writes the server values over the row, narrowing the coordinates
							// from double to float. Fields the response never set go in as null or
							// 0.
							dbh.updateAnagrafica (
									dbh.getDb (),  (float)coord_lat_ol, (float)coord_long_ol, cellulare_ol, comune_ol, descrizione_chi_siamo_ol, descrizione_altre_sedi, email_ol, indirizzo_ol, link_social_1_ol, link_social_2_ol, link_social_3_ol, nome_ol, titolo_chi_siamo_ol, telefono_ol, web_ol, timestamp);



						} catch (JSONException e) {
							// On a parse failure, the update for this response is skipped and a
							// toast is shown.
							Log.e("JSONException",
									"Error parsing data " + e.toString());
							Toast.makeText(getApplicationContext(),
									"Errore parsing", Toast.LENGTH_SHORT).show();


						}

					}

				}
			}.execute();



		}catch(ActivityNotFoundException a) {
		}


		// The action bar gets a single info action that opens InfoCredits.
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar11);
		actionBar.setTitle("Home");

		ActionBar.Action infoAction = new ActionBar.IntentAction(this, new Intent(this,InfoCredits.class), R.drawable.menu_info);
		actionBar.addAction(infoAction);


		cont = this;

		url_info = getResources().getString(R.string.url_news_vetrina);

		ida = getString(R.string.id_agenzia);


		try {

			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("ida",ida));


			// Started right after the update check; the two tasks store their responses in
			// separate fields, json and json_aggiornamento.
			new AsyncTask <Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					try {

						json = JSONfunctions
								.getJSONfromURL(url_info,nameValuePairs);

					} catch (Exception e) {
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void unused) {
					// Like the update check, a failed news download closes the screen, so either
					// task alone can end the activity.
					if (json == null) {
						Toast.makeText(
								getApplicationContext(),
								"Errore di connessione!\nVerificare di essere collegati alla rete.",
								Toast.LENGTH_SHORT).show();
						finish();
					} else {
						try {
							JSONArray news_vetrina = json
									.getJSONArray("news_vetrina");

							news_titolo = (TextView)findViewById(R.id.news_titolo);
							news_descrizione = (TextView)findViewById(R.id.news_descrizione);

							LinearLayout ll = (LinearLayout) findViewById(R.id.buttons);
							// The news strip is shown by default and hidden again only when the
							// response contains no news items.
							ll.setVisibility(View.VISIBLE);


							if (news_vetrina.length() == 0)
							{
								news_titolo.setText("");
								news_titolo.setText("");
								ll.setVisibility(View.GONE);
							}


							// Every entry writes into the same two text views and the same image
							// view, so with several entries the last non-null value of each field
							// is what remains visible.
							for (int i = 0; i < news_vetrina
									.length(); i++) {
								JSONObject e = news_vetrina.getJSONObject(i);

								if((e.getString("DESCRIZIONE") != null) && (!e.getString("DESCRIZIONE").equals("null")))
								{ 

									news_descrizione.setText(Html.fromHtml(e.getString("DESCRIZIONE")));

								}	

								if((e.getString("TITOLO") != null) && (!e.getString("TITOLO").equals("null")))
								{ 


									news_titolo.setText(Html.fromHtml(e.getString("TITOLO")));
								}



								// The image address is a fixed base plus PATH_IMAGE; a new
								// ImageLoader is created for each entry, using the application
								// context.
								if((e.getString("PATH_IMAGE") != null) && (!e.getString("PATH_IMAGE").equals("null")))
								{ 
									ImageView image = (ImageView) findViewById(R.id.image_news);
									link = "http://www.appsite.example/"+ e.getString("PATH_IMAGE");
									imageLoader = new ImageLoader(cc);
									imageLoader.DisplayImage(link, activity, image);
								}



							}
						} catch (JSONException e) {
							Log.e("JSONException1",
									"Error parsing data " + e.toString());
							Toast.makeText(getApplicationContext(),
									"Errore parsing data", Toast.LENGTH_SHORT).show();

						}

					}
				}
			}.execute();



		}catch(ActivityNotFoundException a) {
		}




		Button btn_pagina1 = (Button) findViewById(R.id.button1);
		Button btn_pagina2 = (Button) findViewById(R.id.button2);
		Button btn_pagina3 = (Button) findViewById(R.id.button3);
		Button btn_pagina4 = (Button) findViewById(R.id.button4);

		Button button = (Button)findViewById(R.id.btn_freccia);

		LinearLayout ll = (LinearLayout) findViewById(R.id.buttons);
		// Tapping the news strip opens the news list with tipologia_lista 1, the same intent that
		// the News chooser builds.
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The dialog is shown on the UI thread; the worker thread starts the next activity
				// and then dismisses the dialog once startActivity returns.
				progr_dialog = ProgressDialog.show(Home.this, "",
						"Caricamento in corso...", true);

				new Thread() {

					@Override
					public void run() {
						try {
							Intent intent = new Intent(
									getApplicationContext(),
									ListaNewsDeejay.class);
							intent.putExtra("tipologia_lista", 1);
							startActivity(intent);
						} catch (ActivityNotFoundException a) {
						}

						progr_dialog.dismiss();
					}
				}.start();
			}
		});


		View.OnClickListener btn_pagina1_Listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				progr_dialog = ProgressDialog.show(Home.this, "",
						"Caricamento in corso...", true);

				new Thread() {

					@Override
					public void run() {
						try {

							// This is a string resource name, not the id itself; DettaglioPagina
							// resolves it through getStringResourceByName and passes the result as
							// "idp".
							String id_pagina = "id_pagina1";

							amc = new DettaglioPagina();
							amc.invoke(id_pagina);
						} catch (ActivityNotFoundException a) {
						}

						progr_dialog.dismiss();
					}
				}.start();
			}
		}; 
		btn_pagina1.setOnClickListener(btn_pagina1_Listener);






		btn_pagina2
		.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				progr_dialog = ProgressDialog.show(Home.this, "",
						"Caricamento in corso...", true);

				new Thread() {

					@Override
					public void run() {
						try {

							String id_pagina = "id_pagina2";

							amc = new DettaglioPagina();
							amc.invoke(id_pagina);
						} catch (ActivityNotFoundException a) {
						}

						progr_dialog.dismiss();
					}
				}.start();


			}

		});


		btn_pagina3
		.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				progr_dialog = ProgressDialog.show(Home.this, "",
						"Caricamento in corso...", true);

				new Thread() {

					@Override
					public void run() {
						try {

							String id_pagina = "id_pagina3";

							// Button 3 opens the page hierarchy rooted at the page named by the
							// "id_pagina3" resource.
							amc = new PagineGerarchiche();
							amc.invoke(id_pagina);


						} catch (ActivityNotFoundException a) {
						}

						progr_dialog.dismiss();
					}
				}.start();


			}
		});


		btn_pagina4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				progr_dialog = ProgressDialog.show(Home.this, "",
						"Caricamento in corso...", true);

				new Thread() {

					@Override
					public void run() {
						try {

							String id_pagina = "id_pagina4";

							amc = new Contatti();
							// Contatti ignores its argument and always opens the contact form.
							amc.invoke(id_pagina);




						} catch (ActivityNotFoundException a) {

							Log.e("ACTIVITY PRENOTAZIONE", a.getMessage());
						}

						progr_dialog.dismiss();
					}
				}.start();

			}
		});



	}


	LazyAdapter adapter;

	/**
	 * Each chooser turns its arguments into a started activity. As inner classes, the choosers
	 * call this activity's startActivity and getStringResourceByName.
	 */
	public class FiltraProdotto extends AbstractModuleChooser{
		@Override
		public void invoke(String... resource) {
			Intent intent = new Intent(getApplicationContext(),FiltraProdotti.class);
			startActivity(intent);
		}
	}

	public class PrenotazioniTavolo extends AbstractModuleChooser{
		@Override
		public void invoke(String... resource) {
			Intent intent = new Intent(getApplicationContext(),PrenotaTavoloSMS.class);
			startActivity(intent);
		}
	}

	public class PrenotazioniHotel extends AbstractModuleChooser{
		@Override
		public void invoke(String... resource) {
			Intent intent = new Intent(getApplicationContext(),TipoContattiHotel.class);
			startActivity(intent);
		}
	}

	public class News extends AbstractModuleChooser{
		@Override
		public void invoke(String... resource) {
			Intent intent = new Intent(getApplicationContext(),ListaNewsDeejay.class);
			intent.putExtra("tipologia_lista", 1);
			startActivity(intent);
		}
	}

	/**
	 * resource[0] must be a string resource name; its resolved value becomes "idp".
	 */
	public class GridGalleryDirect extends AbstractModuleChooser{
		@Override
		public void invoke(String... resource) {
			Intent intent = new Intent(getApplicationContext(),GridGallery.class);
			intent.putExtra("idp", getStringResourceByName(resource[0]));
			startActivity(intent);
		}
	}

	public class GalleryFacebook extends AbstractModuleChooser{
		@Override
		public void invoke(String... resource) {
			// resource[0] is used directly as the URI opened with ACTION_VIEW.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(resource[0]));
			startActivity(browserIntent);
		}
	}

	public class DettaglioPagina extends AbstractModuleChooser{
		@Override
		public void invoke(String... resource) {

			
			Intent intent = new Intent(getApplicationContext(),Dettaglio.class);
			intent.putExtra("idp", getStringResourceByName(resource[0]));
			// tipologia_lista 0 marks a single detail page, unlike the values 1 and 2 passed to
			// ListaNewsDeejay elsewhere.
			intent.putExtra("tipologia_lista", 0);
			startActivity(intent);
		}
	}

	public class Contatti extends AbstractModuleChooser{
		@Override
		public void invoke(String... resource) {
			// Stores the intent in the shared field rather than a local, and needs no arguments,
			// which is why the menu can call invoke() with none.
			intent = new Intent(getApplicationContext(),FormContatti.class);
			startActivity(intent);
		}
	}

	public class PagineGerarchiche extends AbstractModuleChooser{
		@Override
		public void invoke(String... resource) {
			Intent intent = new Intent(getApplicationContext(),FromFatherToChild.class);
			// Requires at least one argument; calling invoke() with none throws
			// ArrayIndexOutOfBoundsException at resource[0].
			intent.putExtra("idPadre", getStringResourceByName(resource[0]));
			startActivity(intent);
		}
	}

	public class AltrePagineStandard extends AbstractModuleChooser{
		@Override
		public void invoke(String... resource) {
			Intent intent = new Intent(getApplicationContext(),ListaNewsDeejay.class);
			// Ignores any arguments and opens the news list with tipologia_lista 2.
			intent.putExtra("tipologia_lista", 2);
			startActivity(intent);
		}
	}
	public class AltrePagineGerarchiche extends AbstractModuleChooser{
		@Override
		public void invoke(String... resource) {
			Intent intent = new Intent(getApplicationContext(),FromFatherToChild.class);
			intent.putExtra("idPadre", getStringResourceByName(resource[0]));
			startActivity(intent);
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {



		// Titles and ids do not match by name: the "Dove Siamo" item uses menu_mail, which opens
		// Mappe, and the "Contatti" item uses menu_call, which opens the contact form.
		menu.add(0, R.id.menu_mail, 0, "Dove Siamo").setIcon(R.drawable.menu_dove_siamo);
		menu.add(0, R.id.menu_call, 0, "Contatti").setIcon(R.drawable.menu_mail);
		menu.add(0, R.id.menu_ilovetartana, 0, "altre pagine...").setIcon(R.drawable.menu_altro);
		return true;

	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		// Returning false for any unlisted id lets the platform handle the item.
		switch (item.getItemId()) {

		case R.id.menu_deejays:
			// Dials cellulare_ol, which is set only after the update-check response has been
			// parsed.
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel: "+cellulare_ol));
			startActivity(intent);
			break;

		case R.id.menu_call:
			amc = new Contatti();
			amc.invoke();

			break;

		case R.id.menu_mail:
			progr_dialog = ProgressDialog.show(Home.this, "",
					"Caricamento in corso...", true);

			new Thread() {

				@Override
				public void run() {


					intent = new Intent(getApplicationContext(),Mappe.class);
					startActivity(intent);


					progr_dialog.dismiss();
				}
			}.start();

			break;

			
		case R.id.menu_ilovetartana:


			progr_dialog = ProgressDialog.show(Home.this, "",
					"Caricamento in corso...", true);


			new Thread() {

				@Override
				public void run() {

					// Both flags are local constants set to true, so this branch always opens
					// FromFatherToChild for the "altre_pagine" resource.
					String id_pagina = "altre_pagine";
					boolean ModuloAltrePagine = true;
					boolean altrePagineGerarchiche = true;
					if(ModuloAltrePagine){

						if(altrePagineGerarchiche){
							amc = new AltrePagineGerarchiche();
							amc.invoke(id_pagina);
						}else{
							amc = new AltrePagineStandard();
							amc.invoke();
						}

					}else{
						Toast.makeText(getApplicationContext(), "Nessuna pagina disponibile!!", Toast.LENGTH_SHORT).show();
					}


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
	public boolean onPrepareOptionsMenu(Menu menu) {

		return true;
	}





	@Override
	protected void onDestroy() {
		// On the splash path, onDestroy can run before gestisco_home has created the helper or the
		// cursor, hence the null checks.
		if (dbh != null)
			dbh.close();
		if (cursor != null)
			cursor.close();
		super.onDestroy();

	}


	/**
	 * FLAG_ACTIVITY_CLEAR_TOP makes an already running HomeActivity come forward, with the
	 * activities above it in the task finished.
	 */
	public static Intent createIntent(Context context) {
		Intent i = new Intent(context, HomeActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return i;
	}

	private Intent createShareIntent() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, "Shared from the ActionBar widget.");
		return Intent.createChooser(shareIntent, "Share");
	}


	/**
	 * Only logs a missing value and never throws, so callers always carry on.
	 */
	private void checkNotNull(Object reference, String name) {
		if (reference == null) {
			Log.d("GCDM ERROR","-->" + name);
		}
	}



	@Override
	protected void onPause() {

		super.onPause();

	}





	/**
	 * Looks up a string resource by name at run time, e.g. "id_pagina1" gives the value of
	 * R.string.id_pagina1. An unknown name yields id 0, and getString(0) then throws
	 * Resources.NotFoundException.
	 */
	private String getStringResourceByName(String aString){
		String packageName = getPackageName();
		int resId = getResources().getIdentifier(aString,"string", packageName);
		return getString(resId);
	}






	private LatLng LongLatFromAddress(String...strings){

		// Needs at least two arguments, which are joined with a single space into one query.
		String adrs = strings[0]+" "+strings[1];

		LatLng latLng = null;
		Geocoder geocoder = new Geocoder(this);
		List<Address> address;

		try {
			// Asks for up to three matches and uses only the first. Any exception, including an
			// empty list at get(0), is caught and leaves the result null.
			address = geocoder.getFromLocationName(adrs,3);
			Log.d("GEOCODER_LIST",address.toString());
			if (address==null) {
				Log.i("GEOCODER_LIST", "NESSUN INDIRIZZO TROVATO");
			}
			else{
				Address location = address.get(0);
				latLng = new LatLng(location.getLatitude(),location.getLongitude());
			}
		} catch(Exception e) {
			Log.e("GEOCODER",e.getMessage());
		}
		return latLng;
	}



}
