/*
 * Resolves the current user's name and id. Environment variables are checked first; when they are
 * absent, the code falls back to running whoami and then to the JVM's user.name property. Name
 * lookups return an empty string instead of null.
 */
package com.tencent.code.intel.util;

import com.tencent.code.intel.manager.LogManager;

/**
 * Description: DeviceUtils
 */
public class DeviceUtils {

    /**
     * get os username
     *
     * @return
     */
    public static String getSystemUserName() {
        return getMachineUserName();
    }

    /**
     * get user id
     *
     * @return
     */
    public static String getSystemUserId() {
        // The id falls back to the user name, so without ACC_USER_ID both calls return the same
        // value.
        String userId = System.getenv("ACC_USER_ID");
        if (userId == null) {
            userId = getSystemUserName();
        }
        return userId;
    }

    /**
     * get username
     *
     * @return
     */
    public static String getMachineUserName() {
        String userName = System.getenv("ACC_USER_NICKNAME");
        try {
            if (userName == null) {
                // All whitespace is removed from the command output, including the trailing
                // newline. Any exception, such as a failed or timed-out command, switches to the
                // JVM user.name property.
                userName = CommandUtils.executeCommand("whoami", 1000L).replaceAll("\\s+", "");
            }
        } catch (Exception e) {
            LogManager.warn(DeviceUtils.class, "get system username by `whoami` fail, e:" + e.getMessage());
            userName = System.getProperty("user.name");
        }
        return userName != null ? userName : "";
    }

    public static String getUserIdEnv() {
        return System.getenv("ACC_USER_ID");
    }

    public static String getUseNameEnv() {
        return System.getenv("ACC_USER_NICKNAME");
    }
}
