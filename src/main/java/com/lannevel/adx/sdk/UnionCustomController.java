/*
 * Declares the init-end callback that AdUnionTool.init passes to the network SDK starters.
 */
package com.lannevel.adx.sdk;

/**
 * The host's controller, told when a network SDK has finished its init.
 */
public interface UnionCustomController {
    void onInitEnd(String source);
}
