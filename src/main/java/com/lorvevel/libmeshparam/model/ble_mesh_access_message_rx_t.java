package com.lorvevel.libmeshparam.model;

/**
 * One access message received from the mesh, as the native stack decoded it.
 */
public class ble_mesh_access_message_rx_t {
    /** Where the message came from. */
    public static class meta_data_t {
        public short src_addr;
    }

    /** The message's mesh opcode. */
    public static class opcode_t {
        public int opcode;
    }

    public meta_data_t meta_data;
    public opcode_t opcode;
    /** The opcode's first byte, then the message parameters. */
    public byte[] buffer;
}
