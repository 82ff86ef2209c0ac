package com.lorvevel.libmeshparam;

/**
 * The native stack's numbering of its commands and events. Each enum's order is its numbering:
 * LorvevelMesh maps a native number onto a constant through values()[...], so constants are never
 * reordered or inserted.
 */
public class ENUM_DEF {
    /**
     * Command ids, then event ids. The native stack numbers the events from 16384 up, and the five
     * commands before them from 16379; LorvevelMesh indexes this enum at event - 16384 + 5.
     */
    public enum CMD_EVENT_ID {
        BLE_MESH_CMD_CREATE,
        BLE_MESH_CMD_INIT,
        BLE_MESH_CMD_DESTROY,
        BLE_MESH_CMD_PROV_START,
        BLE_MESH_CMD_PROV_OOB_AUTH_VALUE,
        BLE_MESH_EVT_INIT_DONE,
        BLE_MESH_EVT_PROV_CAPABILITIES,
        BLE_MESH_EVT_PROV_REQUEST_OOB_AUTH_VALUE,
        BLE_MESH_EVT_PROV_DONE,
        BLE_MESH_EVT_IV_UPDATE
    }

    /**
     * Provisioning request events, numbered from 0 in this order.
     */
    public enum ble_mesh_prov_ali_evt_id_t {
        ALI_PROVISIONING_RESPONSE,
        ALI_PROVISIONING_CONFIRMATION_DEVICE
    }

    /**
     * Configuration client events, numbered from 0 in this order.
     */
    public enum config_client_event_id_t {
        CONFIG_CLIENT_EVT_NETKEY_STATUS,
        CONFIG_CLIENT_EVT_NETKEY_LIST,
        CONFIG_CLIENT_EVT_APPKEY_STATUS,
        CONFIG_CLIENT_EVT_APPKEY_LIST,
        CONFIG_CLIENT_EVT_MODEL_APP_STATUS,
        CONFIG_CLIENT_EVT_MODEL_APP_LIST,
        CONFIG_CLIENT_EVT_COMPOSITION_DATA_STATUS,
        CONFIG_CLIENT_EVT_MODEL_PUBLICATION_STATUS,
        CONFIG_CLIENT_EVT_MODEL_SUBSCRIPTION_STATUS,
        CONFIG_CLIENT_EVT_MODEL_SUBSCRIPTION_LIST,
        CONFIG_CLIENT_EVT_BEACON_STATUS,
        CONFIG_CLIENT_EVT_DEFAULT_TTL_STATUS,
        CONFIG_CLIENT_EVT_GATT_PROXY_STATUS,
        CONFIG_CLIENT_EVT_KEY_REFRESH_PHASE_STATUS,
        CONFIG_CLIENT_EVT_FRIEND_STATUS,
        CONFIG_CLIENT_EVT_RELAY_STATUS,
        CONFIG_CLIENT_EVT_NODE_RESET_STATUS,
        CONFIG_CLIENT_EVT_NODE_IDENTITY_STATUS,
        CONFIG_CLIENT_EVT_HEARTBEAT_PUBLICATION_STATUS,
        CONFIG_CLIENT_EVT_HEARTBEAT_SUBSCRIPTION_STATUS,
        CONFIG_CLIENT_EVT_NETWORK_TRANSMIT_STATUS,
        CONFIG_CLIENT_EVT_LPN_POLL_TIMEOUT_STATUS
    }

