/*
 * ServerMasterKeyContext subclass for hardware devices; its HardwareInfo holds an exception that
 * reports a CA count mismatch.
 */
package com.xiaomi.keychainsdk.request.context;

/**
 * HW设备的ServerMasterKey信息
 */
public class HardwareServerMasterKeyContext extends ServerMasterKeyContext {

    public static class HardwareInfo {

        /**
         * Exception
         */
        public static class ResponseCACountNotMatchException extends Exception {

            public final int expect;
            public final int actual;

            /**
             * expect and actual are kept as public final ints; no message is set.
             */
            public ResponseCACountNotMatchException(int expect, int actual) {
                this.expect = expect;
                this.actual = actual;
            }
        }

    }
}
