/*
 * Wraps the native LorvevelMesh library behind static calls and turns the events it reports into
 * small JSON-like strings for a MeshListener. init stores the listener, registers one MeshManager
 * as the library's listener, then creates and configures the stack with fixed keys, a
 * configuration client and one vendor model. Every other static operation does nothing until the
 * library calls OnMeshInitDone, which sets the shared isMeshInitDone flag; destroy clears it
 * again. Outbound calls send vendor messages, feed in GATT bytes and manage group subscriptions on
 * VENDOR_MODEL_ID2, while the callbacks format results with getMeshPacketMessage and
 * getMeshGroupsMessage.
 */
package com.zennemex.lorvevel;

import android.app.Activity;

import com.lorvevel.libmeshparam.LorvevelNativeMeshListener;
import com.lorvevel.libmeshparam.model.ble_mesh_access_message_rx_t;
import com.lorvevel.libmeshparam.model.config.config_client_evt_appkey_list_t;
import com.lorvevel.libmeshparam.model.config.config_client_evt_appkey_status_t;
import com.lorvevel.libmeshparam.model.config.config_client_evt_beacon_status_t;
import com.lorvevel.libmeshparam.model.config.config_client_evt_composition_data_status_t;
import com.lorvevel.libmeshparam.model.config.config_client_evt_default_ttl_status_t;
import com.lorvevel.libmeshparam.model.config.config_client_evt_friend_status_t;
import com.lorvevel.libmeshparam.model.config.config_client_evt_gatt_proxy_status_t;
import com.lorvevel.libmeshparam.model.config.config_client_evt_heartbeat_publication_status_t;
import com.lorvevel.libmeshparam.model.config.config_client_evt_heartbeat_subscription_status_t;
import com.lorvevel.libmeshparam.model.config.config_client_evt_key_refresh_phase_status_t;
import com.lorvevel.libmeshparam.model.config.config_client_evt_lpn_poll_timeout_status_t;
import com.lorvevel.libmeshparam.model.config.config_client_evt_model_app_list_t;
import com.lorvevel.libmeshparam.model.config.config_client_evt_model_app_status_t;
import com.lorvevel.libmeshparam.model.config.config_client_evt_model_publication_status_t;
import com.lorvevel.libmeshparam.model.config.config_client_evt_model_subscription_list_t;
import com.lorvevel.libmeshparam.model.config.config_client_evt_model_subscription_status_t;
import com.lorvevel.libmeshparam.model.config.config_client_evt_netkey_list_t;
import com.lorvevel.libmeshparam.model.config.config_client_evt_netkey_status_t;
import com.lorvevel.libmeshparam.model.config.config_client_evt_network_transmit_status_t;
import com.lorvevel.libmeshparam.model.config.config_client_evt_node_identity_status_t;
import com.lorvevel.libmeshparam.model.config.config_client_evt_relay_status_t;
import com.lorvevel.libmeshparam.model.generic.ble_mesh_generic_client_evt_battery_status_t;
import com.lorvevel.libmeshparam.model.generic.ble_mesh_generic_client_evt_default_transition_time_status_t;
import com.lorvevel.libmeshparam.model.generic.ble_mesh_generic_client_evt_global_location_status_t;
import com.lorvevel.libmeshparam.model.generic.ble_mesh_generic_client_evt_level_status_t;
import com.lorvevel.libmeshparam.model.generic.ble_mesh_generic_client_evt_local_location_status_t;
import com.lorvevel.libmeshparam.model.generic.ble_mesh_generic_client_evt_on_power_up_status_t;
import com.lorvevel.libmeshparam.model.generic.ble_mesh_generic_client_evt_onoff_status_t;
import com.lorvevel.libmeshparam.model.generic.ble_mesh_generic_client_evt_power_default_status_t;
import com.lorvevel.libmeshparam.model.generic.ble_mesh_generic_client_evt_power_last_status_t;
import com.lorvevel.libmeshparam.model.generic.ble_mesh_generic_client_evt_power_level_status_t;
import com.lorvevel.libmeshparam.model.generic.ble_mesh_generic_client_evt_power_range_status_t;
import com.lorvevel.libmeshparam.model.generic.ble_mesh_generic_client_evt_properties_status_t;
import com.lorvevel.libmeshparam.model.generic.ble_mesh_generic_client_evt_property_status_t;
import com.lorvevel.libmeshparam.model.health.ble_mesh_health_client_evt_attention_status_t;
import com.lorvevel.libmeshparam.model.health.ble_mesh_health_client_evt_current_status_t;
import com.lorvevel.libmeshparam.model.health.ble_mesh_health_client_evt_fault_status_t;
import com.lorvevel.libmeshparam.model.health.ble_mesh_health_client_evt_period_status_t;
import com.lorvevel.libmeshparam.model.lighting.ble_mesh_ctl_client_evt_default_status_t;
import com.lorvevel.libmeshparam.model.lighting.ble_mesh_ctl_client_evt_status_t;
import com.lorvevel.libmeshparam.model.lighting.ble_mesh_ctl_client_evt_temperature_range_status_t;
import com.lorvevel.libmeshparam.model.lighting.ble_mesh_ctl_client_evt_temperature_status_t;
import com.lorvevel.libmeshparam.model.lighting.ble_mesh_hsl_client_evt_default_status_t;
import com.lorvevel.libmeshparam.model.lighting.ble_mesh_hsl_client_evt_hue_status_t;
import com.lorvevel.libmeshparam.model.lighting.ble_mesh_hsl_client_evt_range_status_t;
import com.lorvevel.libmeshparam.model.lighting.ble_mesh_hsl_client_evt_saturation_status_t;
import com.lorvevel.libmeshparam.model.lighting.ble_mesh_hsl_client_evt_status_t;
import com.lorvevel.libmeshparam.model.lighting.ble_mesh_lightness_client_evt_default_status_t;
import com.lorvevel.libmeshparam.model.lighting.ble_mesh_lightness_client_evt_last_status_t;
import com.lorvevel.libmeshparam.model.lighting.ble_mesh_lightness_client_evt_linear_status_t;
import com.lorvevel.libmeshparam.model.lighting.ble_mesh_lightness_client_evt_range_status_t;
import com.lorvevel.libmeshparam.model.lighting.ble_mesh_lightness_client_evt_status_t;
import com.lorvevel.libmeshparam.prov.ble_mesh_evt_iv_update_t;
import com.lorvevel.libmeshparam.prov.ble_mesh_evt_prov_ali_confirmation_device;
import com.lorvevel.libmeshparam.prov.ble_mesh_evt_prov_ali_response;
import com.lorvevel.libmeshparam.prov.ble_mesh_evt_prov_done_t;
import com.lorvevel.libmeshparam.prov.ble_mesh_prov_capabilities_t;
import com.lorvevel.libmeshparam.prov.ble_mesh_prov_request_oob_auth_value;
import com.lorvevel.libnativemesh.LorvevelMesh;

