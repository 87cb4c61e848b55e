package com.lanrevo.sdk.qiniu;

/**
 * R value for qiniu
 */
public final class R {
	/**
	 * make sure R can not be instance
	 */
	private R() {
	}
}
