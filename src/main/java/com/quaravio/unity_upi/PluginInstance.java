package com.quaravio.unity_upi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

public class PluginInstance {

    /**
     * Shared by every instance; it is the context for intents, the package manager and toasts, so
     * it must be set before those methods run.
     */
    private static Activity unityActivity;
    private static PluginInstance instance;
    private static int B2B_PG_REQUEST_CODE = 777;
    /**
     * Must be set before Add, Toast or OnActivityResult run, since each calls it directly.
     */
    UnityCallback unityCallback;

    public void setUnityCallback(UnityCallback unityCallback) {
        this.unityCallback = unityCallback;
    }

    public int Add(int a, int b) {
        System.out.println("Added:");
        Log.d("Add -", "Method is called");

        unityCallback.onError("Error");
        return a + b;
    }

    public void ShowUPIDialog() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // setClass makes the intent explicit, so UnityActivity starts whatever the ACTION_VIEW
        // action would otherwise resolve to.
        intent.setClass(unityActivity, UnityActivity.class);
        unityActivity.startActivity(intent);
    }

    // UnityActivity forwards the data URI and package to the target app
    public void OpenAppUsingActivity(String packageName, String launchPage) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(launchPage));
        intent.setPackage(packageName);
        // The explicit class sends the intent to UnityActivity, while the data and package stay on
        // it for UnityActivity to read back.
        intent.setClass(unityActivity, UnityActivity.class);
        unityActivity.startActivity(intent);
    }

    public static void receiveUnityActivity(Activity activity) {
        unityActivity = activity;
    }

    public static void receivePluginInstance(PluginInstance plugInstance) {
        instance = plugInstance;
    }

    public static PluginInstance GetInstance()
    {
        return instance;
    }

    public void Toast(String message) {

        System.out.println("Toast:");
        Log.d("Toast -", "Method is called");

        unityCallback.onSuccess("Success");
        Toast.makeText(unityActivity, message, Toast.LENGTH_SHORT).show();
    }

    // Returns the package names of apps handling upi://pay, each followed by '|'
    public String getInstalledUPIApps() {

        Uri uri = Uri.parse(String.format("%s://%s", "upi", "pay"));
        Intent upiIntent = new Intent();
        upiIntent.setData(uri);

        PackageManager packageManager = unityActivity.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, the ones a
        // plain view intent could launch.
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(upiIntent, PackageManager.MATCH_DEFAULT_ONLY);

        System.out.println("resolveInfoList");
        String upiList = "";
        if (resolveInfoList != null) {
            for (ResolveInfo rInfo : resolveInfoList) {
                // For two matching packages a and b the result is "a|b|"; with no matches it stays
                // an empty string.
                upiList += rInfo.activityInfo.packageName + "|";
                System.out.println("packageName :" + rInfo.activityInfo.packageName);
            }
        }

        System.out.println("upiList:");
        Log.d("getInstalledUPIApps -", upiList);
        return upiList;
    }

    public void OnActivityResult(String response) {
        // UnityActivity sends null when the launch fails or no result data comes back, and that
        // becomes an error.
        if (response != null) {
            unityCallback.onSuccess(response);
        } else {
            unityCallback.onError("Transaction Failed");
        }
    }
}
