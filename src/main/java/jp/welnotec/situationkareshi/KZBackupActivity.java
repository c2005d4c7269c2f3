/*
 * Shows the transfer ID and password, and creates them on the first visit. UuidTask asks KZBackup
 * for a UUID off the main thread. It saves the UUID's Base32 form as the ID, with a random
 * password, in global data, then fills the screen. Backup sends the saved pair, and restore sends
 * the typed pair, to the matching controller activity as the "myid" and "myhash" extras. Once
 * saved, the pair is reused on every later visit.
 */
package jp.welnotec.situationkareshi;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

import LanvaVan.KZBackup;

/**
 * The data transfer screen: shows this device's transfer ID and password (made once and kept),
 * backs up with them, and restores from an ID and password typed by the user.
 */
public class KZBackupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kzbackup_layout);
        // An empty ID means none was made yet, or an earlier request failed or lost its screen;
        // each case asks again.
        if (A_Data.loadStringGData(this, "transfer_id", "").equals("")) {
            new UuidTask(this).execute();
        } else {
            show_account();
        }
    }

    private void show_account() {
        ((TextView) findViewById(R.id.my_id)).setText(A_Data.loadStringGData(this, "transfer_id", ""));
        ((TextView) findViewById(R.id.my_password)).setText(A_Data.loadStringGData(this, "transfer_password", ""));
        // Backup is switched on here, after the ID and password are on screen.
        findViewById(R.id.backup_button).setEnabled(true);
    }

    public void on_click_backup(View v) {
        open(KZBackupController.class, A_Data.loadStringGData(this, "transfer_id", ""),
                A_Data.loadStringGData(this, "transfer_password", ""));
    }

    public void on_click_restore(View v) {
        // Spaces around typed or pasted values are trimmed before the empty check.
        String id = ((EditText) findViewById(R.id.input_id)).getText().toString().trim();
        String password = ((EditText) findViewById(R.id.input_password)).getText().toString().trim();
        if (id.equals("") || password.equals("")) {
            A_Util.tiny_alert(this, getString(R.string.attention), getString(R.string.transfer_input_empty));
            return;
        }
        open(KZRestoreController.class, id, password);
    }

    private void open(Class<?> controller, String id, String password) {
        Intent intent = new Intent(this, controller);
        intent.putExtra("myid", id);
        // Backup and restore both use these two extra names.
        intent.putExtra("myhash", password);
        startActivity(intent);
    }

    public void on_click_back(View v) {
        finish();
    }

    /**
     * Asks the support server for a UUID; its Base32 text becomes the transfer ID.
     */
    private static class UuidTask extends AsyncTask<Void, Void, JSONObject> {
        /**
         * The weak reference lets a closed screen be freed while the request runs.
         */
        private final WeakReference<KZBackupActivity> activityReference;

        UuidTask(KZBackupActivity activity) {
            activityReference = new WeakReference<>(activity);
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            // Runs on a worker thread; a null result counts as a failure in onPostExecute.
            return KZBackup.get_uuid();
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            KZBackupActivity activity = activityReference.get();
            // The screen closed first, so nothing is saved and the next visit asks again.
            if (activity == null) {
                return;
            }
            // optString gives "" for a missing status, which also fails.
            if (result == null || !result.optString("status").equals("success")) {
                A_Util.tiny_alert(activity, activity.getString(R.string.attention), activity.getString(R.string.data_transfer_not_download));
                return;
            }
            // The ID is saved before the password, and both before show_account reads them back.
            A_Data.saveStringGData(activity, "transfer_id", KZBackup.uuidToBase32(result.optString("uuid")));
            A_Data.saveStringGData(activity, "transfer_password", KZBackup.random_password());
            activity.show_account();
        }
    }
}
