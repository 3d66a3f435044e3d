/*
 * Picks the build strategy from the object factory by build type.
 */
package app.payments.b2bpg

import dorvodex.ObjectFactory

object StrategyResolver {

    @JvmStatic
    fun resolveStrategy(objectFactory: ObjectFactory): BuildStrategy {
        // The match ignores case, so any type other than release gets the debug strategy.
        return if (BuildConfig.BUILD_TYPE.equals("release", true)) {
            objectFactory.getStrategy(ReleaseBuildStrategy::class.java) as BuildStrategy
        } else {
            objectFactory.getStrategy(DebugBuildStrategy::class.java) as BuildStrategy
        }
    }
}
