/*
 * Random identifiers for messages, traces and requests.
 */
package com.tencent.code.intel.util;

import java.util.UUID;

public class UUIDUtils {

    /**
     * A random UUID as 32 lower-case hex digits, without the dashes.
     */
    public static String getUUIDWithoutDash() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
