/*
 * Records every class that either loadClass overload loads successfully, keyed by name, in the
 * public classes map, which callers read afterwards. The loading itself is left entirely to
 * PathClassLoader.
 */
package com.miui.performance.proxy;

import dalvik.system.PathClassLoader;

import java.util.HashMap;

/**
 * 代理类加载器
 */
public class PathClassLoaderProxy extends PathClassLoader {
    /**
     * 被代理的类加载器
     */
    private PathClassLoader ORIGINAL;

    /**
     * 记录加载的类
     */
    public HashMap<String, Class<?>> classes = new HashMap<>();

    /**
     * 加载指定类
     */
    @Override
    public Class<?> loadClass(String name) throws ClassNotFoundException {
        Class<?> loaderClass = super.loadClass(name);
        if (loaderClass != null) {
            // A repeated name overwrites the earlier entry. A failed load throws before reaching
            // this line, so nothing is recorded for it.
            classes.put(name, loaderClass);
        }
        return loaderClass;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        Class<?> loaderClass = super.loadClass(name, resolve);
        if (loaderClass != null) {
            classes.put(name, loaderClass);
        }
        return loaderClass;
    }

    @Override
    public String toString() {
        // String.valueOf turns a null ORIGINAL into the text null instead of throwing.
        return "PathClassLoaderProxy{" +
                " " + String.valueOf(ORIGINAL) + " " +
                '}';
    }

    protected PathClassLoaderProxy() {
        super(null, null);
    }
}
