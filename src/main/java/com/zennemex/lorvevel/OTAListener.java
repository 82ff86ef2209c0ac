/*
 * Callbacks for an over-the-air update: a packet string to pass on, and completion or error
 * signals.
 */
package com.zennemex.lorvevel;

public interface OTAListener {
    void OnOTAPacketConvert(String content);
    void OnOTAComplete();
    void OnOTAError();
}
