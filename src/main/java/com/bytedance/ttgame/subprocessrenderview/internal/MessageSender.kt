/*
 * Wraps a JSON payload in an envelope that sets the type to CHILD_TO_MAIN, puts the payload under
 * DATA and this sender's vid under VID, then writes the serialized string to the IPC channel.
 */
package com.bytedance.ttgame.subprocessrenderview.internal

import com.bytedance.ttgame.subprocessrenderview.internal.Keys.CHILD_TO_MAIN
import com.bytedance.ttgame.subprocessrenderview.internal.Keys.DATA
import com.bytedance.ttgame.subprocessrenderview.internal.Keys.TYPE
import com.bytedance.ttgame.subprocessrenderview.internal.Keys.VID
import org.json.JSONObject

class MessageSender constructor(private val socket: ViewRenderSocket.IpcChannel, private val vid: String) {
    fun send(data: JSONObject) {
        val msg = JSONObject()
            .put(TYPE, CHILD_TO_MAIN)
            .put(DATA, data)
            .put(VID, vid)
            .toString()
        socket.write(msg, false)
    }
}
