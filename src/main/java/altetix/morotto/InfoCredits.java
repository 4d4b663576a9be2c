/*
 * Shows the infocredits layout and nothing else; the info action in the booking screen's action
 * bar opens it.
 */
package altetix.morotto;

import android.app.Activity;
import android.os.Bundle;

public class InfoCredits extends Activity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);     
        setContentView(R.layout.infocredits);
    }
    
    public void onStart() {
    	super.onStart();
    }
}
