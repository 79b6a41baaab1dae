/*
 * Builds the held instance lazily with double-checked locking: the first caller to find none makes
 * it under the holder's lock, and later callers return it without locking.
 */
package com.xiaomi.taiyi.sdk.base.utils;

/**
 * Holds one instance per process, made by the factory from the argument of the first getInstance
 * call; later arguments are ignored.
 */
public class SingletonHolder<T, A> {

    /** Makes the held instance. */
    public interface Factory<T, A> {
        T create(A arg);
    }

    private final Factory<T, A> mFactory;
    /**
     * Volatile so that a thread reading it outside the lock sees a fully built instance.
     */
    private volatile T mInstance;

    public SingletonHolder(Factory<T, A> factory) {
        mFactory = factory;
    }

    public T getInstance(A arg) {
        T instance = mInstance;
        if (instance == null) {
            synchronized (this) {
                instance = mInstance;
                if (instance == null) {
                    // If the factory throws, nothing is stored and the next call tries again.
                    instance = mFactory.create(arg);
                    mInstance = instance;
                }
            }
        }
        return instance;
    }
}
