/*
 * Marker interface that declares no methods.
 */
package com.bytedance.ttgame.rn.network;

public interface SsResponse {
}
