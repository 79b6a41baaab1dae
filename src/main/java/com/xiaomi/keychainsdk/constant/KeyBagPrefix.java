/*
 * Public class with an empty body and no fields or methods.
 */
package com.xiaomi.keychainsdk.constant;

public class KeyBagPrefix {

}
