/*
 * Runs a contact request form. Each text field has a watcher that stores the field's text in a
 * matching string, or null when the text is too short or doesn't match. On submit, a null string
 * counts as a missing field, as do a zero spinner position and an unchecked privacy box. An
 * incomplete form shows a warning dialog. A complete form is posted as name-value pairs through
 * JSONfunctions.getJSONfromURL on a background task, and the reply's "senis" array then leads to a
 * thank-you dialog that opens Home, an error toast, or closing the activity. onDestroy closes the
 * cursors and the database helper when they are set.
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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import altetix.morotto.db.DatabaseHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Contatti extends Activity  {

 public static final int TIPOLOGIA_LOCALI= 2;
 public static final int TIPOLOGIA_PREZZO=1;
	public static final int TIPOLOGIA_ZONE=4;
	public static final int TIPOLOGIA_SUPERFICIE=3;
	public static final int TIPOLOGIA_COMUNI=10;
	/**
	 * Dialog id passed to showDialog when the submit check fails; onCreateDialog builds the
	 * warning for it.
	 */
	public static final int SWITCH_CAMPO_VUOTO=7;
	/**
	 * Dialog id shown when the server answers RESULT "1"; its OK button starts Home.
	 */
	private static final int SWITCH_BACK = 15;	
	private static final int SWITCH_TIPOLOGIE=1;
	DatabaseHelper databaseHelper;
	Cursor cursorContratti;
	Cursor c;
	Intent intent;
	int tipo_richiesta;
	int tipo_categoria;
	String tipo_contratto;
	String stringa_id_comune;
	String stringa_mq;
	String stringa_servizi;
	String stringa_superf_a;
	String stringa_prezzo_a;
	String stringa_locali;
	String stringa_prezzo;
	String stringa_comune;
	String stringa_id_zona;
	String char_tipo_richiesta;
	int id_contratto;
	Spinner RCCategoria;	//spinner per categoria
	Spinner RCContratto;	//spinner per contratto
	Spinner SPlocali;		
	Spinner SPuffici;
	Spinner SPappartamenti;
	Spinner SPservizi;
	TextView ErrorSpinner;
	EditText ETnome;
	EditText ETcognome;
	EditText ETmail;
	EditText ETIndirizzo;
	EditText ETlocalita;
	EditText ETdescrizione;
	EditText ETtelefono;
	EditText ETProvincia;
	CheckBox privacy_selez;
	Button btn;
	TextView TWcomune;
	TextView TWTRCerca;
	TextView TWmq;
	TextView TWprezzo;
	TextView TWZona;
	TextView TWTRSottoRicerca;
	TextView TWtipologiaImmobile;
	/**
	 * Set to true at the start of each button press and cleared by any failing check.
	 */
	Boolean form_completato;
	JSONObject json;
	int numero_di_elementi;
	ProgressDialog progr_dialog;
	String str2;
	String dom1;
	String dom2;
	String dom3;
	/**
	 * nome through provincia each hold the last accepted text of their field, or null. A field
	 * counts as missing on submit while its value is still null, including when it was never
	 * edited.
	 */
	String nome;
	String cognome;
	String mail;
	String telefono;
	String descrizione;
	String indirizzo;
	String localita;
	String provincia;
	/**
	 * The three nr_ fields hold selected spinner positions, 0 being the first entry. Submit
	 * requires nr_locali to be non-zero and sends all three as decimal strings.
	 */
	int nr_locali;
	int nr_uffici;
	int nr_appartamenti;
	
	int id_tipologia;
	int id_provincia;
	int prezzo_da;
	int prezzo_a;
	int superf_da;
	int superf_a;
	
   
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog = null;
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);  

		switch(id) {
		
		case SWITCH_BACK:
		
		
		// The dialog can't be cancelled, so the user has to press OK, and OK starts Home.
		builder.setMessage("Grazie, la Sua richiesta è stata inoltrata.")
		       .setCancelable(false)
		       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   startActivity(new Intent(getApplicationContext(), Home.class));}
		       });
				    	   
		dialog = builder.create();
		
		break;
		
		
		
		// There is no break after building this dialog, so execution runs on into the
		// SWITCH_TIPOLOGIE case and stops at its break. The dialog built here is still returned.
		case SWITCH_CAMPO_VUOTO:
			
		builder.setMessage("ATTENZIONE\nPer effettuare la richiesta è necessario compilare/selezionare i tutti campi .")
			       .setCancelable(false)
			       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			           // An empty handler: OK only closes the warning and the form stays as filled
			           // in.
			           public void onClick(DialogInterface dialog, int id) {
			           }
							       });
			            
			                	   
			    
			    dialog = builder.create();

		case SWITCH_TIPOLOGIE:
			break;
			
		case TIPOLOGIA_COMUNI:
			break;

			
		}
		
		
		
		
		// Returns null for SWITCH_TIPOLOGIE, TIPOLOGIA_COMUNI and any id not listed.
		return dialog;
	}

	
	
	
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
	   super.onCreate(savedInstanceState);
	   setContentView(R.layout.contatti);
	   ActionBar actionBar = (ActionBar) findViewById(R.id.actionbarPaok1);

		   //Impostazioni di default della barra superiore
		   actionBar.setTitle("Contatti");
		   
		   // Adds an icon to the action bar that opens InfoCredits.
		   ActionBar.Action iconaInfo = new ActionBar.IntentAction(this, new Intent(this, InfoCredits.class),R.drawable.menu_info);
		   actionBar.addAction(iconaInfo);
	  
		   
	   nr_locali=0;
	   nr_uffici=0;
	   nr_appartamenti=0;
		
	   ETnome=(EditText)findViewById(R.id.RCNome);
	   ETcognome=(EditText)findViewById(R.id.RCCognome);
	   ETmail=(EditText)findViewById(R.id.RCEmail);
	   ETIndirizzo=(EditText)findViewById(R.id.RCIndirizzo);
	   ETlocalita=(EditText)findViewById(R.id.RCLocalita);
	   ETdescrizione=(EditText)findViewById(R.id.RCDescrizione);
	   ETtelefono=(EditText)findViewById(R.id.RCTelefono);
	   ETProvincia=(EditText)findViewById(R.id.RCProvincia);
	   ErrorSpinner=(TextView)findViewById(R.id.ErrorSpinner);
	   // The spinner error text starts at height 0 and invisible, so it takes no room until a
	   // submit finds nr_locali at 0.
	   ErrorSpinner.setHeight(0);
	   
	   SPlocali=null;
	   SPappartamenti=null;
	   SPuffici=null;
	   
	   privacy_selez=(CheckBox)findViewById(R.id.RCAutorizzo);
	   
	   ErrorSpinner.setVisibility(TextView.INVISIBLE);
	 	   
	   
	   SPlocali.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
				// Stores the chosen position; on submit, position 0 counts as nothing chosen.
				nr_locali=pos;
				
			}
			
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}

		});
	   
	   SPuffici.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
				nr_uffici=pos;
				
			}
			
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}

		});
	   
	   SPappartamenti.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
				nr_appartamenti=pos;
				
			}
			
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}

		});
	   
	   
	   ETlocalita.addTextChangedListener(new TextWatcher() {

		     @Override
		     public void afterTextChanged(Editable s) {
		         
		          
		         // The whole text is read again after every edit. Fewer than 8 characters, for
		         // example "abcd", sets an error and clears localita to null; "abcdefgh" is
		         // accepted.
		         localita=ETlocalita.getText().toString();
		         if (TextUtils.isEmpty( localita) || localita.length() < 8){
		        	 ETlocalita.setError("Inserire un dato reale!");
		        	  localita=null;
		         }else{
		             ETlocalita.setError(null);
		         }
		     }

		     @Override
		     public void beforeTextChanged(CharSequence s, int start, int count,
		             int after) {

		     }

		     @Override
		     public void onTextChanged(CharSequence s, int start, int before,
		             int count) {

		     }
		 });
	   
	   
	   
	   
	   ETIndirizzo.addTextChangedListener(new TextWatcher() {

		     @Override
		     public void afterTextChanged(Editable s) {
		         
		          
		         indirizzo=ETIndirizzo.getText().toString();
		         // Same 8-character rule for the address: 7 characters are rejected, 8 are
		         // accepted.
		         if (TextUtils.isEmpty( indirizzo) || indirizzo.length() < 8){
		        	 ETIndirizzo.setError("Inserire un dato reale!");
		        	  indirizzo=null;
		         }else{
		             ETIndirizzo.setError(null);
		         }
		     }

		     @Override
		     public void beforeTextChanged(CharSequence s, int start, int count,
		             int after) {

		     }

		     @Override
		     public void onTextChanged(CharSequence s, int start, int before,
		             int count) {

		     }
		 });
	   
	   
	   
	   
	   
	   
	   ETmail.addTextChangedListener(new TextWatcher() {

		     @Override
		     public void afterTextChanged(Editable s) {
		         
		    	 Pattern p;  // il testo su cui vogliamo fare il controllo
		         Matcher m;
		    	 // The regex needs at least one character, an @, at least one character, a dot,
		    	 // and then lowercase letters to the end.
		    	 String regex = ".+@.+\\.[a-z]+";
		        	
		    	    p = Pattern.compile(regex);
		    	    mail=ETmail.getText().toString();
	    	    	m = p.matcher(mail);
		    	    
		         
		    	 if (m.matches() == false){
		    		 
		        	 mail=null;
		        	 ETmail.setError("Inserire un indirizzo email valido!");
		         }else{
		             ETmail.setError(null);
		         }
		     }

		     @Override
		     public void beforeTextChanged(CharSequence s, int start, int count,
		             int after) {

		     }

		     @Override
		     public void onTextChanged(CharSequence s, int start, int before,
		             int count) {

		     }
		 });
	   
	   
	   ETnome.addTextChangedListener(new TextWatcher() {

		     @Override
		     public void afterTextChanged(Editable s) {
		         
		          
		    	 nome=ETnome.getText().toString();
		         // Names need at least 2 characters, so "A" is rejected and "Al" is accepted.
		         if (TextUtils.isEmpty( nome) || nome.length() < 2){
		        	 ETnome.setError("Inserire un dato reale!");
		        	  nome=null;
		         }else{
		             ETnome.setError(null);
		         }
		     }

		     @Override
		     public void beforeTextChanged(CharSequence s, int start, int count,
		             int after) {

		     }

		     @Override
		     public void onTextChanged(CharSequence s, int start, int before,
		             int count) {

		     }
		 });
	   
	    
	   ETcognome.addTextChangedListener(new TextWatcher() {

		     @Override
		     public void afterTextChanged(Editable s) {
		         
		          
		    	 cognome=ETcognome.getText().toString();
		         if (TextUtils.isEmpty( cognome) || cognome.length() < 2){
		        	 ETcognome.setError("Inserire un dato reale!");
		        	  cognome=null;
		         }else{
		             ETcognome.setError(null);
		         }
		     }

		     @Override
		     public void beforeTextChanged(CharSequence s, int start, int count,
		             int after) {

		     }

		     @Override
		     public void onTextChanged(CharSequence s, int start, int before,
		             int count) {

		     }
		 });
	   
	   
	   ETdescrizione.addTextChangedListener(new TextWatcher() {

		     @Override
		     public void afterTextChanged(Editable s) {
		         
		          
		    	 descrizione=ETdescrizione.getText().toString();
		         // Descriptions are accepted from 2 characters on; for example, "ok" clears the
		         // error.
		         if (TextUtils.isEmpty(descrizione) || descrizione.length() <2){
		        	 ETdescrizione.setError("La descrizione deve essere lunga almeno 10 caratteri!");
		        	 descrizione=null;
		         }else{
		             ETdescrizione.setError(null);
		         }
		     }

		     @Override
		     public void beforeTextChanged(CharSequence s, int start, int count,
		             int after) {

		     }

		     @Override
		     public void onTextChanged(CharSequence s, int start, int before,
		             int count) {

		     }
		 });
	   
	    
	   
	   ETProvincia.addTextChangedListener(new TextWatcher() {

		     @Override
		     public void afterTextChanged(Editable s) {
		         
		          
		         provincia=ETProvincia.getText().toString();
		         // The province uses the same minimum of 8 characters as localita.
		         if (TextUtils.isEmpty(provincia) || provincia.length() < 8){
		        	 ETProvincia.setError("Inserire un dato reale!");
		        	 provincia=null;
		         }else{
		             ETProvincia.setError(null);
		         }
		     }

		     @Override
		     public void beforeTextChanged(CharSequence s, int start, int count,
		             int after) {

		     }

		     @Override
		     public void onTextChanged(CharSequence s, int start, int before,
		             int count) {

		     }
		 });
	   
	   
	   ETtelefono.addTextChangedListener(new TextWatcher() {

		     @Override
		     public void afterTextChanged(Editable s) {
		         
		          
		         telefono=ETtelefono.getText().toString();
		         // Only the length is checked, not the digits: "1234567" is rejected and
		         // "12345678" is accepted.
		         if (TextUtils.isEmpty(telefono) || telefono.length() < 8){
		        	 ETtelefono.setError("Inserire un dato reale!");
		        	 telefono=null;
		         }else{
		             ETtelefono.setError(null);
		         }
		     }

		     @Override
		     public void beforeTextChanged(CharSequence s, int start, int count,
		             int after) {

		     }

		     @Override
		     public void onTextChanged(CharSequence s, int start, int before,
		             int count) {

		     }
		 });
	   
	   btn = (Button)findViewById(R.id.RCButton);
		  
	    btn.setOnClickListener(new View.OnClickListener() { // Listener per il pulsante di invio della richiesta
	    	@Override
	    	public void onClick(View v) {
	    		
	    		// None of the checks below returns early, so every missing field gets its own
	    		// error on a single press.
	    		form_completato=true;
	    		
	    		if(nome==null){
	    			ETnome.setError("Campo obbligatorio");
	    			form_completato=false;
	    		}
	    		if(localita==null){
	    			ETlocalita.setError("Campo obbligatorio");
	    			form_completato=false;
	    		}
	    		if(provincia==null){
	    			ETProvincia.setError("Campo obbligatorio");
	    			form_completato=false;
	    		}
	    		if(mail==null){
	    			ETmail.setError("Campo obbligatorio");
	    			form_completato=false;
	    		}
	    		if(cognome==null){
	    			ETcognome.setError("Campo obbligatorio");
	    			form_completato=false;
	    		}
	    		if(telefono==null){
	    			ETtelefono.setError("Campo obbligatorio");
	    			form_completato=false;
	    		}
	    		if(descrizione==null){
	    			ETdescrizione.setError("Campo obbligatorio");
	    			form_completato=false;
	    		}
	    		if(indirizzo==null){
	    			ETIndirizzo.setError("Campo obbligatorio");
	    			form_completato=false;
	    		}
	    		// Position 0 counts as no choice; the hidden error text is shown and given a
	    		// height of 25.
	    		if(nr_locali==0){
	    			ErrorSpinner.setVisibility(TextView.VISIBLE);
	    			ErrorSpinner.setHeight(25);
	    			form_completato=false;
	    		}
	    		// The privacy box has to be ticked, whatever the other fields hold.
	    		if(!privacy_selez.isChecked()){
	    			privacy_selez.setError("Condizioni privacy non accettate!");
	    			form_completato=false;
	    		}

	    		
	    		
	    		if(form_completato==false){
	    		// showDialog reuses the dialog that onCreateDialog built the first time.
	    		showDialog(SWITCH_CAMPO_VUOTO);	
	    		}else{
	    		// The progress dialog shows while the request runs in the background.
	    		progr_dialog = ProgressDialog.show(Contatti.this,"", "Caricamento in corso...",true);		
            
	    		  String url = "ffff";
	    		  // The pairs carry the eight text values, the three counts as decimal strings,
	    		  // and "indice" fixed at "1".
	    		  ArrayList<NameValuePair> nameValuePairs  = new ArrayList<NameValuePair>();
	                 
	            nameValuePairs.add(new BasicNameValuePair("nome",nome));
              	nameValuePairs.add(new BasicNameValuePair("cognome",cognome));
              	nameValuePairs.add(new BasicNameValuePair("email",mail));
              	nameValuePairs.add(new BasicNameValuePair("telefono",telefono));
              	nameValuePairs.add(new BasicNameValuePair("messaggio",descrizione));
            	nameValuePairs.add(new BasicNameValuePair("indirizzo",indirizzo));
            	nameValuePairs.add(new BasicNameValuePair("localita",localita));
            	nameValuePairs.add(new BasicNameValuePair("provincia",provincia));
            	
            	nameValuePairs.add(new BasicNameValuePair("unita",Integer.toString(nr_locali)));
            	nameValuePairs.add(new BasicNameValuePair("appartamenti",Integer.toString(nr_appartamenti)));
            	nameValuePairs.add(new BasicNameValuePair("uffici",Integer.toString(nr_uffici)));
            	
            	 nameValuePairs.add(new BasicNameValuePair("indice","1"));
           		
            	  // The network call runs off the UI thread. json is written in doInBackground and
            	  // read in onPostExecute, which AsyncTask runs on the UI thread only after
            	  // doInBackground returns.
            	  new AsyncTask<Void, Void, Void>() {
            	  @Override
            	  protected Void doInBackground(Void... params) {
            	  json = JSONfunctions.getJSONfromURL(url,nameValuePairs);
            	  return null;
            	  }
            	  @Override
            	  protected void onPostExecute(Void unused) {
        
            	  // Controllo se e' stato possibile collegarsi al server
            	  
            	    if (json==null){
        	     // A null reply is treated as a connection failure: the progress dialog is closed,
        	     // a toast is shown, and the activity finishes.
        	     progr_dialog.dismiss();
        	     Toast.makeText(getApplicationContext(),"Errore di connessione!\nVerificare di essere collegati alla rete.", Toast.LENGTH_SHORT).show();   
        	     finish(); 
        		}else{
        			try{
        	            
        				   // The reply must hold an array named "senis"; if it doesn't,
        				   // getJSONArray throws and the catch below handles it.
        				   JSONArray risultati = json.getJSONArray("senis");
        				   
        				   numero_di_elementi = risultati.length();
        				   
        				   
        				  for(int i = 0; i <numero_di_elementi ; i++){
                		  JSONObject e = risultati.getJSONObject(i);   				
        					 
        					 // If RESULT is missing, getString throws instead of returning, and
        					 // that exception lands in the catch below.
        					 if (e.getString("RESULT")!=null){    
        						
        						 // Each element of the array is handled in turn: a "1" shows the
        						 // confirmation dialog and any other value shows an error toast,
        						 // so several elements can produce several messages.
        						 if(e.getString("RESULT").equals("1")){    	
        							 showDialog(SWITCH_BACK);
        						 }else{
        							 Toast.makeText(getApplicationContext(), "Si è verificato un problema nell'invio della mail!", Toast.LENGTH_SHORT).show();  
        						 }
                 			 }
        					 
                         } 
        				  
        			} catch(Exception e) {
                      	 	// Any parsing exception is logged and shown in a toast, and then the
                      	 	// activity finishes.
                      	 	Log.e("log_tag", "Error parsing data "+e.toString());
                      	 	Toast.makeText(getApplicationContext(), "Errore parsing data", Toast.LENGTH_SHORT).show();
                      	 	finish();
                     
                        }
        			
        			
        	// Runs after both the loop and the catch, so the progress dialog is dismissed on the
        	// success path and on the parse-error path.
        	progr_dialog.dismiss();		
        		}
            	  }
            	  }.execute();
            	  
	    		
	    		}
            	  
	    	}
	    });
	   
		
    }
    
    @Override
	protected void onDestroy() 
	    {
    	// onCreate assigns none of these, so each one is closed only when it is non-null.
    	if (c != null){
    		c.close();
    	}       
    	if (cursorContratti != null){
    		cursorContratti.close();
    	}
    	if (databaseHelper != null){
    		databaseHelper.close();
    	}    	
    	
    	
		super.onDestroy();
	    
	    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{	
		// Returning true lets the options menu be shown, even though no items are added to it.
		return(true);
    }
    	  
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	    {
			// Returning false consumes no item and leaves the selection to the default handling.
			return false;
	    }
	  
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		return true;
	}
	
}
