/*
 * Public class with no fields or methods declared in its body.
 */
package com.xiaomi.keychainsdk.request.data;

public class EncryptedClientTicketCalculator {
}
