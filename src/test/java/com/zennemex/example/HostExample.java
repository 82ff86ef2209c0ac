package com.zennemex.example;

import static com.zennemex.example.EngineBridge.buffer;
import static com.zennemex.example.EngineBridge.call;
import static com.zennemex.example.EngineBridge.listener;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubs.OTANode;

/**
 * The start: plays the game engine's part under Robolectric, the Android host. It owns the
 * activity, hands in listener proxies, calls the plug-in's private static methods as the engine's
 * bridge does, passes data between the managers as an engine script would, and prints every
 * callback it receives, one a line. The peripheral is Robolectric's Bluetooth shadows, the mesh
 * stack the native stand-in in stubs/, and the node's OTA replies come from the node stand-in.
 * Run it with the command in the README; the test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    /**
     * Class names reached only by reflection through EngineBridge.call.
     */
    private static final String CENTRAL = "com.zennemex.bluetooth.CentralManager";
    private static final String PERMISSIONS = "com.zennemex.bluetooth.PermissionsManager";
    private static final String MESH = "com.zennemex.lorvevel.MeshManager";
    private static final String OTA = "com.zennemex.lorvevel.OTAManager";
    private static final String ADDRESS = "00:11:22:33:44:55";
    private static final String SERVICE = "0000FFE0-0000-1000-8000-00805F9B34FB";
    private static final String CHARACTERISTIC = "0000FFE1-0000-1000-8000-00805F9B34FB";
    /**
     * Two-byte mesh addresses; frames carry them high byte first, as vendorFrame shows.
     */
    private static final int PROVISIONER = 1;
    private static final int NODE = 2;
    /**
     * Group address used by the add and remove calls; replies carry it low byte first as 1, 0xC0.
     */
    private static final int GROUP = 0xC001;
    private static final byte[] BOOT_CODE = {1, 0, 0, 0};

    /** Callbacks wait here until the engine's next frame handles them, in order. */
    private final Deque<String> callbacks = new ArrayDeque<>();
    /**
     * Built in run() and shared by all sections.
     */
    private Activity activity;
    /**
     * Non-null only during the OTA section; while set, frame() relays packets instead of only
     * printing them.
     */
    private OTANode node;

    @Test
    public void run() throws Exception {
        // Sections share this one activity, so permissions granted in permissions() stay on it for
        // mesh().
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        bluetooth();
        permissions();
        mesh();
    }

    private void print(String line) {
        System.out.println(line);
    }

    private void print(String label, Object result) {
        print(label + " -> " + result);
    }

    /** Handles every waiting callback: prints it, and passes OTA data on while an update runs. */
    private void frame() {
        // Handling a callback can call into the plug-in, which queues further callbacks on the
        // same deque, so the loop keeps going until a whole exchange is done.
        while (!callbacks.isEmpty()) {
            String callback = callbacks.poll();
            print(callback);
            // Outside the OTA section callbacks are only printed.
            if (node == null) {
                continue;
            }
            if (callback.startsWith("OnOTAPacketConvert")) {
                // Each OTA command goes to the node as a mesh vendor message, which comes back as
                // OnMeshPacketConvert.
                call(MESH, "convertPacket", NODE, buffer(callback));
            } else if (callback.startsWith("OnMeshPacketConvert")) {
                // The node takes the command inside the frame: after [0] [src] [dst] [C1 94 00].
                byte[] frame = buffer(callback);
                // A null reply means the node answers nothing to that command, which ends this
                // branch of the exchange.
                byte[] reply = node.reply(Arrays.copyOfRange(frame, 8, frame.length));
                if (reply != null) {
                    // The reply is fed in as though the node had sent it to the provisioner, so
                    // MeshManager raises OnMeshPacketReceive.
                    call(MESH, "receivePacket", vendorFrame(reply));
                }
            } else if (callback.startsWith("OnMeshPacketReceive")) {
                byte[] payload = buffer(callback);
                // The received buffer starts with the vendor opcode byte 0xC1, so it is dropped
                // before OTAManager reads the reply.
                call(OTA, "receivePacket", Arrays.copyOfRange(payload, 1, payload.length));
                // Progress is printed after each reply OTAManager handles.
                print("getProgress", call(OTA, "getProgress"));
            }
        }
    }

    /** A vendor message from the node to the provisioner: opcode 0xC1, company 0x0094. */
    private static byte[] vendorFrame(byte[] payload) {
        // Header bytes: 0, source high and low byte, destination high and low byte, then C1 94 00;
        // payload {5} gives {0, 0, 2, 0, 1, C1, 94, 0, 5}, the frame MeshManagerTest feeds.
        byte[] frame = new byte[8 + payload.length];
        byte[] header = {0, 0, NODE, 0, PROVISIONER, (byte) 0xC1, (byte) 0x94, 0};
        System.arraycopy(header, 0, frame, 0, 8);
        System.arraycopy(payload, 0, frame, 8, payload.length);
        return frame;
    }

    private void bluetooth() {
        print("== Bluetooth LE");
        BluetoothAdapter adapter = activity.getSystemService(BluetoothManager.class).getAdapter();
        // The adapter starts off, so enableBluetooth shows a change; the GPS provider is on, so
        // isLocationEnable has something to report.
        shadowOf(adapter).setEnabled(false);
        shadowOf(activity.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // The peripheral: it advertises, accepts a link and offers one service.
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName("Lamp");
        // Connection attempts to this device go through the interceptor, which calls connect on
        // the new BluetoothGatt.
        shadowOf(device).setGattConnectionInterceptor(BluetoothGatt::connect);
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(CHARACTERISTIC),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        // 0x2902 is the standard Client Characteristic Configuration descriptor that turning
        // notifications on or off writes.
        characteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);

        // init comes first because the other central calls use the activity and listener it
        // receives.
        call(CENTRAL, "init", activity, listener("com.zennemex.bluetooth.CentralListener", callbacks::add));
        print("isBluetoothEnable", call(CENTRAL, "isBluetoothEnable"));
        print("isLocationEnable", call(CENTRAL, "isLocationEnable"));
        call(CENTRAL, "enableBluetooth");
        print("enableBluetooth, isBluetoothEnable", call(CENTRAL, "isBluetoothEnable"));
        // The scan result has to be in place before startScan, or the scan finds no device.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
        call(CENTRAL, "startScan", ScanSettings.SCAN_MODE_LOW_LATENCY);
        frame();
        call(CENTRAL, "connectPeripheral", activity, ADDRESS);
        frame();
        // The BluetoothGatt exists only once connectPeripheral has run, so the service is added to
        // it afterwards and before discoverServices.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        shadowOf(gatt).addDiscoverableService(service);
        call(CENTRAL, "discoverServices", ADDRESS);
        call(CENTRAL, "setNotify", ADDRESS, SERVICE, CHARACTERISTIC, true);
        call(CENTRAL, "sendPacket", ADDRESS, SERVICE, CHARACTERISTIC, new byte[]{1, 2, 3}, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        frame();
        // The peripheral notifies a new value.
        BluetoothGattCharacteristic notified = gatt.getService(UUID.fromString(SERVICE)).getCharacteristic(UUID.fromString(CHARACTERISTIC));
        notified.setValue(new byte[]{4, 5});
        // Calls the plug-in's own GATT callback directly, as the stack does when a notification
        // arrives.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notified);
        call(CENTRAL, "requestMTU", ADDRESS, 247);
        call(CENTRAL, "setNotify", ADDRESS, SERVICE, CHARACTERISTIC, false);
        call(CENTRAL, "disconnectPeripheral", ADDRESS);
        call(CENTRAL, "stopScan");
        // One frame prints the callbacks of the MTU, notify, disconnect and stop-scan calls
        // together.
        frame();
    }

    private void permissions() throws ClassNotFoundException {
        print("== Permissions");
        // Before any request both checks show the initial state.
        print("checkBluetoothPermissions", call(PERMISSIONS, "checkBluetoothPermissions", activity));
        print("checkLocationPermissions", call(PERMISSIONS, "checkLocationPermissions", activity));
        Object permissionsListener = listener("com.zennemex.bluetooth.PermissionsListener", callbacks::add);
        call(PERMISSIONS, "requestBluetoothPermissions", activity, permissionsListener);
        // Granting adds the permissions to the host activity too, so the later check of Bluetooth
        // permissions can turn true.
        answer(PackageManager.PERMISSION_GRANTED);
        call(PERMISSIONS, "requestLocationPermissions", activity, permissionsListener);
        // A denied location request leaves the location check false.
        answer(PackageManager.PERMISSION_DENIED);
        frame();
        print("checkBluetoothPermissions", call(PERMISSIONS, "checkBluetoothPermissions", activity));
        print("checkLocationPermissions", call(PERMISSIONS, "checkLocationPermissions", activity));
        // Each jump starts one activity, which is popped and printed before the next.
        for (String screen : new String[]{"jumpBluetoothSettings", "jumpLocationSettings", "jumpApplicationSettings"}) {
            call(PERMISSIONS, screen, activity);
            print(screen, shadowOf(activity).getNextStartedActivity());
        }
    }

    /** The system starts the requested activity, shows its dialog, and the user answers. */
    private void answer(int result) throws ClassNotFoundException {
        // Unlike the test's helper, the class to build is read from the intent rather than fixed.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Class<? extends Activity> started = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity dialog = Robolectric.buildActivity(started, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(dialog).getLastRequestedPermission();
        // Every requested permission gets the same result.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        // Only a grant changes what the host activity holds, matching what the system would do
        // after the dialog.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(activity).grantPermissions(request.requestedPermissions);
        }
        dialog.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private void mesh() throws Exception {
        print("== Mesh");
        // MeshManager is initialised with the provisioner's address; addProxy then registers a
        // 16-byte device key for the node, which MeshManagerTest shows config messages need.
        call(MESH, "init", activity, listener("com.zennemex.lorvevel.MeshListener", callbacks::add), PROVISIONER);
        call(MESH, "addProxy", new byte[16], NODE);
        call(MESH, "convertPacket", NODE, new byte[]{1, 2, 3});
        call(MESH, "receivePacket", vendorFrame(new byte[]{5}));
        call(MESH, "getGroups", NODE);
        call(MESH, "addGroup", NODE, GROUP);
        call(MESH, "removeGroup", NODE, GROUP);
        call(MESH, "clearGroups", NODE);
        // node is still null here, so these callbacks are only printed.
        frame();
        // The node's replies: a Config Model Subscription Status for group 0xC001 on element 2, and
        // a Config Vendor Model Subscription List with groups 0xC001 and 0xC002.
        call(MESH, "receivePacket", new byte[]{0, 0, NODE, 0, PROVISIONER, (byte) 0x80, 0x1F, 0, NODE, 0, 1, (byte) 0xC0,
                (byte) 0x94, 0, 0x2B, 0});
        // 0x80 0x2C is the list opcode; the trailing pairs 1, C0 and 2, C0 read low byte first as
        // 0xC001 and 0xC002.
        call(MESH, "receivePacket", new byte[]{0, 0, NODE, 0, PROVISIONER, (byte) 0x80, 0x2C, 0, NODE, 0, (byte) 0x94, 0, 0x2B, 0,
                1, (byte) 0xC0, 2, (byte) 0xC0});
        frame();

        print("== OTA, through the mesh to the node stand-in");
        File firmware = File.createTempFile("firmware", ".bin");
        firmware.deleteOnExit();
        Files.write(firmware.toPath(), OTANode.firmwareFile(BOOT_CODE, 0x3000, 64, 0x4000, 48));
        // The node runs from area 2, so the update targets area 1; setting node before the next
        // frame() is what turns relaying on.
        node = new OTANode(BOOT_CODE, 0x3000, 0x4000, 2);
        call(OTA, "init", listener("com.zennemex.lorvevel.OTAListener", callbacks::add));
        // 23 is the MTU, which sets how large each command packet can be.
        call(OTA, "OTA", firmware.getPath(), 23);
        // This one frame runs the whole update, since every reply queues the next command.
        frame();
        print("node working area", node.workingArea());
        // Cleared so any later frame only prints.
        node = null;

        call(MESH, "destroy");
        call(MESH, "convertPacket", NODE, new byte[]{1, 2, 3});
        // The deque is polled directly without frame(), to show whether destroy left convertPacket
        // sending anything.
        print("destroy, convertPacket", callbacks.isEmpty() ? "nothing sent" : callbacks.poll());
    }
}
