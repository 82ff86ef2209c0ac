/*
 * Gives Java code one shared handle on the native "lorvevel-mesh" library and forwards incoming
 * events to a single listener. Requests go out through public native methods whose int or short
 * results go back to the caller unchanged. Events come in through the private callback methods:
 * each turns its int argument into an ENUM_DEF constant by array index and usually runs
 * updateMeshCore and fetchAccessMessage first. It then pulls the event payload through a private
 * native fetch method, stores the access message in the payload's msg field, and passes the
 * payload to the listener set by setListener. The one instance comes from getInstance, which a
 * nested holder class builds lazily.
 */
package com.lorvevel.libnativemesh;

import android.util.Log;

import com.lorvevel.libmeshparam.LorvevelNativeMeshListener;
import com.lorvevel.libmeshparam.ENUM_DEF;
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

/**
 * All native methods here are instance methods, so callers reach them through the one object from
 * getInstance; the private constructor means only the nested holder creates it. Every callback
 * reads the same listener field, so one listener receives every event group at once: provisioning,
 * configuration, generic, health, lightness, CTL, HSL, vendor messages and GATT data.
 */
public class LorvevelMesh {

    /**
     * An instance field rather than a static one, but there is only ever one object. Every Log.d
     * call in the callbacks uses it, with the event name and the message's src_addr or opcode as
     * the text.
     */
    final String TAG = "LorvevelMesh";

    /**
     * Private so that the holder's static field is the only place an instance is created.
     */
    private LorvevelMesh() {
    }

    /**
     * The only listener slot. It is read at the moment each event is handled, so a listener set
     * with setListener receives only events handled after that call. While it is null the
     * callbacks still run updateMeshCore and, in most cases, still call their fetch methods, but
     * the results are dropped; the node-reset case still deletes the device key.
     */
    LorvevelNativeMeshListener mOnLorvevelNativeMeshListener;

    /**
     * Replaces any earlier listener rather than adding to it, so there is never more than one
     * receiver. Passing null stops delivery but not the callbacks' native calls, which still run
     * and then discard their results.
     */
    public void setListener(LorvevelNativeMeshListener listener) {
        this.mOnLorvevelNativeMeshListener = listener;
    }

    /**
     * Holder idiom: the JVM initializes this nested class only when getInstance first reads
     * instance, and class initialization runs once, so the constructor runs exactly once however
     * many threads call getInstance at the same time.
     */
    private static class LorvevelMeshHolder {
        static LorvevelMesh instance = new LorvevelMesh();
    }

    /**
     * Always returns the same object. The enclosing class, and with it the native library, is
     * already initialized by the time this static method runs, so the holder's constructor call
     * can never come before loadLibrary.
     */
    public static LorvevelMesh getInstance() {
        return LorvevelMeshHolder.instance;
    }

    static {
        // Loads the native library when LorvevelMesh is first initialized, which happens before any
        // native method can be called. If loading fails, initialization of this class fails and it
        // cannot be used.
        System.loadLibrary("lorvevel-mesh");
    }

    /**
     * Pulls the access message behind the current event. The model callbacks call it once per
     * event, after updateMeshCore and before the enum lookup, and give the same object to
     * whichever payload their case fetches; the vendor callback hands it to the listener directly.
     * A null return is handled throughout: logging is skipped and msg is simply set to null.
     */
    private native ble_mesh_access_message_rx_t fetchAccessMessage();
    /**
     * Takes and returns nothing, so its whole effect lies in native code. Every callback that
     * calls it does so before any fetch for the same event, and whether or not a listener is set;
     * callbackProvisionRequest and the capabilities, OOB and provisioning-done cases of
     * callbackEvent never call it.
     */
    private native void updateMeshCore();

    /**
     * Neither create nor destroy records anything on the Java side, so this class does not track
     * whether the native side has been created; destroy's int result goes back to the caller
     * unread.
     */
    public native void create();
    public native int destroy();

