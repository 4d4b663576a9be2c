/*
 * Shows one of four lists, chosen by the integer extra tipologia_lista: deejays (0), news (1 and
 * any other value), other pages (2) or products (3). onCreate picks the layout, the URL and, for
 * kinds 2 and 3, the request parameters. An AsyncTask then fetches JSON through
 * JSONfunctions.getJSONfromURL. onPostExecute turns each array entry into a HashMap row in mylist,
 * attaches the LazyAdapter and installs a click listener that opens Dettaglio with the row's id.
 * The options menu opens contacts, maps, or a new instance of this activity showing list kind 2.
 */
package altetix.morotto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import altetix.morotto.db.DatabaseHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListaNewsDeejay extends Activity {
 	
	/**
	 * The background task writes json and onPostExecute reads it. It stays null when the request
	 * throws or returns nothing, and that null is what triggers the connection-error toast.
	 */
	JSONObject json=null;
	HashMap<String, String> riga_selezionata;
	ArrayList<HashMap<String, String>> mylist;
	/**
	 * Only kinds 2 and 3 create this list, so kinds 0, 1 and the default pass a null parameter
	 * list to the request.
	 */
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
	String campo1s,campo2s,campo3s,campo4s,campo5s;
	String id_comune,id_zona;
	
	String url,str2,stringa_preferiti,ida,ide;
	Comparator<HashMap<String, String>> cmp;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);								
	    
		// Without extras, tipologia_lista keeps its default 0, so the deejay layout and URL are
		// used.
		Bundle extras = getIntent().getExtras(); 
		if(extras != null){
			tipologia_lista = extras.getInt("tipologia_lista");
			campo1s = extras.getString("campo1s");
			campo2s = extras.getString("campo2s");
			campo3s = extras.getString("campo3s");
			campo4s = extras.getString("campo4s");
			campo5s = extras.getString("campo5s");
	    }
	
		dbh = new DatabaseHelper(getApplicationContext());
      
		ida = getString(R.string.id_agenzia);
		ide = getString(R.string.id_etichetta);
		
		
		 // Each branch must call setContentView before the findViewById calls below, because those
		 // look up views in the chosen layout. Kind 1 and the default build the same URL: the news
		 // base plus the agency id.
		 switch (tipologia_lista) { 
		        case 0: 
		        	setContentView(R.layout.lista_deejay);       	
					url=getResources().getString(R.string.url_lista_deejays);						
		            break; 
		        
		        case 1: 
		        	setContentView(R.layout.lista_news);       	
					url=getResources().getString(R.string.url_lista_news)+ida;						
		            break; 
		            
		        case 2:
		        	setContentView(R.layout.lista_news);  
		        	url=getResources().getString(R.string.url_altre_pagine);
					nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("ida",ida));					
			        break; 
		            
		        case 3:
		        	setContentView(R.layout.lista_news);  
		        	url=getResources().getString(R.string.url_lista_prodotti);
		        	nameValuePairs = new ArrayList<NameValuePair>();
		        	nameValuePairs.add(new BasicNameValuePair("ida",ida));
		        	nameValuePairs.add(new BasicNameValuePair("ide",ide));
		        	// Kind 3 sends the five campo extras to the server under short keys: campo3s
		        	// goes out as c1n, and campo4s and campo5s as t1 and t2. A missing extra
		        	// becomes a null value.
		        	nameValuePairs.add(new BasicNameValuePair("c1s",campo1s));
		        	nameValuePairs.add(new BasicNameValuePair("c2s",campo2s));
		        	nameValuePairs.add(new BasicNameValuePair("c1n",campo3s));	
		        	nameValuePairs.add(new BasicNameValuePair("t1",campo4s));
		        	nameValuePairs.add(new BasicNameValuePair("t2",campo5s));	   
		        	
		            break; 
		            
		        
		        
		       default: 
		        	setContentView(R.layout.lista_news);       	
					url=getResources().getString(R.string.url_lista_news)+ida;						
		            break; 
		     
		        } 
        
      
        // The info action opens InfoCredits. The home action targets Home with
        // FLAG_ACTIVITY_CLEAR_TOP, so going home removes the activities stacked above an existing
        // Home.
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar77);
        ActionBar.Action infoAction = new ActionBar.IntentAction(this, new Intent(this,InfoCredits.class), R.drawable.menu_info);
        actionBar.addAction(infoAction);
        actionBar.setTitle("News");
        actionBar.setHomeLogo(R.drawable.menu_home);
        Intent gohome_intent = new Intent(Intent.ACTION_VIEW);
		gohome_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		gohome_intent.setClassName(getApplicationContext(), Home.class.getName());    
        actionBar.setHomeAction(new ActionBar.IntentAction(this, gohome_intent,  R.drawable.menu_home));
           
		list=(ListView)findViewById(R.id.list);
	     
	    mylist = new ArrayList<HashMap<String, String>>();
	    	
	    // Products reuse the adapter mode of list kind 1, and every other kind passes its own
	    // number. The adapter gets mylist now, so rows added later show once it is attached.
	    if (tipologia_lista==3) adapter = new LazyAdapter(this,mylist,1); 
	    else adapter = new LazyAdapter(this,mylist,tipologia_lista); 
    	   
	    // Only the network call runs in doInBackground. Parsing, toasts and all view changes
	    // happen in onPostExecute, which runs on the UI thread.
	    new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {				
				try {
					json = JSONfunctions.getJSONfromURL(url,nameValuePairs); 	
				} catch (Exception e) {}
				return null; }
			
			@Override protected void onPostExecute(Void unused) {
				if (json==null) {
					Toast.makeText(getApplicationContext(),"Errore di connessione!\nVerificare di essere collegati alla rete.",  Toast.LENGTH_SHORT).show();
					finish();
				}else 
				try {					
						
						// A tipologia_lista outside 0 to 3 matches no case, so no rows are added
						// and the list is attached empty.
						switch (tipologia_lista) { 
				        case 0: 
				        	// Kinds 0, 1 and 2 read the array under "news", and kind 3 reads
				        	// "item". A missing key throws JSONException, and the outer catch then
				        	// skips setAdapter and the click listener.
				        	JSONArray deejays = json.getJSONArray("news"); 
							num_annunci=deejays.length();			
							for(int i = 0; i < num_annunci; i++) {
									HashMap<String, String> map = new HashMap<String, String>();
									JSONObject e = deejays.getJSONObject(i);	
									// Every kind stores its id under "idd", which the click
									// handler sends as idp. getInt runs outside the inner try, so
									// one entry without an ID aborts the whole parse.
									map.put("idd", Integer.toString(e.getInt("ID")));					                    
					              
									
									// A JSON null comes back from getString as the text "null", so
									// that case becomes an empty string. A missing key throws
									// instead: if FOTO is absent, the row is still added but lacks
									// link_image, info and info_deejay_piccolo.
									try{ 
			                    		if (e.getString("FOTO")!=null && !e.getString("FOTO").equals("null")) map.put("link_image", e.getString("FOTO")); 
			                    		else map.put("link_image", "");
			                    		
			                    		if (e.getString("DESCRIZIONE")!=null && !e.getString("DESCRIZIONE").equals("null")) map.put("info", e.getString("DESCRIZIONE"));									                   
					                   	else map.put("info", "");
					                    																	
			                    		if (e.getString("DETTAGLI")!=null && !e.getString("DETTAGLI").equals("null")) map.put("info_deejay_piccolo", e.getString("DETTAGLI"));									                   
					                   	else map.put("info_deejay_piccolo", "");
					                    }catch(JSONException exception) {}
							
									
									actionBar.setTitle("News");
									mylist.add(map);
								}
				            break; 
				        
				        case 1:
				        	JSONArray news = json.getJSONArray("news"); 
							num_annunci=news.length();			
							for(int i = 0; i < num_annunci; i++) {
									HashMap<String, String> map = new HashMap<String, String>();
									JSONObject e = news.getJSONObject(i);	
									map.put("idd", Integer.toString(e.getInt("ID_NEWS")));					                    
					              
									
									try{ 
			                    		// For kinds 1 to 3, image paths are relative and get
			                    		// R.string.path prepended. Kind 0 uses FOTO as it comes.
			                    		if (e.getString("PATH_IMAGE")!=null && !e.getString("PATH_IMAGE").equals("null")) map.put("link_image", getResources().getString(R.string.path) +e.getString("PATH_IMAGE")); 
					                   	else map.put("link_image", "");
					                    																	
			                    		if (e.getString("TITOLO")!=null && !e.getString("TITOLO").equals("null")) map.put("titolo", e.getString("TITOLO"));									                   
					                   	else map.put("titolo", "");
					                    
					                    if (e.getString("DESCRIZIONE")!=null && !e.getString("DESCRIZIONE").equals("null")) map.put("info", e.getString("DESCRIZIONE"));									                   
					                   	else map.put("info", "");
					                    }catch(JSONException exception) {}
							
									
									actionBar.setTitle("News");
									mylist.add(map);
								}
				            break; 
				        
				    		    
				        case 2:
				        	JSONArray pagine = json.getJSONArray("news"); 
							num_annunci=pagine.length();		
							Log.d("SCELTA_ALTRE_PAGINE","num_annunci: "+num_annunci);	
							for(int i = 0; i < num_annunci; i++) {
									HashMap<String, String> map = new HashMap<String, String>();
									JSONObject e = pagine.getJSONObject(i);	
									map.put("idd", Integer.toString(e.getInt("ID_PAGINA")));
									Log.d("SCELTA_ALTRE_PAGINE","ID_PAGINA:"+ Integer.toString(e.getInt("ID_PAGINA")));
					                   

									// Kind 2 wraps each field in its own try, so a missing TITOLO
									// still leaves link_image and info set for that row.
									try{
					                	if (e.getString("PATH_IMAGE")!=null && !e.getString("PATH_IMAGE").equals("null")) map.put("link_image", getResources().getString(R.string.path) +e.getString("PATH_IMAGE"));									                   
					                	else map.put("link_image", "");
					                } catch(JSONException exception) {}
									try{
					                	if (e.getString("TITOLO")!=null && !e.getString("TITOLO").equals("null")) map.put("titolo", e.getString("TITOLO"));									                   
					                	else map.put("titolo", "");	
					                } catch(JSONException exception) {}
									
									 try{
					                	if (e.getString("DESCRIZIONE")!=null && !e.getString("DESCRIZIONE").equals("null")) map.put("info", e.getString("DESCRIZIONE"));									                   
					                	else map.put("info", "");	
								    } catch(JSONException exception) {}
									
									mylist.add(map);
									actionBar.setTitle("Altre Pagine");
								}	
				        	break;
				        
				        case 3:
				        	JSONArray prodotti = json.getJSONArray("item"); 
							num_annunci=prodotti.length();		
							for(int i = 0; i < num_annunci; i++) {
									HashMap<String, String> map = new HashMap<String, String>();
									JSONObject e = prodotti.getJSONObject(i);	
									map.put("idd", Integer.toString(e.getInt("ID_ITEM")));
									
									try{
										if (e.getString("PATH_IMAGE")!=null && !e.getString("PATH_IMAGE").equals("null")) map.put("link_image", getResources().getString(R.string.path) +e.getString("PATH_IMAGE"));									                   
					                	else map.put("link_image", "");
									
					                	if (e.getString("TITOLO")!=null && !e.getString("TITOLO").equals("null")) map.put("titolo", e.getString("TITOLO"));									                   
					                	else map.put("titolo", "");	
									
					                	if (e.getString("DESCRIZIONE")!=null && !e.getString("DESCRIZIONE").equals("null")) map.put("info", e.getString("DESCRIZIONE"));									                   
					                	else map.put("info", "");	
									
										// The title is set inside the try, so it changes to
										// "Prodotti" only if some row parsed all three fields.
										// With zero rows it stays "News" from onCreate.
										actionBar.setTitle("Prodotti");
					                } catch(JSONException exception) {}
									
									mylist.add(map);
								}	
				        	break;
				    		 
				        } 
						
						Log.d("LOST","-->"+list);
						list.setAdapter(adapter);
						    
						list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
						
						public void onItemClick(AdapterView<?> parent, View view,final int position, long arg3) {
							
							// riga_selezionata is a field that is read later by the background thread. A
							// second tap before that thread runs replaces it.
							riga_selezionata=(HashMap<String, String>)adapter.getItem(position);			
										
							// The dialog is shown on the UI thread and dismissed by the worker
							// thread. Because exceptions from startActivity are swallowed first,
							// the dismiss is always reached.
							progr_dialog = ProgressDialog.show(ListaNewsDeejay.this,"", "Caricamento in corso...", true);
							new Thread() {  public void run() 
							        {   
								try{
									Intent intent = new Intent(ListaNewsDeejay.this,Dettaglio.class);
								 	intent.putExtra("idp",riga_selezionata.get("idd"));
								 	// Dettaglio also gets the list kind, since the same idd key
								 	// carries news, page, deejay or product ids.
								 	intent.putExtra("tipologia_lista",tipologia_lista);
								 	Log.d("PASSO AL DETTAGLIO NEWS","id:"+riga_selezionata.get("idd"));
								 	Log.d("PASSO AL DETTAGLIO NEWS","tipologia_lista:"+tipologia_lista);
								    startActivity(intent);		                    			
								}catch (Exception ss) { 
								}
								progr_dialog.dismiss();             
							    }         
							}.start();				
						}       
					});
				}catch (Exception ss) {
				}
			}
			}.execute();
	}

	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item ids cross the labels: menu_mail is labelled "Dove Siamo" and opens Mappe, while
        // menu_call is "Contatti" and opens FormContatti. onOptionsItemSelected dispatches by id.
        menu.add(0, R.id.menu_mail, 0, "Dove Siamo").setIcon(R.drawable.menu_dove_siamo);
        menu.add(0, R.id.menu_call, 0, "Contatti").setIcon(R.drawable.menu_mail);  
        menu.add(0, R.id.menu_ilovetartana, 0, "altre pagine...").setIcon(R.drawable.menu_altro);
	    return true;
	}
	 
	
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }
    
    //menu
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Unknown items return false, so the system can handle them.
	    boolean result = true;
	 
	    switch (item.getItemId()) {
	    
	    case R.id.menu_call: 
	    	intent = new Intent(getApplicationContext(),FormContatti.class);
	    	startActivity(intent);
	    		    	
	    	break;
	    	
	    case R.id.menu_mail:		        
	        progr_dialog = ProgressDialog.show(ListaNewsDeejay.this,"", "Caricamento in corso...", true);
			new Thread() {  public void run(){
					   // The intent field is shared with the menu_call branch and simply
					   // overwritten each time.
					   intent = new Intent(getApplicationContext(),Mappe.class);		 		    	
					   startActivity(intent);	  
				   progr_dialog.dismiss();             
			   }         
			}.start();
					    
			break;
				   
	    case R.id.menu_ilovetartana:		        
	        progr_dialog = ProgressDialog.show(ListaNewsDeejay.this,"", "Caricamento in corso...", true);
			new Thread() {  public void run(){
					   // A new instance of this activity is started with kind 2. No other extras
					   // are passed, so the campo fields there are null.
					   intent = new Intent(getApplicationContext(),ListaNewsDeejay.class);
					   intent.putExtra("tipologia_lista",2);
					    
					   startActivity(intent);	  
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
    
    
   
    
	
	@Override protected void onDestroy() {
	// dbh is null only if onCreate stopped before creating it.
	if (dbh!=null) dbh.close();
        super.onDestroy(); }

	
 }
