/*
 * Removes the com.miui.aod package when the ROM is not HyperOS at version 2 or higher.
 * checkVersionIfSupport decides whether removal is needed and reads the installed version code. It
 * then reaches the package service through reflection: ServiceManager.getService("package")
 * returns a binder, IPackageManager.Stub.asInterface wraps it, and deletePackageAsUser is invoked
 * on the result. Every step catches Throwable and only logs it, so a failure never reaches the
 * caller.
 */
package com.miui.aod.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.IPackageDeleteObserver
import android.content.pm.PackageManager
import android.os.IBinder
import android.os.ServiceManager
import android.util.Log
import java.lang.reflect.InvocationTargetException
import miuix.core.util.RomUtils

@SuppressLint("PrivateApi")
class PluginManagerExt {
    companion object {
        private const val TAG = "AODPluginManagerExt"
        private const val PACKAGE_AOD = "com.miui.aod"

        fun checkVersionIfSupport(context: Context) {
            val isHyperOsRom = RomUtils.isHyperOsRom()
            val hyperOsVersion = RomUtils.getHyperOsVersion()
            // Removal is needed unless both conditions hold. For example, a HyperOS ROM at version
            // 1 gives needUninstall true, and a non-HyperOS ROM gives true whatever its version.
            val needUninstall = !(isHyperOsRom && hyperOsVersion >= 2)
            Log.w(TAG, "init $isHyperOsRom $hyperOsVersion $needUninstall")
            if (needUninstall) {
                val packageManager = context.packageManager
                // This is 0 when the package info lookup fails.
                val versionCode = packageManager.getAppVersionCode(PACKAGE_AOD)

                Log.w(TAG, "uninstall $versionCode")
                try {
                    val getService = callStaticObjectMethod(
                        ServiceManager::class.java,
                        "getService",
                        arrayOf(String::class.java),
                        "package"
                    ) as IBinder
                    val stubIPackageManager: Class<*> =
                        Class.forName("android.content.pm.IPackageManager\$Stub")
                    val asInterface = callStaticObjectMethod(
                        stubIPackageManager,
                        "asInterface",
                        arrayOf(IBinder::class.java),
                        getService
                    )!!
                    // No observer is passed, flags are 0 and the user id is 0, and the outcome of
                    // the deletion is not checked here.
                    deletePackageAsUser(
                        asInterface, PACKAGE_AOD, versionCode, null, 0, 0
                    )
                } catch (e: Throwable) {
                    Log.e(TAG, "uninstall failed.", e)
                }
            }
        }

        /**
         * Invokes the five-argument deletePackageAsUser on the package manager proxy by
         * reflection. Any failure, including a missing method with that exact signature, is logged
         * and swallowed.
         */
        private fun deletePackageAsUser(
            target: Any,
            appPackageName: String?,
            versionCode: Int,
            observer: IPackageDeleteObserver?,
            flags: Int, userId: Int
        ) {
            try {
                callObjectMethod(
                    target,
                    "deletePackageAsUser",
                    arrayOf(
                        String::class.java,
                        Integer.TYPE,
                        IPackageDeleteObserver::class.java,
                        Integer.TYPE,
                        Integer.TYPE
                    ),
                    appPackageName,
                    versionCode,
                    observer,
                    flags,
                    userId
                )
            } catch (e: Throwable) {
                Log.e(TAG, "delete $appPackageName failed.", e)
            }
        }

        private fun PackageManager.getAppVersionCode(packageName: String): Int {
            return try {
                getPackageInfo(packageName, 0).versionCode
            } catch (e: Throwable) {
                Log.e(TAG, "getAppVersionCode of $packageName failed.", e)
                0
            }
        }

        /**
         * Looks up a method declared directly on clazz, not an inherited one, makes it accessible
         * and invokes it with a null receiver, so the method must be static. The values must match
         * parameterTypes in count and order.
         */
        @Throws(IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
        fun callStaticObjectMethod(
            clazz: Class<*>,
            methodName: String?,
            parameterTypes: Array<Class<*>>,
            vararg values: Any?,
        ): Any? {
            val declaredMethod =
                clazz.getDeclaredMethod(methodName, *parameterTypes)
            declaredMethod.isAccessible = true
            return declaredMethod.invoke(null, *values)
        }

        /**
         * Only searches methods declared on the runtime class of target and does not call
         * setAccessible, so the method must be declared on that class and already be accessible.
         */
        @Throws(IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
        fun callObjectMethod(
            target: Any,
            methodName: String?,
            parameterTypes: Array<Class<*>>,
            vararg values: Any?,
        ): Any? {
            return target.javaClass.getDeclaredMethod(methodName, *parameterTypes)
                .invoke(target, *values)
        }
    }
}
