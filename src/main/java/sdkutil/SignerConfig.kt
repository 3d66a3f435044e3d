package sdkutil

/**
 * Made by the factory while the app's signature is checked.
 */
class SignerConfig
