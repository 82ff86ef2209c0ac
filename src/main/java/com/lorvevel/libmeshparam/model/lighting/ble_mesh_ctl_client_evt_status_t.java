package com.lorvevel.libmeshparam.model.lighting;

import com.lorvevel.libmeshparam.model.ble_mesh_access_message_rx_t;

/**
 * Client event data, decoded by the native stack from one status message.
 */
public class ble_mesh_ctl_client_evt_status_t {
    /** The access message that carried the status; LorvevelMesh attaches it. */
    public ble_mesh_access_message_rx_t msg;
}
