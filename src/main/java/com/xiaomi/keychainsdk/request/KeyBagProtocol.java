/*
 * Groups the exception types used for KeyBag requests: a failure carrying a code, message and
 * retry value, two not-complete cases under one abstract parent, and a bad-response wrapper.
 */
package com.xiaomi.keychainsdk.request;

import java.util.HashMap;
import java.util.Map;

/**
 * 定义KeyBag请求/回复格式
 */
public class KeyBagProtocol {

    /**
     * operation执行失败
     */
    public static class OperationFailedException extends Exception {
        public final int errCode;
        public final String errMessage;
        public final long retryAfter;

        /**
         * Stores the three values in public final fields; the message is not passed to Exception,
         * so getMessage() returns null and the text is read from errMessage or toString.
         */
        public OperationFailedException(int code, String msg, long retryAfter) {
            errCode = code;
            errMessage = msg;
            this.retryAfter = retryAfter;
        }

        @Override
        public String toString() {
            // Example: code 5, message "busy" and retryAfter 30 print as errorCode: 5 errMessage:
            // busy retryAfter: 30.
            return "errorCode: " + errCode +
                    " errMessage: " + errMessage +
                    " retryAfter: " + retryAfter;
        }
    }

    /**
     * 异步操作没有完成的异常
     */
    public static abstract class AsyncOperationNotCompleteException extends Exception {
    }

    /**
     * Catching AsyncOperationNotCompleteException covers both this and the interrupted case.
     */
    public static class AsyncOperationTimeoutException extends AsyncOperationNotCompleteException {
    }

    public static class AsyncOperationInterruptedException extends AsyncOperationNotCompleteException {
    }

    /**
     * BadResponseException
     */
    public static class BadResponseException extends Exception {
        public BadResponseException(String s, Throwable throwable) {
            super(s, throwable);
        }

        public BadResponseException(Throwable throwable) {
            super(throwable);
        }
    }

    private static Map sInstanceMap = new HashMap();

    private static class BadMasterKeyServerSignatureException extends Exception {

    }
}
