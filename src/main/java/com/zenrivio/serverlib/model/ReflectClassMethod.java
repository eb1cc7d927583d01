/*
 * Pairs a class name with a method name, both as plain strings.
 */
package com.zenrivio.serverlib.model;

/**
 * The model class and method that a route is handled by.
 */
public class ReflectClassMethod {
    /**
     * Nothing here checks that the named class or method exists; a wrong name shows up only where
     * the pair is resolved.
     */
    private String className;
    private String method;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }
}
