/*
 * Drives Android Bluetooth LE in the central role: it scans for advertisers, connects over GATT,
 * discovers services, toggles notifications, writes characteristics and requests an MTU, and
 * reports outcomes as JSON strings to one shared CentralListener. All state is static. init must
 * run first to cache the system managers and set the listener. Scan results are kept by device
 * address so connectPeripheral can find them, and GATT connections are kept by address once the
 * connect callback reports success. GATT commands return nothing; their results come back through
 * the single gattCallback, which builds each message with the formatter helpers below.
 */
package com.zennemex.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.location.LocationManager;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class CentralManager
{
    /**
     * Cached by init on its first call, and later init calls keep this instance. It stays null
     * until then, which makes isBluetoothEnable false and turns every Bluetooth operation below
     * into a no-op.
     */
    private static BluetoothManager bluetoothManager;
    private static LocationManager locationManager;

    /**
     * Receives every scan and GATT message. The callbacks call it directly, so init must set it
     * before a scan or connection starts.
     */
    private static CentralListener listener;

    /**
     * Latest scan result per device address; a later advertisement from the same device replaces
     * the earlier entry.
     */
    private static Map<String, ScanResult> resultMap = new ConcurrentHashMap<>();
    /**
     * Open connections by address. An entry is added only when a connect succeeds and is removed,
     * after close, on a disconnect or any failed status. Every per-device command looks its
     * BluetoothGatt up here.
     */
    private static Map<String, BluetoothGatt> gattMap = new ConcurrentHashMap<>();

    private static ScanCallback scanCallback = new ScanCallback()
    {
        @Override
        public void onScanResult(int callbackType, ScanResult result)
        {
            // Stored before the listener is told, so a listener reacting to this message can
            // already connect to the address.
            resultMap.put(result.getDevice().getAddress(), result);
            listener.OnPeripheralDiscovered(GetPeripheralDiscoveredMessage(result));
        }
    };

    private static BluetoothGattCallback gattCallback = new BluetoothGattCallback()
    {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
        {
            // A failed status closes the connection whatever newState says; only a successful
            // change is taken to mean connected or disconnected.
            if (status == BluetoothGatt.GATT_SUCCESS)
            {
                if (newState == BluetoothGatt.STATE_DISCONNECTED)
                {
                    // Closing frees the client's GATT resources, and dropping the map entry turns
                    // later commands for this address into no-ops until a new connect succeeds.
                    gatt.close();
                    gattMap.remove(gatt.getDevice().getAddress());
                }
                else if (newState == BluetoothGatt.STATE_CONNECTED)
                {
                    gattMap.put(gatt.getDevice().getAddress(), gatt);
                }
            }
            else
            {
                gatt.close();
                gattMap.remove(gatt.getDevice().getAddress());
            }

            // Sent after the map is updated, so a listener that sees state 2 (STATE_CONNECTED)
            // with status 0 can call discoverServices at once. The raw newState and status ints go
            // into the message unchanged.
            listener.OnConnectionStateChanged(GetPeripheralConnectionMessage(gatt, newState, status));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status)
        {
            listener.OnServicesDiscovered(GetServiceDiscoveredMessage(gatt, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
        {
            listener.OnCharacteristicRead(getCharacteristicUpdateMessage(gatt, characteristic, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
        {
            listener.OnCharacteristicWrite(getCharacteristicUpdateMessage(gatt, characteristic, status));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
        {
            // Change notifications carry no status, so 0, the value of GATT_SUCCESS, fills the
            // field and keeps the message the same shape as for reads and writes.
            listener.OnCharacteristicChanged(getCharacteristicUpdateMessage(gatt, characteristic, 0));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
        {
            // Whether notifications were turned on or off is read back from the value setNotify
            // put on the descriptor; a write of any other value produces no message.
            if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE))
            {
                listener.OnNotificationStateChanged(getNotificationStateChangedMessage(gatt, descriptor.getCharacteristic(), true, status));
            }
            else if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE))
            {
                listener.OnNotificationStateChanged(getNotificationStateChangedMessage(gatt, descriptor.getCharacteristic(), false, status));
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status)
        {
            listener.OnMTUChanged(getMTUChangedMessage(gatt, mtu, status));
        }
    };

    /**
     * Managers are fetched only when not already cached, but the listener is replaced every time,
     * so the last caller's listener receives all messages.
     */
    private static void init(Activity activity, CentralListener listener)
    {
        bluetoothManager = (bluetoothManager == null) ? (BluetoothManager)activity.getSystemService(Context.BLUETOOTH_SERVICE) : bluetoothManager;
        locationManager = (locationManager == null) ? (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE) : locationManager;
        CentralManager.listener = listener;
    }

    private static boolean isBluetoothEnable()
    {
        return (bluetoothManager == null) ? false : bluetoothManager.getAdapter().isEnabled();
    }

    private static boolean isLocationEnable()
    {
        // True if either the GPS or the network provider is on; the non-short-circuit | queries
        // both.
        return (locationManager == null) ? false : locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) | locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private static void enableBluetooth()
    {
        if (bluetoothManager == null)
        {
            return;
        }

        // The adapter turns on asynchronously, so isBluetoothEnable may still be false right after
        // this returns.
        bluetoothManager.getAdapter().enable();
    }

    private static void disableBluetooth()
    {
        if (bluetoothManager == null)
        {
            return;
        }

        bluetoothManager.getAdapter().disable();
    }

    private static void startScan(int scanMode)
    {
        // Scanning needs both Bluetooth and a location provider to be on; otherwise the call does
        // nothing and no scan callback fires.
        if (!isBluetoothEnable() || !isLocationEnable())
        {
            return;
        }

        ScanSettings.Builder builder = new ScanSettings.Builder();
        builder.setScanMode(scanMode);
        // A null filter list reports every advertiser, and scanMode is passed straight through as
        // a ScanSettings mode. The same scanCallback instance must be given to stopScan to stop
        // this scan.
        bluetoothManager.getAdapter().getBluetoothLeScanner().startScan(null, builder.build(), scanCallback);
    }

    private static void stopScan()
    {
        if (!isBluetoothEnable())
        {
            return;
        }

        bluetoothManager.getAdapter().getBluetoothLeScanner().stopScan(scanCallback);
    }

    private static void connectPeripheral(Activity activity, String address)
    {
        if (!isBluetoothEnable())
        {
            return;
        }

        // Only devices seen in a scan during this process can be connected; an unknown address is
        // ignored.
        ScanResult result = resultMap.get(address);
        if (result != null)
        {
            // false asks for a direct connection rather than auto-connect, and TRANSPORT_LE forces
            // LE on dual-mode devices. The returned BluetoothGatt is not kept here; gattCallback
            // stores it once the connection succeeds.
            result.getDevice().connectGatt(activity, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        }
    }

    private static void disconnectPeripheral(String address)
    {
        if (!isBluetoothEnable())
        {
            return;
        }

        BluetoothGatt gatt = gattMap.get(address);
        if (gatt != null)
        {
            // Only requests the disconnect; closing and removal from gattMap happen later in
            // onConnectionStateChange.
            gatt.disconnect();
        }
    }

    private static void discoverServices(String address)
    {
        if (!isBluetoothEnable())
        {
            return;
        }

        BluetoothGatt gatt = gattMap.get(address);
        if (gatt != null)
        {
            // The service list arrives in onServicesDiscovered. setNotify and sendPacket depend on
            // it, because getService finds services only after discovery.
            gatt.discoverServices();
        }
    }

    private static void setNotify(String address, String service, String characteristic, boolean enable)
    {
        if (!isBluetoothEnable())
        {
            return;
        }

        BluetoothGatt gatt = gattMap.get(address);
        if (gatt != null)
        {
            // service and characteristic are UUID strings; UUID.fromString throws
            // IllegalArgumentException on a malformed one.
            BluetoothGattService gattService = gatt.getService(UUID.fromString(service));
            BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(UUID.fromString(characteristic));
            BluetoothGattDescriptor gattDescriptor = gattCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));

            // The value is set before the write because onDescriptorWrite compares it to tell
            // enable from disable.
            gattDescriptor.setValue((enable) ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            // Switches local delivery to onCharacteristicChanged; the descriptor write that
            // follows informs the peripheral, and its result comes back through onDescriptorWrite.
            gatt.setCharacteristicNotification(gattCharacteristic, enable);
            gatt.writeDescriptor(gattDescriptor);
        }
    }

    private static void sendPacket(String address, String service, String characteristic, byte[] value, int writeType)
    {
        if (!isBluetoothEnable())
        {
            return;
        }

        BluetoothGatt gatt = gattMap.get(address);
        if (gatt != null)
        {
            BluetoothGattService gattService = gatt.getService(UUID.fromString(service));
            BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(UUID.fromString(characteristic));

            // The bytes are sent as given, with writeType, for example WRITE_TYPE_DEFAULT or
            // WRITE_TYPE_NO_RESPONSE. Completion is reported through onCharacteristicWrite.
            gattCharacteristic.setValue(value);
            gattCharacteristic.setWriteType(writeType);
            gatt.writeCharacteristic(gattCharacteristic);
        }
    }

    private static void requestMTU(String address, int size)
    {
        if (!isBluetoothEnable())
        {
            return;
        }

        BluetoothGatt gatt = gattMap.get(address);
        if (gatt != null)
        {
            // The size actually agreed, which may differ from size, is reported through
            // onMtuChanged.
            gatt.requestMtu(size);
        }
    }

    private static String GetPeripheralDiscoveredMessage(ScanResult result)
    {
        // JSONObject.quote adds the surrounding quotes and escapes, so that %s has no quotes of
        // its own; a null name becomes an empty string. For example, rssi -60 and the name Tag"1
        // give "rssi":-60,"name":"Tag\"1". Locale.ROOT keeps %d in ASCII digits.
        return (result.getDevice().getName() == null)
            ? String.format(Locale.ROOT, "{\"rssi\":%d,\"name\":\"\",\"address\":\"%s\"}", result.getRssi(), result.getDevice().getAddress())
            : String.format(Locale.ROOT, "{\"rssi\":%d,\"name\":%s,\"address\":\"%s\"}", result.getRssi(), JSONObject.quote(result.getDevice().getName()), result.getDevice().getAddress());
    }

    private static String GetPeripheralConnectionMessage(BluetoothGatt gatt, int newState, int status)
    {
        return String.format(Locale.ROOT, "{\"address\":\"%s\",\"state\":%d,\"status\":%d}", gatt.getDevice().getAddress(), newState, status);
    }

    private static String GetServiceDiscoveredMessage(BluetoothGatt gatt, int status)
    {
        // services is the nested array from getServicesString, inserted unquoted.
        return String.format(Locale.ROOT, "{\"address\":\"%s\",\"services\":%s,\"status\":%d}", gatt.getDevice().getAddress(), getServicesString(gatt), status);
    }

    private static String getCharacteristicUpdateMessage(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
    {
        // UUIDs are upper-cased here and in the other messages, so the caller gets one form to
        // compare. buffer is the characteristic's current value as unsigned byte numbers.
        return String.format(Locale.ROOT, "{\"address\":\"%s\",\"uuid\":\"%s\",\"buffer\":%s,\"status\":%d}", gatt.getDevice().getAddress(), characteristic.getUuid().toString().toUpperCase(), byteArrayToString(characteristic.getValue()), status);
    }

    static String getNotificationStateChangedMessage(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean isNotify, int status)
    {
        return String.format(Locale.ROOT, "{\"address\":\"%s\",\"uuid\":\"%s\",\"isNotify\":%b,\"status\":%d}", gatt.getDevice().getAddress(), characteristic.getUuid().toString().toUpperCase(), isNotify, status);
    }

    static String getMTUChangedMessage(BluetoothGatt gatt, int mtu, int status)
    {
        return String.format(Locale.ROOT, "{\"address\":\"%s\",\"mtu\":%d,\"status\":%d}", gatt.getDevice().getAddress(), mtu, status);
    }

    private static String getServicesString(BluetoothGatt gatt)
    {
        StringBuilder builder = new StringBuilder();
        builder.append('[');
        // An empty service list gives []. Otherwise each entry is written with a trailing comma
        // and the last comma is deleted, so two services give [{...},{...}].
        if (gatt.getServices().size() > 0)
        {
            for (BluetoothGattService service : gatt.getServices())
            {
                builder.append(String.format("{\"uuid\":\"%s\",\"characteristics\":%s},", service.getUuid().toString().toUpperCase(), getCharacteristicsString(service)));
            }
            builder.deleteCharAt(builder.length() - 1);
        }
        builder.append(']');
        return builder.toString();
    }

    private static String getCharacteristicsString(BluetoothGattService service)
    {
        StringBuilder builder = new StringBuilder();
        builder.append('[');
        if (service.getCharacteristics().size() > 0)
        {
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics())
            {
                // properties is the raw bit mask from getProperties, passed on undecoded.
                builder.append(String.format(Locale.ROOT, "{\"uuid\":\"%s\",\"properties\":%d},", characteristic.getUuid().toString().toUpperCase(), characteristic.getProperties()));
            }
            builder.deleteCharAt(builder.length() - 1);
        }
        builder.append(']');
        return builder.toString();
    }

    private static String byteArrayToString(byte[] buffer)
    {
        StringBuilder builder = new StringBuilder();
        builder.append('[');
        if (buffer != null && buffer.length > 0)
        {
            for (byte b : buffer)
            {
                // & 0xFF maps the signed byte to 0..255, so byte -1 becomes 255 and 0x10 stays 16;
                // null or empty input gives [].
                builder.append(b & 0xFF);
                builder.append(',');
            }
            builder.deleteCharAt(builder.length() - 1);
        }
        builder.append(']');
        return builder.toString();
    }
}
