/*
 * Shows the agency's location on a map together with its contact details and social links, all
 * taken from the first row of the anagrafica cursor. onCreate copies each non-null column into a
 * field, builds the map marker from the two coordinate columns, then fills the text views and
 * enables buttons only for values that are present. The options menu reopens this screen, opens
 * the contact form or opens a list screen. The helper and the cursor stay open until onDestroy
 * closes them.
 */
package altetix.morotto;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;
import java.util.HashMap;

import altetix.morotto.db.DatabaseHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Mappe extends FragmentActivity { 
	
	private AbstractModuleChooser amc;
	Intent intent;
	JSONObject json;
	Dialog progr_dialog;
	String ida;
	DatabaseHelper dbh;
	/**
	 * Opened in onCreate and held for the whole life of the activity, although the fields are read
	 * from it only once; onDestroy closes it after closing the helper.
	 */
	Cursor cursor;
	GoogleMap googleMap;
	ArrayList<HashMap<String, String>> mylist;
	int n;
	String tmp;
	int num_annunci;
	/**
	 * Stays null unless both coordinate columns are non-null; the marker and camera calls in
	 * onCreate pass it on as it is.
	 */
	LatLng posizioneAgenzia;
	
	/**
	 * Each social link stays null unless its column holds a non-empty string, and a null link
	 * leaves the matching button with its layout background and no click listener.
	 */
	String uri_facebook=null;
	String uri_twitter=null;
	String uri_youtube=null;
	
	
	
	ArrayList<NameValuePair> nameValuePairs;
	 
	
	// parametri dell'agenzia
	String anagrafica_ol=null;
	String id_utente_ol = null;
	double coord_lat_ol=0;
	double coord_long_ol=0;
	String cellulare_ol=null;
	String comune_ol=null;
	String descrizione_chi_siamo_ol=null;
	String descrizione_altre_sedi = null;
	String email_ol=null;
	String indirizzo_ol=null;
	String nome_ol=null;
	String titolo_chi_siamo_ol = null;
	String telefono_ol = null;
	String web_ol = null;
	String data_aggiornamento_ol=null;
	
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);
		dbh=new DatabaseHelper(getApplicationContext());
		//costants: id agenzia
		ida = getString(R.string.id_agenzia);
		
		ActionBar actionBarPaok211 = (ActionBar) findViewById(R.id.actionbarPaok);		
		actionBarPaok211.setTitle("Dove Siamo");		
		ActionBar.Action actionInfo = new ActionBar.IntentAction(this,
				new Intent(this, InfoCredits.class), R.drawable.menu_info);		
		actionBarPaok211.addAction(actionInfo);
		actionBarPaok211.setHomeLogo(R.drawable.menu_home);
		//action bar : definisco l'home
		Intent ih=new Intent(Intent.ACTION_VIEW);
	    // CLEAR_TOP makes the home action return to an existing Home in the task and drop the
	    // activities above it, instead of stacking another Home.
	    ih.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    ih.setClassName(getApplicationContext(), Home.class.getName());   
	    ActionBar.IntentAction homeAction = new ActionBar.IntentAction(this, ih, R.drawable.menu_home);
	    //creo azione handler 
	    actionBarPaok211.setHomeAction(homeAction); 
	     // dati anagrafici dell'agenzia
	    cursor = dbh.get_anagrafica();
		 // Column indexes read below: 1 and 2 the coordinates, 3 cellulare_ol, 4 comune_ol, 5
		 // descrizione_chi_siamo_ol, 7 email_ol, 8 indirizzo_ol, 9 to 11 uri_youtube, uri_twitter
		 // and uri_facebook, 12 nome_ol, 13 titolo_chi_siamo_ol, 14 telefono_ol, 15 web_ol; column
		 // 6 is not read.
		 if(cursor != null)
    		cursor.moveToFirst();
		 
    	// Latitude and longitude are stored as strings; posizioneAgenzia is set only when both are present.
    	String coord_lat = null;
    	String coord_long = null;
    	if (!cursor.isNull(1))
    		coord_lat = cursor.getString(1);
		 
    	if (!cursor.isNull(2))
    		coord_long = cursor.getString(2);
    	
    	if (coord_long != null && coord_lat != null) {
    		// Both strings go through float, so only about seven significant digits survive before
    		// widening to double for LatLng; a non-numeric string throws NumberFormatException
    		// here.
    		float lat = Float.parseFloat(coord_lat);
    		float lon = Float.parseFloat(coord_long);
    		posizioneAgenzia = new LatLng(lat, lon);
    	}
		 
    	if (!cursor.isNull(3))
    		 cellulare_ol =  cursor.getString(3);
		 
    	if (!cursor.isNull(4))
    		comune_ol =  cursor.getString(4);
		 
    	if (!cursor.isNull(5))
    		descrizione_chi_siamo_ol =  cursor.getString(5);
		
    	if (!cursor.isNull(7))
    		email_ol =  cursor.getString(7);
		 
    	if (!cursor.isNull(8))
    		indirizzo_ol =  cursor.getString(8);
		 
    	if (!cursor.isNull(12))
    		nome_ol =  cursor.getString(12);
		 
    	if (!cursor.isNull(13))
    		titolo_chi_siamo_ol =  cursor.getString(13);
	     
    	// Only these three columns also treat an empty string as absent; the other fields skip
    	// just SQL NULL.
    	if (!cursor.isNull(9) && !cursor.getString(9).equals(""))
    		uri_youtube =  cursor.getString(9);
    	if (!cursor.isNull(10) && !cursor.getString(10).equals(""))
    		uri_twitter =  cursor.getString(10);
		if (!cursor.isNull(11) && !cursor.getString(11).equals(""))
    		uri_facebook =  cursor.getString(11);
		
		if (!cursor.isNull(14)){
    		telefono_ol =  cursor.getString(14);
    		Log.d("telefono ", cursor.getString(14));
		}
    	if (!cursor.isNull(15)){
    		web_ol =  cursor.getString(15);
    		Log.d("web", cursor.getString(15));
    	}
		
		// inserisco nella mappa
	    SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

		// The marker and camera calls below dereference both the map and posizioneAgenzia, so they rely on
		// getMap returning a map and on both coordinates having been read.
		googleMap = fm.getMap();
		 
		googleMap.addMarker(new MarkerOptions().position(posizioneAgenzia).title(getString(R.string.app_name)).snippet(indirizzo_ol).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)));
	    // ...and then center it
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(posizioneAgenzia, 15));
		// The camera first jumps to zoom 15 on the agency, then zooms out to level 10 over 2000 ms
		// while keeping the same centre; the null callback means nothing runs when the animation
		// ends.
		googleMap.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);
		
		
		TextViewPlus testoIndirizzo = (TextViewPlus) findViewById(R.id.testo2);
		// Both Java null and the literal text "null" count as missing, and a missing value leaves
		// the view's layout text; present values go through Html.fromHtml so stored markup is
		// rendered.
		if (indirizzo_ol != null && !indirizzo_ol.equals("null"))
			testoIndirizzo.setText(Html.fromHtml(indirizzo_ol));
		
		TextViewPlus testoComune = (TextViewPlus) findViewById(R.id.testo3);
		if (comune_ol != null && !comune_ol.equals("null"))
			testoComune.setText(Html.fromHtml(comune_ol));
		
		TextViewPlus testoCellulare = (TextViewPlus) findViewById(R.id.testo4);
		if (cellulare_ol != null && !cellulare_ol.equals("null"))
		{
			testoCellulare.setText(Html.fromHtml(cellulare_ol));
			testoCellulare.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					// ACTION_DIAL opens the dialer with the number filled in and does not place
					// the call, so no call permission is involved here.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel: "+cellulare_ol));
					startActivity(intent);
				}
			});
		}
		
		TextViewPlus testoEmail = (TextViewPlus) findViewById(R.id.testo5);
		if (email_ol != null && !email_ol.equals("null"))
		{
			testoEmail.setText(Html.fromHtml(email_ol));
			testoEmail.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
								 
				}
			});
		}
		
		TextViewPlus testoTelefono = (TextViewPlus) findViewById(R.id.testo6);
		if (telefono_ol != null && !telefono_ol.equals("null"))
		{
			testoTelefono.setText(Html.fromHtml(telefono_ol));
			Log.d("telefono", telefono_ol);
		}

    	
		//pulsantini
        if(uri_facebook != null)
        {
        	// A social button gets the pressed background and a listener only when its link was
        	// found; the click hands the URI to whichever installed app handles ACTION_VIEW for
        	// it.
        	Log.i("_SOCIAL_F", uri_facebook);
			Button buttonFB = (Button) findViewById(R.id.button_facebook);
		    buttonFB.setBackgroundResource(R.drawable.btn_facebook_pressed);	 
			buttonFB.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
										
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri_facebook)));
				}
			});
        }
        
        
        if(uri_twitter != null)
        {
			Log.i("_SOCIAL_T", uri_twitter);
			Button buttonTW = (Button) findViewById(R.id.button_twitter);  
		    buttonTW.setBackgroundResource(R.drawable.btn_twitter_pressed);	 
			buttonTW.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
										
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri_twitter)));
				}
			});
        }
        
        
        // Uses the same null and "null" test as the email text, but the button opens the in-app
        // FormContatti screen rather than a mail app.
        if(email_ol != null && !email_ol.equals("null"))
        {
        	Button buttonEMail = (Button) findViewById(R.id.button_email);
    	    buttonEMail.setBackgroundResource(R.drawable.btn_mail_pressed);	 
			buttonEMail.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					startActivity(new Intent(getApplicationContext(),FormContatti.class));
				}
			});
        }
		
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("idd","8"));
	}
	
	/**
	 * Item ids tie to the cases in onOptionsItemSelected: menu_mail, labelled Dove Siamo, reopens
	 * this map; menu_call opens the contact form; menu_ilovetartana opens the list screen.
	 */
	public boolean onCreateOptionsMenu(Menu menu) 
	{
	    menu.add(0, R.id.menu_mail, 0, "Dove Siamo").setIcon(R.drawable.menu_dove_siamo);
	    menu.add(0, R.id.menu_call, 0, "Contatti").setIcon(R.drawable.menu_mail);
	    menu.add(0, R.id.menu_ilovetartana, 0, "altre pagine...").setIcon(R.drawable.menu_altro);
			   
	    return true;
	}
	 
	public boolean onOptionsItemSelected(MenuItem item) {
	   switch (item.getItemId()) {
	    case R.id.menu_mail:
	    	 // The indeterminate dialog is shown on the UI thread before the worker starts; the
	    	 // worker starts the new activity and then dismisses the dialog.
	    	 progr_dialog = ProgressDialog.show(Mappe.this, "", "Caricamento in corso...", true);
		     new Thread() {  
	                @Override  
	                public void run() 
	                {  
	                		
	                 	intent = new Intent(getApplicationContext(), Mappe.class);
					    startActivity(intent);	
					progr_dialog.dismiss();	
					
					       
				} 
	        }.start(); 
	        
	        
	    	return true;
	    case R.id.menu_call:
	    	
	    	// The contact form opens directly, without the progress dialog used by the other two
	    	// items.
	    	intent = new Intent(getApplicationContext(), FormContatti.class);
			startActivity(intent);	
			
					  
			  
	        return true;
	    
	    case R.id.menu_ilovetartana:
	    	
	    	progr_dialog = ProgressDialog.show(Mappe.this, "", "Caricamento in corso...", true);
	    	new Thread() { 
                @Override  
                public void run() 
                {
                	
                    intent = new Intent(getApplicationContext(), ListaNewsDeejay.class);
                    
		    		// The list screen receives tipologia_lista = 2 as an int extra.
		    		intent.putExtra("tipologia_lista", 2);
		    		startActivity(intent);	
					progr_dialog.dismiss();	
		    		 
		    	}
	    	}.start(); 
			 	
				 
	 
	        return true;
	    default:
	        break;
	    }
	    
	    
	    
	 
	    // Returning false for unknown ids leaves the item to the framework's normal handling.
	    return false;
	}
	
	public boolean onPrepareOptionsMenu(Menu menu) { 
		return true;
	}
	
	
	@Override
	protected void onDestroy() 
	{
		if(dbh!=null)
			dbh.close();
		if(cursor!=null)
			cursor.close();
		super.onDestroy();
	}
}
