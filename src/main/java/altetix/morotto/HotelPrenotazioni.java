/*
 * Collects a booking request from a form, checks the required fields, and sends all fields plus
 * two dates as name-value pairs to a URL read from string resources. onCreate sets up the action
 * bar, the views and a click listener. The listener copies the form into the string fields and
 * starts an AsyncTask only when every check passed. doInBackground fills the shared nameValuePairs
 * list and stores the reply in json; onPostExecute then reads json on the UI thread to choose a
 * toast. The string fields, the list and json are shared by the listener and the task.
 */
package altetix.morotto;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelPrenotazioni extends Activity {
	
	 /**
	  * Reused for every send; doInBackground clears it before adding the pairs.
	  */
	 ArrayList<NameValuePair> nameValuePairs;
	 /**
	  * Text copies of the form, set by the click listener before the task starts and read by
	  * doInBackground. Names ending in A come from the arrival picker and names ending in P from
	  * the departure picker; ida holds a string resource that is sent under the key "ida".
	  */
	 String nome, cognome, email, telefono, indirizzo, comune, provincia, numPersone, numBambini, etaBambini, trattamento, richieste, monthA, monthP, dayA, dayP, yearA, yearP, ida;
	 EditText PrenNome, PrenCognome, PrenAddress, PrenComune, PrenProvincia, PrenTel, PrenEmail, PrenNumPers, PrenNumBambini, PrenEtaBambini, PrenTrattamento, PrenRichieste;
	 CheckBox PrenAutorizzo;
	 DatePicker PrenDataArrivo, PrenDataPartenza;
	 Button PrenButton; 
	 /**
	  * Set in doInBackground from the reply and read in onPostExecute, where null is reported as a
	  * connection error.
	  */
	 JSONObject json;
     String url;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findViewById calls below, because they look up views in this layout.
        setContentView(R.layout.hotel_prenotazioni);
        
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbarPaok21);
        actionBar.setTitle("Prenotazioni");
        
        ActionBar.Action infoAction = new ActionBar.IntentAction(this, new Intent(this, InfoCredits.class), R.drawable.menu_info);
	    actionBar.addAction(infoAction);
	    
		actionBar.setHomeLogo(R.drawable.menu_home);
		// FLAG_ACTIVITY_CLEAR_TOP: if Home is already in the back stack, the activities above it,
		// this one included, are finished instead of stacking a second Home.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    intent.setClassName(getApplicationContext(), Home.class.getName());
		ActionBar.Action homeAction = new ActionBar.IntentAction(this, intent, R.drawable.menu_home);
	    actionBar.setHomeAction(homeAction);
	    
        //INIZIALIZZAZIONI
        nameValuePairs = new ArrayList<NameValuePair>();
        // Both values come from string resources, so the target URL and the ida value can change
        // without editing code.
        ida = getResources().getString(R.string.id_agenzia);
        url = getResources().getString(R.string.url_prenotazioni_hotel_send_mail);
        
        PrenNome = (EditText) findViewById(R.id.PrenNome);;
        PrenCognome = (EditText) findViewById(R.id.PrenCognome);
        PrenAddress = (EditText) findViewById(R.id.PrenAddress);
        PrenComune = (EditText) findViewById(R.id.PrenComune);
        PrenProvincia = (EditText) findViewById(R.id.PrenProvincia);
        PrenTel = (EditText) findViewById(R.id.PrenTel);
        PrenEmail = (EditText) findViewById(R.id.PrenEmail);
        PrenNumPers = (EditText) findViewById(R.id.PrenNumPers);
        PrenNumBambini = (EditText) findViewById(R.id.PrenNumBambini);
        PrenEtaBambini = (EditText) findViewById(R.id.PrenEtaBambini);
        PrenTrattamento = (EditText) findViewById(R.id.PrenTrattamento);
        PrenRichieste = (EditText) findViewById(R.id.PrenRichieste);
        PrenAutorizzo = (CheckBox) findViewById(R.id.PrenAutorizzo);
        PrenDataArrivo = (DatePicker) findViewById(R.id.PrenDataArrivo);
        PrenDataPartenza = (DatePicker) findViewById(R.id.PrenDataPartenza);
        PrenButton = (Button) findViewById(R.id.PrenButton);
        
        PrenButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
	        	// Starts true and is cleared by each failed check. Every check still runs after
	        	// the first failure, so all missing fields show their errors at once.
	        	Boolean form_completato = true;
	        	
	        	nome = PrenNome.getText().toString();
	        	// length()<=0 fails only on an empty field; a field holding just spaces passes.
	        	if(nome.length()<=0) {
	        		form_completato = false;
	        		PrenNome.setError("campo obbligatorio");
	        	}
	        	
	        	cognome = PrenCognome.getText().toString();
	        	if(cognome.length()<=0) {
	        		form_completato = false;
	        		PrenCognome.setError("campo obbligatorio");
	        	}
	        	
	        	email = PrenEmail.getText().toString();
	        	if(email.length()<=0) {
	        		form_completato = false;
	        		PrenEmail.setError("campo obbligatorio");
	        	}
	        	
	        	telefono = PrenTel.getText().toString();
	        	if(telefono.length()<=0) {
	        		form_completato = false;
	        		PrenTel.setError("campo obbligatorio");
	        	}
	        	
	        	// The box must be ticked before anything is sent; setError puts the error icon on
	        	// the checkbox itself.
	        	if(!PrenAutorizzo.isChecked()) {
	        		form_completato = false;
	        		PrenAutorizzo.setError("devi spuntare questa casella");
	        	}
	        	
	        	// Optional fields: read without checks and sent even when empty.
	        	indirizzo = PrenAddress.getText().toString();
	        	
	        	comune = PrenComune.getText().toString();
	        	
	        	provincia = PrenProvincia.getText().toString();
	                   	
	           	// Repeat the lookups from onCreate with the same ids, so the getText calls below
	           	// read the same views.
	           	PrenNumPers = (EditText) findViewById(R.id.PrenNumPers);
	           	PrenNumBambini = (EditText) findViewById(R.id.PrenNumBambini);
	           	PrenEtaBambini = (EditText) findViewById(R.id.PrenEtaBambini);
	           	PrenTrattamento = (EditText) findViewById(R.id.PrenTrattamento);
	           	PrenRichieste = (EditText) findViewById(R.id.PrenRichieste);
	                   	
	        	numPersone = PrenNumPers.getText().toString();
	        	
	        	numBambini = PrenNumBambini.getText().toString();
	        	
	        	etaBambini = PrenEtaBambini.getText().toString();
	        	
	        	trattamento = PrenTrattamento.getText().toString();
	        	
	        	richieste = PrenRichieste.getText().toString();

				//DATE PRENOTAZIONE INPUT
				yearA = Integer.toString(PrenDataArrivo.getYear());
				// DatePicker months run from 0 to 11
				monthA = Integer.toString(PrenDataArrivo.getMonth() + 1);
				// Example: if the picker shows month index 2 and day 5, monthA becomes "3" and
				// dayA becomes "5".
				dayA = Integer.toString(PrenDataArrivo.getDayOfMonth());
				
				yearP = Integer.toString(PrenDataPartenza.getYear());
				monthP = Integer.toString(PrenDataPartenza.getMonth() + 1);
				dayP = Integer.toString(PrenDataPartenza.getDayOfMonth());

				// Only a complete form is sent. Otherwise a toast appears and the errors set above
				// stay on their views.
				if(form_completato) {
					
					//INVIO MAIL
					new AsyncTask<Void,Void,Void>(){
				        @Override
						protected Void doInBackground(Void... params) {
				        	// The try covers both building the list and the request. Any exception
				        	// is logged together with the current json, and the method still
				        	// returns null, so onPostExecute always runs.
				        	try {
				                // The parameter names below are the keys the booking URL receives.
				                // Renaming one changes what the server gets. The list is emptied first,
				                // so a second send carries only the form's current values.
				                nameValuePairs.clear();
				                nameValuePairs.add(new BasicNameValuePair("ida",ida));
				                nameValuePairs.add(new BasicNameValuePair("nome",nome));
				                nameValuePairs.add(new BasicNameValuePair("cognome",cognome));
				                nameValuePairs.add(new BasicNameValuePair("email",email));
				                nameValuePairs.add(new BasicNameValuePair("tel",telefono));
				                
				                //INPUT NON OBBLIGATORI
				                nameValuePairs.add(new BasicNameValuePair("i",indirizzo));
				                nameValuePairs.add(new BasicNameValuePair("c",comune));
				                nameValuePairs.add(new BasicNameValuePair("p",provincia));
				                nameValuePairs.add(new BasicNameValuePair("np",numPersone));
				                nameValuePairs.add(new BasicNameValuePair("nb",numBambini));
				                nameValuePairs.add(new BasicNameValuePair("eb",etaBambini));
				                nameValuePairs.add(new BasicNameValuePair("tf",trattamento));
				                nameValuePairs.add(new BasicNameValuePair("ar",richieste));
				                // Dates are sent as day/month/year with no zero padding, for
				                // example "5/3/<year>".
				                nameValuePairs.add(new BasicNameValuePair("dar", dayA + "/" + monthA +"/" + yearA));
				                nameValuePairs.add(new BasicNameValuePair("dap", dayP + "/" + monthP +"/" + yearP));
				                
				                // A network call, which is why it runs in doInBackground and not
				                // on the UI thread; its return value replaces json.
				                json = JSONfunctions.getJSONfromURL(url, nameValuePairs);
				        		// If json is null, toString throws here. The catch logs it and
				        		// json stays null for onPostExecute.
				        		Log.d("JSON",json.toString());
				            }catch(Exception e){
				            	Log.d("JSON EXCEPTION",json+"\n\n\n"+e.getMessage());
				            }
							return null;
						}
						@Override
						protected void onPostExecute(Void unused) {
							// No reply: the activity closes after a connection-error toast.
							if(json == null) {
				        		Toast.makeText(getApplicationContext(), "Errore di connessione!\nVerificare di essere collegati alla rete.", Toast.LENGTH_SHORT).show();
				        		finish();
				        		return;
				        	}
				        	try {
								// The reply must contain a boolean "result". False shows a failure
								// toast and closes the activity. A missing or non-boolean value
								// throws JSONException, which is only logged, so no toast appears
								// and the screen stays open.
								if(!json.getBoolean("result")) {
									Toast.makeText(getApplicationContext(), "Impossibile inviare la prenotazione!!", Toast.LENGTH_SHORT).show();
									finish();
									return;
								}				
								// On success the screen stays open with the form still filled in,
								// so pressing the button again sends another request.
								Toast.makeText(getApplicationContext(), "Prenotazione inviata con successo!!", Toast.LENGTH_SHORT).show();
							} catch (JSONException e) {
								Log.e("JSON RESULT",e.getMessage());		
							}
						}
					}.execute();					
				}
				else
            		Toast.makeText(getBaseContext(), "ATTENZIONE: non hai compilato correttamente tutti i campi!", Toast.LENGTH_SHORT).show();
			}
		});	 
        
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	getMenuInflater().inflate(R.menu.hotel_prenotazioni, menu);
    	// Returning true makes the inflated menu appear.
    	return true;
    }
}
