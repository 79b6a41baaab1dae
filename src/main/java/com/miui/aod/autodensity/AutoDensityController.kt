/*
 * Declares AutoDensityController as an interface with no members of its own.
 */
package com.miui.aod.autodensity

interface AutoDensityController
