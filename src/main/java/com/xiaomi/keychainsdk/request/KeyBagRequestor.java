/*
 * Abstract request base whose only content is a nested checked exception.
 */
package com.xiaomi.keychainsdk.request;

public abstract class KeyBagRequestor {



    /**
     * Exception
     */
    public static class KeyBagRequestorException extends Exception {

        /**
         * Three constructors mirror Exception's cause, message and message-plus-cause forms.
         */
        public KeyBagRequestorException(Throwable cause) {
            super(cause);
        }

        public KeyBagRequestorException(String message) {
            super(message);
        }

        public KeyBagRequestorException(String message, Throwable cause) {
            super(message, cause);
        }
    }

}
