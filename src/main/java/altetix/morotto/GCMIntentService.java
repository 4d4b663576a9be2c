/*
 * Handles push-messaging callbacks from the GCM base service. On registration it reads the
 * device's ANDROID_ID and posts it, the registration id and the id_agenzia resource to a push
 * server as a form. Each incoming message's message extra becomes a status-bar notification that
 * opens ListaNewsDeejay with tipologia_lista 1. Unregistration and errors are only logged, and
 * recoverable errors defer to the base class's answer.
 */
package altetix.morotto;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = "===GCMIntentService===";
    
    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "Device registered: regId = " + registrationId);
        
        // Sent as id_device, so the server receives the device identifier paired with the new
        // registration id.
        String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                   Settings.Secure.ANDROID_ID); 
        
        Log.i(TAG, "sendRegistrationIdToServer( "+android_id+", "+registrationId+");");
        // GCMBaseIntentService runs its callbacks on its intent-handling thread, so the blocking
        // HTTP call made here does not hold the UI thread.
        sendRegistrationIdToServer( android_id, registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "unregistered = " + registrationId );
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
            
        try	{
        	Log.i(TAG, "new message= "); 
        	// If the intent carries no extras, getExtras() is null and the resulting exception is
        	// caught below, so no notification is shown.
        	String message = intent.getExtras().getString("message");
            
    		int icon 				= R.drawable.icon;
            long when 				= System.currentTimeMillis();
            // Every notification is posted with id 0, so a new message replaces the previous one
            // in the panel instead of adding another.
            NotificationManager nm 	= (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The message is both the ticker text and the body, and the app name is the title.
            Notification notification = new Notification(icon, message, when);
            String title = context.getString(R.string.app_name);
    		    		

            Intent notificationIntent = new Intent(context, ListaNewsDeejay.class);
            notificationIntent.putExtra("tipologia_lista", 1);            
            // CLEAR_TOP with SINGLE_TOP reuses a ListaNewsDeejay already at the top of the task
            // instead of stacking another copy, and clears any screens above an existing one.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP );
            // Request code and flags are both 0, so repeated messages get an equal PendingIntent
            // carrying the same constant extra.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
            
            // Set the info for the views that show in the notification panel.
            notification.setLatestEventInfo(context, title, message, contentIntent);  
            
            // la notifica si chiude quando viene toccata
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			//vibra
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			
			//suono
			notification.defaults |= Notification.DEFAULT_SOUND;

			// mostra la notifica
			nm.notify(0, notification);
		} catch (Exception e) {
			Log.e(TAG, "notifica non mostrata", e);
		}
    }

    @Override
    protected void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        return super.onRecoverableError(context, errorId);
    }
    
    /**
     * Posts the three fields form-encoded and logs each line of the reply; an IOException is only
     * printed, and the finally block shuts the connection manager down on success and failure
     * alike.
     */
    public void sendRegistrationIdToServer(String android_id, String reg_id){
        
    	Log.d("GCM", "Sending registration ID to my application server");
        
        
     // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost("http://www.pushserver.example/mobile/ANDROID/store_deviceid.php");

        try {
            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("id_device", android_id));
            nameValuePairs.add(new BasicNameValuePair("registration_id", reg_id));
            // id_anagrafica comes from the same id_agenzia string resource that the list screen
            // sends as ida.
            nameValuePairs.add(new BasicNameValuePair("id_anagrafica", getString(R.string.id_agenzia)));
            
            
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            
            //invio la richiesta 
            HttpResponse response = httpclient.execute(httppost);
            
            //leggo la risposta
            BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            String line="";
            while ((line = rd.readLine()) != null) {
            	Log.e("HttpResponse", line);
            }
            rd.close();
            
        } catch (IOException e) {
        	e.printStackTrace();
        } finally {
        	httpclient.getConnectionManager().shutdown();
        }
    	
 
    }
    
	
	/**
	 * Builds the same notification as onMessage for a given text: app name as title, auto-cancel,
	 * default vibration and sound, id 0, and a tap opening ListaNewsDeejay with tipologia_lista 1;
	 * failures are logged rather than thrown.
	 */
	private static void generateNotification(Context context, String message) {
		
		int icon = R.drawable.icon;
		
		
		try{
			long when = System.currentTimeMillis();
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
	
			Notification notification = new Notification(icon, message, when);
	
			String title = context.getString(R.string.app_name);
			
			
			
	        Intent notificationIntent = new Intent(context, ListaNewsDeejay.class);
	        notificationIntent.putExtra("tipologia_lista", 1);        
	        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP );
	        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
			
			notification.setLatestEventInfo(context, title, message, contentIntent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
	
			//vibra
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			
			//suono
			notification.defaults |= Notification.DEFAULT_SOUND;
			
			// mostra la notifica
			notificationManager.notify(0, notification);
		  } catch (Exception e) {
			Log.e(TAG, "notifica non mostrata", e);
		  }
        }
    
}
