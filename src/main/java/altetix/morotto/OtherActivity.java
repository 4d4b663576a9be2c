package altetix.morotto;

import android.app.Activity;
import android.os.Bundle;

/**
 * The screen HomeActivity's actions open: it only shows its layout.
 */
public class OtherActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No logic here: what it shows comes entirely from the other layout.
		setContentView(R.layout.other);
	}
}
