/*
 * Lists the SDK types; NATIVE is the only one.
 */
package com.valdano.intent.sdk.api.models

enum class SDKType {
    NATIVE
}
