package com.lorvevel.libmeshparam.prov;

/**
 * Provisioning event data. The project reads none of its fields, so it has none.
 */
public class ble_mesh_evt_prov_ali_response {
}
