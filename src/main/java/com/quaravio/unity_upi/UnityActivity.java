/*
 * Relays a view request: it copies the data URI and package from its own launch intent into a new
 * ACTION_VIEW intent, starts that for a result, and hands the returned "response" extra to the
 * shared PluginInstance. A launch failure or missing result data is reported as null.
 * PluginInstance.GetInstance must already return an instance.
 */
package com.quaravio.unity_upi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class UnityActivity extends Activity {
    private static int B2B_PG_REQUEST_CODE = 777;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        // With no launch intent it returns without finishing or reporting anything.
        if (intent == null)
            return;
        try {
            OpenIntentApp(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("UnityActivity", "Error :" + e.getLocalizedMessage());
            PluginInstance.GetInstance().OnActivityResult(null);
            finish();

        }
    }

    void OpenIntentApp(Intent intent) {

        Intent intentApp = new Intent(Intent.ACTION_VIEW);
        intentApp.setData(intent.getData());
        intentApp.setPackage(intent.getPackage());
        // The request code lets onActivityResult relay only the result of this launch.
        startActivityForResult(intentApp, B2B_PG_REQUEST_CODE);

    }

    int UPI_PAYMENT = 0;
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == B2B_PG_REQUEST_CODE) {
            if (data != null) {
                String response = data.getStringExtra("response");
                PluginInstance.GetInstance().OnActivityResult(response);
                Log.e("UPI", "onActivityResult - " + response);

            } else {
                Log.e("UPI", "onActivityResult: Return data is null");
                PluginInstance.GetInstance().OnActivityResult(null);
            }
            // Finishes only after the callback for this request code has fired.
            finish();
        }
    }

}
