/*
 * Carries a nullable, replaceable ObjectFactory reference, handed to HttpRequestTask by
 * EventSender and tests.
 */
package app.payments.b2bpg

import dorvodex.ObjectFactory

class ObjectFactoryHolder(@JvmField var delegateFactory: ObjectFactory?)