import java.util.Locale;

/**
 * Only serves as the library's callback target; all operations are static, and init creates the
 * single instance kept in the instance field.
 */
public class MeshManager implements LorvevelNativeMeshListener {
    /**
     * VENDOR_COMPANY_ID is shared by addVendorModel, sendVendorMsg and every subscription call, so
     * changing it changes all of them together.
     */
    private static final short VENDOR_COMPANY_ID = 0x0094;
    private static final short VENDOR_MODEL_ID1 = 0x002A;
    private static final short VENDOR_MODEL_ID2 = 0x002B;
    /**
     * Both opcodes are registered for the vendor model in init, but convertPacket sends only
     * VENDOR_OPCODE_1.
     */
    private static final byte VENDOR_OPCODE_1 = (byte) 0xC1;
    private static final byte VENDOR_OPCODE_2 = (byte) 0xC2;

    private static final byte[] DEV_UUID = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
    private static final short ELEMENT_INDEX = 0;
    /**
     * Registered at NET_KEY_INDEX in init; APP_KEY is then added under that same index, so the two
     * index constants must stay consistent.
     */
    private static final byte[] NET_KEY = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    private static final short NET_KEY_INDEX = 0;
    private static final byte[] APP_KEY = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    /**
     * Used both when the app key is added and when the vendor model is bound, so the two calls
     * always refer to the same key slot.
     */
    private static final short APP_KEY_INDEX = 0x123;
    private static final int IV_INDEX = 0;

    /**
     * Shared gate for all static operations except init and destroy; only OnMeshInitDone sets it
     * to true and only destroy sets it back to false.
     */
    private static boolean isMeshInitDone = false;
    /**
     * Set in init and called by the forwarding callbacks without a null check, so init must be
     * given a non-null listener before any event arrives.
     */
    private static MeshListener listener;
    private static MeshManager instance;

