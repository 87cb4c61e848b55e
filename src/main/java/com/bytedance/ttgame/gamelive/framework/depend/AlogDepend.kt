/*
 * Logging contract with five levels; only warn and error take a throwable, which defaults to null.
 */
package com.bytedance.ttgame.gamelive.framework.depend

interface AlogDepend {

    fun info(tag:String,msg:String)

    fun warn(tag:String ,msg:String,tr: Throwable? = null)

    fun debug(tag:String,msg: String)

    fun error(tag:String,msg: String, tr: Throwable? = null)

    fun verbose( tag:String,msg: String)

}
