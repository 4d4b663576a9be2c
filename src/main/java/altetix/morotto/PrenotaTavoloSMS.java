/*
 * Collects a table booking form and sends it by SMS, by email through a server, or both. onCreate
 * reads the mobile number from column 3 of the first anagrafica row, wires the action bar and the
 * form views, and attaches the submit listener. On submit every text field, the privacy box and at
 * least one delivery box must be set; the SMS goes to the stored number or, when that is empty, to
 * the cellulare string resource. The email path posts the fields in the background and closes the
 * screen on success, on connection failure or on a parse error.
 */
package altetix.morotto;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;

import altetix.morotto.db.DatabaseHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class PrenotaTavoloSMS extends Activity {
	DatePicker SMSDatePicker;
	TimePicker SMSTimePicker;
	Button SMSButton;
	EditText ETnome;
	EditText ETcognome;
	EditText ETmail;
	EditText ETNote;
	EditText ETNumeroPersone;
	CheckBox CheckBoxPrivacy;
	CheckBox checkBoxEmail;
	CheckBox checkBoxSms;
	/**
	 * Recomputed on every submit: the stored mobile number, or the cellulare string resource when
	 * that number is null or empty.
	 */
	String phoneNo;
	DatabaseHelper dbh;
	Cursor cursor;
	/**
	 * Null when column 3 is NULL or reading it throws, which sends the SMS to the resource number
	 * instead.
	 */
	String cellulare;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prenota_tavolo_sms);
		ActionBar actionBarPaok211 = (ActionBar) findViewById(R.id.actionbarPaok211);		
		actionBarPaok211.setTitle("Prenota tavolo");
		
		dbh=new DatabaseHelper(getApplicationContext());
   	 	// parametro agenzia: cellulare
    	cursor = dbh.get_anagrafica();
	 if(cursor != null)
			cursor.moveToFirst();
     if (cursor == null)
     {
    	 Log.d("CURSOR", "NULL");
     }
      
     // Column 3 of the anagrafica row holds the mobile number; a read failure is only logged.
     if (!cursor.isNull(3))
     { try{cellulare =  cursor.getString(3);}catch(Exception e){Log.d("cursor", e.getMessage());}}
      
		ActionBar.Action actionInfo = new ActionBar.IntentAction(this,new Intent(this, InfoCredits.class), R.drawable.menu_info);		
		actionBarPaok211.addAction(actionInfo);
		actionBarPaok211.setHomeLogo(R.drawable.menu_home);
		//action bar : definisco l'home
		Intent ih=new Intent(Intent.ACTION_VIEW);
	    ih.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    ih.setClassName(getApplicationContext(), Home.class.getName());   
	    ActionBar.IntentAction homeAction = new ActionBar.IntentAction(this, ih, R.drawable.menu_home);
	    //creo azione handler 
	    actionBarPaok211.setHomeAction(homeAction); 
		
		
		ETnome = (EditText) findViewById(R.id.SMSNome1); 
		ETcognome = (EditText) findViewById(R.id.SMSCognome1);
		ETmail= (EditText) findViewById(R.id.SMSEmail1);
		ETNote= (EditText) findViewById(R.id.SMSNote);
		ETNumeroPersone= (EditText) findViewById(R.id.SMSNumeroPersone);
			
		CheckBoxPrivacy= (CheckBox) findViewById(R.id.SMSAutorizzo1); //checkbox
			
		SMSDatePicker = (DatePicker) findViewById(R.id.SMSdatePicker1);
		SMSTimePicker = (TimePicker) findViewById(R.id.SMStimePicker1);
		// Shows a 24-hour picker; getCurrentHour returns 0 to 23, and that value goes into both
		// messages unchanged.
		SMSTimePicker.setIs24HourView(true);
		
		checkBoxEmail= (CheckBox) findViewById(R.id.checkMail);
		checkBoxSms= (CheckBox) findViewById(R.id.checkSms);
		
		SMSButton = (Button) findViewById(R.id.SMSButton1);
		SMSButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v){
			// Each check below clears the flag and marks its own field instead of returning, so
			// one tap flags every missing input at once.
			Boolean form_completato =true; 
	
			// Recupero del 'Phone Number' del destinatario 
			if (cellulare==null || cellulare.equals(""))
				{phoneNo = getStringResourceByName("cellulare");}
			else
				{phoneNo = cellulare;}
			
			String nome = ETnome.getText().toString();
			// Only an empty string fails; text made of spaces, such as "  " with length 2, passes.
			if(nome.length() <= 0){
				form_completato = false;
				ETnome.setError("campo obbligatorio");
			}
			String cognome = ETcognome.getText().toString();
			if(cognome.length() <= 0){
				form_completato = false;
				ETcognome.setError("campo obbligatorio");
			}
			String email = ETmail.getText().toString();
			if(email.length() <= 0){
				form_completato = false;
				ETmail.setError("campo obbligatorio");
			}
			
			String numeroPersone=ETNumeroPersone.getText().toString();
			if(numeroPersone.length() <= 0){
				form_completato = false;
				ETNumeroPersone.setError("campo obbligatorio");
			}
			String note=ETNote.getText().toString();
			if(note.length() <= 0){
				form_completato = false;
				ETNote.setError("campo obbligatorio");
			}
			// CheckBox is a TextView, so setError shows the error icon on the box itself.
			if(!CheckBoxPrivacy.isChecked()){
				form_completato = false;
				CheckBoxPrivacy.setError("devi spuntare questa casella");
			}
			// Either delivery box satisfies this check, but the error is always drawn on the SMS
			// box.
			if (!checkBoxSms.isChecked() && !checkBoxEmail.isChecked()){
				form_completato = false;
				checkBoxSms.setError("Devi selezionare almeno una delle due modalità di invio: Email o Sms");
			}
			
			// Parts are plain integers with no zero padding: getMonth 2 becomes "3", and hour 9
			// with minute 5 is written as "9:5".
			String year = Integer.toString(SMSDatePicker.getYear());
			// DatePicker months are zero-based
			String month = Integer.toString(SMSDatePicker.getMonth() + 1);
			String day =Integer.toString(SMSDatePicker.getDayOfMonth());
			String ore = Integer.toString(SMSTimePicker.getCurrentHour());
			String minute = Integer.toString(SMSTimePicker.getCurrentMinute());
			
			
	
			// The SMS and email branches are independent, so with both boxes ticked one tap sends
			// both.
			if (form_completato){	
				String messaggio_finale;
		
				// The SMS carries name, surname and email inline; it is skipped when phoneNo is
				// empty, and its toast follows the call at once, since the actual send outcome
				// only reaches pi.
				if(	checkBoxSms.isChecked()&&phoneNo.length()>0){
					messaggio_finale = "PRENOTAZIONE TAVOLO: "+ nome +" "+cognome +", " + email +", "  
							 				 															 +"giorno "+ day +"/"+ month +"/"+ year +" alle "+ore +":"+minute+". "
							 				 															 +"Numero persone:"+ numeroPersone +". "
							 				 															 +"Note:"+note;
					sendSMS(phoneNo,messaggio_finale);
					Toast.makeText(getBaseContext(), 
							 "Sms inviato correttamente", 
							 Toast.LENGTH_SHORT).show();
				}	
				if (checkBoxEmail.isChecked()){
					// The email text leaves out name, surname and address because sendEmail posts
					// them as separate fields.
					messaggio_finale = "PRENOTAZIONE TAVOLO: "
							+ " giorno "+ day +"/"+ month +"/"+ year +" alle "+ore +":"+minute+". "
							+"Numero persone:"+ numeroPersone +". "
							+"Note:"+note;
					sendEmail(nome, cognome, email, messaggio_finale);
				}
		
	}else {
		
	Toast.makeText(getBaseContext(), 
	"ATTENZIONE: non hai compilato correttamente tutti i campi!", 
	Toast.LENGTH_SHORT).show();  
	}
 }

	});
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.prenota_tavolo_sm, menu);
		return true;
	}
	
	
	/**
	 * The system fires pi once the radio has tried to send, which brings up Home; the message goes
	 * out as a single text part with no delivery report.
	 */
	private void sendSMS(String phoneNumber, String message){
		// Create a PendingIntent object holding the activity named
		// Home
		PendingIntent pi = PendingIntent.getActivity(
			this,
			0, 
			new Intent(this, Home.class),
			0
);
// Get 'SmsManager' object to send text sms from API
SmsManager sms = SmsManager.getDefault();
// Request 'SmsManager' to send text sms
sms.sendTextMessage(
	phoneNumber, // To Address
	null, // From Address - null pass because the current device will be the “from” address
	message, // Sms content
	pi, // PendingIntent
	null // Delivery PendingIntent – can be null as we are not waiting for delivery response
);
}
	
	//preparo email con valori compilati nel form
	
	
	private void sendEmail(String nome, String cognome,String mail,String message){	

	String url = getResources().getString(R.string.url_invio_mail);

	if(url != null)
	Log.e("URL", url);

	// Posted fields: ida from the id_agenzia resource, the three identity fields, the message text
	// and a fixed indice of "3".
	ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

	nameValuePairs.add(new BasicNameValuePair("ida",getString(R.string.id_agenzia)));
	nameValuePairs.add(new BasicNameValuePair("nome",nome));
	nameValuePairs.add(new BasicNameValuePair("cognome",cognome));
	nameValuePairs.add(new BasicNameValuePair("email",mail));
	nameValuePairs.add(new BasicNameValuePair("messaggio",message));
	nameValuePairs.add(new BasicNameValuePair("indice","3"));
	
	

	// Network call in the background; a null result means no connection and closes the screen.
	new AsyncTask<Void, Void, JSONObject>() {
	@Override
	protected JSONObject doInBackground(Void... params) {
	return JSONfunctions.getJSONfromURL(url, nameValuePairs);
	}
	@Override
	protected void onPostExecute(JSONObject json) {

	// onPostExecute runs on the UI thread, so the toasts and finish calls here are allowed.
	if(json == null){

	Toast.makeText(getApplicationContext(), "Errore di connessione!\nVerificare di essere collegati alla rete.", Toast.LENGTH_SHORT).show();

	finish();
	}else{

	try {

	// Expected reply: a res_mail array of objects with a RESULT string; "1" shows success and
	// closes the screen, any other value shows an error and keeps the form for another try.
	JSONArray risultati_mail = json
	.getJSONArray("res_mail");

	
	int numero_di_elementi = risultati_mail.length();

	Log.e("URL numero_di_elementi", numero_di_elementi+"");

	// The loop keeps going after finish, so with several elements each one still shows its own
	// toast.
	for (int i = 0; i < numero_di_elementi; i++) {

	JSONObject e = risultati_mail.getJSONObject(i);
	
	if(e.getString("RESULT") != null ){
		if(!e.getString("RESULT").equals("1")){
			Toast.makeText(getApplicationContext(), "Si è verificato un problema nell'invio della mail!", Toast.LENGTH_SHORT).show();
		}else{
			
			Toast.makeText(getApplicationContext(), "Email inviata correttamente!", Toast.LENGTH_SHORT).show();
			finish();
			}
	}else{
		
		Toast.makeText(getApplicationContext(), "Si è verificato un problema nell'invio della mail!", Toast.LENGTH_SHORT).show();
	}

	}

	} catch (Exception e) {

	// Any JSON error, such as a missing res_mail or RESULT key, ends here: it is logged, shown as
	// a toast, and the screen closes.
	Log.e("log_tag", "Error parsing data "+e.toString());
	Toast.makeText(getApplicationContext(), "Errore parsing data", Toast.LENGTH_SHORT).show();
	finish();
	}

	}
	}
	}.execute();

	}
		
	
	/**
	 * getIdentifier looks the string up by name at run time and returns 0 when none exists, in
	 * which case getString throws Resources.NotFoundException.
	 */
	private String getStringResourceByName(String aString){
		String packageName = getPackageName();
		int resId = getResources().getIdentifier(aString, "string", packageName);
		return getString(resId);
	 }
		
	@Override
	protected void onDestroy() 
	{
		// Closes the helper and the cursor kept open since onCreate.
		if(dbh!=null)
			dbh.close();
		if(cursor!=null)
			cursor.close();
		super.onDestroy();
	}
}
