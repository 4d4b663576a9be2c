/*
 * Shows a search form whose labels and visible fields are set by a server, then opens
 * ListaNewsDeejay with the values the user entered. onCreate starts three AsyncTasks at once: one
 * fetches the field labels into json3, and two fetch typology lists (idt 1 and 2) into json and
 * json2 to fill the two spinners. Text watchers and spinner listeners keep campo1s to campo5s
 * current, and the search button copies the non-null ones into intent extras. A failed download or
 * parse shows a toast and finishes the activity. The options menu and the action bar lead to other
 * screens.
 */
package altetix.morotto;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import altetix.morotto.db.DatabaseHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FiltraProdotti 
extends Activity
{
	
	private static final int SWITCH_TIPOLOGIE = 1;
	/**
	 * Dialog ids handled by onCreateDialog: SWITCH_BACK gives the confirmation whose OK returns to
	 * Home, and SWITCH_CAMPO_VUOTO gives the missing-field warning.
	 */
	private static final int SWITCH_BACK = 15;
	public static final int TIPOLOGIA_COMUNI = 10;
	public static final int TIPOLOGIA_LOCALI = 2;
	public static final int TIPOLOGIA_PREZZO = 1;
	public static final int TIPOLOGIA_SUPERFICIE = 3;
	public static final int TIPOLOGIA_ZONE = 4;
	public static final int SWITCH_CAMPO_VUOTO = 7;
	String url_e;
	EditText ETcampo1;
	EditText ETcampo2;
	EditText ETcampo3;
	Spinner RCCategoria;
	Spinner RCContratto;
	Spinner SPservizi;
	TextViewPlus TWtestoCampo1;
    TextViewPlus TWtestoCampo2;
    TextViewPlus TWtestoCampo3;
    TextViewPlus TWtestoCampo4;
    TextViewPlus TWtestoCampo5;
    /**
     * Current filter values. campo1s to campo3s follow the three text fields through their
     * watchers, and campo4s and campo5s hold the id mapped from the chosen spinner entry. Each is
     * null until first set, and null values are left out of the search intent.
     */
    String campo1s;
    String campo2s;
    String campo3s;
	String campo4s;
	String campo5s;
	String nome;
	String cognome;
	String telefono;
	String mail;
	String char_tipo_richiesta;
	/**
	 * ida and ide are read from string resources in onCreate and go with every request; idt
	 * selects which typology list the server returns.
	 */
	String ida;
	String ide;
	String idt;
	String str2;
	ArrayAdapter<String> adapter;
	ArrayAdapter<String> adapter2;
	/**
	 * Map each displayed spinner name to its server id: mappaTip for spinner and mappaTip2 for
	 * spinner2. The id is what the search sends, not the name.
	 */
	HashMap<String, String> mappaTip;
	HashMap<String, String> mappaTip2;
	Spinner spinner;
	Spinner spinner2;
	ProgressDialog progr_dialog;
	
	/* campi */
	String tipo_contratto;
	int tipo_richiesta;
	int tipo_categoria;
	TextView TWtipologiaImmobile;
	TextView TWTRCerca;
	TextView TWTRSottoRicerca;
	TextView TWcomune;
	TextView TWZona;
	TextView TWprezzo;
	TextView TWmq;
	int id_contratto;
	String stringa_id_zona;
	String stringa_prezzo;
	String stringa_id_comune;
	String stringa_locali;
	String stringa_servizi;
	String stringa_comune;
	int id_provincia;
	int id_tipologia;
	String stringa_mq;
	String stringa_superf_a;
	String stringa_prezzo_a;
	int prezzo_da;
	int prezzo_a;
	int superf_da;
	int superf_a;
	int nr_locali;
	int nr_uffici;
	int nr_appartamenti;
	/* fine campi */
	
	Cursor cursorContratti;
	
	Button btn;
	DatabaseHelper databaseHelper;
	Intent intent;
	/**
	 * One parameter list per request, each built just before its task starts. The values are
	 * concatenated into new strings, so a later change to idt does not reach a list that was
	 * already built.
	 */
	ArrayList<NameValuePair> nameValuePairs1;
	ArrayList<NameValuePair> nameValuePairs2;
	ArrayList<NameValuePair> nameValuePairs3;
	/**
	 * Responses for the spinner list (json), the second spinner list (json2) and the labels
	 * (json3). Each is written in doInBackground and read in onPostExecute, and stays null if the
	 * request threw.
	 */
	JSONObject json;
	JSONObject json2;
	JSONObject json3;
	String url;
	String indirizzo;
	String provincia;
	Cursor c;
	Boolean form_completato;
	String localita;
	String descrizione;
	int numero_di_elementi;
	Boolean tp1_settata;
	   Boolean tp2_settata;
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog = null;
	 
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    switch(id) {
	    // The builder is shared by both cases, and each case creates its own dialog from it.
	    case SWITCH_CAMPO_VUOTO:
	     builder.setMessage("ATTENZIONE\nPer effettuare la richiesta \u00e8 necessario compilare/selezionare i tutti campi .")
	            .setCancelable(false)
	            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                 // setCancelable(false) leaves OK as the only way out, and the button closes
	                 // the dialog without doing anything else.
	                 public void onClick(DialogInterface dialog, int id) {
	             }
	            
	         });
	         dialog = builder.create();
	 
	         break;
	    case SWITCH_BACK:
	    	
		     builder.setMessage("Grazie, la Sua richiesta \u00e8 stata inoltrata.")
		            .setCancelable(false)
		            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		                 public void onClick(DialogInterface dialog, int id) {
		                 	// Starts Home with the application context and no extra flags.
		                 	FiltraProdotti.this.startActivity(new Intent(
		            				FiltraProdotti.this.getApplicationContext(), 
		            				Home.class));
		                 }
		            
		         });
		         dialog = builder.create();
		 
		         break;
	    // Any other id yields no dialog.
	    default:
	        dialog = null;
	    }
	    return dialog;
	}
	
	@Override
	protected void onDestroy()
	{
		// Each resource is closed only if it was assigned, so fields that were never set are
		// skipped. super.onDestroy runs last, after the cleanup.
		if (c != null)
		{
			c.close();
		}	
		if (cursorContratti != null)
		{
			cursorContratti.close();
		}
		if (databaseHelper != null)
		{
			databaseHelper.close();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) 
	{
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Items are matched by id in onOptionsItemSelected, so "Dove Siamo" (menu_mail) opens
		// Mappe and "Contatti" (menu_call) opens FormContatti.
		menu.add(0, R.id.menu_mail, 0, "Dove Siamo")
		.setIcon(R.drawable.menu_dove_siamo);
		menu.add(0, R.id.menu_call, 0, "Contatti")
		.setIcon(R.drawable.menu_mail);
		menu.add(0, R.id.menu_ilovetartana, 0, "altre pagine...")
		.setIcon(R.drawable.menu_altro);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Stays false for any item id not listed below, so unknown items are reported as
		// unhandled.
		boolean menu_item = false;
		
		switch (item.getItemId())
		{
			case R.id.menu_call:
				intent = new Intent(getApplicationContext(), FormContatti.class);
				startActivity(intent);
				menu_item = true;
				break;
				
			
			case R.id.menu_mail:
				
				// Shows an indeterminate progress dialog, then starts Mappe from a new thread and
				// dismisses the dialog once startActivity returns.
				progr_dialog = ProgressDialog.show(this, "", "Caricamento in corso...", true);
				new Thread() {
				     public void run() {
				
							intent = new Intent(getApplicationContext(), Mappe.class);
							startActivity(intent);
						
					progr_dialog.dismiss();
				     }
				 }.start();
				menu_item = true;
				break;
				
			case R.id.menu_ilovetartana:
				progr_dialog = ProgressDialog.show(this, "", "Caricamento in corso...", true);
				new Thread() {
				     public void run() {
				

						intent = new Intent(
								getApplicationContext(),
								ListaNewsDeejay.class);
						// Value 2 marks this launch of ListaNewsDeejay; the search button starts
						// the same activity with 3.
						intent.putExtra("tipologia_lista", 2);
						startActivity(intent);
					
				progr_dialog.dismiss();
				     }
				 }.start();
				menu_item = true;
				break;
			
	        
		}
		return menu_item;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		// Returning true lets the menu show every time it is opened.
		return true;
	}

	
	String dom1;
	String dom2;
	String dom3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.preventivi);
	    
	    // The action bar gets an info action that opens InfoCredits and a home action that opens
	    // Home.
	    ActionBar actionBar = (ActionBar) findViewById(R.id.actionbarPaok23);
		actionBar.setTitle("Filtra");

        
        ActionBar.Action infoAction = new ActionBar.IntentAction(this, new Intent(this, InfoCredits.class), R.drawable.menu_info);
        actionBar.addAction(infoAction);
        
        actionBar.setHomeLogo(R.drawable.menu_home);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_CLEAR_TOP makes the home action return to an existing Home in the task,
        // clearing the activities above it, rather than stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClassName(this.getApplicationContext(),Home.class.getName());
        actionBar.setHomeAction(new ActionBar.IntentAction(this, intent, R.drawable.menu_home));
	    
	    ida = getResources().getString(R.string.id_agenzia);
	    ide = getResources().getString(R.string.id_etichetta);
	 
	    // These counters start at zero on every creation.
	    nr_locali = 0;
		nr_uffici = 0;
		nr_appartamenti = 0;
		
	    ETcampo1 = (EditText) findViewById(R.id.RCNome);
	    ETcampo2 = (EditText) findViewById(R.id.RCCognome);
	    ETcampo3 = (EditText) findViewById(R.id.RCIndirizzo);
	    TWtestoCampo1 = (TextViewPlus) findViewById(R.id.testoCampo1);
	    TWtestoCampo2 = (TextViewPlus) findViewById(R.id.testoCampo2);
	    TWtestoCampo3 = (TextViewPlus) findViewById(R.id.testoCampo3);
	    TWtestoCampo4 = (TextViewPlus) findViewById(R.id.testoCampo4);
	    TWtestoCampo5 = (TextViewPlus) findViewById(R.id.testoCampo5);
	    spinner = (Spinner) findViewById(R.id.testSpinner);
	    spinner2 = (Spinner) findViewById(R.id.testSpinner2);
	    
	    ETcampo3.addTextChangedListener(new TextWatcher() {

	          public void afterTextChanged(Editable s) {

	          //dopo che la textview ha subito modifiche, dopo aver premuto un tasto ...

	           //faccio un controllo sulla textview
	        	  Pattern p = Pattern.compile("[+-]?\\d*(\\.\\d+)?");
	                campo3s = ETcampo3.getText().toString();
	                //creo il matcher
	                Matcher m = p.matcher(campo3s);
	                
	                // The pattern is an optional sign, optional digits and an optional fraction
	                // that needs at least one digit after the point. For example, "-12.5" and ".5"
	                // match, "12." and "1a" do not, and an empty field matches because every part
	                // is optional. A non-matching value shows an error on the field.
	                if (!m.matches())
	                {
	                    campo3s = null;
	                    ETcampo3.setError("Inserire un numero valido!");
	                }
	                else
	                {
	                	 ETcampo3.setError(null);
	                }
	               
	                	campo3s =ETcampo3.getText().toString();
	                	
	          }

	        public void beforeTextChanged(CharSequence s, int start, int count,int after) {/*non utilizzata*/ }

	       public void onTextChanged(CharSequence s, int start, int before, int count) {/*non utilizzata*/ }
	        });
	    
	    // Mirrors the field into campo2s after every edit, with no validation. A field that is
	    // edited and then cleared holds an empty string, not null.
	    ETcampo2.addTextChangedListener(new TextWatcher() {

	          public void afterTextChanged(Editable s) {

	          //dopo che la textview ha subito modifiche, dopo aver premuto un tasto ...

	           campo2s =ETcampo2.getText().toString();
	          }

	        public void beforeTextChanged(CharSequence s, int start, int count,int after) {/*non utilizzata*/ }

	       public void onTextChanged(CharSequence s, int start, int before, int count) {/*non utilizzata*/ }
	        });
	    
	    // Same mirroring for the first field into campo1s.
	    ETcampo1.addTextChangedListener(new TextWatcher() {

	          public void afterTextChanged(Editable s) {

	          //dopo che la textview ha subito modifiche, dopo aver premuto un tasto ...

	        	  campo1s =ETcampo1.getText().toString();
	          }

	        public void beforeTextChanged(CharSequence s, int start, int count,int after) {/*non utilizzata*/ }

	       public void onTextChanged(CharSequence s, int start, int before, int count) {/*non utilizzata*/ }
	        });
	 
	    // First request: the label set for this agency and label, identified by ida and ide.
	    url_e = getResources().getString(R.string.url_setup_etichette);
	   nameValuePairs1 =new ArrayList<NameValuePair>();
	   nameValuePairs1.add(new BasicNameValuePair("ida","" + ida));
	   nameValuePairs1.add(new BasicNameValuePair("ide","" + ide));
	  
	   new AsyncTask<Void, Void, Void>() {
		
			@Override 
			protected Void doInBackground(Void... params) {
				
				try {       	
					// Any exception is swallowed here, so json3 stays null and onPostExecute
					// treats that as a connection error.
					json3 = JSONfunctions.getJSONfromURL(FiltraProdotti.this.url_e, nameValuePairs1);
				} catch (Exception e) {}
				return null;
			}
			
			@Override 
			protected void onPostExecute(Void unused) {
				
				
				// With no response the screen cannot be built, so a toast is shown and the
				// activity finishes.
				if (json3 == null)
				{
					Toast.makeText(FiltraProdotti.this.getApplicationContext(), 
							"Errore di connessione!\nVerificare di essere collegati alla rete.", 
							Toast.LENGTH_SHORT).show();
					finish();
				}
				else
				{
					
				try{
					JSONArray etichette = json3.getJSONArray("etichette");
					int lunghezza_json = etichette.length();
					
					// Every element sets all five fields, so when the array holds several elements
					// the last one decides the layout. An empty array leaves the fields as the
					// layout inflated them.
					for(int i=0; i < lunghezza_json; i++){
						JSONObject e = etichette.getJSONObject(i);
						
						// senza la colonna COL_CAMPOn il campo viene nascosto
						try {
							// getString throws JSONException when a key is absent, so the presence
							// of COL_CAMPO1 is what shows the field. If COL_CAMPO1 is present but
							// CAMPO1 is missing, the second call throws too and the field is
							// hidden. The label text is parsed as HTML.
							e.getString("COL_CAMPO1");
							if (e.getString("CAMPO1") != null)
								TWtestoCampo1.setText(Html.fromHtml(e.getString("CAMPO1")));
							TWtestoCampo1.setHeight(40);
							// Height is set to 0 with INVISIBLE because INVISIBLE alone would still
							// take up layout space.
							TWtestoCampo1.setVisibility(View.VISIBLE);
							ETcampo1.setHeight(40);
							ETcampo1.setVisibility(View.VISIBLE);
						} catch (JSONException ee) {
							TWtestoCampo1.setHeight(0);
							TWtestoCampo1.setVisibility(View.INVISIBLE);
							ETcampo1.setHeight(0);
							ETcampo1.setVisibility(View.INVISIBLE);
						}
						
						try {
							// Same rule for the second label and its text field.
							e.getString("COL_CAMPO2");
							if (e.getString("CAMPO2") != null)
								TWtestoCampo2.setText(Html.fromHtml(e.getString("CAMPO2")));
							TWtestoCampo2.setHeight(40);
							TWtestoCampo2.setVisibility(View.VISIBLE);
							ETcampo2.setHeight(40);
							ETcampo2.setVisibility(View.VISIBLE);
						} catch (JSONException ee) {
							TWtestoCampo2.setHeight(0);
							TWtestoCampo2.setVisibility(View.INVISIBLE);
							ETcampo2.setHeight(0);
							ETcampo2.setVisibility(View.INVISIBLE);
						}
						
						try {
							// Same rule for the third, numeric field.
							e.getString("COL_CAMPO3");
							if (e.getString("CAMPO3") != null)
								TWtestoCampo3.setText(Html.fromHtml(e.getString("CAMPO3")));
							TWtestoCampo3.setHeight(40);
							TWtestoCampo3.setVisibility(View.VISIBLE);
							ETcampo3.setHeight(40);
							ETcampo3.setVisibility(View.VISIBLE);
						} catch (JSONException ee) {
							TWtestoCampo3.setHeight(0);
							TWtestoCampo3.setVisibility(View.INVISIBLE);
							ETcampo3.setHeight(0);
							ETcampo3.setVisibility(View.INVISIBLE);
						}
						
						try {
							// Fields 4 and 5 pair a label with a spinner. Only the label height is
							// changed; each spinner is shown or hidden by visibility alone.
							e.getString("COL_CAMPO4");
							if (e.getString("CAMPO4") != null)
								TWtestoCampo4.setText(Html.fromHtml(e.getString("CAMPO4")));
							TWtestoCampo4.setHeight(40);
							TWtestoCampo4.setVisibility(View.VISIBLE);
							spinner.setVisibility(View.VISIBLE);
						} catch (JSONException ee) {
							TWtestoCampo4.setHeight(0);
							TWtestoCampo4.setVisibility(View.INVISIBLE);
							spinner.setVisibility(View.INVISIBLE);
						}
						
						
						try {
							e.getString("COL_CAMPO5");
							if (e.getString("CAMPO5") != null)
								TWtestoCampo5.setText(Html.fromHtml(e.getString("CAMPO5")));
							TWtestoCampo5.setHeight(40);
							TWtestoCampo5.setVisibility(View.VISIBLE);
							spinner2.setVisibility(View.VISIBLE);
						} catch (JSONException ee) {
							TWtestoCampo5.setHeight(0);
							TWtestoCampo5.setVisibility(View.INVISIBLE);
							spinner2.setVisibility(View.INVISIBLE);
						}
						
					}
						
				} catch(Exception e){
					// Any other failure, such as a missing "etichette" array, is logged, shown as
					// a toast and ends the activity.
					Log.e("log_tag", "Error parsing data "+e.toString());
					Toast.makeText(FiltraProdotti.this.getApplicationContext(), 
							"Errore parsing data", 
							Toast.LENGTH_SHORT).show();
					finish();
				}
				}
			}
			
	   	}
	   	.execute();
	
	   // Second request: typology list 1, which fills the first spinner and campo4s.
	   url = getResources().getString(R.string.url_get_tipologie);
	   idt = "1";
	   nameValuePairs2 =new ArrayList<NameValuePair>();
	   nameValuePairs2.add(new BasicNameValuePair("ida","" + ida));
	   nameValuePairs2.add(new BasicNameValuePair("ide","" + ide));
	   nameValuePairs2.add(new BasicNameValuePair("idt","" + idt));
	  
	   new AsyncTask<Void, Void, Void>() {
		
			@Override 
			protected Void doInBackground(Void... params) {
				
				try {       	
					// Exceptions leave json null, which onPostExecute reports as a connection
					// error.
					json = JSONfunctions.getJSONfromURL(FiltraProdotti.this.url, nameValuePairs2);
				} catch (Exception e) {}
				return null;
			}
			
			@Override 
			protected void onPostExecute(Void unused) {
				
				
				if (json == null)
				{
					Toast.makeText(FiltraProdotti.this.getApplicationContext(), 
							"Errore di connessione!\nVerificare di essere collegati alla rete.", 
							Toast.LENGTH_SHORT).show();
					finish();
				}
				else
				{
					
				try{
					JSONArray tipologie = json.getJSONArray("tip");
					int lunghezza_json = tipologie.length();
					mappaTip = new HashMap<String, String>();
					ArrayList<String> arr = new ArrayList<String>();
					// "Qualsiasi" with id "0" is put first, but only when the list is not empty.
					// For example, [{ID_TIPOLOGIA:"5", NOME:"Villa"}] gives the entries Qualsiasi
					// and Villa and the map Qualsiasi→0, Villa→5. An empty array gives an empty
					// spinner.
					if (lunghezza_json > 0)
					{
						arr.add("Qualsiasi");
						mappaTip.put("Qualsiasi", "0");
					}
					for(int i=0; i < lunghezza_json; i++){
						JSONObject e = tipologie.getJSONObject(i);
						// An entry missing either key makes getString throw, which reaches the
						// outer catch and finishes the activity, so one bad entry stops the whole
						// screen.
						if ((e.getString("ID_TIPOLOGIA") != null) && (e.getString("NOME") != null))
						{
							
							arr.add(e.getString("NOME"));
							// Duplicate names appear twice in the list but map to the id of the
							// last one.
							mappaTip.put(e.getString("NOME"), e.getString("ID_TIPOLOGIA"));
						
						}
						
					}
					adapter = new ArrayAdapter<String>(FiltraProdotti.this,
			                android.R.layout.simple_spinner_item, arr);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinner.setAdapter(adapter);
					spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					    @Override
						public void onItemSelected(AdapterView<?> adapter, View view, int pos, long id) {
					        String selected = (String)adapter.getItemAtPosition(pos);
					        // Stores the server id of the chosen name, so "Qualsiasi" yields "0".
					        campo4s = mappaTip.get(selected);
					    }

					    @Override
						public void onNothingSelected(AdapterView<?> arg0) {
					    }
					});	
				} catch(Exception e){
					Log.e("log_tag", "Error parsing data "+e.toString());
					Toast.makeText(FiltraProdotti.this.getApplicationContext(), 
							"Errore parsing data", 
							Toast.LENGTH_SHORT).show();
					finish();
				}
				}
			}
			
	   	}
	   	.execute();

	   // Third request: same URL with idt 2. nameValuePairs2 already holds "1" as a string, so
	   // this reassignment does not change the second request.
	   url = getResources().getString(R.string.url_get_tipologie);
	   idt = "2";
	   nameValuePairs3 =new ArrayList<NameValuePair>();
	   nameValuePairs3.add(new BasicNameValuePair("ida","" + ida));
	   nameValuePairs3.add(new BasicNameValuePair("ide","" + ide));
	   nameValuePairs3.add(new BasicNameValuePair("idt","" + idt));
	  
	   new AsyncTask<Void, Void, Void>() {
		
			@Override 
			protected Void doInBackground(Void... params) {
				
				try {       	
					json2 = JSONfunctions.getJSONfromURL(FiltraProdotti.this.url, nameValuePairs3);
				} catch (Exception e) {}
				return null;
			}
			
			@Override 
			protected void onPostExecute(Void unused) {
				
				
				if (json2 == null)
				{
					Toast.makeText(FiltraProdotti.this.getApplicationContext(), 
							"Errore di connessione!\nVerificare di essere collegati alla rete.", 
							Toast.LENGTH_SHORT).show();
					finish();
				}
				else
				{
					
				try{
					JSONArray tipologie = json2.getJSONArray("tip");
					int lunghezza_json = tipologie.length();
					// Built like the first list: "Qualsiasi"→"0" comes first only when entries
					// exist, and a bad entry finishes the activity.
					mappaTip2 = new HashMap<String, String>();
					ArrayList<String> arr2 = new ArrayList<String>();
					if (lunghezza_json > 0)
					{
						arr2.add("Qualsiasi");
						mappaTip2.put("Qualsiasi", "0");
					}
					for(int i=0; i < lunghezza_json; i++){
						JSONObject e = tipologie.getJSONObject(i);
						if ((e.getString("ID_TIPOLOGIA") != null) && (e.getString("NOME") != null))
						{
							
							arr2.add(e.getString("NOME"));
							mappaTip2.put(e.getString("NOME"), e.getString("ID_TIPOLOGIA"));
						
						}
						
					}
					adapter2 = new ArrayAdapter<String>(FiltraProdotti.this,
			                android.R.layout.simple_spinner_item, arr2);
					adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinner2.setAdapter(adapter2);
					spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					    @Override
						public void onItemSelected(AdapterView<?> adapter, View view, int pos, long id) {
					        String selected = (String)adapter.getItemAtPosition(pos);
					        // Stores the id of the entry chosen in the second spinner into
					        // campo5s.
					        campo5s = mappaTip2.get(selected);
					    }

					    @Override
						public void onNothingSelected(AdapterView<?> arg0) {
					    }
					});	
				} catch(Exception e){
					Log.e("log_tag", "Error parsing data "+e.toString());
					Toast.makeText(FiltraProdotti.this.getApplicationContext(), 
							"Errore parsing data", 
							Toast.LENGTH_SHORT).show();
					finish();
				}
				}
			}
			
	   	}
	   	.execute();
	   
	btn = (Button) findViewById(R.id.RCButton);
	
	btn.setOnClickListener(new View.OnClickListener() {
	    @Override
		public void onClick(View v) {
	    	
			if (campo1s != null)	    			
			{
				// Logs only the values that are set, because Log.d is not called with a null
				// message.
				Log.d("campo1s", campo1s);
			}

			if (campo2s != null)	    			
	    	{
				Log.d("campo2s", campo2s);
	    	}

			if (campo3s != null)	    			
	    	{
				Log.d("campo3s", campo3s);
	    	}

			if (campo4s != null)	    			
	    	{
				Log.d("campo4s", campo4s);
	    	}

			if (campo5s != null)	    			
	    	{
				Log.d("campo5s", campo5s);
	    	}
			
			try {
					Intent intent = new Intent(
	        				FiltraProdotti.this.getApplicationContext(), 
	        				ListaNewsDeejay.class);
					Log.d("HERE___Bundle00:", "ok");
					// 3 marks a filtered search, as against the 2 sent from the options menu.
					intent.putExtra("tipologia_lista", 3);
					Log.d("HERE___Bundle01:", "ok");
					
					// Each extra is added only when its value is non-null. A field never edited
					// and a spinner never reported are left out, while a field edited and then
					// cleared is sent as an empty string.
					if (campo1s != null)	    			
		    			intent.putExtra("campo1s", campo1s);

					if (campo2s != null)	    			
		    			intent.putExtra("campo2s", campo2s);

					if (campo3s != null)	    			
		    			intent.putExtra("campo3s", campo3s);
					Log.d("HERE___Bundle02:", "ok");

					if (campo4s != null)	    			
		    			intent.putExtra("campo4s", campo4s);

					if (campo5s != null)	    			
		    			intent.putExtra("campo5s", campo5s);

					Log.d("HERE___Bundle03:", "ok");
					
					// Any exception while building or starting the intent is swallowed, and the
					// user sees no message.
					startActivity(intent);
				
			} catch (Exception e) {}
			
	    }
	});
	   
    }
	
}
