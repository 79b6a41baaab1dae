/*
 * Public class declaring no fields or methods; only the default constructor exists.
 */
package com.xiaomi.keychainsdk;

public class KeyBag {
}
