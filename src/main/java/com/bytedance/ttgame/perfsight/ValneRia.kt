package com.bytedance.ttgame.perfsight

import valneria.impl.ValneRiaImpl

/**
 * The SDK's entry: callers reach the one implementation through instance().
 */
abstract class ValneRia : IValneRia {
    companion object {
        @JvmStatic
        fun instance(): ValneRia = ValneRiaImpl.instance
    }
}
