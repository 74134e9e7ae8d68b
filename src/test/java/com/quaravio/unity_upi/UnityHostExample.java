package com.quaravio.unity_upi;

// Stands in for Unity, the host that loads this plug-in; it is no test and asserts nothing. It hands over
// Unity's activity, the plug-in instance and a callback, calls each job once and prints what comes back.
// Robolectric plays the device, and this class the UPI apps' part. Start it with
// mvn -B -q test -Dtest=UnityHostExample

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        Activity unity = Robolectric.buildActivity(Activity.class).setup().get();
        PluginInstance.receiveUnityActivity(unity);
        PluginInstance plugin = new PluginInstance();
        PluginInstance.receivePluginInstance(plugin);
        plugin.setUnityCallback(new UnityCallback() {
            public void onError(String message) { System.out.println("callback onError: " + message); }
            public void onSuccess(String message) { System.out.println("callback onSuccess: " + message); }
        });

        System.out.println("Add(2, 3) = " + plugin.Add(2, 3));
        plugin.Toast("Hello from Unity");
        System.out.println("toast shown: " + ShadowToast.getTextOfLatestToast());

        PluginInstanceTest.install(unity, "com.example.upi", "upi");
        PluginInstanceTest.install(unity, "com.example.wallet", "upi");
        System.out.println("getInstalledUPIApps() = " + plugin.getInstalledUPIApps());

        plugin.ShowUPIDialog();
        relay(unity);

        plugin.OpenAppUsingActivity("com.example.wallet", PluginInstanceTest.PAY);
        UnityActivity payment = relay(unity);
        // the UPI app's part: it answers the request
        Intent answer = new Intent().putExtra("response", "txnId=T1&responseCode=00&Status=SUCCESS");
        shadowOf(payment).receiveResult(shadowOf(payment).peekNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
        System.out.println("UnityActivity finished: " + payment.isFinishing());
    }

    // Starts the UnityActivity that the plug-in asked for and prints what it passes on
    private static UnityActivity relay(Activity unity) {
        Intent intent = shadowOf(unity).getNextStartedActivity();
        System.out.println("plug-in started " + intent);
        UnityActivity activity = Robolectric.buildActivity(UnityActivity.class, intent).setup().get();
        IntentForResult request = shadowOf(activity).peekNextStartedActivityForResult();
        System.out.println("UnityActivity passed on " + request.intent + " with data " + request.intent.getData()
                + " for request " + request.requestCode);
        return activity;
    }
}
