package altetix.morotto;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows, full screen, the image whose url is the "pig" extra (GridGallery passes "" when the photo
 * has none, and the stub stays).
 */
public class FullImage extends Activity {

	ImageLoader imageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_image);

		// A missing extra gives null, which DisplayImage treats like the empty url: the stub stays
		// and nothing is downloaded.
		String pig = getIntent().getStringExtra("pig");
		ImageView image = (ImageView) findViewById(R.id.imageView1);
		imageLoader = new ImageLoader(getApplicationContext());
		imageLoader.DisplayImage(pig, this, image);
	}
}
