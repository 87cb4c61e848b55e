/*
 * Declares integer result codes as compile-time constants in one stateless object.
 */
package com.tiktok.open.sdk.share.constants

object DmShareErrorCodes {
    const val SUCCESS = 20000
    const val VERSION_ERR = 22000
    const val DIFFERENT_USER_ERR = 22001
    const val PERMISSION_ERR = 22002
    const val SHARE_FAIL_ERR = 22003
    const val MISSING_PARAM_ERR = 22004
    const val SCHEMA_FAILURE_ERR = 22005
    const val INVALID_SCHEMA_ERR = 22006
    /**
     * Codes 22000 to 22006 run consecutively, while this value and the next fall outside that
     * range.
     */
    const val CANCEL = 20013
    const val OLD_VERSION_ERR = 10011
}