    /**
     * The setup order matters: the listener is installed before create so that early callbacks,
     * including OnMeshInitDone, reach this class; the net key comes before the app key that refers
     * to it, and the vendor model is added before it is bound. addr is narrowed to a short,
     * keeping only its low 16 bits.
     */
    private static void init(Activity activity, MeshListener listener, int addr) {
        // This guard returns only after OnMeshInitDone has fired; init does not set the flag
        // itself.
        if (isMeshInitDone) {
            return;
        }
        MeshManager.listener = listener;
        instance = new MeshManager();
        LorvevelMesh.getInstance().setListener(instance);
        LorvevelMesh.getInstance().create();
        // State is kept in flash_mesh.bin inside the app's private files directory; the trailing
        // slash is appended because the directory and the file name are passed as separate
        // strings.
        LorvevelMesh.getInstance().init(activity.getFilesDir().getAbsolutePath() + "/", "flash_mesh.bin", DEV_UUID);
        LorvevelMesh.getInstance().setProvisionerAddr((short) addr);
        LorvevelMesh.getInstance().addNetKey(NET_KEY, NET_KEY_INDEX);
        LorvevelMesh.getInstance().addAppKey(NET_KEY_INDEX, APP_KEY, APP_KEY_INDEX);
        LorvevelMesh.getInstance().addConfigurationClient(ELEMENT_INDEX);
        // The library returns the id of the newly added model, and bindModelApp needs that id
        // rather than VENDOR_MODEL_ID1 or VENDOR_MODEL_ID2.
        short vendorModelId = LorvevelMesh.getInstance().addVendorModel(
                ELEMENT_INDEX,
                VENDOR_COMPANY_ID,
                new byte[]{VENDOR_OPCODE_1, VENDOR_OPCODE_2});
        LorvevelMesh.getInstance().bindModelApp(
                vendorModelId,
                APP_KEY_INDEX);
        LorvevelMesh.getInstance().updateServiceState(true);
    }

    /**
     * The flag is cleared before the library is torn down, so the gated calls become no-ops at
     * once, and a later init is allowed to run again.
     */
    private static void destroy() {
        isMeshInitDone = false;
        LorvevelMesh.getInstance().destroy();
    }

    /**
     * Registers a device key for the node at addr, narrowed to 16 bits; it is ignored before
     * initialisation finishes.
     */
    private static void addProxy(byte[] key, int addr) {
        if (isMeshInitDone) {
            LorvevelMesh.getInstance().addDevKey(key, (short) addr);
        }
    }

    /**
     * Sends packet to addr as a vendor message with VENDOR_OPCODE_1. packet must be non-null
     * because its length is read, and that length is passed as a short.
     */
    private static void convertPacket(int addr, byte[] packet) {
        if (isMeshInitDone) {
            LorvevelMesh.getInstance().sendVendorMsg(
                    VENDOR_COMPANY_ID,
                    VENDOR_OPCODE_1,
                    (short) addr,
                    packet,
                    (short) packet.length);
        }
    }

    /**
     * Pushes raw incoming GATT bytes into the native stack; nothing is returned here, because any
     * results arrive later through the callbacks.
     */
    private static void receivePacket(byte[] packet) {
        if (isMeshInitDone) {
            LorvevelMesh.getInstance().putGattDataIn(packet);
        }
    }

    // Vendor model id: company id in the upper 16 bits, model id in the lower 16 bits.
    private static void getGroups(int addr) {
        // addr is used as both the node address and the element address, so only the node's
        // primary element is queried. For VENDOR_MODEL_ID2 the packed model id is 0x0094 << 16 |
        // 0x002B = 0x0094002B. Any list the library reports back reaches the listener through
        // OnMeshConfigModelSubscriptionListReceived.
        if (isMeshInitDone) {
            LorvevelMesh.getInstance().getVendorModelSubscription(
                    (short) addr,
                    (short) addr,
                    VENDOR_COMPANY_ID << 16 | VENDOR_MODEL_ID2);
        }
    }

