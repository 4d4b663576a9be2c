/*
 * Shows a contact screen with an action bar (an info action and a home action back to Home) and
 * three buttons: dial a phone number, open the booking activity HotelPrenotazioni, and open a
 * website. In onCreate it reads the single anagrafica row once through DatabaseHelper and resolves
 * the phone number and site address, falling back to string resources when the columns are null.
 * The click listeners read the telefono and web fields only when pressed, so those fields must be
 * set before any click.
 */
package altetix.morotto;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.markupartist.android.widget.ActionBar;
import com.markupartist.android.widget.ActionBar.Action;
import com.markupartist.android.widget.ActionBar.IntentAction;

import altetix.morotto.db.DatabaseHelper;

public class TipoContattiHotel extends Activity {
	Button chiama;
	Button prenota;
	Button vaisito;
	String telefono;
	String web;
	DatabaseHelper dbh;
	Cursor cursor;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tipo_contatti_hotel);
        
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbarPaok21);
        actionBar.setTitle("Contatti prenotazioni");
        final Action infoAction = new IntentAction(this, new Intent(this,
				InfoCredits.class), R.drawable.menu_info);
		actionBar.addAction(infoAction);
		 
		actionBar.setHomeLogo(R.drawable.menu_home);
		// FLAG_ACTIVITY_CLEAR_TOP means that if Home is already on the back stack, the activities
		// above it are finished instead of a second Home being stacked.
		final Intent home = new Intent(Intent.ACTION_VIEW);
		home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		home.setClassName(getApplicationContext(),Home.class.getName());
		actionBar.setHomeAction(new IntentAction(this, home,
				R.drawable.menu_home));
        
        chiama  = (Button) findViewById(R.id.buttonChiama);
        prenota     = (Button) findViewById(R.id.buttonPrenota);
        vaisito = (Button) findViewById(R.id.buttonVaiAlSito);
    	
    	dbh = new DatabaseHelper(getApplicationContext());
        cursor = dbh.get_anagrafica();
        // moveToFirst places the cursor on the first row. The reads below assume that at least one
        // row exists; DatabaseHelper seeds one when the database is created.
        if (cursor != null) cursor.moveToFirst();
        
        //0  id_utente
        //1  coord_lat
        //2  coord_long
        //3  cellulare
        //4  comune
        //5  descrizione_chi_siamo
        //6  descrizione_altre_sedi
        //7  email
        //8  indirizzo
        //9  link_social_1
        //10 link_social_2
        //11 link_social_3
        //12 nome
        //13 titolo_chi_siamo
        //14 telefono
        //15 web
        //16 data_aggiornamento
        
        if (!cursor.isNull(3)) {
        	// Index 3 (cellulare) wins, then index 14 (telefono), then the string resource named
        	// cellulare. For example, the seeded row has cellulare "test", so telefono becomes
        	// "test".
        	telefono = cursor.getString(3);
        } else if (!cursor.isNull(14)) {
        	telefono = cursor.getString(14);
        } else telefono = getStringResourceByName("cellulare");
        
        // Index 15 is web. The seeded row leaves it null, so the string resource named web is used
        // until the row is updated.
        if (!cursor.isNull(15)) web = cursor.getString(15);
        else web = getStringResourceByName("web");
        
        
        chiama.setOnClickListener(new OnClickListener() {
      	  @Override
      	  public void onClick(View v) {
      		try {
      		    // ACTION_DIAL only opens the dialer with the number filled in and places no call.
      		    // When no app handles it, ActivityNotFoundException is thrown and the toast is
      		    // shown instead.
      		    startActivityForResult(new Intent(Intent.ACTION_DIAL, Uri.parse("tel: "+telefono)),1);
      		} catch(ActivityNotFoundException e) {
      		    Toast.makeText(TipoContattiHotel.this, "Numero non rilasciato!", Toast.LENGTH_SHORT).show();
      		}
      	 }
      	});
        
        prenota.setOnClickListener(new OnClickListener() {
      	  @Override
      	  public void onClick(View v) {
      		Intent prenotazione = new Intent(getApplicationContext(), HotelPrenotazioni.class);
  			startActivity(prenotazione);
      	 }
      	});
        
        vaisito.setOnClickListener(new OnClickListener() {
      	  @Override
      	  public void onClick(View v) {
      		String sito = web;
      		if (!sito.startsWith("http://")) {
      			sito = "http://" + sito;
      		}
      		Uri uriSito = Uri.parse(sito);
      		try {
            	Intent apriSito = new Intent(android.content.Intent.ACTION_VIEW, 
            	    uriSito);
            	startActivity(apriSito);
      		 }
      		 catch(Exception e) {
 	 			Toast.makeText(getApplicationContext(), "Errore di connessione, accertarsi di essere collegati ad internet", Toast.LENGTH_SHORT).show();
 	 		 }
      	 }
      	});
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tipo_contatti_hotel, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    /**
     * Looks up a string resource by name at runtime. getIdentifier returns 0 for an unknown name,
     * and getString(0) then throws Resources.NotFoundException, so the resources named cellulare
     * and web must exist.
     */
    private String getStringResourceByName(String aString) {
      String packageName = getPackageName();
      int resId = getResources().getIdentifier(aString, "string", packageName);
      return getString(resId);
    }
}
