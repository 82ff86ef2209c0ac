/*
 * Callbacks that receive each Bluetooth LE central event as a JSON string: discovery, connection
 * state, services, characteristic reads, writes and changes, notification state, and MTU.
 */
package com.zennemex.bluetooth;

interface CentralListener
{
    void OnPeripheralDiscovered(String peripheralInfo);
    void OnConnectionStateChanged(String connectionInfo);
    void OnServicesDiscovered(String serviceInfo);
    void OnCharacteristicRead(String characteristicInfo);
    void OnCharacteristicWrite(String characteristicInfo);
    void OnCharacteristicChanged(String characteristicInfo);
    void OnNotificationStateChanged(String characteristicInfo);
    void OnMTUChanged(String mtuInfo);
}
