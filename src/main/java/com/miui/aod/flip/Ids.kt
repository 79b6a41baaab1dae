/*
 * Holds five integer ids as a data class, with generated equality and copy.
 */
package com.miui.aod.flip

data class Ids(
    val parent: Int,
    val clockContainerId: Int,
    val clockInfoContainerId: Int,
    val gideLineHorizonId: Int,
    val gideLineVerticalId: Int
)
