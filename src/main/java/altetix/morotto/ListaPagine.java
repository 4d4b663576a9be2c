/*
 * Lists named links for one client. onCreate reads id_cliente from the extras and sends it as a
 * parameter to JSONfunctions.getJSONfromURL. Each entry of the "lista" array becomes a row holding
 * LINK and NOME. Tapping a row opens its link through an ACTION_VIEW intent started from a worker
 * thread. The options menu adds nothing and handles no item.
 */
package altetix.morotto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import altetix.morotto.db.DatabaseHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ListaPagine extends Activity {
 	
	JSONObject json=null;
	HashMap<String, String> riga_selezionata;
	ArrayList<HashMap<String, String>> mylist;
	ArrayList<NameValuePair> nameValuePairs;
	Intent intent;
	DatabaseHelper dbh;
	ListView list;
    LazyAdapter adapter;
	ProgressDialog progr_dialog;
	
	int prezzo_da,prezzo_a,superf_da,superf_a,locali_da,locali_a,id_contratto,id_tipologia,tipologia_lista;
	int num_annunci=0;
	boolean mq_desc=true;
	boolean pr_desc=true;
	String id_comune,id_zona,id_cliente;
	
	String url,str2,stringa_preferiti;
	Comparator<HashMap<String, String>> cmp;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);								
	    
		Bundle extras = getIntent().getExtras(); 
		if(extras != null){
			id_cliente = extras.getString("id_cliente");
	    }
		
		// url is never assigned in this class, so it is null here, and the request below gets
		// null.
		Log.e("URL",url+"");
		Log.e("ID_CLIENTE",id_cliente+"");
		list=(ListView)findViewById(R.id.list);	     
	    mylist = new ArrayList<HashMap<String, String>>();
	    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("id_cliente",id_cliente));
	    // The request runs synchronously inside onCreate on the UI thread, so nothing else happens
	    // until it returns.
	    json = JSONfunctions.getJSONfromURL(url,nameValuePairs); 
	    
	    
	    // finish does not end onCreate early. The else branch is what keeps the list from being
	    // built after a failed request.
	    if (json==null) {
    		Toast.makeText(getApplicationContext(),"Errore di connessione!\nVerificare di essere collegati alla rete.",  Toast.LENGTH_SHORT).show();
    		finish();
    	}else {
		      try {
				  JSONArray pagine = json.getJSONArray("lista"); 
				  num_annunci=pagine.length();		
				
				  for(int i = 0; i < num_annunci; i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						JSONObject e = pagine.getJSONObject(i);	
						// getString throws if LINK or NOME is missing. The catch then shows a
						// toast and calls finish, but execution continues: the adapter is still
						// created with the rows parsed so far.
						map.put("link", e.getString("LINK"));					                    										
						// NOME is stored under "info" and the adapter uses mode 0, the same mode
						// as the deejay list.
						map.put("info", e.getString("NOME"));	
						mylist.add(map);
					}
				
					
		      }catch (Exception e) { 
		    	  Log.e("log_tag", "Error parsing data "+e.toString());
		    	  Toast.makeText(getApplicationContext(),"Errore parsing data", Toast.LENGTH_SHORT).show();
		    	  finish();
		      }
	        
	    adapter = new LazyAdapter(this,mylist,0);
	    list.setAdapter(adapter);
    	   
						    
						    
						list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
						
						public void onItemClick(AdapterView<?> parent, View view,final int position, long arg3) {
							Log.e("ACCC","onItemClick");
							riga_selezionata=(HashMap<String, String>)adapter.getItem(position);	
							Log.e("ACCC","-"+url);
										
							progr_dialog = ProgressDialog.show(ListaPagine.this,"", "Caricamento in corso...", true);
							new Thread() {  public void run() 
							        {   
								try{
									
								 	// Any failure to parse or open the link is swallowed, so the
								 	// dialog below is still dismissed.
								 	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(riga_selezionata.get("link")));  
								    startActivity(intent);		                    											
								}catch (Exception ss) { 
								}
								progr_dialog.dismiss();             
							    }         
							}.start();				
						}       
					});
	    }
	}

	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
	}
	 
	
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }
    
    //menu
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result = true;
	 
	    switch (item.getItemId()) {
	    
	    // With no cases, every item returns false.
	    default:
	        result = false;
	        break;
	    }
	  
	    return result;
	}
    
    
   
    
	
	@Override protected void onDestroy() {
        super.onDestroy(); }

	
 }
