package app.payments.b2bpg

import dorvodex.ObjectFactory

object StrategyResolver {

    @JvmStatic
    fun resolveStrategy(objectFactory: ObjectFactory): BuildStrategy {
        val BUILD_TYPE: String = BuildConfig.BUILD_TYPE
        // The match ignores case, and any build type other than release gets the debug strategy.
        return if (BUILD_TYPE.equals("release", true)) {
            objectFactory.getStrategy(ReleaseBuildStrategy::class.java) as BuildStrategy
        } else {
            objectFactory.getStrategy(DebugBuildStrategy::class.java) as BuildStrategy
        }
    }
}
