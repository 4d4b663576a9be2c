package altetix.morotto;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * Holds an app's label and icon, both loaded once when the object is built.
 */
public class Application
{

    private final String nome; //labelOfApp
    private final Drawable icona;  //iconOfApp

    /**
     * Both loads go through the given PackageManager, so this should run off the UI thread.
     */
    public Application(ResolveInfo app, PackageManager pm)
    {
	nome = app.loadLabel(pm).toString();
	icona = app.loadIcon(pm);

    }

    public String getNome() {
	return nome;
    }

    public Drawable getIcona() {
	return icona;
    }


    /**
     * Method will return all installed apps.
     * 
     * @param packageManager
     *            package manager instance.
     * @return list of all installed apps.
     */
    public static List<ResolveInfo> getAllInstalledApps(
	    PackageManager packageManager) {
	// Matching ACTION_MAIN with CATEGORY_LAUNCHER returns only activities that appear in the
	// launcher, so the result can have more than one entry per package.
	Intent intent = new Intent(Intent.ACTION_MAIN, null);
	intent.addCategory(Intent.CATEGORY_LAUNCHER);

	// Flags 0 means no extra filtering. The list is empty when nothing matches.
	return packageManager.queryIntentActivities(intent, 0);
    }

}
