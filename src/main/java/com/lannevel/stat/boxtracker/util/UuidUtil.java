/*
 * Returns a random UUID as 32 lowercase hex characters, with its hyphens removed.
 */
package com.lannevel.stat.boxtracker.util;

import java.util.UUID;

public class UuidUtil {

    /*
	 *获取一个UUID
	 */
    public static String generateUuid() {
        String uuid = UUID.randomUUID().toString();
        return uuid.trim().replaceAll("-", "");
    }
}
