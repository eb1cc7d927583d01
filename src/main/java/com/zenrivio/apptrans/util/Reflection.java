/*
 * Builds objects by class name at run time; the class needs an accessible no-argument constructor.
 */
package com.zenrivio.apptrans.util;

import com.zenrivio.apptrans.util.log.LogMessagerUtil;

public class Reflection {
    private static final String TAG = Reflection.class.getName();

    /**
     * A new instance of the named class, made with its no-argument constructor; null (logged)
     * when the class is missing or cannot be made.
     */
    public static Object getBean(String className) {
        try {
            // Only Exception is caught; an Error such as ExceptionInInitializerError from the
            // class's static setup still propagates.
            return Class.forName(className).newInstance();
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "create " + className + " ex:" + e);
            return null;
        }
    }
}
