/*
 * Does no work: the background step returns null, and nothing handles the result.
 */
package jp.welnotec.situationkareshi;

import android.os.AsyncTask;

// ========================================================
public class MyAsyncTask extends AsyncTask<Void, Void, String> {

	 @Override
	 protected String doInBackground(Void... params) {
		 return null;
	 }

}
