package altetix.morotto;

import android.content.Context;

import java.io.File;

/**
 * Files of the downloaded images, in the app's cache folder.
 */
public class FileCache {

	private File cacheDir;

	public FileCache(Context context) {
		cacheDir = context.getCacheDir();
		if (!cacheDir.exists())
			cacheDir.mkdirs();
	}

	/**
	 * The file named from the url's hash code; it may not exist yet.
	 */
	public File getFile(String url) {
		// Equal urls always give the same file name, so a later call finds what an earlier
		// download saved.
		String filename = String.valueOf(url.hashCode());
		return new File(cacheDir, filename);
	}
}
