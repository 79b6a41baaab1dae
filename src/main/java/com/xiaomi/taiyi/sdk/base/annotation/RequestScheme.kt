/*
 * Marker annotation with no members, kept only in source code.
 */
package com.xiaomi.taiyi.sdk.base.annotation

@Retention(AnnotationRetention.SOURCE)
annotation class RequestScheme
