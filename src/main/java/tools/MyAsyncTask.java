/*
 * Background task stub whose background step does no work and returns null.
 */
package tools;

import android.os.AsyncTask;

public class MyAsyncTask extends AsyncTask<Void, Void, String>
{
    @Override
    protected String doInBackground( Void... params )
    {
        return null;
    }
}
//class MyAsyncTask
// EOF