    /**
     * Handles the lifecycle and provisioning event group. Unlike the other callbacks its ids are
     * offset, so the value is rebased before indexing the enum, and updateMeshCore runs only in
     * the init-done and IV-update cases. The three provisioning cases fetch their payload inside
     * the listener call, so with no listener set they never call a native fetch method, and a null
     * payload is passed on unfiltered.
     */
    private void callbackEvent(int event) {

        // native event ids start at 16384; the enum has five entries before them
        ENUM_DEF.CMD_EVENT_ID id = ENUM_DEF.CMD_EVENT_ID.values()[event - 16384 + 5];

        // Worked index: event 16384 gives 16384 - 16384 + 5 = 5, the sixth constant; event 16386
        // gives 7. An event below 16379 yields a negative index, and one past the enum's end
        // yields too large an index; either throws ArrayIndexOutOfBoundsException before the
        // switch, so no case and no listener runs.
        switch (id) {
            // The only case with no payload: updateMeshCore runs first, even without a listener,
            // and the listener is then told initialization finished.
            case BLE_MESH_EVT_INIT_DONE:

                updateMeshCore();

                if (mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshInitDone();
                break;

            // No updateMeshCore here. fetchProvCapabilities is an argument of the listener call,
            // so Java evaluates it only after the null check passes; whatever it returns, null
            // included, goes to the listener as is.
            case BLE_MESH_EVT_PROV_CAPABILITIES:

                if (mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshProvCapabilitiesUpdated(fetchProvCapabilities());
                break;

            // Same shape as the capabilities case. This class only reports the request;
            // provideOobAuthValue, the public method that takes an auth value and its length, is
            // never called from within this class.
            case BLE_MESH_EVT_PROV_REQUEST_OOB_AUTH_VALUE:

                if (mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshProvRequestOobAuthValue(fetchOobAuthValue());
                break;

            // fetchProvDone runs only when a listener is set, and its result reaches
            // OnMeshProvStateChanged unfiltered.
            case BLE_MESH_EVT_PROV_DONE:

                if (mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshProvStateChanged(fetchProvDone());
                break;

            // updateMeshCore runs unconditionally and before fetchIvUpdate, so the fetch, when it
            // happens, always follows the update; fetchIvUpdate itself is evaluated only when a
            // listener is set.
            case BLE_MESH_EVT_IV_UPDATE:
                updateMeshCore();

                if (mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshIvUpdated(fetchIvUpdate());
                break;

            // Any other in-range CMD_EVENT_ID constant lands here and is ignored entirely, with no
            // updateMeshCore call and no listener call.
            default:
                break;
        }
    }

    /**
     * Takes no event id, so there is no enum lookup and nothing to go out of range. updateMeshCore
     * always runs; fetchAccessMessage runs only inside the listener call, so with no listener the
     * message is never fetched, and a null message is passed on as is.
     */
    private void callbackVendorModelMsg() {

        updateMeshCore();

        if (mOnLorvevelNativeMeshListener != null) {
            mOnLorvevelNativeMeshListener.OnMeshVendorModelMsgReceived(fetchAccessMessage());
        }
    }

    /**
     * The byte array reaches OnMeshGattDataOut as the same reference it arrived as, with no copy
     * and no length check. updateMeshCore runs first even when no listener is set, so it is never
     * skipped for GATT data.
     */
    private void callbackGattDataOut(byte[] bytes) {

        updateMeshCore();

        if (mOnLorvevelNativeMeshListener != null) {
            mOnLorvevelNativeMeshListener.OnMeshGattDataOut(bytes);
        }
    }

    /**
     * Uses the event value as a direct index with no offset, unlike callbackEvent, and never calls
     * updateMeshCore. Each case calls its fetch method before checking the listener, so the native
     * fetch happens even when nothing will receive the result; a null result suppresses the
     * listener call.
     */
    private void callbackProvisionRequest(int event) {

        // Worked index: event 0 selects the first ble_mesh_prov_ali_evt_id_t constant and event 1
        // the second; a negative event, or one at or past the enum's length, throws
        // ArrayIndexOutOfBoundsException and no case runs.
        ENUM_DEF.ble_mesh_prov_ali_evt_id_t id = ENUM_DEF.ble_mesh_prov_ali_evt_id_t.values()[event];

        switch (id) {
            case ALI_PROVISIONING_RESPONSE:
                ble_mesh_evt_prov_ali_response response = fetchAliProvResp();
                if (response != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshAliProvisioningResponse(response);
                break;
            case ALI_PROVISIONING_CONFIRMATION_DEVICE:
                ble_mesh_evt_prov_ali_confirmation_device confirm_device = fetchAliProvConfirmDevice();
                if (confirm_device != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshAliProvisioningConfirmationDevice(confirm_device);
                break;
            // Constants other than the two handled are ignored, and nothing is fetched for them.
            default:
                break;
        }
    }

    /**
     * Each of these provisioning fetch methods is called from exactly one case of callbackEvent or
     * callbackProvisionRequest and from nowhere else in this class.
     */
    private native ble_mesh_evt_iv_update_t fetchIvUpdate();

    private native ble_mesh_prov_capabilities_t fetchProvCapabilities();

    private native ble_mesh_prov_request_oob_auth_value fetchOobAuthValue();

    private native ble_mesh_evt_prov_done_t fetchProvDone();

    private native ble_mesh_evt_prov_ali_response fetchAliProvResp();

    private native ble_mesh_evt_prov_ali_confirmation_device fetchAliProvConfirmDevice();

    /**
     * Takes the UUID as a byte array and a one-byte network id; nothing here checks the array
     * length, and the method returns nothing, so a failure cannot be seen from its result.
     */
    public native void inviteProvision(byte[] uuid, byte dstNetworkId);

    /**
     * Directory and file name arrive as separate strings and are not joined, checked or stored on
     * the Java side; the int result goes back to the caller unread.
     */
    public native int init(String dir, String fileName, byte[] devUuid);

    public native void updateServiceState(boolean state);

    public native void updateMTU(int mtu);

    /**
     * All ten arguments pass to native code in the order shown, unchecked. Java's byte and short
     * are signed, so an unsigned value above 127 or 32767 must be passed in two's complement form:
     * 200 becomes (byte) 200, which is -56, and 40000 becomes (short) 40000, which is -25536.
     */
    public native int startProvision(byte provAlgo, byte encryptAlgo, byte publicKeyType, byte OobType,
                                     byte startNo, byte[] uri, short oobInfo, int inputNumericValue,
                                     short netkeyIdx, byte elementCount);

    /**
     * The length is a separate signed byte and is not compared with authValue.length here. A
     * length of 128 or more cannot be expressed as a positive byte: (byte) 128 is -128.
     */
    public native void provideOobAuthValue(byte[] authValue, byte len);

    public native void clearReplayProtection();

    /**
     * isTCPConnect is a byte rather than a boolean, so the caller chooses its encoding; nothing
     * here converts or checks it.
     */
    public native void aliInviteProvision(byte[] uri, byte isTCPConnect);

    /**
     * This method and aliProvConfirmation return nothing. The ALI response and device-confirmation
     * payloads come in separately through callbackProvisionRequest, which passes them on only when
     * they are non-null.
     */
    public native void aliProvProvideAuthenticationResult(boolean authResult);

    public native void aliProvConfirmation(byte[] confirmation);

    /****************************************** Foundation Models ******************************************/

    public native int getComposition(short address);

    public native int setNetKeyIndex(short netkeyIdx);

    // Addresses

    public native int setProvisionerAddr(short addr);

    /**
     * model_id is an int, while the three address arguments are shorts, so an address above 32767
     * must be cast: (short) 0xFFFF is -1.
     */
    public native int overwriteModelSubscription(short address, short eleAddr, short addr, int model_id);

    /**
     * model_id here is a short, while the config-client methods such as bindConfigModelApp take an
     * int model_id, so an id needing more than 16 bits cannot pass through this method.
     */
    public native int bindModelApp(short model_id, short app_key_index);

    /**
     * ivi is a full 32-bit int: values above 2147483647 appear negative in Java, so 0x80000000 is
     * passed as -2147483648. ivUpdate is a byte here, whereas updateIvIndex takes a boolean.
     */
    public native int setIvIndex(int ivi, byte ivUpdate);

    public native int updateIvIndex(short netkeyIdx, boolean ivUpdate);

    // Config : appkey

    public native int addConfigAppKey(short address, short netKeyIndex, short appKeyIndex, byte[] appKey);

    /**
     * Same parameters as addConfigAppKey; the key bytes are passed as given, with no length check
     * on the Java side.
     */
    public native int updateConfigAppKey(short address, short netKeyIndex, short appKeyIndex, byte[] appKey);

    public native int getConfigAppKey(short address, short netKeyIndex);

    public native int deleteConfigAppKey(short address, short netKeyIndex, short appKeyIndex);

    // Config : netkey

    public native int addConfigNetKey(short address, short netKeyIndex, byte[] netKey);

    /**
     * Same parameters as addConfigNetKey; as with the app key methods, the key array's length is
     * not checked here.
     */
    public native int updateConfigNetKey(short address, short netKeyIndex, byte[] netKey);

    public native int getConfigNetKey(short address);

    public native int deleteConfigNetKey(short address, short netKeyIndex);

    // Config : model_appbind

    public native int bindConfigModelApp(short address, short eleAddr, short app_key_index, int model_id);

    /**
     * Mirrors bindConfigModelApp argument for argument: address, element address, app key index,
     * then the int model id.
     */
    public native int unbindConfigModelApp(short address, short eleAddr, short app_key_index, int model_id);

    /**
     * getSigModelApp and getVendorModelApp share one signature, so the kind of model is chosen
     * only by which method is called; the same holds for getSigModelSubscription and
     * getVendorModelSubscription.
     */
    public native int getSigModelApp(short address, short eleAddr, int model_id);

    public native int getVendorModelApp(short address, short eleAddr, int model_id);

    // Config : model subscription

    public native int addModelSubscription(short address, short eleAddr, short addr, int model_id);

    /**
     * Same argument order as addModelSubscription; deleteAllModelSubscription below drops the
     * subscription address argument.
     */
    public native int deleteModelSubscription(short address, short eleAddr, short addr, int model_id);

    public native int deleteAllModelSubscription(short address, short eleAddr, int model_id);

    public native int getSigModelSubscription(short address, short eleAddr, int model_id);

    public native int getVendorModelSubscription(short address, short eleAddr, int model_id);

    // Config : publish

    public native int setModelPublication(short address, short model_addr, short publish_addr,
                                          short app_key_idx,  boolean cred_flag, byte ttl,
                                          byte period, byte transmit, byte retransmit,
                                          int model_id);

    public native int getModelPublication(short address, short model_addr, int model_id,
                                          byte skip_count, short skip_countcmd);

    // Config : Beacon

    public native int setBeacon(int beacon, short address, byte net_idx, short cmd);
    /**
     * The net index here is a byte named net_idx, and most configuration methods from here on also
     * take a trailing short cmd; both are forwarded untouched.
     */
    public native int getBeacon(short address, byte net_idx, short cmd);

    // Config : ttl

    public native int setDefaultTTL(short address, byte net_idx, byte ttl, short cmd);
    public native int getDefaultTTL(short address, byte net_idx, short cmd);

    // Config : proxy

    public native int setGattProxy(short address, int netkey_idx, byte new_state, short cmd);
    /**
     * setGattProxy takes its index as an int named netkey_idx, whereas this getter and the beacon,
     * TTL and friend methods take a byte net_idx.
     */
    public native int getGattProxy(short address, byte net_idx, short cmd);

    // Config : Friend

    public native int setFriend(int friend, short address, byte net_idx, short cmd);
    public native int getFriend(short address, byte net_idx, short cmd);

    // Config : relay

    public native int setRelay(int relay, byte transmit_count, byte relay_interval_steps,
                               short address, byte net_idx, short cmd);

    /**
     * Takes the same transmit count and interval arguments as setRelay, minus the leading relay
     * value.
     */
    public native int setNetworkTransmit(byte transmit_count, byte relay_interval_steps,
                                         short address, byte net_idx, short cmd);

    public native int getRelay(short address, byte net_idx, short cmd);

    public native int getNetworkTransmit(short address, byte net_idx, short cmd);

    // Config : heartbeat

    public native int setHeartbeatPublication(short address, int destination, byte countlog,
                                              byte periodlog, short feature, short ttl,
                                              short netkeyIdx, byte net_idx, short cmd);

    public native int getHeartbeatPublication(short address, byte net_idx, short cmd);

    /**
     * Has no net_idx argument, unlike setHeartbeatPublication and both heartbeat getters; its
     * destination is a short here, while the publication setter takes an int destination.
     */
    public native int setHeartbeatSubscription(short address, short source, byte periodlog,
                                               short destination, byte countlog, short cmd);

    public native int getHeartbeatSubscription(short address, byte net_idx, short cmd);

    // Config : key refresh phase

    public native int getKeyRefreshPhase(short address, short netkeyIdx, byte net_idx, short cmd);

    /**
     * Same arguments as getKeyRefreshPhase plus the byte transition value.
     */
    public native int setKeyRefreshPhase(short address, short netkeyIdx, byte transition, byte net_idx, short cmd);

    // Config : low power node poll timeout

    public native int getLpnPollTimeout(short address, short lpn_addr, byte net_idx, short cmd);

    // ************* Configuration Proxy ***************** //

    public native int getNodeIdentity(short address, short netkeyIdx, byte net_idx, short cmd);

    // ****** FOUNDATION EVENTS HANDLERS
    private native config_client_evt_netkey_status_t fetchNetKeyStatus();

    /**
     * This and every other configuration fetch method through fetchLpnPollTimeoutStatus is called
     * from exactly one case of callbackConfigClient, after updateMeshCore and fetchAccessMessage;
     * a null return makes that case skip both the msg assignment and the listener call.
     */
    private native config_client_evt_netkey_list_t fetchNetKeyList();

    private native config_client_evt_appkey_status_t fetchAppKeyStatus();

    private native config_client_evt_appkey_list_t fetchAppKeyList();

    private native config_client_evt_model_app_status_t fetchModelAppStatus();

    private native config_client_evt_model_app_list_t fetchModelAppList();

    private native config_client_evt_composition_data_status_t fetchCompositionDataStatus();

    private native config_client_evt_model_publication_status_t fetchPublicationStatus();

    private native config_client_evt_model_subscription_status_t fetchSubscriptionStatus();

    private native config_client_evt_model_subscription_list_t fetchModelSubscriptionList();

    private native config_client_evt_beacon_status_t fetchBeaconStatus();

    private native config_client_evt_default_ttl_status_t fetchDefaultTtlStatus();

    private native config_client_evt_gatt_proxy_status_t fetchGattPorxyStatus();

    private native config_client_evt_key_refresh_phase_status_t fetchKeyRefreshPhaseStatus();

    private native config_client_evt_friend_status_t fetchFriendStatus();

    private native config_client_evt_relay_status_t fetchRelayStatus();

    private native config_client_evt_node_identity_status_t fetchNodeIdentityStatus();

    private native config_client_evt_heartbeat_publication_status_t fetchHeartbeatPublicationStatus();

    private native config_client_evt_heartbeat_subscription_status_t fetchHeartbeatSubscriptionStatus();

    /**
     * resetNode itself is a plain native call; on the Java side the only deleteDevKey call happens
     * when a NODE_RESET_STATUS event is handled in callbackConfigClient.
     */
    public native int resetNode(short address);

    private native config_client_evt_network_transmit_status_t fetchNetworkTransmitStatus();

    private native config_client_evt_lpn_poll_timeout_status_t fetchLpnPollTimeoutStatus();

    /**
     * Handles configuration-client events in a fixed order: updateMeshCore, then the access
     * message, then the enum lookup, then the case's fetch, msg assignment and listener call.
     * Every case except node reset follows that pattern; node reset delivers an int instead of a
     * payload object.
     */
    private void callbackConfigClient(int event) {

        updateMeshCore();

        // Fetched once before the switch and shared by whichever case runs; it is fetched even for
        // constants the switch ignores and even when the lookup below throws.
        ble_mesh_access_message_rx_t message = fetchAccessMessage();

        // event is a zero-based ordinal with no offset: event 0 picks the first
        // config_client_event_id_t constant and event 3 the fourth. An out-of-range value throws
        // ArrayIndexOutOfBoundsException after updateMeshCore and fetchAccessMessage have already
        // run.
        ENUM_DEF.config_client_event_id_t id = ENUM_DEF.config_client_event_id_t.values()[event];

        switch (id) {

            case CONFIG_CLIENT_EVT_NETKEY_STATUS:
                // The log line reads message.meta_data.src_addr, so it needs a non-null message;
                // skipping the log does not skip the fetch or the dispatch below.
                if (message != null)
                    Log.d(TAG, "CONFIG_CLIENT_EVT_NETKEY_STATUS" + ": " + "src_addr = " + message.meta_data.src_addr);

                // Called before the listener check, so the native fetch happens even when the
                // result will be dropped.
                config_client_evt_netkey_status_t status = fetchNetKeyStatus();

                // msg is set from the shared message, which may itself be null, so listeners may
                // see a payload whose msg is null.
                if (status != null)
                    status.msg = message;

                // A null status is dropped silently: there is no log and no listener call for it.
                if (status != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshConfigNetKeyStatusReceived(status);
                break;

            case CONFIG_CLIENT_EVT_NETKEY_LIST:

                if (message != null)
                    Log.d(TAG, "CONFIG_CLIENT_EVT_NETKEY_LIST" + ": " + "src_addr = " + message.meta_data.src_addr);

                config_client_evt_netkey_list_t netKeyList = fetchNetKeyList();

                if (netKeyList != null)
                    netKeyList.msg = message;

                if (netKeyList != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshConfigNetKeyListReceived(netKeyList);
                break;

            case CONFIG_CLIENT_EVT_APPKEY_STATUS:

                if (message != null)
                    Log.d(TAG, "CONFIG_CLIENT_EVT_APPKEY_STATUS" + ": " + "src_addr = " + message.meta_data.src_addr);

                config_client_evt_appkey_status_t appKeyStatus = fetchAppKeyStatus();
                if (appKeyStatus != null)
                    appKeyStatus.msg = message;

                if (appKeyStatus != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshConfigAppKeyStatusReceived(appKeyStatus);
                break;

            case CONFIG_CLIENT_EVT_APPKEY_LIST:

                if (message != null)
                    Log.d(TAG, "CONFIG_CLIENT_EVT_APPKEY_LIST" + ": " + "src_addr = " + message.meta_data.src_addr);

                config_client_evt_appkey_list_t appKeyList = fetchAppKeyList();

                if (appKeyList != null)
                    appKeyList.msg = message;

                if (appKeyList != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshConfigAppKeyListReceived(appKeyList);
                break;

            case CONFIG_CLIENT_EVT_MODEL_APP_STATUS:

                if (message != null)
                    Log.d(TAG, "CONFIG_CLIENT_EVT_MODEL_APP_STATUS" + ": " + "src_addr = " + message.meta_data.src_addr);

                config_client_evt_model_app_status_t modelAppStatus = fetchModelAppStatus();
                if (modelAppStatus != null)
                    modelAppStatus.msg = message;

                if (modelAppStatus != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshConfigModelAppStatusReceived(modelAppStatus);
                break;

            case CONFIG_CLIENT_EVT_MODEL_APP_LIST:

                if (message != null)
                    Log.d(TAG, "CONFIG_CLIENT_EVT_MODEL_APP_LIST" + ": " + "src_addr = " + message.meta_data.src_addr);

                config_client_evt_model_app_list_t modelAppList = fetchModelAppList();

                if (modelAppList != null)
                    modelAppList.msg = message;

                if (modelAppList != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshConfigModelAppListReceived(modelAppList);
                break;

            case CONFIG_CLIENT_EVT_COMPOSITION_DATA_STATUS:

                if (message != null)
                    Log.d(TAG, "CONFIG_CLIENT_EVT_COMPOSITION_DATA_STATUS" + ": " + "src_addr = " + message.meta_data.src_addr);

                config_client_evt_composition_data_status_t composition = fetchCompositionDataStatus();

                if (composition != null)
                    composition.msg = message;

                if (composition != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshConfigCompositionReceived(composition);
                break;

            case CONFIG_CLIENT_EVT_MODEL_PUBLICATION_STATUS:

                if (message != null)
                    Log.d(TAG, "CONFIG_CLIENT_EVT_MODEL_PUBLICATION_STATUS" + ": " + "src_addr = " + message.meta_data.src_addr);

                config_client_evt_model_publication_status_t modelPublication = fetchPublicationStatus();

                if (modelPublication != null)
                    modelPublication.msg = message;

                if (modelPublication != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshConfigPublicationStatusReceived(modelPublication);
                break;

            case CONFIG_CLIENT_EVT_MODEL_SUBSCRIPTION_STATUS:

                if (message != null)
                    Log.d(TAG, "CONFIG_CLIENT_EVT_MODEL_SUBSCRIPTION_STATUS" + ": " + "src_addr = " + message.meta_data.src_addr);

                config_client_evt_model_subscription_status_t subscriptionStatus = fetchSubscriptionStatus();

                if (subscriptionStatus != null)
                    subscriptionStatus.msg = message;

                if (subscriptionStatus != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshConfigSubscriptionStatusReceived(subscriptionStatus);
                break;

            case CONFIG_CLIENT_EVT_MODEL_SUBSCRIPTION_LIST:

                if (message != null)
                    Log.d(TAG, "CONFIG_CLIENT_EVT_MODEL_SUBSCRIPTION_LIST" + ": " + "src_addr = " + message.meta_data.src_addr);

                config_client_evt_model_subscription_list_t subscriptionList = fetchModelSubscriptionList();

                if (subscriptionList != null)
                    subscriptionList.msg = message;

                if (subscriptionList != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshConfigModelSubscriptionListReceived(subscriptionList);
                break;

            case CONFIG_CLIENT_EVT_BEACON_STATUS:

                if (message != null)
                    Log.d(TAG, "CONFIG_CLIENT_EVT_BEACON_STATUS" + ": " + "src_addr = " + message.meta_data.src_addr);

                config_client_evt_beacon_status_t beacon = fetchBeaconStatus();

                if (beacon != null)
                    beacon.msg = message;

                if (beacon != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshConfigBeaconStatusReceived(beacon);
                break;

            case CONFIG_CLIENT_EVT_DEFAULT_TTL_STATUS:

                if (message != null)
                    Log.d(TAG, "CONFIG_CLIENT_EVT_DEFAULT_TTL_STATUS" + ": " + "src_addr = " + message.meta_data.src_addr);

                config_client_evt_default_ttl_status_t defaultTtl = fetchDefaultTtlStatus();

                if (defaultTtl != null)
                    defaultTtl.msg = message;

                if (defaultTtl != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshConfigDefaultTtlStatusReceived(defaultTtl);
                break;

            case CONFIG_CLIENT_EVT_GATT_PROXY_STATUS:

                if (message != null)
                    Log.d(TAG, "CONFIG_CLIENT_EVT_GATT_PROXY_STATUS" + ": " + "src_addr = " + message.meta_data.src_addr);

                config_client_evt_gatt_proxy_status_t gattProxy = fetchGattPorxyStatus();

                if (gattProxy != null)
                    gattProxy.msg = message;

                if (gattProxy != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshConfigGattPorxyStatusReceived(gattProxy);
                break;

            case CONFIG_CLIENT_EVT_KEY_REFRESH_PHASE_STATUS:

                if (message != null)
                    Log.d(TAG, "CONFIG_CLIENT_EVT_KEY_REFRESH_PHASE_STATUS" + ": " + "src_addr = " + message.meta_data.src_addr);

                config_client_evt_key_refresh_phase_status_t phaseStatus = fetchKeyRefreshPhaseStatus();

                if (phaseStatus != null)
                    phaseStatus.msg = message;

                if (phaseStatus != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshConfigKeyRefreshPhaseStatusReceived(phaseStatus);
                break;

            case CONFIG_CLIENT_EVT_FRIEND_STATUS:

                if (message != null)
                    Log.d(TAG, "CONFIG_CLIENT_EVT_FRIEND_STATUS" + ": " + "src_addr = " + message.meta_data.src_addr);

                config_client_evt_friend_status_t friend = fetchFriendStatus();

                if (friend != null)
                    friend.msg = message;

                if (friend != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshConfigFriendStatusReceived(friend);
                break;

            case CONFIG_CLIENT_EVT_RELAY_STATUS:

                if (message != null)
                    Log.d(TAG, "CONFIG_CLIENT_EVT_RELAY_STATUS" + ": " + "src_addr = " + message.meta_data.src_addr);

                config_client_evt_relay_status_t relay = fetchRelayStatus();

                if (relay != null)
                    relay.msg = message;

                if (relay != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshConfigRelayStatusReceived(relay);
                break;

            case CONFIG_CLIENT_EVT_NODE_RESET_STATUS:

                if (message != null)
                    Log.d(TAG, "CONFIG_CLIENT_EVT_NODE_RESET_STATUS" + ": " + "src_addr = " + message.meta_data.src_addr);

                // Node reset delivers no status object. The device key stored for the reporting
                // address is deleted here, and deleteDevKey's int result goes to the listener. The
                // key is removed whether or not a listener is set. With no message the node is
                // unknown, so no key is deleted and -1 goes to the listener.
                int deleteResult = (message != null) ? deleteDevKey(message.meta_data.src_addr) : -1;

                // Here the listener gets an int, not an object with msg, so the source address of
                // the reset appears only in the debug log.
                if (mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshConfigResetNodeStatusReceived(deleteResult);
                break;

            case CONFIG_CLIENT_EVT_NODE_IDENTITY_STATUS:

                if (message != null)
                    Log.d(TAG, "CONFIG_CLIENT_EVT_NODE_IDENTITY_STATUS" + ": " + "src_addr = " + message.meta_data.src_addr);

                config_client_evt_node_identity_status_t nodeid = fetchNodeIdentityStatus();

                if (nodeid != null)
                    nodeid.msg = message;

                if (nodeid != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshConfigNodeIdentityStatusReceived(nodeid);
                break;

            case CONFIG_CLIENT_EVT_HEARTBEAT_PUBLICATION_STATUS:

                if (message != null)
                    Log.d(TAG, "CONFIG_CLIENT_EVT_HEARTBEAT_PUBLICATION_STATUS" + ": " + "src_addr = " + message.meta_data.src_addr);

                config_client_evt_heartbeat_publication_status_t hbpubstatus = fetchHeartbeatPublicationStatus();

                if (hbpubstatus != null)
                    hbpubstatus.msg = message;

                if (hbpubstatus != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshConfigHeartbeatPublicationStatusReceived(hbpubstatus);
                break;

            case CONFIG_CLIENT_EVT_HEARTBEAT_SUBSCRIPTION_STATUS:

                if (message != null)
                    Log.d(TAG, "CONFIG_CLIENT_EVT_HEARTBEAT_SUBSCRIPTION_STATUS" + ": " + "src_addr = " + message.meta_data.src_addr);

                config_client_evt_heartbeat_subscription_status_t hbsubstatus = fetchHeartbeatSubscriptionStatus();

                if (hbsubstatus != null)
                    hbsubstatus.msg = message;

                if (hbsubstatus != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshConfigHeartbeatSubscriptionStatusReceived(hbsubstatus);
                break;

            case CONFIG_CLIENT_EVT_NETWORK_TRANSMIT_STATUS:

                if (message != null)
                    Log.d(TAG, "CONFIG_CLIENT_EVT_NETWORK_TRANSMIT_STATUS" + ": " + "src_addr = " + message.meta_data.src_addr);

                config_client_evt_network_transmit_status_t networkTransmit = fetchNetworkTransmitStatus();

                if (networkTransmit != null)
                    networkTransmit.msg = message;

                if (networkTransmit != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshConfigNetworkTransmitStatusReceived(networkTransmit);
                break;

            case CONFIG_CLIENT_EVT_LPN_POLL_TIMEOUT_STATUS:

                if (message != null)
                    Log.d(TAG, "CONFIG_CLIENT_EVT_LPN_POLL_TIMEOUT_STATUS" + ": " + "src_addr = " + message.meta_data.src_addr);

                config_client_evt_lpn_poll_timeout_status_t lpnstatus = fetchLpnPollTimeoutStatus();

                if (lpnstatus != null)
                    lpnstatus.msg = message;

                if (lpnstatus != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshConfigLpnPollTimeoutStatusReceived(lpnstatus);
                break;

            // Any other in-range constant is ignored, though updateMeshCore and fetchAccessMessage
            // have already run for it.
            default:
                break;
        }
    }

    /**
     * The transition time is a single signed byte named ms; ack_flag is forwarded unchanged.
     */
    public native int setDefaultTransitionTime(short address, byte net_idx, byte ms, boolean ack_flag);

    /**
     * fetchGenericPropertiesStatus is called from four cases of callbackGenericClient and
     * fetchGenericPropertyStatus from three; each of the other generic fetch methods is called
     * from exactly one.
     */
    private native ble_mesh_generic_client_evt_level_status_t fetchGenericLevelStatus();

    private native ble_mesh_generic_client_evt_onoff_status_t fetchGenericOnOffStatus();

    private native ble_mesh_generic_client_evt_default_transition_time_status_t fetchGenericDefaultTransitionTimeStatus();

    private native ble_mesh_generic_client_evt_properties_status_t fetchGenericPropertiesStatus();

    private native ble_mesh_generic_client_evt_property_status_t fetchGenericPropertyStatus();

    private native ble_mesh_generic_client_evt_on_power_up_status_t fetchGenericOnPowerUpStatus();

    private native ble_mesh_generic_client_evt_power_level_status_t fetchGenericPowerLevelStatus();

    private native ble_mesh_generic_client_evt_power_last_status_t fetchGenericPowerLastStatus();

    private native ble_mesh_generic_client_evt_power_default_status_t fetchGenericPowerDefaultStatus();

    private native ble_mesh_generic_client_evt_power_range_status_t fetchGenericPowerRangeStatus();

    private native ble_mesh_generic_client_evt_battery_status_t fetchGenericBatteryStatus();

    private native ble_mesh_generic_client_evt_global_location_status_t fetchGenericLocationGlobalStatus();

    private native ble_mesh_generic_client_evt_local_location_status_t fetchGenericLocationLocalStatus();

    /**
     * Handles generic-client events in the same order as callbackConfigClient: updateMeshCore,
     * access message, enum lookup by ordinal, fetch, msg assignment, listener. The property cases
     * reuse shared fetch methods, so the listener method called is what tells them apart.
     */
    private void callbackGenericClient(int event) {

        updateMeshCore();

        ble_mesh_access_message_rx_t message = fetchAccessMessage();

        // No offset: event 2 picks the third constant, and an out-of-range event throws after
        // updateMeshCore and fetchAccessMessage have run.
        ENUM_DEF.ble_mesh_generic_client_event_id_t id = ENUM_DEF.ble_mesh_generic_client_event_id_t.values()[event];

        switch (id) {

            case BLE_MESH_GENERIC_CLIENT_EVT_ONOFF_STATUS:

                if (message != null)
                    Log.d(TAG, "BLE_MESH_GENERIC_CLIENT_EVT_ONOFF_STATUS" + ": " + "src_addr = " + message.meta_data.src_addr);

                ble_mesh_generic_client_evt_onoff_status_t onoff_status = fetchGenericOnOffStatus();

                if (onoff_status != null)
                    onoff_status.msg = message;

                if (onoff_status != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshGenericOnOffStatusReceived(onoff_status);
                break;

            case BLE_MESH_GENERIC_CLIENT_EVT_LEVEL_STATUS:

                if (message != null)
                    Log.d(TAG, "BLE_MESH_GENERIC_CLIENT_EVT_LEVEL_STATUS" + ": " + "src_addr = " + message.meta_data.src_addr);

                ble_mesh_generic_client_evt_level_status_t level_status = fetchGenericLevelStatus();

                if (level_status != null)
                    level_status.msg = message;

                if (level_status != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshGenericLevelStatusReceived(level_status);
                break;

            case BLE_MESH_GENERIC_CLIENT_EVT_DEFAULT_TRANSITION_TIME_STATUS:

                if (message != null)
                    Log.d(TAG, "BLE_MESH_GENERIC_CLIENT_EVT_DEFAULT_TRANSITION_TIME_STATUS" + ": " + "src_addr = " + message.meta_data.src_addr);

                ble_mesh_generic_client_evt_default_transition_time_status_t defaultTransitionTime = fetchGenericDefaultTransitionTimeStatus();

                if (defaultTransitionTime != null)
                    defaultTransitionTime.msg = message;

                if (defaultTransitionTime != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshGenericDefaultTransitionTimeStatusReceived(defaultTransitionTime);
                break;

            case BLE_MESH_GENERIC_CLIENT_EVT_ONPOWERUP_STATUS:

                if (message != null)
                    Log.d(TAG, "BLE_MESH_GENERIC_CLIENT_EVT_ONPOWERUP_STATUS" + ": " + "src_addr = " + message.meta_data.src_addr);

                ble_mesh_generic_client_evt_on_power_up_status_t onpowerup = fetchGenericOnPowerUpStatus();

                if (onpowerup != null)
                    onpowerup.msg = message;

                if (onpowerup != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshGenericOnPowerUpStatusReceived(onpowerup);
                break;

            case BLE_MESH_GENERIC_CLIENT_EVT_POWER_LEVEL_STATUS:

                if (message != null)
                    Log.d(TAG, "BLE_MESH_GENERIC_CLIENT_EVT_POWER_LEVEL_STATUS" + ": " + "src_addr = " + message.meta_data.src_addr);

                ble_mesh_generic_client_evt_power_level_status_t powerlevel = fetchGenericPowerLevelStatus();

                if (powerlevel != null)
                    powerlevel.msg = message;

                if (powerlevel != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshGenericPowerLevelStatusReceived(powerlevel);
                break;

            case BLE_MESH_GENERIC_CLIENT_EVT_POWER_LAST_STATUS:

                if (message != null)
                    Log.d(TAG, "BLE_MESH_GENERIC_CLIENT_EVT_POWER_LAST_STATUS" + ": " + "src_addr = " + message.meta_data.src_addr);

                ble_mesh_generic_client_evt_power_last_status_t powerlast = fetchGenericPowerLastStatus();

                if (powerlast != null)
                    powerlast.msg = message;

                if (powerlast != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshGenericPowerLastStatusReceived(powerlast);
                break;

            case BLE_MESH_GENERIC_CLIENT_EVT_POWER_DEFAULT_STATUS:

                if (message != null)
                    Log.d(TAG, "BLE_MESH_GENERIC_CLIENT_EVT_POWER_DEFAULT_STATUS" + ": " + "src_addr = " + message.meta_data.src_addr);

                ble_mesh_generic_client_evt_power_default_status_t powerDefault = fetchGenericPowerDefaultStatus();

                if (powerDefault != null)
                    powerDefault.msg = message;

                if (powerDefault != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshGenericPowerDefaultStatusReceived(powerDefault);
                break;

            case BLE_MESH_GENERIC_CLIENT_EVT_POWER_RANGE_STATUS:

                if (message != null)
                    Log.d(TAG, "BLE_MESH_GENERIC_CLIENT_EVT_POWER_RANGE_STATUS" + ": " + "src_addr = " + message.meta_data.src_addr);

                ble_mesh_generic_client_evt_power_range_status_t powerrange = fetchGenericPowerRangeStatus();

                if (powerrange != null)
                    powerrange.msg = message;

                if (powerrange != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshGenericPowerRangeStatusReceived(powerrange);
                break;

            case BLE_MESH_GENERIC_CLIENT_EVT_BATTERY_STATUS:

                if (message != null)
                    Log.d(TAG, "BLE_MESH_GENERIC_CLIENT_EVT_BATTERY_STATUS" + ": " + "src_addr = " + message.meta_data.src_addr);

                ble_mesh_generic_client_evt_battery_status_t battery = fetchGenericBatteryStatus();

                if (battery != null)
                    battery.msg = message;

                if (battery != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshGenericBatteryStatusReceived(battery);
                break;

            case BLE_MESH_GENERIC_CLIENT_EVT_LOCATION_GLOBAL_STATUS:

                if (message != null)
                    Log.d(TAG, "BLE_MESH_GENERIC_CLIENT_EVT_LOCATION_GLOBAL_STATUS" + ": " + "src_addr = " + message.meta_data.src_addr);

                ble_mesh_generic_client_evt_global_location_status_t global = fetchGenericLocationGlobalStatus();

                if (global != null)
                    global.msg = message;

                if (global != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshGenericLocationGlobalStatusReceived(global);
                break;

            case BLE_MESH_GENERIC_CLIENT_EVT_LOCATION_LOCAL_STATUS:

                if (message != null)
                    Log.d(TAG, "BLE_MESH_GENERIC_CLIENT_EVT_LOCATION_LOCAL_STATUS" + ": " + "src_addr = " + message.meta_data.src_addr);

                ble_mesh_generic_client_evt_local_location_status_t local = fetchGenericLocationLocalStatus();

                if (local != null)
                    local.msg = message;

                if (local != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshGenericLocationLocalStatusReceived(local);
                break;

            // Manufacturer, admin, user and client property lists all come from
            // fetchGenericPropertiesStatus as the same type; only the listener method differs, so
            // the listener must rely on which method was called, or on msg, to know the list's
            // kind.
            case BLE_MESH_GENERIC_CLIENT_EVT_MANUFACTURER_PROPERTIES_STATUS:

                if (message != null)
                    Log.d(TAG, "BLE_MESH_GENERIC_CLIENT_EVT_MANUFACTURER_PROPERTIES_STATUS" + ": " + "src_addr = " + message.meta_data.src_addr);

                ble_mesh_generic_client_evt_properties_status_t manufacturerPropertiesStatus = fetchGenericPropertiesStatus();

                if (manufacturerPropertiesStatus != null)
                    manufacturerPropertiesStatus.msg = message;

                if (manufacturerPropertiesStatus != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshGenericManufacturerPropertiesStatusReceived(manufacturerPropertiesStatus);
                break;

            // Manufacturer, admin and user single-property events all use
            // fetchGenericPropertyStatus and differ only in the listener method called.
            case BLE_MESH_GENERIC_CLIENT_EVT_MANUFACTURER_PROPERTY_STATUS:

                if (message != null)
                    Log.d(TAG, "BLE_MESH_GENERIC_CLIENT_EVT_MANUFACTURER_PROPERTY_STATUS" + ": " + "src_addr = " + message.meta_data.src_addr);

                ble_mesh_generic_client_evt_property_status_t manufacturerPropertyStatus = fetchGenericPropertyStatus();

                if (manufacturerPropertyStatus != null)
                    manufacturerPropertyStatus.msg = message;

                if (manufacturerPropertyStatus != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshGenericManufacturerPropertyStatusReceived(manufacturerPropertyStatus);
                break;

            case BLE_MESH_GENERIC_CLIENT_EVT_ADMIN_PROPERTIES_STATUS:

                if (message != null)
                    Log.d(TAG, "BLE_MESH_GENERIC_CLIENT_EVT_ADMIN_PROPERTIES_STATUS" + ": " + "src_addr = " + message.meta_data.src_addr);

                ble_mesh_generic_client_evt_properties_status_t adminPropertiesStatus = fetchGenericPropertiesStatus();

                if (adminPropertiesStatus != null)
                    adminPropertiesStatus.msg = message;

                if (adminPropertiesStatus != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshGenericAdminPropertiesStatusReceived(adminPropertiesStatus);
                break;

            case BLE_MESH_GENERIC_CLIENT_EVT_ADMIN_PROPERTY_STATUS:

                if (message != null)
                    Log.d(TAG, "BLE_MESH_GENERIC_CLIENT_EVT_ADMIN_PROPERTY_STATUS" + ": " + "src_addr = " + message.meta_data.src_addr);

                ble_mesh_generic_client_evt_property_status_t adminPropertyStatus = fetchGenericPropertyStatus();

                if (adminPropertyStatus != null)
                    adminPropertyStatus.msg = message;

                if (adminPropertyStatus != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshGenericAdminPropertyStatusReceived(adminPropertyStatus);
                break;

            case BLE_MESH_GENERIC_CLIENT_EVT_USER_PROPERTIES_STATUS:

                if (message != null)
                    Log.d(TAG, "BLE_MESH_GENERIC_CLIENT_EVT_USER_PROPERTIES_STATUS" + ": " + "src_addr = " + message.meta_data.src_addr);

                ble_mesh_generic_client_evt_properties_status_t userPropertiesStatus = fetchGenericPropertiesStatus();

                if (userPropertiesStatus != null)
                    userPropertiesStatus.msg = message;

                if (userPropertiesStatus != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshGenericUserPropertiesStatusReceived(userPropertiesStatus);
                break;

            case BLE_MESH_GENERIC_CLIENT_EVT_USER_PROPERTY_STATUS:

                if (message != null)
                    Log.d(TAG, "BLE_MESH_GENERIC_CLIENT_EVT_USER_PROPERTY_STATUS" + ": " + "src_addr = " + message.meta_data.src_addr);

                ble_mesh_generic_client_evt_property_status_t userPropertyStatus = fetchGenericPropertyStatus();

                if (userPropertyStatus != null)
                    userPropertyStatus.msg = message;

                if (userPropertyStatus != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshGenericUserPropertyStatusReceived(userPropertyStatus);
                break;

            // Client properties has a list case only; this switch has no single client-property
            // case.
            case BLE_MESH_GENERIC_CLIENT_EVT_CLIENT_PROPERTIES_STATUS:

                if (message != null)
                    Log.d(TAG, "BLE_MESH_GENERIC_CLIENT_EVT_CLIENT_PROPERTIES_STATUS" + ": " + "src_addr = " + message.meta_data.src_addr);

                ble_mesh_generic_client_evt_properties_status_t clientPropertiesStatus = fetchGenericPropertiesStatus();

                if (clientPropertiesStatus != null)
                    clientPropertiesStatus.msg = message;

                if (clientPropertiesStatus != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshGenericClientPropertiesStatusReceived(clientPropertiesStatus);
                break;

            // Other constants are ignored after updateMeshCore and fetchAccessMessage have run.
            default:
                break;
        }
    }

    /**
     * Each health fetch method is called from exactly one case of callbackHealthClient.
     */
    private native ble_mesh_health_client_evt_current_status_t fetchHealthCurrentStatus();

    private native ble_mesh_health_client_evt_fault_status_t fetchHealthFaultStatus();

    private native ble_mesh_health_client_evt_attention_status_t fetchHealthAttentionStatus();

    private native ble_mesh_health_client_evt_period_status_t fetchHealthPeriodStatus();

    /**
     * Same order as the other model callbacks, but the debug logs print the message's opcode
     * instead of its source address.
     */
    private void callbackHealthClient(int event) {

        updateMeshCore();

        ble_mesh_access_message_rx_t message = fetchAccessMessage();

        ENUM_DEF.ble_mesh_health_client_event_id_t id = ENUM_DEF.ble_mesh_health_client_event_id_t.values()[event];

        switch (id) {

            case BLE_MESH_HEALTH_CLIENT_EVT_CURRENT_STATUS:

                // Reads message.opcode.opcode, so the log needs a non-null message; the fetch and
                // dispatch run either way.
                if (message != null)
                    Log.d(TAG, "BLE_MESH_HEALTH_CLIENT_EVT_CURRENT_STATUS" + ": " + "opcode = " + message.opcode.opcode);

                ble_mesh_health_client_evt_current_status_t health_current = fetchHealthCurrentStatus();

                if (health_current != null)
                    health_current.msg = message;

                if (health_current != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshHealthCurrentStatusReceived(health_current);
                break;

            case BLE_MESH_HEALTH_CLIENT_EVT_FAULT_STATUS:

                if (message != null)
                    Log.d(TAG, "BLE_MESH_HEALTH_CLIENT_EVT_FAULT_STATUS" + ": " + "opcode = " + message.opcode.opcode);

                ble_mesh_health_client_evt_fault_status_t health_fault = fetchHealthFaultStatus();

                if (health_fault != null)
                    health_fault.msg = message;

                if (health_fault != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshHealthFaultStatusReceived(health_fault);
                break;

            case BLE_MESH_HEALTH_CLIENT_EVT_ATTENTION_STATUS:

                if (message != null)
                    Log.d(TAG, "BLE_MESH_HEALTH_CLIENT_EVT_ATTENTION_STATUS" + ": " + "opcode = " + message.opcode.opcode);

                ble_mesh_health_client_evt_attention_status_t health_attention = fetchHealthAttentionStatus();

                if (health_attention != null)
                    health_attention.msg = message;

                if (health_attention != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshHealthAttentionStatusReceived(health_attention);
                break;

            case BLE_MESH_HEALTH_CLIENT_EVT_PERIOD_STATUS:

                if (message != null)
                    Log.d(TAG, "BLE_MESH_HEALTH_CLIENT_EVT_PERIOD_STATUS" + ": " + "opcode = " + message.opcode.opcode);

                ble_mesh_health_client_evt_period_status_t health_status = fetchHealthPeriodStatus();

                if (health_status != null)
                    health_status.msg = message;

                if (health_status != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshHealthPeriodStatusReceived(health_status);
                break;

            default:
                break;
        }
    }


    /**
     * The three property setters share one signature; data and Len are passed separately, and Len
     * is not compared with data.length here.
     */
    public native int setPropertyUserAccess(short address, byte net_idx, int property_id, short dev_id, byte[] data, int Len, boolean ack_flag);

    public native int setPropertyAdminAccess(short address, byte net_idx, int property_id, short dev_id, byte[] data, int Len, boolean ack_flag);

    public native int setPropertyManufacturerAccess(short address, byte net_idx, int property_id, short dev_id, byte[] data, int Len, boolean ack_flag);

    /**
     * getClientProperties and getProperty take a short property_id; getProperty and getProperties
     * also take an int property_len, which is forwarded unchanged.
     */
    public native int getClientProperties(short address, short property_id, byte net_idx);

    public native int getProperty(int property_len, short address, short property_id, byte net_idx);

    public native int getProperties(int property_len, short address, byte net_idx);

    public native int getOnPowerUp(short address, byte net_idx);

    public native int setOnPowerUp(short address, byte net_idx, int powerupstate, boolean ack_flag);

    /**
     * The power value is a short, so levels above 32767 must be cast: (short) 65535 is -1. The
     * transition is given by the three bytes ms, delay and steps.
     */
    public native int setPowerLevelActual(short address, byte net_idx, short power, byte ms, byte delay, byte steps, boolean ack_flag);

    public native int getPowerLevelActual(short address, byte net_idx);

    public native int getPowerLevelDefault(short address, byte net_idx);

    public native int setPowerLevelDefault(short address, byte net_idx, short power, boolean ack_flag);

    public native int getPowerLevelLast(short address, byte net_idx);

    /**
     * min and max are passed in that order and not compared here, so nothing on the Java side
     * stops min exceeding max.
     */
    public native int setPowerLevelRange(short address, byte net_idx, short min, short max, boolean ack_flag);

    public native int getPowerLevelRange(short address, byte net_idx);

    public native int getBattery(short address, byte net_idx);

    /**
     * Latitude, longitude and altitude are ints here, whereas setLocationLocal takes shorts and
     * bytes; each is forwarded without scaling.
     */
    public native int setLocationGlobal(short address, byte net_idx, int latitude, int longitude, int altitude, boolean ack_flag);

    public native int setLocationLocal(short address, byte net_idx, short north, short east, short altitude, byte floor, byte uncertainty, boolean ack_flag);

    public native int getLocation(short address, byte net_idx, byte location);

    /**
     * Like the other client-adding methods apart from addConfigurationClient, this returns a short
     * that goes back to the caller unread; this class keeps no record of which clients were added.
     */
    public native short addGenericBatteryClient(short ele_addr);

    public native int getGenericLevel(short address, byte net_idx);

    /**
     * Level is a short here but an int in the delta and move variants below, so those two accept
     * values outside -32768 to 32767, which this one cannot.
     */
    public native int setGenericLevel(short address, byte net_idx, short Level, byte ms, byte delay, byte steps, boolean ack_flag);

    public native int setGenericLevelDelta(short address, byte net_idx, int Level, byte ms, byte delay, byte steps, boolean ack_flag);

    public native int setGenericLevelMove(short address, byte net_idx, int Level, byte ms, byte delay, byte steps, boolean ack_flag);

    public native short addGenericDefaultTransitionTimeClient(short address);

    public native int getDefaultTransitionTime(short add, byte net_idx);

    public native short addGenericPropertyClient(short ele_addr);

    public native short addGenericLocationClient(short ele_addr);

    public native short addHealthClient(short ele_addr);

    public native int healthClientGetPeriod(short address, byte net_idx);

    public native int healthClientSetPeriod(short address, byte net_idx, byte divisor, boolean ack_flag);

    public native int healthClientSetAttention(short address, byte timeout, byte net_idx, boolean ack_flag);

    public native int healthClientGetAttention(short address, byte net_idx);

    /**
     * The fault test and clear calls take a short testid and a boolean fast_flag;
     * healthClientGetFault takes the testid but no flag.
     */
    public native int healthClientTestFault(short address, byte net_idx, byte alarm, short testid, boolean fast_flag);

    public native int healthClientClearFault(short address, byte net_idx, short testid, boolean fast_flag);

    public native int healthClientGetFault(short address, byte net_idx, short testid);

    /****************************************** Extended Model ******************************************/
    // ************* Generic OnOff Request**************** //
    public native int getGenericOnOff(short address, byte net_idx);

    /**
     * onoff is a short, and transition_time is passed alongside ms, delay and steps; all are
     * forwarded unchanged.
     */
    public native int setGenericOnOff(short onoff, byte ms, byte delay, byte steps, byte transition_time, byte net_idx, boolean ack_flag);

    /****************************************** Vendor Models ******************************************/

    public native short addVendorModel(short eleAddr, short companyId, byte[] opcodes);

    /**
     * datalen is a separate short and is not compared with rawData.length here. The method returns
     * nothing, so a send failure cannot be seen by the caller.
     */
    public native void sendVendorMsg(short companyId, byte opcode, short destAddr, byte[] rawData, short datalen);

    /**
     * Returns a short that goes back to the caller unread.
     */
    public native short addGenericLevelClient(short eleAddr);

    // ************* light Lightness Client ***************** //
    public native short addLightLightnessClient(short eleAddr);

    public native int getLightness(short address, byte net_idx);

    public native int setLightness(short address, byte net_idx, short lightness, byte ms, byte delay, byte steps, boolean ack_flag);

    public native int getLinearLightness(short address, byte net_idx);

    public native int setLinearLightness(short address, byte net_idx, short linearLightness, byte ms, byte delay, byte steps, boolean ack_flag);

    public native int getLastLightness(short address, byte net_idx);

    public native int getDefaultLightness(short address, byte net_idx);

    public native int setDefaultLightness(short lightness, byte net_idx, short delta, boolean ack_flag);

    public native int getRangeLightness(short address, byte net_idx);

    public native int setRangeLightness(short range_min, byte net_idx, short range_min1, short delta, boolean ack_flag);

    /**
     * Takes one boolean; the int result returns to the caller unread.
     */
    public native int setTestMode(boolean enable);

    // ************* light HSL Client ***************** //
    public native short addLightHslClient(short eleAddr);

    public native int getLightHsl(short address, byte net_idx);

    /**
     * Lightness, hue and saturation are shorts, so unsigned values above 32767 need a cast:
     * (short) 65535 is -1.
     */
    public native int setLightHsl(short address, byte net_idx, short lightness, short hue, short saturation, byte ms, byte delay, byte steps, boolean ack_flag);

    public native int getLightTargetHsl(short address, byte net_idx);

    public native int getLightDefaultHsl(short address, byte net_idx);

    public native int setLightDefaultHsl(short address, byte net_idx, short lightness, short hue, short saturation, boolean ack_flag);

    public native int getLightHslRange(short address, byte net_idx);

    /**
     * The four range bounds are passed in the order min hue, max hue, min saturation, max
     * saturation, unchecked.
     */
    public native int setLightHslRange(short address, byte net_idx, short miniHue, short maximumHue, short miniSaturation, short maximumSaturation, boolean ack_flag);

    public native int getLightHue(short address, byte net_idx);

    public native int setLightHue(short address, byte net_idx, short hue, byte ms, byte delay, byte steps, boolean ack_flag);

    public native int getLightSaturation(short address, byte net_idx);

    public native int setLightSaturation(short address, byte net_idx, short saturation, byte ms, byte delay, byte steps, boolean ack_flag);

    // ************* light CTL Client ***************** //
    public native int getLightCtl(short address, byte net_idx);

    /**
     * Temperature and delta_uv are shorts forwarded unchanged; no range check happens on the Java
     * side.
     */
    public native int setLightCtl(short address, byte net_idx, short lightness, short temperature, short delta_uv, byte ms, byte delay, byte steps, boolean ack_flag);

    public native int getLightCtlTemperature(short address, byte net_idx);

    public native int setLightCtlTemperature(short address, byte net_idx, short temperature, short delta_uv, byte ms, byte delay, byte steps, boolean ack_flag);

    public native int getLightCtlTemperatureRange(short address, byte net_idx);

    public native int setLightCtlTemperatureRange(short address, byte net_idx, short range_min, short range_max, boolean ack_flag);

    public native int getLightDefaultCtl(short address, byte net_idx);

    public native int setLightDefaultCtl(short address, byte net_idx, short lightness, short temperature, short delta_uv, boolean ack_flag);

    /**
     * Each CTL fetch method is called from one case of callbackLightCtlClient and each lightness
     * fetch method from one case of callbackLightnessClient.
     */
    private native ble_mesh_ctl_client_evt_status_t fetchLightCtlStatus();

    private native ble_mesh_ctl_client_evt_temperature_status_t fetchLightCtlTemperatureStatus();

    private native ble_mesh_ctl_client_evt_temperature_range_status_t fetchLightCtlTemperatureRangeStatus();

    private native ble_mesh_ctl_client_evt_default_status_t fetchLightCtlDefaultStatus();

    private native ble_mesh_lightness_client_evt_status_t fetchLightnessStatus();

    private native ble_mesh_lightness_client_evt_linear_status_t fetchLinearLightnessStatus();

    private native ble_mesh_lightness_client_evt_last_status_t fetchLastLightnessStatus();

    private native ble_mesh_lightness_client_evt_default_status_t fetchDefaultLightnessStatus();

    private native ble_mesh_lightness_client_evt_range_status_t fetchRangeLightnessStatus();

    /**
     * Same order as the other model callbacks: updateMeshCore, access message, enum lookup by
     * zero-based ordinal, fetch, msg assignment, listener; logs print the opcode.
     */
    private void callbackLightnessClient(int event) {

        updateMeshCore();

        ble_mesh_access_message_rx_t message = fetchAccessMessage();

        ENUM_DEF.ble_mesh_lightness_client_event_id_t id = ENUM_DEF.ble_mesh_lightness_client_event_id_t.values()[event];

        switch (id) {

            case BLE_MESH_LIGHT_LIGHTNESS_CLIENT_EVT_LIGHTNESS_STATUS:

                if (message != null)
                    Log.d(TAG, "BLE_MESH_LIGHT_LIGHTNESS_CLIENT_EVT_LIGHTNESS_STATUS" + ": " + "opcode = " + message.opcode.opcode);

                ble_mesh_lightness_client_evt_status_t lightness_status = fetchLightnessStatus();

                if (lightness_status != null)
                    lightness_status.msg = message;

                if (lightness_status != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshLightnessStatusReceived(lightness_status);
                break;

            case BLE_MESH_LIGHT_LIGHTNESS_CLIENT_EVT_LINEAR_STATUS:

                if (message != null)
                    Log.d(TAG, "BLE_MESH_LIGHT_LIGHTNESS_CLIENT_EVT_LINEAR_STATUS" + ": " + "opcode = " + message.opcode.opcode);

                ble_mesh_lightness_client_evt_linear_status_t linear_status = fetchLinearLightnessStatus();

                if (linear_status != null)
                    linear_status.msg = message;

                if (linear_status != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshLinearLightnessStatusReceived(linear_status);
                break;

            case BLE_MESH_LIGHT_LIGHTNESS_CLIENT_EVT_LAST_STATUS:

                if (message != null)
                    Log.d(TAG, "BLE_MESH_LIGHT_LIGHTNESS_CLIENT_EVT_LAST_STATUS" + ": " + "opcode = " + message.opcode.opcode);

                ble_mesh_lightness_client_evt_last_status_t last_status = fetchLastLightnessStatus();

                if (last_status != null)
                    last_status.msg = message;

                if (last_status != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshLastLightnessStatusReceived(last_status);
                break;

            case BLE_MESH_LIGHT_LIGHTNESS_CLIENT_EVT_DEFAULT_STATUS:

                if (message != null)
                    Log.d(TAG, "BLE_MESH_LIGHT_LIGHTNESS_CLIENT_EVT_DEFAULT_STATUS" + ": " + "opcode = " + message.opcode.opcode);

                ble_mesh_lightness_client_evt_default_status_t default_status = fetchDefaultLightnessStatus();

                if (default_status != null)
                    default_status.msg = message;

                if (default_status != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshDefaultLightnessStatusReceived(default_status);
                break;

            case BLE_MESH_LIGHT_LIGHTNESS_CLIENT_EVT_RANGE_STATUS:

                if (message != null)
                    Log.d(TAG, "BLE_MESH_LIGHT_LIGHTNESS_CLIENT_EVT_RANGE_STATUS" + ": " + "opcode = " + message.opcode.opcode);

                ble_mesh_lightness_client_evt_range_status_t range_status = fetchRangeLightnessStatus();

                if (range_status != null)
                    range_status.msg = message;

                if (range_status != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshRangeLightnessStatusReceived(range_status);
                break;

            default:
                break;
        }
    }

    /**
     * Same pattern as callbackLightnessClient: an out-of-range event throws after the two native
     * calls, and null payloads are dropped without a listener call.
     */
    private void callbackLightCtlClient(int event) {

        updateMeshCore();

        ble_mesh_access_message_rx_t message = fetchAccessMessage();

        ENUM_DEF.ble_mesh_ctl_client_event_id_t id = ENUM_DEF.ble_mesh_ctl_client_event_id_t.values()[event];

        switch (id) {

            case BLE_MESH_LIGHT_CTL_CLIENT_EVT_STATUS:

                if (message != null)
                    Log.d(TAG, "BLE_MESH_LIGHT_CTL_CLIENT_EVT_STATUS" + ": " + "opcode = " + message.opcode.opcode);

                ble_mesh_ctl_client_evt_status_t ctl_status = fetchLightCtlStatus();

                if (ctl_status != null)
                    ctl_status.msg = message;

                if (ctl_status != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshLightCtlStatusReceived(ctl_status);
                break;

            case BLE_MESH_LIGHT_CTL_CLIENT_EVT_TEMPERATURE_STATUS:

                if (message != null)
                    Log.d(TAG, "BLE_MESH_LIGHT_CTL_CLIENT_EVT_TEMPERATURE_STATUS" + ": " + "opcode = " + message.opcode.opcode);

                ble_mesh_ctl_client_evt_temperature_status_t temp_status = fetchLightCtlTemperatureStatus();

                if (temp_status != null)
                    temp_status.msg = message;

                if (temp_status != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshLightCtlTemperatureStatusReceived(temp_status);
                break;

            case BLE_MESH_LIGHT_CTL_CLIENT_EVT_TEMPERATURE_RANGE_STATUS:

                if (message != null)
                    Log.d(TAG, "BLE_MESH_LIGHT_CTL_CLIENT_EVT_TEMPERATURE_RANGE_STATUS" + ": " + "opcode = " + message.opcode.opcode);

                ble_mesh_ctl_client_evt_temperature_range_status_t temp_range_status = fetchLightCtlTemperatureRangeStatus();

                if (temp_range_status != null)
                    temp_range_status.msg = message;

                if (temp_range_status != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshLightCtlTemperatureRangeStatusReceived(temp_range_status);
                break;

            case BLE_MESH_LIGHT_CTL_CLIENT_EVT_DEFAULT_STATUS:

                if (message != null)
                    Log.d(TAG, "BLE_MESH_LIGHT_CTL_CLIENT_EVT_DEFAULT_STATUS" + ": " + "opcode = " + message.opcode.opcode);

                ble_mesh_ctl_client_evt_default_status_t default_status = fetchLightCtlDefaultStatus();

                if (default_status != null)
                    default_status.msg = message;

                if (default_status != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshLightCtlDefaultStatusReceived(default_status);
                break;

            default:
                break;
        }
    }

    /**
     * fetchLightHslStatus serves two cases of callbackLightHslClient; each of the other HSL fetch
     * methods serves one.
     */
    private native ble_mesh_hsl_client_evt_status_t fetchLightHslStatus();

    private native ble_mesh_hsl_client_evt_default_status_t fetchLightDefaultHslStatus();

    private native ble_mesh_hsl_client_evt_range_status_t fetchLightHslRangeStatus();

    private native ble_mesh_hsl_client_evt_hue_status_t fetchLightHueStatus();

    private native ble_mesh_hsl_client_evt_saturation_status_t fetchLightSaturationStatus();

    /**
     * Same pattern as the other lighting callbacks, with one difference: two event kinds share
     * both a fetch method and a listener method.
     */
    private void callbackLightHslClient(int event) {

        updateMeshCore();

        ble_mesh_access_message_rx_t message = fetchAccessMessage();

        ENUM_DEF.ble_mesh_hsl_client_event_id_t id = ENUM_DEF.ble_mesh_hsl_client_event_id_t.values()[event];

        switch (id) {

            case BLE_MESH_LIGHT_HSL_CLIENT_EVT_STATUS:

                if (message != null)
                    Log.d(TAG, "BLE_MESH_LIGHT_HSL_CLIENT_EVT_STATUS" + ": " + "opcode = " + message.opcode.opcode);

                ble_mesh_hsl_client_evt_status_t hsl_status = fetchLightHslStatus();

                if (hsl_status != null)
                    hsl_status.msg = message;

                if (hsl_status != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshLightHslStatusReceived(hsl_status);
                break;

            // The target event is fetched with fetchLightHslStatus, the same method the plain
            // status case uses, so both yield the same payload type.
            case BLE_MESH_LIGHT_HSL_CLIENT_EVT_TARGET_STATUS:

                if (message != null)
                    Log.d(TAG, "BLE_MESH_LIGHT_HSL_CLIENT_EVT_TARGET_STATUS" + ": " + "opcode = " + message.opcode.opcode);

                ble_mesh_hsl_client_evt_status_t target_status = fetchLightHslStatus();

                if (target_status != null)
                    target_status.msg = message;

                // Dispatches through OnMeshLightHslStatusReceived, the same listener method as the
                // plain status case; the attached msg is what differs between the two.
                if (target_status != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshLightHslStatusReceived(target_status);
                break;

            case BLE_MESH_LIGHT_HSL_CLIENT_EVT_DEFAULT_STATUS:

                if (message != null)
                    Log.d(TAG, "BLE_MESH_LIGHT_HSL_CLIENT_EVT_DEFAULT_STATUS" + ": " + "opcode = " + message.opcode.opcode);

                ble_mesh_hsl_client_evt_default_status_t default_status = fetchLightDefaultHslStatus();

                if (default_status != null)
                    default_status.msg = message;

                if (default_status != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshLightDefaultHslStatusReceived(default_status);
                break;

            case BLE_MESH_LIGHT_HSL_CLIENT_EVT_RANGE_STATUS:

                if (message != null)
                    Log.d(TAG, "BLE_MESH_LIGHT_HSL_CLIENT_EVT_RANGE_STATUS" + ": " + "opcode = " + message.opcode.opcode);

                ble_mesh_hsl_client_evt_range_status_t range_status = fetchLightHslRangeStatus();

                if (range_status != null)
                    range_status.msg = message;

                if (range_status != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshLightHslRangeStatusReceived(range_status);
                break;

            case BLE_MESH_LIGHT_HSL_CLIENT_EVT_HUE_STATUS:

                if (message != null)
                    Log.d(TAG, "BLE_MESH_LIGHT_HSL_CLIENT_EVT_HUE_STATUS" + ": " + "opcode = " + message.opcode.opcode);

                ble_mesh_hsl_client_evt_hue_status_t hue_status = fetchLightHueStatus();

                if (hue_status != null)
                    hue_status.msg = message;

                if (hue_status != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshLightHueStatusReceived(hue_status);
                break;

            case BLE_MESH_LIGHT_HSL_CLIENT_EVT_SATURATION_STATUS:

                if (message != null)
                    Log.d(TAG, "BLE_MESH_LIGHT_HSL_CLIENT_EVT_SATURATION_STATUS" + ": " + "opcode = " + message.opcode.opcode);

                ble_mesh_hsl_client_evt_saturation_status_t saturation_status = fetchLightSaturationStatus();

                if (saturation_status != null)
                    saturation_status.msg = message;

                if (saturation_status != null && mOnLorvevelNativeMeshListener != null)
                    mOnLorvevelNativeMeshListener.OnMeshLightSaturationStatusReceived(saturation_status);
                break;

            default:
                break;
        }
    }

    /****************************************** Common Networking ******************************************/

    public native int setNodeIdentity(short eleAddr, int net_idx, short cmd_id, byte identity, short timeout);

    /**
     * Takes no length argument, so the whole array is the input; it returns nothing, so acceptance
     * is not reported to the caller.
     */
    public native void putGattDataIn(byte[] intData);

    /**
     * Key first, then index; addAppKey below puts netkey_index first, then the key, then
     * appkey_index.
     */
    public native int addNetKey(byte[] netkey, short netkey_index);

    /**
     * Mind the order: the net key index comes before the key bytes, and the app key index comes
     * last.
     */
    public native int addAppKey(short netkey_index, byte[] appkey, short appkey_index);

    /**
     * The key is tied to a short element address; deleteDevKey takes the same kind of address.
     */
    public native int addDevKey(byte[] dev_key, short element_addr);

    /**
     * Besides direct callers, the node-reset case of callbackConfigClient calls this with the
     * message's src_addr and forwards the int result to the listener.
     */
    public native int deleteDevKey(short element_addr);

    /**
     * Returns a short that goes back to the caller unread, as with the other client-adding
     * methods.
     */
    public native short addGenericOnOffClient(short eleAddr);

    public native short addGenericPowerLevelClient(short eleAddr);

    public native short addGenericPowerOnOffClient(short eleAddr);

    public native short addLightCtlClient(short eleAddr);

    /**
     * Returns an int, whereas every other client-adding method in this class returns a short.
     */
    public native int addConfigurationClient(short eleaddr);
}
