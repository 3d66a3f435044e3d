/*
 * Receives the device id, which may be null, when it becomes available.
 */
package com.valdano.intent.sdk.contracts

interface DeviceIdListener {
    fun onDeviceIdAvailable(deviceId: String?)
}
