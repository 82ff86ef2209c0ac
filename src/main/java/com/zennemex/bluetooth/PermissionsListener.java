/*
 * Receives the JSON result of a runtime permission request.
 */
package com.zennemex.bluetooth;

interface PermissionsListener
{
    void OnPermissionsRequest(String message);
}
