/*
 * Each call gives a new random version-4 UUID in its 36-character hyphenated form.
 */
package com.zenrivio.apptrans.util;

import java.util.UUID;

public class GenerateUniqueId {

    /**
     * A random UUID, e.g. "3f0c5a9e-8d1b-4c2a-9f6e-1b2c3d4e5f60".
     */
    public static String getGuid() {
        return UUID.randomUUID().toString();
    }
}
