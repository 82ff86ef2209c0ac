/*
 * Tests PermissionsManager the way the engine reaches it, through EngineBridge's reflective calls,
 * under Robolectric. The tests cover three things: whether a permission group counts as held,
 * requests that report their outcome as "OnPermissionsRequest" JSON strings to a listener proxy,
 * and the settings screens the jump methods open. A request starts the PermissionsManager activity
 * from the caller's activity. answer() then plays the system: it builds that activity from the
 * started intent, reads the permissions it asked for, and feeds results back so the callback
 * fires.
 */
package com.zennemex.bluetooth;

import static com.zennemex.example.EngineBridge.call;
import static com.zennemex.example.EngineBridge.listener;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionsManagerTest {
    /**
     * Used both as the reflection target and to check which activity a request started.
     */
    private static final String PERMISSIONS = "com.zennemex.bluetooth.PermissionsManager";

    /**
     * Collects each callback string in order; JUnit builds a new test instance per test, so it
     * starts empty each time.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through its lifecycle so it can start activities and be
        // granted permissions.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Starts the activity that the request asked for, as the system would, and answers its
     * request with the given results.
     */
    private PermissionsManager answer(int... results) {
        // Pops the intent the request started, so each request needs exactly one answer() call
        // before the next request.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PERMISSIONS, intent.getComponent().getClassName());
        // Building the manager from that intent runs its lifecycle, during which it makes the
        // permission request read on the next line.
        PermissionsManager manager = Robolectric.buildActivity(PermissionsManager.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(manager).getLastRequestedPermission();
        // No results means an empty permission array, as the system reports a cancelled dialog;
        // otherwise results pair by position with the requested permissions, so answer(DENIED,
        // GRANTED) gives the first permission -1.
        String[] asked = results.length == 0 ? new String[0] : request.requestedPermissions;
        manager.onRequestPermissionsResult(request.requestCode, asked, results);
        // The manager has to finish itself once it has answered.
        assertTrue(manager.isFinishing());
        return manager;
    }

    @Test
    public void checksEveryPermissionOfAGroup() {
        // Nothing is granted yet, so both groups report false.
        assertEquals(false, call(PERMISSIONS, "checkBluetoothPermissions", activity));
        assertEquals(false, call(PERMISSIONS, "checkLocationPermissions", activity));

        // Grants both Bluetooth permissions but only fine location, so the location group must
        // stay false until coarse location is granted as well.
        shadowOf(activity).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(true, call(PERMISSIONS, "checkBluetoothPermissions", activity));
        assertEquals(false, call(PERMISSIONS, "checkLocationPermissions", activity));

        shadowOf(activity).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(true, call(PERMISSIONS, "checkLocationPermissions", activity));
    }

    @Test
    public void requestsReportEachPermissionAndItsResult() {
        // The proxy turns each listener call into its method name plus its string argument, which
        // is what ends up in calls.
        call(PERMISSIONS, "requestBluetoothPermissions", activity, listener("com.zennemex.bluetooth.PermissionsListener", calls::add));
        answer(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
        call(PERMISSIONS, "requestLocationPermissions", activity, listener("com.zennemex.bluetooth.PermissionsListener", calls::add));
        answer(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED);

        // grantResults use the PackageManager values, 0 for granted and -1 for denied, in the
        // order of the permissions array.
        assertEquals(List.of(
                "OnPermissionsRequest {\"permissions\":[\"android.permission.BLUETOOTH\",\"android.permission.BLUETOOTH_ADMIN\"],\"grantResults\":[0,0]}",
                "OnPermissionsRequest {\"permissions\":[\"android.permission.ACCESS_FINE_LOCATION\",\"android.permission.ACCESS_COARSE_LOCATION\"],\"grantResults\":[-1,0]}"),
                calls);
    }

    @Test
    public void cancelledRequestReportsEmptyLists() {
        call(PERMISSIONS, "requestLocationPermissions", activity, listener("com.zennemex.bluetooth.PermissionsListener", calls::add));
        // Even a cancelled answer leaves the request showing both location permissions as asked.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(answer()).getLastRequestedPermission().requestedPermissions);
        assertEquals(List.of("OnPermissionsRequest {\"permissions\":[],\"grantResults\":[]}"), calls);
    }

    @Test
    public void opensTheSettingsScreens() {
        call(PERMISSIONS, "jumpBluetoothSettings", activity);
        // Each jump starts one activity, and getNextStartedActivity consumes it, so the next
        // assertion sees the next screen.
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        call(PERMISSIONS, "jumpLocationSettings", activity);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        call(PERMISSIONS, "jumpApplicationSettings", activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The application details screen is addressed by a package: URI naming the app under test.
        assertEquals(Uri.parse("package:com.zennemex.bluetooth"), intent.getData());
        // Masking checks only that NEW_TASK is set, so other flags may be present as well.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
