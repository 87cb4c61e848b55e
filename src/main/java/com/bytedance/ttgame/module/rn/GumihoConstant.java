/*
 * Defines two integer server-region codes as public constants.
 */
package com.bytedance.ttgame.module.rn;

/**
 * rn business config
 */
public class GumihoConstant {
    public static final int SEVER_REGION_SG = 10;
    public static final int SEVER_REGION_AMERICA = 20;
}
