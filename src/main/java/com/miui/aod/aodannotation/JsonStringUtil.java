/*
 * Package-private class with no members, usable only inside this package.
 */
package com.miui.aod.aodannotation;

class JsonStringUtil {
}
