/*
 * Gives the monitor log OAIDProxy interface the OAID, read from GlobalConfig afresh on each call.
 */
package com.lannevel.union.sdk.ads;

import com.kwai.monitor.log.OAIDProxy;
import com.lannevel.adx.sdk.base.GlobalConfig;

public final class GlobalConfigOaidProxy
    implements OAIDProxy
{

    @Override
    public final String getOAID()
    {
        return GlobalConfig.getOAID();
    }

    public GlobalConfigOaidProxy()
    {
    }
}