    /**
     * Subscribes the node's primary element at addr to group address group for VENDOR_MODEL_ID2;
     * both values are narrowed to 16 bits, so a group of 0xC000 is sent with the same bits even
     * though it is negative as a short.
     */
    private static void addGroup(int addr, int group) {
        if (isMeshInitDone) {
            LorvevelMesh.getInstance().addModelSubscription(
                    (short) addr,
                    (short) addr,
                    (short) group,
                    VENDOR_COMPANY_ID << 16 | VENDOR_MODEL_ID2);
        }
    }

    /**
     * Mirror of addGroup: the same addressing and packed model id, but the single group
     * subscription is deleted.
     */
    private static void removeGroup(int addr, int group) {
        if (isMeshInitDone) {
            LorvevelMesh.getInstance().deleteModelSubscription(
                    (short) addr,
                    (short) addr,
                    (short) group,
                    VENDOR_COMPANY_ID << 16 | VENDOR_MODEL_ID2);
        }
    }

    /**
     * Drops every group subscription of VENDOR_MODEL_ID2 on the node's primary element, with no
     * group argument.
     */
    private static void clearGroups(int addr) {
        if (isMeshInitDone) {
            LorvevelMesh.getInstance().deleteAllModelSubscription(
                    (short) addr,
                    (short) addr,
                    VENDOR_COMPANY_ID << 16 | VENDOR_MODEL_ID2);
        }
    }

    @Override
    public void OnMeshInitDone() {
        // This is the only place that enables the static operations, so calls made between init
        // and this callback are silently skipped.
        isMeshInitDone = true;
    }

    /**
     * Every event with an empty body below is accepted and dropped; only vendor messages, GATT
     * output and the two subscription events are passed on to MeshListener.
     */
    @Override
    public void OnMeshProvCapabilitiesUpdated(ble_mesh_prov_capabilities_t bleMeshProvCapabilitiesT) {

    }

    @Override
    public void OnMeshProvStateChanged(ble_mesh_evt_prov_done_t bleMeshEvtProvDoneT) {

    }

    @Override
    public void OnMeshProvRequestOobAuthValue(ble_mesh_prov_request_oob_auth_value bleMeshProvRequestOobAuthValue) {

    }

    @Override
    public void OnMeshIvUpdated(ble_mesh_evt_iv_update_t bleMeshEvtIvUpdateT) {

    }

    @Override
    public void OnMeshAliProvisioningConfirmationDevice(ble_mesh_evt_prov_ali_confirmation_device bleMeshEvtProvAliConfirmationDevice) {

    }

    @Override
    public void OnMeshAliProvisioningResponse(ble_mesh_evt_prov_ali_response bleMeshEvtProvAliResponse) {

    }

    @Override
    public void OnMeshVendorModelMsgReceived(ble_mesh_access_message_rx_t bleMeshAccessMessageRxT) {
        // Reports the sender's address and the raw payload, for example
        // {"address":2,"buffer":[193,5]}. This uses the listener stored in init. The library hands
        // over a null message when it has none, and that is not reported.
        if (bleMeshAccessMessageRxT != null) {
            listener.OnMeshPacketReceive(getMeshPacketMessage(
                    bleMeshAccessMessageRxT.meta_data.src_addr,
                    bleMeshAccessMessageRxT.buffer));
        }
    }

    @Override
    public void OnMeshGattDataOut(byte[] bytes) {
        // Outbound bytes from the stack are reported with address ELEMENT_INDEX, which is 0, in
        // the same shape as received packets, so a listener can tell them apart only by which
        // method is called.
        listener.OnMeshPacketConvert(getMeshPacketMessage(ELEMENT_INDEX, bytes));
    }

    /**
     * Configuration-client replies other than subscription ones are ignored, so composition data,
     * key lists, relay and similar node settings are never surfaced.
     */
    @Override
    public void OnMeshConfigCompositionReceived(config_client_evt_composition_data_status_t configClientEvtCompositionDataStatusT) {

    }

    @Override
    public void OnMeshConfigBeaconStatusReceived(config_client_evt_beacon_status_t configClientEvtBeaconStatusT) {

    }

    @Override
    public void OnMeshConfigGattPorxyStatusReceived(config_client_evt_gatt_proxy_status_t configClientEvtGattProxyStatusT) {

    }

    @Override
    public void OnMeshConfigRelayStatusReceived(config_client_evt_relay_status_t configClientEvtRelayStatusT) {

    }

