/* Stand-in for the com.anythink ad SDK, not the real SDK: only what the project calls. */
package com.anythink.core.api;

// What checkAdStatus() answers: the top ad info, null until a load fills.
public class ATAdStatus {
    private final ATAdInfo topAdInfo;

    public ATAdStatus(ATAdInfo topAdInfo) {
        this.topAdInfo = topAdInfo;
    }

    public ATAdInfo getATTopAdInfo() {
        return topAdInfo;
    }
}
