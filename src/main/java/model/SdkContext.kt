package model

/**
 * The context that a pay request is made in; sent in the payload by its name.
 */
enum class SdkContext {
    /**
     * The pay body carries it as "DEFAULT" under sdkContext.
     */
    DEFAULT
}
