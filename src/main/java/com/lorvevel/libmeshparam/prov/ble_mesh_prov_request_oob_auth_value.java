package com.lorvevel.libmeshparam.prov;

/**
 * Provisioning event data. The project reads none of its fields, so it has none.
 */
public class ble_mesh_prov_request_oob_auth_value {
}
