/*
 * Declares an empty interface that the commit, download and upload parameter classes implement as
 * a shared tag.
 */
package com.xiaomi.opensdk.file.model;

public interface Parameter  {
}