    @Override
    public void OnMeshConfigNetKeyStatusReceived(config_client_evt_netkey_status_t configClientEvtNetkeyStatusT) {

    }

    @Override
    public void OnMeshConfigNetKeyListReceived(config_client_evt_netkey_list_t configClientEvtNetkeyListT) {

    }

    @Override
    public void OnMeshConfigAppKeyStatusReceived(config_client_evt_appkey_status_t configClientEvtAppkeyStatusT) {

    }

    @Override
    public void OnMeshConfigAppKeyListReceived(config_client_evt_appkey_list_t configClientEvtAppkeyListT) {

    }

    @Override
    public void OnMeshConfigNodeIdentityStatusReceived(config_client_evt_node_identity_status_t configClientEvtNodeIdentityStatusT) {

    }

    @Override
    public void OnMeshConfigModelAppStatusReceived(config_client_evt_model_app_status_t configClientEvtModelAppStatusT) {

    }

    @Override
    public void OnMeshConfigModelAppListReceived(config_client_evt_model_app_list_t configClientEvtModelAppListT) {

    }

    @Override
    public void OnMeshConfigPublicationStatusReceived(config_client_evt_model_publication_status_t configClientEvtModelPublicationStatusT) {

    }

    @Override
    public void OnMeshConfigSubscriptionStatusReceived(config_client_evt_model_subscription_status_t status) {
        // A single status is wrapped in a one-element array so the listener gets the same shape as
        // a full list. For example, element 2 with subscribed address 0xC001 becomes
        // {"address":2,"groups":[49153]}. status is dereferenced directly and must be non-null.
        listener.OnMeshGroupsReceive(getMeshGroupsMessage(
                status.element_address,
                new short[]{status.suscribed_address}));
    }

    @Override
    public void OnMeshConfigModelSubscriptionListReceived(config_client_evt_model_subscription_list_t list) {
        // A null or empty address array still produces a valid message with "groups":[], because
        // shortArrayToString handles both cases.
        listener.OnMeshGroupsReceive(getMeshGroupsMessage(
                list.element_address,
                list.address));
    }

    @Override
    public void OnMeshConfigFriendStatusReceived(config_client_evt_friend_status_t configClientEvtFriendStatusT) {

    }

    @Override
    public void OnMeshConfigHeartbeatPublicationStatusReceived(config_client_evt_heartbeat_publication_status_t configClientEvtHeartbeatPublicationStatusT) {

    }

    @Override
    public void OnMeshConfigHeartbeatSubscriptionStatusReceived(config_client_evt_heartbeat_subscription_status_t configClientEvtHeartbeatSubscriptionStatusT) {

    }

    @Override
    public void OnMeshConfigLpnPollTimeoutStatusReceived(config_client_evt_lpn_poll_timeout_status_t configClientEvtLpnPollTimeoutStatusT) {

    }

    @Override
    public void OnMeshConfigNetworkTransmitStatusReceived(config_client_evt_network_transmit_status_t configClientEvtNetworkTransmitStatusT) {

    }

    @Override
    public void OnMeshConfigKeyRefreshPhaseStatusReceived(config_client_evt_key_refresh_phase_status_t configClientEvtKeyRefreshPhaseStatusT) {

    }

    @Override
    public void OnMeshConfigDefaultTtlStatusReceived(config_client_evt_default_ttl_status_t configClientEvtDefaultTtlStatusT) {

    }

    /**
     * Node reset results are ignored as well.
     */
    @Override
    public void OnMeshConfigResetNodeStatusReceived(int i) {

    }

    /**
     * Lighting status events are ignored; init registers no lighting model, only the configuration
     * client and one vendor model.
     */
    @Override
    public void OnMeshLightnessStatusReceived(ble_mesh_lightness_client_evt_status_t bleMeshLightnessClientEvtStatusT) {

    }

    @Override
    public void OnMeshLinearLightnessStatusReceived(ble_mesh_lightness_client_evt_linear_status_t bleMeshLightnessClientEvtLinearStatusT) {

    }

    @Override
    public void OnMeshLastLightnessStatusReceived(ble_mesh_lightness_client_evt_last_status_t bleMeshLightnessClientEvtLastStatusT) {

    }

    @Override
    public void OnMeshDefaultLightnessStatusReceived(ble_mesh_lightness_client_evt_default_status_t bleMeshLightnessClientEvtDefaultStatusT) {

    }

