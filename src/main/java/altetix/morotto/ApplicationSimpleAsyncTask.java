package altetix.morotto;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds an Application for every launcher activity in the background, then writes one log line
 * per entry on the UI thread.
 */
public class ApplicationSimpleAsyncTask extends AsyncTask<Void, Void, List<Application>>  {

	private final Dettaglio mainActivity;
	private final PackageManager packageManager;
	public ApplicationSimpleAsyncTask(Dettaglio mainActivity) {
		super();
		this.mainActivity = mainActivity;
		// The PackageManager is taken in the constructor, so doInBackground never touches the
		// activity.
		this.packageManager = mainActivity.getPackageManager();
		
	}

	/**
	  * The system calls this to perform work in a worker thread and
	  * delivers it the parameters given to AsyncTask.execute()
	  */
	 @Override
	 protected List<Application> doInBackground(Void... voids) {
		// Runs on the worker thread, because loading labels and icons for every entry can be slow.
		List<ResolveInfo> availableActivities = Application.getAllInstalledApps(packageManager);
		 List<Application> applications = new ArrayList<Application>();
		 for(ResolveInfo ai:availableActivities){
           Application app = new Application(ai, packageManager);
           applications.add(app);
		 }
		 return applications;
	 }

	 /**
	  * The system calls this to perform work before execution in a worker thread
	  */
	 @Override
	 protected void onPreExecute() {
	 }
	 
	 /**
	  * The system calls this to perform work in the UI thread and delivers
	  * the result from doInBackground()
	  */
	 @Override
	 protected void onPostExecute(List<Application> applications) {
		 // With three apps, this logs the indexes 0, 1 and 2 after this first line.
		 Log.e("TAG", "I shouldn't be here");
		 int count = 0;
		 for (Application a:applications){
			 Log.e("TAG", "I shouldn't be here:"+(count++));
		 }
	 }
	}
