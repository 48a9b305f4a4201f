/* Stand-in for the Kuaishou monitor SDK (com.kwai.monitor.log), not the real SDK: only what the project implements. */
package com.kwai.monitor.log;

public interface OAIDProxy {
    String getOAID();
}
