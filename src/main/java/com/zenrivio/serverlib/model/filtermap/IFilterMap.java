/*
 * Declares the one step by which an area adds its path-to-method routes into a shared route map.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

/**
 * Puts one area's routes (path to class and method) into the route pool.
 */
public interface IFilterMap {
    void map(Map<String, ReflectClassMethod> classPool);
}
