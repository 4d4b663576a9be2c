/*
 * Shows one level of a page tree fetched as JSON from a remote service and lets the user drill
 * into it. onCreate reads the idPadre extra and builds query parameters from it and the id_agenzia
 * string resource. An AsyncTask then downloads the children list off the UI thread, and
 * onPostExecute turns each JSON element into a string map in listaPagine before attaching the
 * adapter and click listener. A tap on a row starts a worker thread that either reopens this
 * activity one level deeper or opens a detail, gallery or link target chosen from that row's
 * fields.
 */
package altetix.morotto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FromFatherToChild extends Activity {
	
	ListView listViewPagine ;
	/**
	 * Rows behind the list, one map per child page with keys id_pagina, TITOLO, SOTTOTITOLO,
	 * PATH_IMAGE, NUM_FIGLI, TIPO_PAGINA, DESCRIZIONE and CAMPO_1LINK; filled only in
	 * onPostExecute.
	 */
	ArrayList<HashMap<String,String>> listaPagine;
	/**
	 * Response of the download; it stays null when the request threw, and onPostExecute treats
	 * that as a connection error and closes the screen.
	 */
	JSONObject json;
	String url, idApp;
	LazyAdapter adapter;
	ArrayList<NameValuePair> nameValuePairsParameterForUrl;
	Bundle extras;
	Intent intent;
	int num;
	String idPadre;
	ProgressDialog progr_dialog;
	/**
	 * Row tapped last; it is written on the UI thread before the worker thread is started, which
	 * is what lets that thread read it.
	 */
	HashMap<String, String> selectedMap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.from_father_to_child);
		
		// Must follow setContentView, because setTopBar looks up the action bar view in the
		// inflated layout.
		setTopBar("Elenco");
		
		//INITIALIZE VARIABLES			
		url = getStringResourceByName("url_get_children_list");
		idApp = getStringResourceByName("id_agenzia");
		
		//Recupero i parametri inviati dalla activity padre
		extras = getIntent().getExtras(); 
		// Without extras or without idPadre there is nothing to query, so the screen shows a
		// message and closes; each return keeps the rest of onCreate from running on a finishing
		// activity.
		if (extras == null) {
			Toast.makeText(getApplicationContext(), "Nessun parametro di selezione passato!",Toast.LENGTH_SHORT).show();
			this.finish();
			return;
		}
		//recupero idPadre
		if (extras.getString("idPadre") == null) {
			Toast.makeText(getApplicationContext(), "Manca l'id padre!",Toast.LENGTH_SHORT).show();
			this.finish();
			return;
		}
		else
			idPadre = extras.getString("idPadre");
			    
	    //parametri da appendere all'url di caricamento json
	    nameValuePairsParameterForUrl = new ArrayList<NameValuePair>();
	    // Sent with the request as ida and id_padre, so the service is asked only for the children
	    // of this parent.
	    nameValuePairsParameterForUrl.add(new BasicNameValuePair("ida",idApp));
	    nameValuePairsParameterForUrl.add(new BasicNameValuePair("id_padre",idPadre));
		  		
		//Lista Pagine
		listViewPagine = (ListView)findViewById(R.id.listViewPagineFiglio );
		listaPagine = new ArrayList<HashMap<String,String>>();
		adapter=new LazyAdapter(this, listaPagine, 4);
		
		// The network call runs in doInBackground; everything that touches views waits for
		// onPostExecute on the UI thread.
		new AsyncTask<Void, Void, Void>(){   		
    		@Override
        	protected Void doInBackground(Void... params) {    
    			try{
    				//recupero l'oggetto json con la lista delle pagine richieste
    				json	= JSONfunctions.getJSONfromURL(url, nameValuePairsParameterForUrl);
    			} catch(Exception e) {
    				Toast.makeText(getApplicationContext(), "Errore di connessione! \n Verificare di essere collegati alla rete.",Toast.LENGTH_SHORT).show();
    				FromFatherToChild.this.finish();
    			}    			
    			return null;
    		}    
    		@Override
    		protected void onPostExecute(Void result) {
    			//se si è verificato un errore chiudo la finestra e mostro un messaggio
    			if(json==null){
    				Toast.makeText(getApplicationContext(), "Errore di connessione!\nVerificare di essere collegati alla rete.",Toast.LENGTH_SHORT).show();
    				FromFatherToChild.this.finish();
    			} else {
    				try{			    		
	    			   // A missing childrenPageList key or a missing field in an element throws
	    			   // JSONException, which is only logged; rows parsed before the failure stay
	    			   // in the list and are still shown.
	    			   JSONArray jsonArrayPagine = json.getJSONArray("childrenPageList");			    		
			    	   num = jsonArrayPagine.length();
			    	   
			    	   //creo la lista delle pagine
			    	   for(int i = 0; i < num;i++){
					    			HashMap<String, String> map = new HashMap<String, String>();
					    			JSONObject jArrayElement = jsonArrayPagine.getJSONObject(i);
					                map.put("id_pagina", jArrayElement.getString("id_pagina"));
					                
					                // For a JSON null, getString returns the text null, so this
					                // test turns a JSON null into an empty string and keeps any
					                // other value as it is.
					                if (jArrayElement.getString("TITOLO") != null && !jArrayElement.getString("TITOLO").equals("null"))
					                	map.put("TITOLO", jArrayElement.getString("TITOLO"));
					                else
					                	map.put("TITOLO", "");
					                
					                if (jArrayElement.getString("SOTTOTITOLO") != null && !jArrayElement.getString("SOTTOTITOLO").equals("null") )
					                	map.put("SOTTOTITOLO", jArrayElement.getString("SOTTOTITOLO"));
					                else
					                	map.put("SOTTOTITOLO", "");
					                
					                // Image paths are prefixed with the path string resource, so a
					                // resource value base/ and an element value img/1.jpg give
					                // base/img/1.jpg.
					                if (jArrayElement.getString("PATH_IMAGE") != null && !jArrayElement.getString("PATH_IMAGE").equals("null") )
		        	   							map.put("PATH_IMAGE", FromFatherToChild.this.getStringResourceByName("path") + jArrayElement.getString("PATH_IMAGE"));
		        	   				else
		        	   							map.put("PATH_IMAGE", "");
					                
					                // A null child count becomes 0, so the click handler can still
					                // parse it and routes the row as a leaf by its TIPO_PAGINA.
					                if (jArrayElement.getString("NUM_FIGLI") != null && !jArrayElement.getString("NUM_FIGLI").equals("null"))
					                	map.put("NUM_FIGLI", jArrayElement.getString("NUM_FIGLI"));
					                else
					                	map.put("NUM_FIGLI", "0");
					                
					                // An empty TIPO_PAGINA on a leaf row makes parseInt throw in
					                // the click handler; the catch there absorbs it and the tap
					                // opens nothing.
					                if (jArrayElement.getString("TIPO_PAGINA") != null && !jArrayElement.getString("TIPO_PAGINA").equals("null"))
					                	map.put("TIPO_PAGINA", jArrayElement.getString("TIPO_PAGINA"));
					                else
					                	map.put("TIPO_PAGINA", "");
					                
					                if (jArrayElement.getString("DESCRIZIONE") != null && !jArrayElement.getString("DESCRIZIONE").equals("null"))
		        	   							map.put("DESCRIZIONE", jArrayElement.getString("DESCRIZIONE"));
		        	   				else
					                	map.put("DESCRIZIONE", "");
					                
					                if (jArrayElement.getString("CAMPO_1LINK") != null && !jArrayElement.getString("CAMPO_1LINK").equals("null"))
		        	   							map.put("CAMPO_1LINK", jArrayElement.getString("CAMPO_1LINK"));
		        	   				else
		        	   							map.put("CAMPO_1LINK", "");

					                
					                
					                listaPagine.add(map);
					                
			    		}			    			
					
	    			 } catch (JSONException e)  {Log.d("WORKING WITH JSON", e.getMessage());}
	    			
	    			 //Assegno l'adapter alla lista di pagine
	    			 listViewPagine.setAdapter(adapter);
	    			 
	    			 //Listener sulla lista delle pagine, se viene selezionata una pagina, mi sposto sulla "nuova" activity
	    			 listViewPagine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    				 // The unchecked cast relies on adapter.getItem returning one of the
	    				 // HashMap rows built above.
	    				 @SuppressWarnings("unchecked")
	    				 public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
	    					//mostro un progress dialog mentre attendo che carichi la nuova activity
	    					selectedMap= (HashMap<String, String>) adapter.getItem(position);
	    					// The indeterminate dialog stays up while the worker thread picks and
	    					// starts the next screen, and is closed at the end of run whether or
	    					// not that succeeded.
	    					progr_dialog = ProgressDialog.show(
	        	        				FromFatherToChild.this, "", "Caricamento in corso...", true);
	        	        	new Thread()
	        	        	{
	    						public void run ()
	    						{
	    						    // A row with children reopens this same activity with its
	    						    // id_pagina as the new idPadre, so each tap goes one level
	    						    // down the tree: NUM_FIGLI 2 with id_pagina 15 starts a new
	    						    // screen queried with id_padre 15.
	    						    try
	        	        			{
	        	    					//a seconda del tipo di pagina rimando all'activiy corretta
			        					if (Integer.parseInt(selectedMap.get("NUM_FIGLI")) > 0){
			        						Intent childIntent = new Intent(FromFatherToChild.this, FromFatherToChild.class);
			        						childIntent.putExtra("idPadre", selectedMap.get("id_pagina"));
			    							startActivity(childIntent);
			        					} else{
			        						// Leaf rows are routed by TIPO_PAGINA: 0 and 1 both
			        						// open Dettaglio and 2 opens GridGallery, each with
			        						// the page id as idp and tipologia_lista 0, while 3
			        						// hands CAMPO_1LINK to whichever app views that URI;
			        						// any other number matches no case.
			        						switch(Integer.parseInt(selectedMap.get("TIPO_PAGINA"))){
			        									case 0 : {
			        												 Intent pageIntent =  new Intent(getApplicationContext(),Dettaglio.class);
			        												 pageIntent.putExtra("idp", selectedMap.get("id_pagina"));
			        												 pageIntent.putExtra("tipologia_lista", 0);
			        												 startActivity(pageIntent); break;
			        									}
			        									case 1 : {
													 			 Intent pageIntent =  new Intent(getApplicationContext(),Dettaglio.class);
													 			 pageIntent.putExtra("idp", selectedMap.get("id_pagina"));
													 			 pageIntent.putExtra("tipologia_lista", 0);
													 			 startActivity(pageIntent); break;
			        									}
			        									case 2 : {
			        												 Intent pageIntent =  new Intent(getApplicationContext(),GridGallery.class);
			        												 pageIntent.putExtra("idp", selectedMap.get("id_pagina"));
			        												 pageIntent.putExtra("tipologia_lista", 0);
			        												 startActivity(pageIntent); break;
			        									}
			        									case 3 : startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(selectedMap.get("CAMPO_1LINK")))); break;
			        							}
			        					}
			        					 
			        					startActivity(intent);
	        	        			} catch (Exception e) {};
	        	        			
	    							progr_dialog.dismiss();
	    						}
	    			       }.start();
	    			 	}
	    			});
    			}
    		}
		}.execute();		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.from_father_to_child, menu);
		return true;
	}
	
	/**
	 * Looks up a string resource by name at run time; getIdentifier returns 0 for an unknown name
	 * and getString(0) then throws Resources.NotFoundException, so every name passed here must
	 * exist among the app's strings.
	 */
	private String getStringResourceByName(String aString) {
		String packageName = getPackageName();
		int resId = getResources().getIdentifier(aString, "string", packageName);
		return getString(resId);
	}
	
	/**
	 * Titles the action bar and sets its home action to an intent for Home with
	 * FLAG_ACTIVITY_CLEAR_TOP, so tapping home goes back to an existing Home and drops the screens
	 * stacked above it.
	 */
	private void setTopBar(String nomeSezione){
		
		//CONFIGURE TOP BAR
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar1);
		actionBar.setTitle(nomeSezione);

		// HOME
		actionBar.setHomeLogo(R.drawable.menu_home);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClassName(getApplicationContext(), Home.class.getName());
		actionBar.setHomeAction(new ActionBar.IntentAction(this, intent, R.drawable.menu_home));

	}

}
