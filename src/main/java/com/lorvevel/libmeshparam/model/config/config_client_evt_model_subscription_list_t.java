package com.lorvevel.libmeshparam.model.config;

import com.lorvevel.libmeshparam.model.ble_mesh_access_message_rx_t;

/**
 * Client event data, decoded by the native stack from one status message.
 */
public class config_client_evt_model_subscription_list_t {
    /** The access message that carried the status; LorvevelMesh attaches it. */
    public ble_mesh_access_message_rx_t msg;
    /** The element of the node whose subscriptions are listed. */
    public short element_address;
    /** Every group address the model subscribes to. */
    public short[] address;
}
