package altetix.morotto;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class JSONfunctions {

	/**
	 * Posts the params as a form (no form when they are null) and reads the reply as a UTF-8 JSON
	 * object. Any failure, of the connection or of the parsing, returns null.
	 */
	public static JSONObject getJSONfromURL(String url, ArrayList<NameValuePair> params) {
		// A new client per call, and its connection manager is shut down in finally, so nothing
		// stays open whichever way the call ends.
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpPost httppost = new HttpPost(url);
			if (params != null)
				httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			// Any status code is read the same way; a reply that is not a JSON object ends in the
			// catch and gives null.
			HttpResponse response = httpclient.execute(httppost);

			BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = rd.readLine()) != null) {
				// Line breaks become \n; the JSON parse does not depend on them.
				sb.append(line).append("\n");
			}
			rd.close();

			return new JSONObject(sb.toString());
		} catch (Exception e) {
			Log.e("JSONfunctions", "Errore su " + url + ": " + e.toString());
			return null;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}
}
