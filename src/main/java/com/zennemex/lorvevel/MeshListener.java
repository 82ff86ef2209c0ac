/*
 * Callbacks that receive mesh events as JSON-like strings: vendor packets received, packets to
 * pass on, and group subscription lists.
 */
package com.zennemex.lorvevel;

public interface MeshListener {
    void OnMeshPacketReceive(String content);
    void OnMeshPacketConvert(String content);
    void OnMeshGroupsReceive(String content);
}
