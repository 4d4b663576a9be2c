/*
 * Shows the abilita_notifiche layout and fills the options menu with eleven entries, each with its
 * own id, title and icon. None of these entries gets a handler: onOptionsItemSelected returns
 * false for every item, so a selection is left to the default menu handling.
 */
package altetix.morotto;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

public class AbilitaNotifiche extends Activity
{
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abilita_notifiche);
            
    }
    
    
    /**
     * Every item uses group 0 and order 0, so the menu shows them in the order they are added. The
     * six main actions come first, then the five secondary ones.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

    	//Azione chiama telefono :)
    	menu.add(0, R.id.menu_call, 0, "Chiama").setIcon(R.drawable.menu_call);

    	// Azione portale checkin
    	menu.add(0, R.id.menu_checkin, 0, "Checkin").setIcon(R.drawable.menu_checkin);
    	
    	// Azione gallery deejays
    	menu.add(0, R.id.menu_deejays, 0, "Deejays").setIcon(R.drawable.menu_deejays);
    	
    	//Azione Home Carnevalandia
    	menu.add(0, R.id.menu_home, 0, "Home").setIcon(R.drawable.menu_home);
    	
    	// Azione richiesta info in mail
    	menu.add(0, R.id.menu_mail, 0, "Mail").setIcon(R.drawable.menu_mail);

    	// Azione condivisione menomale
    	menu.add(0, R.id.menu_share, 0, "Condividi").setIcon(R.drawable.menu_share);
    	
    		//////////////////////////
    		// MENU SECONDARI
    		//////////////////////////
    	
    	// carnevalestro
    	menu.add(0, R.id.menu_carnevalestro, 0, "Carnevalestro").setIcon(R.drawable.menu_carnevalestro);
    	
    	// contatti
    	menu.add(0, R.id.menu_contatti, 0, "Contatti").setIcon(R.drawable.menu_contatti);
    	
    	// gallery
    	menu.add(0, R.id.menu_gallery, 0, "Gallery").setIcon(R.drawable.menu_gallery);
    	
    	// I love tartana
    	menu.add(0, R.id.menu_ilovetartana, 0, "ILoveTartana").setIcon(R.drawable.menu_ilovetartana);
    	
    	// news
    	menu.add(0, R.id.menu_news, 0, "News").setIcon(R.drawable.menu_news);
    	
    	// Returning true is what lets the menu appear; returning false would hide it.
    	return(true);

    	}
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	// Returning false for every item means none is consumed here, so Android goes on with its
    	// normal processing for the selection.
    	return false;
    	}



    
    @Override
	protected void onDestroy() 
	    {
    	
		super.onDestroy();
	    
	    }
    
    
}
