/*
 * Robolectric tests drive PluginInstance the way Unity does: the @Before method hands over an
 * activity, the plug-in and a callback that records into got, then each test calls one plug-in
 * method and checks its effect and the recorded callbacks. Payment tests follow the plug-in's
 * start of UnityActivity: started() builds it from the intent Unity's activity received,
 * payThroughApp() adds the pay URI, and answer() feeds a result back for the request UnityActivity
 * passed on.
 */
package com.quaravio.unity_upi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PluginInstanceTest {
    /**
     * UPI pay URI that openAppForwardsUriToPackage expects to arrive unchanged as the data of the
     * forwarded intent.
     */
    static final String PAY = "upi://pay?pa=shop@upi&pn=Shop&am=10.00&cu=INR";

    /**
     * Each callback lands here as "error <message>" or "success <message>" in call order, so
     * comparing the whole list also catches extra or missing callbacks.
     */
    private final List<String> got = new ArrayList<>();
    private Activity unity;
    private PluginInstance plugin;

    // Unity's hand-over: its current activity, the plug-in instance, then its callback
    @Before
    public void handOver() {
        // setup() drives the activity through create, start and resume, so its shadow records the
        // intents started from it.
        unity = Robolectric.buildActivity(Activity.class).setup().get();
        PluginInstance.receiveUnityActivity(unity);
        plugin = new PluginInstance();
        PluginInstance.receivePluginInstance(plugin);
        plugin.setUnityCallback(new UnityCallback() {
            public void onError(String message) { got.add("error " + message); }
            public void onSuccess(String message) { got.add("success " + message); }
        });
    }

    // Installs an app in Robolectric's package manager whose activity views URIs of the given scheme
    static void install(Activity activity, String packageName, String scheme) throws Exception {
        ComponentName component = new ComponentName(packageName, packageName + ".Pay");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The filter matches only ACTION_VIEW with the default category and this scheme, which is
        // why an "https" handler does not count as a UPI app.
        filter.addDataScheme(scheme);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    // Starts the UnityActivity that the plug-in asked Unity's activity to start
    private UnityActivity started() {
        // getNextStartedActivity consumes the intent, so a later call sees only activities started
        // after it.
        Intent intent = shadowOf(unity).getNextStartedActivity();
        assertEquals(UnityActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UnityActivity.class, intent).setup().get();
    }

    @Test
    public void addReturnsSumAndReportsError() {
        // Add still returns the sum, yet the callback receives "Error"; the test pins both.
        assertEquals(5, plugin.Add(2, 3));
        assertEquals(List.of("error Error"), got);
    }

    @Test
    public void toastShowsMessageAndReportsSuccess() {
        plugin.Toast("Hello");
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        assertEquals(List.of("success Success"), got);
    }

    @Test
    public void installedUpiAppsListsOnlyUpiHandlers() throws Exception {
        assertEquals("", plugin.getInstalledUPIApps());
        install(unity, "com.example.browser", "https");
        assertEquals("", plugin.getInstalledUPIApps());
        install(unity, "com.example.upi", "upi");
        // Every package name is followed by "|", so one UPI app gives "com.example.upi|" and none
        // gives "".
        assertEquals("com.example.upi|", plugin.getInstalledUPIApps());
    }

    @Test
    public void showUpiDialogPassesViewRequestOn() {
        plugin.ShowUPIDialog();
        IntentForResult request = shadowOf(started()).getNextStartedActivityForResult();
        // 777 is the request code UnityActivity uses; answerToAnotherRequestIsIgnored relies on a
        // different code, 1, being dropped.
        assertEquals(777, request.requestCode);
        assertEquals(Intent.ACTION_VIEW, request.intent.getAction());
        // The dialog request carries no URI, only the VIEW action.
        assertNull(request.intent.getData());
    }

    // Pays through the UPI app: the UnityActivity that the plug-in starts for it
    private UnityActivity payThroughApp() {
        plugin.OpenAppUsingActivity("com.example.upi", PAY);
        return started();
    }

    @Test
    public void openAppForwardsUriToPackage() {
        IntentForResult request = shadowOf(payThroughApp()).getNextStartedActivityForResult();
        assertEquals(777, request.requestCode);
        assertEquals(Intent.ACTION_VIEW, request.intent.getAction());
        assertEquals(Uri.parse(PAY), request.intent.getData());
        assertEquals("com.example.upi", request.intent.getPackage());
    }

    @Test
    public void paymentWithNoAppToOpenFailsAndFinishes() {
        // With checkActivities on, starting an intent that resolves to no activity throws;
        // UnityActivity is registered next so its own start succeeds while the forward to the
        // unregistered UPI package fails.
        shadowOf(unity.getApplication()).checkActivities(true);
        shadowOf(unity.getPackageManager()).addActivityIfNotPresent(new ComponentName(unity, UnityActivity.class));
        assertTrue(payThroughApp().isFinishing());
        assertEquals(List.of("error Transaction Failed"), got);
    }

    // The UPI app's answer to the request that UnityActivity passed on
    private UnityActivity answer(Intent data) {
        UnityActivity activity = payThroughApp();
        // Peeking leaves the request queued; receiveResult matches it to deliver onActivityResult
        // with the request code it was started with.
        Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
        return activity;
    }

    @Test
    public void paymentAnswerReachesCallbackAndFinishes() {
        UnityActivity activity = answer(new Intent().putExtra("response", "txnId=1&Status=SUCCESS"));
        assertEquals(List.of("success txnId=1&Status=SUCCESS"), got);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void paymentAnswerWithoutDataOrResponseFails() {
        // A null result intent and one without a "response" extra each fail the same way, giving
        // two identical entries.
        assertTrue(answer(null).isFinishing());
        assertTrue(answer(new Intent()).isFinishing());
        assertEquals(List.of("error Transaction Failed", "error Transaction Failed"), got);
    }

    @Test
    public void answerToAnotherRequestIsIgnored() {
        UnityActivity activity = payThroughApp();
        // callOnActivityResult skips request matching, so code 1 reaches the activity directly and
        // must leave it open with no callback.
        shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("response", "x"));
        assertFalse(activity.isFinishing());
        assertEquals(List.of(), got);
    }
}
