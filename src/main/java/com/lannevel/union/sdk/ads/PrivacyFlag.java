/*
 * Holds one static boolean flag that stays false until assigned.
 */
package com.lannevel.union.sdk.ads;

public final class PrivacyFlag
{
    public static boolean enabled;

    public PrivacyFlag()
    {
    }
}
