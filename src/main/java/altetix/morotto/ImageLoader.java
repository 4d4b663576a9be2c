package altetix.morotto;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows an image from its url: the stub at once, then the image from memory, from the file cache,
 * or downloaded into the file cache on a background thread.
 */
public class ImageLoader {

	MemoryCache memoryCache = new MemoryCache();
	FileCache fileCache;
	final int stub_id = R.drawable.stub;

	/**
	 * The url each view must show last. A recycled list row gets a new url, and an older download
	 * that ends later must not overwrite it.
	 */
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageLoader(Context context) {
		fileCache = new FileCache(context);
	}

	/**
	 * An empty or failing url leaves the stub. The downloaded image is set through
	 * activity.runOnUiThread.
	 */
	public void DisplayImage(final String url, final Activity activity, final ImageView imageView) {
		imageView.setImageResource(stub_id);
		// Recorded before the early return, so an empty url also stops a still pending download
		// from landing on this view.
		imageViews.put(imageView, url == null ? "" : url);
		if (url == null || url.length() == 0)
			return;

		Bitmap bitmap = memoryCache.get(url);
		// Memory first, then the cache file; a file that no longer decodes leaves bitmap null and
		// the image is downloaded again.
		File f = fileCache.getFile(url);
		if (bitmap == null && f.exists()) {
			bitmap = BitmapFactory.decodeFile(f.getPath());
			if (bitmap != null)
				memoryCache.put(url, bitmap);
		}
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}

		// One thread per miss. The bitmap is cached even when the view has moved on, so the next
		// request finds it.
		new Thread() {
			@Override
			public void run() {
				final Bitmap b = download(url);
				if (b == null)
					return;
				memoryCache.put(url, b);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// Checked on the UI thread: only the url the view was last given may be
						// set.
						if (url.equals(imageViews.get(imageView)))
							imageView.setImageBitmap(b);
					}
				});
			}
		}.start();
	}

	/**
	 * Downloads into a temporary file beside the cache file and renames it when it decodes, so a
	 * failed or parallel download leaves no broken file in the cache. Returns null on failure.
	 */
	private Bitmap download(String url) {
		File f = fileCache.getFile(url);
		File tmp = null;
		try {
			// Same folder as the target, so renameTo stays within one file system.
			tmp = File.createTempFile(f.getName(), ".tmp", f.getParentFile());
			// Only spaces are escaped; the rest of the url must already be valid.
			HttpURLConnection conn = (HttpURLConnection) new URL(url.replaceAll(" ", "%20")).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(tmp);
			try {
				Utils.CopyStream(is, os);
			} finally {
				os.close();
				is.close();
			}
			Bitmap b = BitmapFactory.decodeFile(tmp.getPath());
			if (b != null)
				tmp.renameTo(f);
			return b;
		} catch (Exception ex) {
			Log.e("ImageLoader", "Immagine non scaricata: " + url + " " + ex.toString());
			return null;
		} finally {
			if (tmp != null)
				tmp.delete();
		}
	}
}
