/*
 * Requests Bluetooth or location runtime permissions through a short-lived Activity and returns
 * the outcome as a JSON string to a PermissionsListener. A request method stores the permission
 * set and listener in static fields, then starts this Activity. onCreate asks for those
 * permissions, and the result callback reports the message and finishes. Check helpers test the
 * grant state without prompting, and the jump helpers open the system Bluetooth, location or app
 * details settings screens.
 */
package com.zennemex.bluetooth;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class PermissionsManager extends Activity
{
    private static final String[] BluetoothPermissions = { Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN };
    private static final String[] LocationPermissions = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
    /**
     * Matched in onRequestPermissionsResult so that only this Activity's own request is reported.
     */
    private static final int RequestCode = 0;

    /**
     * Set by a request method just before the Activity starts and read in onCreate. Each request
     * call overwrites both, and the Activity uses whatever values are current when it is created.
     */
    private static String[] permissions;
    private static PermissionsListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Hides the navigation bar in sticky immersive mode while the permission dialog is shown.
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        window.setAttributes(params);

        ActivityCompat.requestPermissions(this, permissions, RequestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == RequestCode)
        {
            // An interrupted request gives empty arrays; it is reported too, as a cancellation.
            listener.OnPermissionsRequest(getPermissionsMessage(permissions, grantResults));
            // Ends the Activity once the listener has the result, returning to the caller's
            // screen.
            finish();
        }
    }

    private static boolean checkBluetoothPermissions(Activity activity)
    {
        boolean granted = true;

        for (String permission : BluetoothPermissions)
        {
            // &= keeps every check running and yields true only if all entries are granted.
            granted &= (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED);
        }

        return granted;
    }

    private static boolean checkLocationPermissions(Activity activity)
    {
        boolean granted = true;

        for (String permission : LocationPermissions)
        {
            granted &= (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED);
        }

        return granted;
    }

    private static void requestBluetoothPermissions(Activity activity, PermissionsListener listener)
    {
        PermissionsManager.listener = listener;
        PermissionsManager.permissions = BluetoothPermissions;
        // The prompt itself happens in onCreate of the started Activity; the answer comes later
        // through the listener.
        activity.startActivity(new Intent(activity, PermissionsManager.class));
    }

    private static void requestLocationPermissions(Activity activity, PermissionsListener listener)
    {
        PermissionsManager.listener = listener;
        PermissionsManager.permissions = LocationPermissions;
        activity.startActivity(new Intent(activity, PermissionsManager.class));
    }

    private static void jumpBluetoothSettings(Activity activity)
    {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        activity.startActivity(intent);
    }

    private static void jumpLocationSettings(Activity activity)
    {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        activity.startActivity(intent);
    }

    private static void jumpApplicationSettings(Activity activity)
    {
        Intent intent = new Intent();
        // NEW_TASK opens the app details page in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package URI naming this app selects which details page opens.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    static String getPermissionsMessage(String[] permissions, int[] grantResults)
    {
        // For example, both Bluetooth permissions with one granted and one denied give
        // {"permissions":["android.permission.BLUETOOTH","android.permission.BLUETOOTH_ADMIN"],"grantResults":[0,-1]},
        // where 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED.
        return String.format("{\"permissions\":%s,\"grantResults\":%s}", getPermissionsString(permissions), getGrantResultString(grantResults));
    }

    private static String getPermissionsString(String[] permissions)
    {
        StringBuilder builder = new StringBuilder();
        builder.append('[');
        if (permissions != null && permissions.length > 0)
        {
            for (String permission : permissions)
            {
                // Each name is wrapped in quotes and followed by a comma, and the last comma is
                // deleted after the loop; null or empty input gives [].
                builder.append(String.format("\"%s\",", permission));
            }
            builder.deleteCharAt(builder.length() - 1);
        }
        builder.append(']');
        return builder.toString();
    }

    private static String getGrantResultString(int[] grantResults)
    {
        StringBuilder builder = new StringBuilder();
        builder.append('[');
        if (grantResults != null && grantResults.length > 0)
        {
            for (int grantResult : grantResults)
            {
                // Raw grant codes are written as numbers, with the same trailing-comma removal, so
                // null or empty input gives [].
                builder.append(grantResult);
                builder.append(',');
            }
            builder.deleteCharAt(builder.length() - 1);
        }
        builder.append(']');
        return builder.toString();
    }
}