    @Override
    public void OnMeshRangeLightnessStatusReceived(ble_mesh_lightness_client_evt_range_status_t bleMeshLightnessClientEvtRangeStatusT) {

    }

    @Override
    public void OnMeshLightCtlStatusReceived(ble_mesh_ctl_client_evt_status_t bleMeshCtlClientEvtStatusT) {

    }

    @Override
    public void OnMeshLightCtlTemperatureStatusReceived(ble_mesh_ctl_client_evt_temperature_status_t bleMeshCtlClientEvtTemperatureStatusT) {

    }

    @Override
    public void OnMeshLightCtlTemperatureRangeStatusReceived(ble_mesh_ctl_client_evt_temperature_range_status_t bleMeshCtlClientEvtTemperatureRangeStatusT) {

    }

    @Override
    public void OnMeshLightCtlDefaultStatusReceived(ble_mesh_ctl_client_evt_default_status_t bleMeshCtlClientEvtDefaultStatusT) {

    }

    @Override
    public void OnMeshLightHslStatusReceived(ble_mesh_hsl_client_evt_status_t bleMeshHslClientEvtStatusT) {

    }

    @Override
    public void OnMeshLightHueStatusReceived(ble_mesh_hsl_client_evt_hue_status_t bleMeshHslClientEvtHueStatusT) {

    }

    @Override
    public void OnMeshLightSaturationStatusReceived(ble_mesh_hsl_client_evt_saturation_status_t bleMeshHslClientEvtSaturationStatusT) {

    }

    @Override
    public void OnMeshLightDefaultHslStatusReceived(ble_mesh_hsl_client_evt_default_status_t bleMeshHslClientEvtDefaultStatusT) {

    }

    @Override
    public void OnMeshLightHslRangeStatusReceived(ble_mesh_hsl_client_evt_range_status_t bleMeshHslClientEvtRangeStatusT) {

    }

    /**
     * Generic model status events, including power, battery, location and property replies, are
     * all dropped.
     */
    @Override
    public void OnMeshGenericOnOffStatusReceived(ble_mesh_generic_client_evt_onoff_status_t bleMeshGenericClientEvtOnoffStatusT) {

    }

    @Override
    public void OnMeshGenericLevelStatusReceived(ble_mesh_generic_client_evt_level_status_t bleMeshGenericClientEvtLevelStatusT) {

    }

    @Override
    public void OnMeshGenericDefaultTransitionTimeStatusReceived(ble_mesh_generic_client_evt_default_transition_time_status_t bleMeshGenericClientEvtDefaultTransitionTimeStatusT) {

    }

    @Override
    public void OnMeshGenericOnPowerUpStatusReceived(ble_mesh_generic_client_evt_on_power_up_status_t bleMeshGenericClientEvtOnPowerUpStatusT) {

    }

    @Override
    public void OnMeshGenericPowerLevelStatusReceived(ble_mesh_generic_client_evt_power_level_status_t bleMeshGenericClientEvtPowerLevelStatusT) {

    }

    @Override
    public void OnMeshGenericPowerLastStatusReceived(ble_mesh_generic_client_evt_power_last_status_t bleMeshGenericClientEvtPowerLastStatusT) {

    }

    @Override
    public void OnMeshGenericPowerDefaultStatusReceived(ble_mesh_generic_client_evt_power_default_status_t bleMeshGenericClientEvtPowerDefaultStatusT) {

    }

    @Override
    public void OnMeshGenericPowerRangeStatusReceived(ble_mesh_generic_client_evt_power_range_status_t bleMeshGenericClientEvtPowerRangeStatusT) {

    }

    @Override
    public void OnMeshGenericBatteryStatusReceived(ble_mesh_generic_client_evt_battery_status_t bleMeshGenericClientEvtBatteryStatusT) {

    }

    @Override
    public void OnMeshGenericLocationGlobalStatusReceived(ble_mesh_generic_client_evt_global_location_status_t bleMeshGenericClientEvtGlobalLocationStatusT) {

    }

    @Override
    public void OnMeshGenericLocationLocalStatusReceived(ble_mesh_generic_client_evt_local_location_status_t bleMeshGenericClientEvtLocalLocationStatusT) {

    }

    @Override
    public void OnMeshGenericClientPropertiesStatusReceived(ble_mesh_generic_client_evt_properties_status_t bleMeshGenericClientEvtPropertiesStatusT) {

    }

