/*
 * Answers package questions through the Context that ObjectFactory's constructor stored, so a
 * factory must exist before either call.
 */
package sdkutil

import android.content.Intent
import android.content.pm.ResolveInfo
import dorvodex.ObjectFactory

object PackageResolver {
    @JvmStatic
    fun resolveActivities(objectFactory: ObjectFactory, intent: Intent): List<ResolveInfo>? =
        ObjectFactory.context.packageManager.queryIntentActivities(intent, 0)

    @JvmStatic
    fun packageName(objectFactory: ObjectFactory): String = ObjectFactory.context.packageName
}