    /**
     * Generic client events, numbered from 0 in this order.
     */
    public enum ble_mesh_generic_client_event_id_t {
        BLE_MESH_GENERIC_CLIENT_EVT_ONOFF_STATUS,
        BLE_MESH_GENERIC_CLIENT_EVT_LEVEL_STATUS,
        BLE_MESH_GENERIC_CLIENT_EVT_DEFAULT_TRANSITION_TIME_STATUS,
        BLE_MESH_GENERIC_CLIENT_EVT_ONPOWERUP_STATUS,
        BLE_MESH_GENERIC_CLIENT_EVT_POWER_LEVEL_STATUS,
        BLE_MESH_GENERIC_CLIENT_EVT_POWER_LAST_STATUS,
        BLE_MESH_GENERIC_CLIENT_EVT_POWER_DEFAULT_STATUS,
        BLE_MESH_GENERIC_CLIENT_EVT_POWER_RANGE_STATUS,
        BLE_MESH_GENERIC_CLIENT_EVT_BATTERY_STATUS,
        BLE_MESH_GENERIC_CLIENT_EVT_LOCATION_GLOBAL_STATUS,
        BLE_MESH_GENERIC_CLIENT_EVT_LOCATION_LOCAL_STATUS,
        BLE_MESH_GENERIC_CLIENT_EVT_MANUFACTURER_PROPERTIES_STATUS,
        BLE_MESH_GENERIC_CLIENT_EVT_MANUFACTURER_PROPERTY_STATUS,
        BLE_MESH_GENERIC_CLIENT_EVT_ADMIN_PROPERTIES_STATUS,
        BLE_MESH_GENERIC_CLIENT_EVT_ADMIN_PROPERTY_STATUS,
        BLE_MESH_GENERIC_CLIENT_EVT_USER_PROPERTIES_STATUS,
        BLE_MESH_GENERIC_CLIENT_EVT_USER_PROPERTY_STATUS,
        BLE_MESH_GENERIC_CLIENT_EVT_CLIENT_PROPERTIES_STATUS
    }

    /**
     * Health client events, numbered from 0 in this order.
     */
    public enum ble_mesh_health_client_event_id_t {
        BLE_MESH_HEALTH_CLIENT_EVT_CURRENT_STATUS,
        BLE_MESH_HEALTH_CLIENT_EVT_FAULT_STATUS,
        BLE_MESH_HEALTH_CLIENT_EVT_ATTENTION_STATUS,
        BLE_MESH_HEALTH_CLIENT_EVT_PERIOD_STATUS
    }

    /**
     * Light lightness client events, numbered from 0 in this order.
     */
    public enum ble_mesh_lightness_client_event_id_t {
        BLE_MESH_LIGHT_LIGHTNESS_CLIENT_EVT_LIGHTNESS_STATUS,
        BLE_MESH_LIGHT_LIGHTNESS_CLIENT_EVT_LINEAR_STATUS,
        BLE_MESH_LIGHT_LIGHTNESS_CLIENT_EVT_LAST_STATUS,
        BLE_MESH_LIGHT_LIGHTNESS_CLIENT_EVT_DEFAULT_STATUS,
        BLE_MESH_LIGHT_LIGHTNESS_CLIENT_EVT_RANGE_STATUS
    }

    /**
     * Light CTL client events, numbered from 0 in this order.
     */
    public enum ble_mesh_ctl_client_event_id_t {
        BLE_MESH_LIGHT_CTL_CLIENT_EVT_STATUS,
        BLE_MESH_LIGHT_CTL_CLIENT_EVT_TEMPERATURE_STATUS,
        BLE_MESH_LIGHT_CTL_CLIENT_EVT_TEMPERATURE_RANGE_STATUS,
        BLE_MESH_LIGHT_CTL_CLIENT_EVT_DEFAULT_STATUS
    }

    /**
     * Light HSL client events, numbered from 0 in this order.
     */
    public enum ble_mesh_hsl_client_event_id_t {
        BLE_MESH_LIGHT_HSL_CLIENT_EVT_STATUS,
        BLE_MESH_LIGHT_HSL_CLIENT_EVT_TARGET_STATUS,
        BLE_MESH_LIGHT_HSL_CLIENT_EVT_DEFAULT_STATUS,
        BLE_MESH_LIGHT_HSL_CLIENT_EVT_RANGE_STATUS,
        BLE_MESH_LIGHT_HSL_CLIENT_EVT_HUE_STATUS,
        BLE_MESH_LIGHT_HSL_CLIENT_EVT_SATURATION_STATUS
    }
}
