/*
 * Robolectric tests for CentralManager that reach its static methods by class and method name
 * through EngineBridge.call and check the messages its CentralListener emits. setUp clears
 * CentralManager's static state, enables a simulated adapter and GPS provider, and registers a
 * listener that appends each message to calls. Most tests then step a shadowed peripheral through
 * scanning, connecting, service discovery, notifications, writes and MTU. Each test asserts on the
 * newest message, compared as exact text including JSON key order.
 */
package com.zennemex.bluetooth;

import static com.zennemex.example.EngineBridge.call;
import static com.zennemex.example.EngineBridge.listener;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.location.LocationManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class CentralManagerTest {
    private static final String CENTRAL = "com.zennemex.bluetooth.CentralManager";
    private static final String ADDRESS = "00:11:22:33:44:55";
    private static final String SERVICE = "0000FFE0-0000-1000-8000-00805F9B34FB";
    private static final String CHARACTERISTIC = "0000FFE1-0000-1000-8000-00805F9B34FB";
    private static final String CCCD = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * Each message the listener receives, in arrival order; connect() empties it so tests see only
     * their own steps.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity activity;
    private BluetoothAdapter adapter;
    private LocationManager location;
    private BluetoothDevice device;

    @Before
    public void setUp() throws Exception {
        // The plug-in keeps its managers and links in statics, which outlive one test's application.
        for (String name : new String[]{"bluetoothManager", "locationManager", "resultMap", "gattMap"}) {
            // A Map field is emptied in place; any other field is nulled so CentralManager must
            // fetch its manager again after init.
            Field field = Class.forName(CENTRAL).getDeclaredField(name);
            field.setAccessible(true);
            if (field.getType() == Map.class) {
                ((Map<?, ?>) field.get(null)).clear();
            } else {
                field.set(null, null);
            }
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = activity.getSystemService(BluetoothManager.class).getAdapter();
        location = activity.getSystemService(LocationManager.class);
        shadowOf(adapter).setEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        device = adapter.getRemoteDevice(ADDRESS);
        // Runs after the statics are reset and the shadows are set, so init sees this test's
        // activity and an adapter and provider that are both on.
        call(CENTRAL, "init", activity, listener("com.zennemex.bluetooth.CentralListener", calls::add));
    }

    private void advertise() {
        // The -50 here is the rssi that the discovery messages report; the scan record is null.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
    }

    /** Scans, then connects to a peripheral that accepts the link and offers one service. */
    private BluetoothGatt connect() {
        advertise();
        // Scanning must come first: connectReachesOnlyScannedPeripherals shows connectPeripheral
        // does nothing for an address no scan has reported.
        shadowOf(device).setGattConnectionInterceptor(BluetoothGatt::connect);
        call(CENTRAL, "startScan", ScanSettings.SCAN_MODE_LOW_LATENCY);
        call(CENTRAL, "connectPeripheral", activity, ADDRESS);
        // The first link opened to the device; connect() assumes connectPeripheral opened exactly
        // one.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);

        BluetoothGattService service = new BluetoothGattService(UUID.fromString(SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(CHARACTERISTIC),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        // turnsNotificationsOnAndOff runs against this characteristic and the descriptor added
        // here.
        characteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(CCCD), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        shadowOf(gatt).addDiscoverableService(service);
        // Clears the discovery and connection messages so assertions start from an empty list.
        calls.clear();
        return gatt;
    }

    /**
     * Throws if nothing was recorded, so tests that expect silence check calls.isEmpty() instead.
     */
    private String last() {
        return calls.get(calls.size() - 1);
    }

    @Test
    public void reportsBluetoothAndLocationState() {
        assertEquals(true, call(CENTRAL, "isBluetoothEnable"));
        assertEquals(true, call(CENTRAL, "isLocationEnable"));

        // Both inputs are switched off together, so each of the next two checks fails on its own
        // condition.
        shadowOf(adapter).setEnabled(false);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals(false, call(CENTRAL, "isBluetoothEnable"));
        assertEquals(false, call(CENTRAL, "isLocationEnable"));

        // Either location provider is enough.
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertEquals(true, call(CENTRAL, "isLocationEnable"));
    }

    @Test
    public void enablesAndDisablesBluetooth() {
        call(CENTRAL, "disableBluetooth");
        assertFalse(adapter.isEnabled());
        call(CENTRAL, "enableBluetooth");
        assertTrue(adapter.isEnabled());
    }

    @Test
    public void scanReportsDiscoveredPeripheralsUntilStopped() {
        shadowOf(device).setName("Lamp");
        advertise();
        call(CENTRAL, "startScan", ScanSettings.SCAN_MODE_LOW_LATENCY);
        // The message is the event name, a space, then a JSON object with rssi, name and address
        // in that order.
        assertEquals("OnPeripheralDiscovered {\"rssi\":-50,\"name\":\"Lamp\",\"address\":\"" + ADDRESS + "\"}", last());
        // Exactly one scan must be running while the scan is active, and stopScan must leave none.
        assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().size());

        call(CENTRAL, "stopScan");
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());
    }

    @Test
    @Config(qualifiers = "ar-rEG")
    public void discoveryMessageStaysJsonForAnyNameAndLocale() {
        shadowOf(device).setName("Lamp \"A\" \\1");
        advertise();
        call(CENTRAL, "startScan", ScanSettings.SCAN_MODE_LOW_LATENCY);
        // The rssi must still read as ASCII -50 under this locale, and the name must be
        // JSON-escaped: each quote becomes \" and the backslash becomes \\.
        assertEquals("OnPeripheralDiscovered {\"rssi\":-50,\"name\":\"Lamp \\\"A\\\" \\\\1\",\"address\":\"" + ADDRESS + "\"}", last());
    }

    @Test
    public void scanNeedsBluetoothAndLocation() {
        advertise();
        // Each startScan runs with one requirement off, location first and then Bluetooth; neither
        // may report the advertised device.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        call(CENTRAL, "startScan", ScanSettings.SCAN_MODE_LOW_LATENCY);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(adapter).setEnabled(false);
        call(CENTRAL, "startScan", ScanSettings.SCAN_MODE_LOW_LATENCY);
        assertTrue(calls.isEmpty());
    }

    @Test
    public void connectsAndDisconnects() {
        BluetoothGatt gatt = connect();
        assertTrue(shadowOf(gatt).isConnected());

        call(CENTRAL, "disconnectPeripheral", ADDRESS);
        // State 0 is STATE_DISCONNECTED and status 0 is GATT_SUCCESS; the link must also be
        // closed, not just disconnected.
        assertEquals("OnConnectionStateChanged {\"address\":\"" + ADDRESS + "\",\"state\":0,\"status\":0}", last());
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void connectReachesOnlyScannedPeripherals() {
        shadowOf(device).setGattConnectionInterceptor(BluetoothGatt::connect);
        call(CENTRAL, "connectPeripheral", activity, ADDRESS);
        assertTrue(shadowOf(device).getBluetoothGatts().isEmpty());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void failedConnectionClosesTheLinkAndReportsIt() {
        BluetoothGatt gatt = connect();
        // The status is reported as the raw value of GATT_FAILURE, 257.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_FAILURE, BluetoothGatt.STATE_DISCONNECTED);
        assertEquals("OnConnectionStateChanged {\"address\":\"" + ADDRESS + "\",\"state\":0,\"status\":257}", last());
        assertTrue(shadowOf(gatt).isClosed());

        // The link is forgotten, so later calls to the peripheral do nothing.
        call(CENTRAL, "discoverServices", ADDRESS);
        // connect() emptied the list and the failure added one message, so a size of 1 proves
        // discoverServices added nothing.
        assertEquals(1, calls.size());
    }

    @Test
    public void discoversServicesAndCharacteristics() {
        connect();
        call(CENTRAL, "discoverServices", ADDRESS);
        // properties 24 is PROPERTY_WRITE (8) plus PROPERTY_NOTIFY (16), as set in connect().
        assertEquals("OnServicesDiscovered {\"address\":\"" + ADDRESS + "\",\"services\":[{\"uuid\":\"" + SERVICE
                + "\",\"characteristics\":[{\"uuid\":\"" + CHARACTERISTIC + "\",\"properties\":24}]}],\"status\":0}", last());
    }

    @Test
    public void turnsNotificationsOnAndOff() {
        connect();
        // Services are discovered first so that setNotify can find the service and characteristic
        // by UUID.
        call(CENTRAL, "discoverServices", ADDRESS);
        call(CENTRAL, "setNotify", ADDRESS, SERVICE, CHARACTERISTIC, true);
        assertEquals("OnNotificationStateChanged {\"address\":\"" + ADDRESS + "\",\"uuid\":\"" + CHARACTERISTIC
                + "\",\"isNotify\":true,\"status\":0}", last());
        // Turning notifications off must report isNotify false with the same UUID and status.
        call(CENTRAL, "setNotify", ADDRESS, SERVICE, CHARACTERISTIC, false);
        assertEquals("OnNotificationStateChanged {\"address\":\"" + ADDRESS + "\",\"uuid\":\"" + CHARACTERISTIC
                + "\",\"isNotify\":false,\"status\":0}", last());
    }

    @Test
    public void sendsPacketsAndReceivesNotifications() {
        BluetoothGatt gatt = connect();
        call(CENTRAL, "discoverServices", ADDRESS);
        // 0xC1 is the signed byte -63; the message must list it as unsigned 193.
        call(CENTRAL, "sendPacket", ADDRESS, SERVICE, CHARACTERISTIC, new byte[]{1, (byte) 0xC1},
                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        assertEquals("OnCharacteristicWrite {\"address\":\"" + ADDRESS + "\",\"uuid\":\"" + CHARACTERISTIC
                + "\",\"buffer\":[1,193],\"status\":0}", last());

        // The peripheral notifies a new value.
        BluetoothGattCharacteristic characteristic = gatt.getService(UUID.fromString(SERVICE)).getCharacteristic(UUID.fromString(CHARACTERISTIC));
        characteristic.setValue(new byte[]{7});
        // The gatt callback is called directly to stand in for a peripheral notification; the
        // message carries the new value [7] and status 0.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
        assertEquals("OnCharacteristicChanged {\"address\":\"" + ADDRESS + "\",\"uuid\":\"" + CHARACTERISTIC
                + "\",\"buffer\":[7],\"status\":0}", last());
    }

    @Test
    public void requestsMtu() {
        connect();
        call(CENTRAL, "requestMTU", ADDRESS, 247);
        // The requested 247 comes back unchanged as the MTU, with status 0.
        assertEquals("OnMTUChanged {\"address\":\"" + ADDRESS + "\",\"mtu\":247,\"status\":0}", last());
    }
}
