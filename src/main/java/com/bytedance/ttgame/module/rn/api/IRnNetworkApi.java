/*
 * An empty public class with no fields, methods or state.
 */
package com.bytedance.ttgame.module.rn.api;

public class IRnNetworkApi {
}