    @Override
    public void OnMeshGenericUserPropertiesStatusReceived(ble_mesh_generic_client_evt_properties_status_t bleMeshGenericClientEvtPropertiesStatusT) {

    }

    @Override
    public void OnMeshGenericUserPropertyStatusReceived(ble_mesh_generic_client_evt_property_status_t bleMeshGenericClientEvtPropertyStatusT) {

    }

    @Override
    public void OnMeshGenericAdminPropertiesStatusReceived(ble_mesh_generic_client_evt_properties_status_t bleMeshGenericClientEvtPropertiesStatusT) {

    }

    @Override
    public void OnMeshGenericAdminPropertyStatusReceived(ble_mesh_generic_client_evt_property_status_t bleMeshGenericClientEvtPropertyStatusT) {

    }

    @Override
    public void OnMeshGenericManufacturerPropertiesStatusReceived(ble_mesh_generic_client_evt_properties_status_t bleMeshGenericClientEvtPropertiesStatusT) {

    }

    @Override
    public void OnMeshGenericManufacturerPropertyStatusReceived(ble_mesh_generic_client_evt_property_status_t bleMeshGenericClientEvtPropertyStatusT) {

    }

    /**
     * Health client events are dropped too, so faults and attention state are not reported.
     */
    @Override
    public void OnMeshHealthCurrentStatusReceived(ble_mesh_health_client_evt_current_status_t bleMeshHealthClientEvtCurrentStatusT) {

    }

    @Override
    public void OnMeshHealthFaultStatusReceived(ble_mesh_health_client_evt_fault_status_t bleMeshHealthClientEvtFaultStatusT) {

    }

    @Override
    public void OnMeshHealthAttentionStatusReceived(ble_mesh_health_client_evt_attention_status_t bleMeshHealthClientEvtAttentionStatusT) {

    }

    @Override
    public void OnMeshHealthPeriodStatusReceived(ble_mesh_health_client_evt_period_status_t bleMeshHealthClientEvtPeriodStatusT) {

    }

    /**
     * Builds {"address":N,"buffer":[...]} by hand. The address is formatted with Locale.ROOT so
     * the digits stay ASCII whatever the device locale is; the buffer part comes from
     * byteArrayToString.
     */
    static String getMeshPacketMessage(int src, byte[] data) {
        StringBuilder message = new StringBuilder();
        message.append("{");
        message.append(String.format(Locale.ROOT, "\"address\":%d,", src));
        message.append(String.format("\"buffer\":%s}", byteArrayToString(data)));
        return message.toString();
    }

    /**
     * Same shape as getMeshPacketMessage, with "groups" in place of "buffer". For example, src 3
     * with groups {0xC000} gives {"address":3,"groups":[49152]}.
     */
    static String getMeshGroupsMessage(int src, short[] data) {
        StringBuilder message = new StringBuilder();
        message.append("{");
        message.append(String.format(Locale.ROOT, "\"address\":%d,", src));
        message.append(String.format("\"groups\":%s}", shortArrayToString(data)));
        return message.toString();
    }

    /**
     * Writes bytes as unsigned decimals separated by commas; null and empty input both give "[]".
     */
    private static String byteArrayToString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        builder.append('[');
        if (bytes != null && bytes.length > 0) {
            for (byte b : bytes) {
                // Masking turns signed bytes into the range 0 to 255, so (byte) 0xC1, which is
                // -63, is written as 193.
                builder.append(b & 0xFF);
                builder.append(',');
            }
            // Removes the comma left after the last element; this only runs when at least one
            // element was appended.
            builder.deleteCharAt(builder.length() - 1);
        }
        builder.append(']');
        return builder.toString();
    }

    /**
     * Same as byteArrayToString, but for 16-bit values, producing numbers from 0 to 65535.
     */
    private static String shortArrayToString(short[] shorts) {
        StringBuilder builder = new StringBuilder();
        builder.append('[');
        if (shorts != null && shorts.length > 0) {
            for (short s : shorts) {
                // Masking with 0xFFFF makes group addresses print unsigned, so (short) 0xC000
                // prints as 49152 rather than -16384.
                builder.append(s & 0xFFFF);
                builder.append(',');
            }
            builder.deleteCharAt(builder.length() - 1);
        }
        builder.append(']');
        return builder.toString();
    }
}
