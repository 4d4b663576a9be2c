/*
 * Shows the contact screen and sends the user's message by mail through a remote request. onCreate
 * reads the phone number, website and email from the first row of the cursor returned by
 * get_anagrafica, falling back to string resources, and shows them. It enables the call and web
 * buttons only when those values are non-empty. Text watchers copy each input into a field, or set
 * it to null when the input fails its check. The submit handler trusts those fields, so a field
 * that is null means the input was never typed or its last edit was invalid. The cursor and helper
 * opened in onCreate stay open until onDestroy.
 */
package altetix.morotto;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.markupartist.android.widget.ActionBar;
import com.markupartist.android.widget.ActionBar.Action;
import com.markupartist.android.widget.ActionBar.IntentAction;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import altetix.morotto.db.DatabaseHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class FormContatti extends Activity {
	String char_tipo_richiesta;			//carattere da utilizzare per identificare il tipo di richiesta da passare 
    int tipo_richiesta;
	String tipo_contratto;					//la tipologia di contratto			
	int tipo_categoria;					//la categoria del tipo di immobile
	int id_contratto;							
	int id_tipologia;
	int nr_locali;
	int nr_servizi;
	int id_provincia;
	int prezzo_da;
	int prezzo_a;
	int superf_da;
	int superf_a;
	String localita;
	String stringa_comune;
	String stringa_locali;
	String stringa_servizi; 
	String stringa_mq;
	String stringa_superf_a;
	String stringa_prezzo;
	String stringa_prezzo_a;
	String stringa_id_comune;
	String stringa_id_zona;
	DatabaseHelper dbh;
	Cursor c;
	Button btn;
	ProgressDialog progr_dialog;
	TextView TWTRCerca, TWTRSottoRicerca, TWtipologiaImmobile, TWprezzo, TWmq, TWZona, TWcomune;
	Intent intent;
	public static final int TIPOLOGIA_PREZZO=1;
	public static final int TIPOLOGIA_LOCALI=2;
	public static final int TIPOLOGIA_SUPERFICIE=3;
	public static final int TIPOLOGIA_ZONE=4;
	public static final int TIPOLOGIA_COMUNI=10;
	Spinner RCCategoria, 	RCContratto, 	SPservizi, SPlocali;
	Boolean form_completato;
	CheckBox privacy_selez;
	
	String telefono;
	String cognome;
	String descrizione;
	String email;
	String nome;
	JSONObject json;
	int numero_di_elementi;
	EditText ETcognome;
	EditText ETdescrizione;
	EditText ETmail;
	EditText ETnome;
	/**
	 * Address typed by the user, kept only while it matches the email pattern; unlike email, which
	 * is the address shown from the database or resources.
	 */
	String mail;
	ImageButton imageButtonTel;
	ImageButton imageButtonWeb;

	String web;
	String str2;
	/**
	 * Ids passed to showDialog; the platform calls onCreateDialog once per id and reuses the
	 * dialog it gets back.
	 */
	public static final int SWITCH_CAMPO_VUOTO=7;   		// per il dialog di warning quando si hanno campi di inserimento vuoti
	private static final int SWITCH_TIPOLOGIE=1;
	private static final int SWITCH_BACK=15;				// per tornare alla pagina principale
	
	/**
	 * Builds the dialog for SWITCH_CAMPO_VUOTO or SWITCH_BACK. Any other id, SWITCH_TIPOLOGIE
	 * included, gets null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog=null; 
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case SWITCH_CAMPO_VUOTO:
			builder.setMessage("ATTENZIONE\nPer effettuare la richiesta è necessario compilare i campi obbligatori .")
			.setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				// Only closes the dialog, so the user stays on the form to fill in the fields
				// marked with errors.
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			dialog = builder.create();
			break;
		case SWITCH_BACK:
			builder.setMessage("Grazie, la Sua richiesta è stata inoltrata.")
			.setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
		            // Opens Home without finishing this activity, so it stays on the back stack.
		            startActivity(new Intent(getApplicationContext(), Home.class));
		       }
			});
			dialog = builder.create();
		}
		return dialog;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form_contatti);
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbarPaok1);
        actionBar.setTitle("Contatti");
        Action infoAction = new IntentAction(this, new Intent(this, InfoCredits.class), R.drawable.menu_info);
        actionBar.addAction(infoAction);
        actionBar.setHomeLogo(R.drawable.menu_home);
        // FLAG_ACTIVITY_CLEAR_TOP makes Home, when it is already in the task, clear the activities
        // above it instead of stacking a new copy.
        Intent homeIntent=new Intent(Intent.ACTION_VIEW);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        homeIntent.setClassName(getApplicationContext(), Home.class.getName());
        actionBar.setHomeAction(new IntentAction(this, homeIntent, R.drawable.menu_home));
   		// Kept in fields rather than locals because onDestroy closes both.
   		dbh=new DatabaseHelper(getApplicationContext());
   		c=dbh.get_anagrafica();
//cerco il numero di telefono, mail e sito web nel db
		if (c!=null){
			// Every value below is read from the first row only.
			c.moveToFirst();
		}
		// Phone comes from column 3, else column 14, else the "cellulare" string resource, so a
		// null in column 3 with a value in column 14 shows the column 14 number.
		if (!c.isNull(3)){
			telefono=c.getString(3);
		} else if (!c.isNull(14)){
			telefono=c.getString(14);
		} else {	
			telefono=getStringResourceByName("cellulare");
		}
		// Column 15 gives the website; when it is null the "web" string resource is used.
		if (!c.isNull(15)){
			web=c.getString(15);
		} else {
			web=getStringResourceByName("web"); //in mancanza del dato dal db inserito tramite admin uso quello di defailt in res/values/strings.xml
		}
		// Column 7 gives the email shown on screen; when it is null the "email" string resource is
		// used.
		if (!c.isNull(7)){
			email=c.getString(7);
		} else {
			email=getStringResourceByName("email");
		}
		TextView TelefonoT=(TextView) findViewById(R.id.TelefonoT);
		TelefonoT.setText(telefono);
		TextView EmailT=(TextView) findViewById(R.id.EmailT);    
		EmailT.setText(email);
		TextView WebT=(TextView) findViewById(R.id.WebT);
		WebT.setText(web);        
		ETnome=(EditText) findViewById(R.id.RCNome);
		ETcognome=(EditText) findViewById(R.id.RCCognome);
		ETmail=(EditText) findViewById(R.id.RCEmail);
		ETdescrizione=(EditText) findViewById(R.id.RCDescrizione);
    	imageButtonTel  = (ImageButton) findViewById(R.id.imageButtonTel);
    	imageButtonWeb  = (ImageButton) findViewById(R.id.imageButtonWeb);
    	// With a null or empty phone, no listener is attached and the button keeps its layout
    	// image. ACTION_CALL places the call directly with "tel:" plus the number, and it needs
    	// the CALL_PHONE permission.
    	if ((telefono!=null) && (!telefono.equals(""))){
    		imageButtonTel.setImageResource(R.drawable.btn_contatti_normal);
    		imageButtonTel.setOnClickListener(new View.OnClickListener(){
    			public void onClick(View v) {
    	    		String uri="tel:"+telefono;
    		        Intent intent = new Intent(Intent.ACTION_CALL);
    		        intent.setData(Uri.parse(uri));
    		        startActivity(intent);
    			}
    		});
    	}    
    	// The web value is parsed as a URI exactly as stored, with no scheme added.
    	if ((web!=null) && (!web.equals(""))){
    		imageButtonWeb.setImageResource(R.drawable.btn_home_normal);
    		imageButtonWeb.setOnClickListener(new View.OnClickListener(){
    			public void onClick(View v) {
    				Intent i = new Intent(Intent.ACTION_VIEW);
    				i.setData(Uri.parse(web));
    				startActivity(i);            }
    		});
    	}
    	privacy_selez= (CheckBox) findViewById(R.id.RCAutorizzo);
		ETnome=(EditText) findViewById(R.id.RCNome);
		ETcognome=(EditText) findViewById(R.id.RCCognome);
		ETmail=(EditText) findViewById(R.id.RCEmail);
		ETdescrizione=(EditText) findViewById(R.id.RCDescrizione);
		ETmail.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {    // controlliamo al cambiamento del testo se l'indirizzo mail è valido
    	        Pattern p = Pattern.compile(".+@.+\\.[a-z]+");
    	        mail=ETmail.getText().toString(); 
    	        //Match the given string with the pattern
    	        Matcher m = p.matcher(mail);
    	        
    	        //check whether match is found
    	  		    if (!m.matches()) {
    	        	mail=null; 
    	        	ETmail.setError("Inserire un indirizzo email valido!");
    	  		    } else{
    	    		    ETmail.setError(null); 
    	  		    }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {    
            }        
            public void onTextChanged(CharSequence s, int start, int before, int count) {    
            }
        });
		ETnome.addTextChangedListener(new TextWatcher() {
            // A name of one character, such as "A", becomes null and shows an error, while "Al" is
            // kept.
            public void afterTextChanged(Editable s) {    // controlliamo al cambiamento del testo se il nome è valido
            	nome=ETnome.getText().toString(); 
    	        //check whether the name is valid
    	  		    if (TextUtils.isEmpty(nome) || nome.length()<2  ) {
    	        	nome=null; 
    	        	ETnome.setError("Inserire un dato reale!");
    	  		    } else{
    	    		    ETnome.setError(null); 
    	  		    }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {} 
            public void onTextChanged(CharSequence s, int start, int before, int count) {} 
        });
		ETcognome.addTextChangedListener(new TextWatcher() {
            // Same two-character minimum as the name.
            public void afterTextChanged(Editable s) {    // controlliamo al cambiamento del testo se il cognome è valido
            	cognome=ETcognome.getText().toString(); 
    	        //check whether the surname is valid
    	  		    if (TextUtils.isEmpty(cognome) || cognome.length()<2  ) {
    	        	cognome=null; 
    	        	ETcognome.setError("Inserire un dato reale!");
    	  		    } else{
    	    		    ETcognome.setError(null); 
    	  		    }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {} 
            public void onTextChanged(CharSequence s, int start, int before, int count) {} 
        });
		ETdescrizione.addTextChangedListener(new TextWatcher() {
            // A description is kept once it has at least two characters; a shorter one becomes
            // null and the field shows the error text.
            public void afterTextChanged(Editable s) {    // controlliamo al cambiamento del testo se la descrizione è valida
            	descrizione=ETdescrizione.getText().toString(); 
    	        //check whether the description is valid
    	  		    if (TextUtils.isEmpty(descrizione) || descrizione.length()<2  ) {
    	        	descrizione=null; 
    	        	ETdescrizione.setError("La descrizione deve essere lunga almeno 10 caratteri!");
    	  		    } else{
    	    		    ETdescrizione.setError(null); 
    	  		    }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {} 
            public void onTextChanged(CharSequence s, int start, int before, int count) {} 
        });
		
		btn=(Button) findViewById(R.id.RCButton);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String url;
				ArrayList<NameValuePair> nameValuePairs;
				// All five checks run without stopping at the first failure, so every missing
				// field is marked in one tap.
				form_completato=true;
				if (nome==null) { 
            		ETnome.setError("Campo obbligatorio"); 
            		form_completato=false;
            		}
				if (mail==null) { 
            		ETmail.setError("Campo obbligatorio"); 
            		form_completato=false;
            		}
				if (cognome==null) { 
            		ETcognome.setError("Campo obbligatorio"); 
            		form_completato=false;
            		}
				if (descrizione==null) { 
            		ETdescrizione.setError("Campo obbligatorio"); 
            		form_completato=false;
            		}
				// The privacy checkbox has no watcher, so it is read directly at submit time.
				if ( !privacy_selez.isChecked()) { 
            		privacy_selez.setError("Condizioni privacy non accettate!"); 
            		form_completato=false;
            		}
				if (!form_completato){
					Log.e("URL", "non ok");
					showDialog(SWITCH_CAMPO_VUOTO);     	
        		} else {
					Log.e("URL", "ok");
					// The progress dialog is shown while the request below runs in the background.
					progr_dialog=ProgressDialog.show(FormContatti.this,"", "Caricamento in corso...", true);   			
	            	url=getResources().getString(R.string.url_invio_mail);
					Log.e("URL", url);
	            	// Keys and their order are the form fields the URL in R.string.url_invio_mail
	            	// receives. "ida" comes from a resource and "indice" is always "3".
	            	nameValuePairs = new ArrayList<NameValuePair>();
	            	nameValuePairs.add(new BasicNameValuePair("ida", getString(R.string.id_agenzia)));
		    		nameValuePairs.add(new BasicNameValuePair("nome", nome));
		    		nameValuePairs.add(new BasicNameValuePair("cognome", cognome));
		    		nameValuePairs.add(new BasicNameValuePair("email", mail));
		    		nameValuePairs.add(new BasicNameValuePair("messaggio",	descrizione));  
		    		nameValuePairs.add(new BasicNameValuePair("indice", "3"));
		    		// The network call runs in doInBackground, off the UI thread. onPostExecute
		    		// runs on the UI thread and reads the response from the json field that
		    		// doInBackground wrote.
		    		new AsyncTask<Void, Void, Void>() {
		    			@Override
		    			protected Void doInBackground(Void... params) {
		    				json=JSONfunctions.getJSONfromURL(url,nameValuePairs);
		    				return null;
		    			}
		    			@Override
		    			protected void onPostExecute(Void unused) {
	                // A null response means the request returned nothing: the progress dialog is
	                // closed, a toast is shown and the form is closed.
	                if (json==null) {
	                	progr_dialog.dismiss();
	                	Toast.makeText(getApplicationContext(), "Errore di connessione!\nVerificare di essere collegati alla rete.", Toast.LENGTH_SHORT).show();
		                FormContatti.this.finish();
	                } else {
		            	try {
		            		// The response must hold a "res_mail" array. A missing key or a
		            		// missing "RESULT" throws a JSONException, which the catch turns into
		            		// a toast and finish().
		            		JSONArray risultati_mail = json.getJSONArray("res_mail");
		            		numero_di_elementi=risultati_mail.length();
		            		Log.e("URL numero_di_elementi", ""+numero_di_elementi);
		        			// Each element whose RESULT is "1" shows the thanks dialog and any
		        			// other value shows a failure toast. An empty array shows neither, and
		        			// only the progress dialog is closed.
		        			for (int i = 0; i < numero_di_elementi; i++) {
			        			JSONObject e = risultati_mail.getJSONObject(i);
			        			if (e.getString("RESULT") != null) {
	    					    	if (!e.getString("RESULT").equals("1")) {
	        							Toast.makeText(getApplicationContext(), "Si è verificato un problema nell'invio della mail!", Toast.LENGTH_SHORT).show();
	    					    	} else {
	    					    		showDialog(SWITCH_BACK);
	    					    	}	
		        				}
		        			}			        			
		            	} catch (Exception e) {
		            			Log.e("log_tag", "Error parsing data " + e.toString());				
		            			Toast.makeText(getApplicationContext(), "Errore parsing data", Toast.LENGTH_SHORT).show();
		            			FormContatti.this.finish();	
		            	}
		    			// Reached after the loop and also after the catch branch, so the progress
		    			// dialog is closed on both paths.
		    			progr_dialog.dismiss();
	                }
		    			}
		    		}.execute();
		    	}
			}
		});
    }
	@Override
	protected void onDestroy() {
		// The cursor is closed before the helper that produced it.
		if (c!=null){
			c.close();
		}
		if (dbh!=null){
			dbh.close();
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
        // menu_mail is labelled "Dove Siamo" and opens Mappe. menu_call is labelled "Contatti" and
        // reopens this form. menu_ilovetartana opens the news list.
        menu.add(Menu.NONE, R.id.menu_mail, 0, "Dove Siamo").setIcon(R.drawable.menu_dove_siamo);
        menu.add(Menu.NONE, R.id.menu_call, 0, "Contatti").setIcon(R.drawable.menu_mail);
        menu.add(Menu.NONE,R.id.menu_ilovetartana, 0, "altre pagine...").setIcon(R.drawable.menu_altro);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        switch(item.getItemId()) {
			case R.id.menu_call:
	            // Starts a new instance of this same activity on top of the current one.
	            intent=new Intent(getApplicationContext(), FormContatti.class);
	            startActivity(intent);
	            return true;
	        case R.id.menu_mail:
	        	// The progress dialog stays until the worker thread has called startActivity for
	        	// Mappe.
	        	progr_dialog=ProgressDialog.show(this,"", "Caricamento in corso...", true);
	            new Thread() {
					public void run() {
			        	intent=new Intent(getApplicationContext(), Mappe.class); 
			            startActivity(intent); 
			            progr_dialog.dismiss();
							}
					}.start();
	            return true;
	        case R.id.menu_ilovetartana:
	        	progr_dialog=ProgressDialog.show(this,"", "Caricamento in corso...", true);
	            new Thread() {
					public void run() {
						intent=new Intent(getApplicationContext(), ListaNewsDeejay.class);
			        	// The list screen receives the value 2 under "tipologia_lista".
			        	intent.putExtra("tipologia_lista", 2);
			            startActivity(intent);
			            progr_dialog.dismiss();		        	
					}
			        }.start();
			    return true;
	    }
    // Returning false for an unhandled id leaves the item to default processing.
    return false;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) 
    {
        return true;
    }
    
	/**
	 * Resolves a string resource by name at run time. getIdentifier returns 0 for an unknown name,
	 * and getString(0) then throws Resources.NotFoundException, so "cellulare", "web" and "email"
	 * must exist as string resources.
	 */
	private String getStringResourceByName(String aString)
    {
        String packageName = getPackageName();
        int resId = getResources().getIdentifier(aString, "string", packageName);
        return getString(resId);
    }
}
