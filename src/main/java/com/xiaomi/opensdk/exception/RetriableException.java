/*
 * A static check rather than a Throwable: it sorts I/O failures into network failures and all
 * others.
 */
package com.xiaomi.opensdk.exception;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/** Tells which I/O failures of a request are worth retrying later: the network ones. */
public class RetriableException {

    public static boolean isRetriableException(IOException e) {
        // ConnectException is itself a SocketException, so every socket failure counts; other
        // IOExceptions, such as file or parsing errors, give false.
        return e instanceof SocketTimeoutException || e instanceof ConnectException
                || e instanceof UnknownHostException || e instanceof SocketException;
    }
}
