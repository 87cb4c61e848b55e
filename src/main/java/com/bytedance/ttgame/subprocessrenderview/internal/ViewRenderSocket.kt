/*
 * Carries newline-delimited text messages between processes over an Android local socket in the
 * abstract namespace, named from the package name, a fixed tag and a numeric id. IpcServer binds
 * the name and runs one background thread that accepts one client at a time, closes clients whose
 * uid differs from this process, and reads lines from each. IpcChannel connects to that name and
 * reads lines with the same loop. Both post each received line to the main looper, so the callback
 * runs on the main thread. Messages written before a socket is set are queued in BaseChannel and
 * flushed once a connection exists, and stop sends SOCKET_STOP so the other side's read loop ends.
 */
package com.bytedance.ttgame.subprocessrenderview.internal

import android.content.Context
import android.net.LocalServerSocket
import android.net.LocalSocket
import android.net.LocalSocketAddress
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.util.Log
import java.io.IOException
import java.util.Scanner
import java.util.concurrent.CopyOnWriteArrayList

class ViewRenderSocket {
    companion object {
        private const val TAG = "ViewRenderSocket"
        private const val SOCKET_STOP = "SOCKET_STOP"
        private const val SERVER_TAG = "ViewRenderSocket"

        /**
         * If the peer credentials cannot be read, the result is false, so the connection is
         * refused rather than trusted.
         */
        private fun isPeerSameUid(s: LocalSocket): Boolean = try {
            s.peerCredentials.uid == Process.myUid()
        } catch (e: IOException) {
            Log.e(TAG, "read peer credentials failed", e)
            false
        }
    }

    class IpcServer(private val context: Context,
                    private val serverId: Int,
                    private val onMsgReceive: (String) -> Unit) : BaseChannel() {
        /**
         * Written by stop on the caller's thread and read by the accept thread, hence volatile.
         */
        @Volatile
        private var stopped: Boolean = false

        private var serverSocket: LocalServerSocket? = null
        //注册handler到主线程
        private val mainHandler = Handler(Looper.getMainLooper())
        /**
         * Handles one client at a time: when a client's loop ends, the thread goes back to accept
         * for the next one until stopped is set. start assigns serverSocket before starting this
         * thread.
         */
        private val thread = Thread {
            while (!stopped) {
                //循环等待连接
                val serverSocket = this.serverSocket?:continue
                val s = serverSocket.accept() //阻塞等待
                if(s != null && !isPeerSameUid(s)) {
                    Log.e(TAG, "reject connection from other uid")
                    s.close()
                    continue
                }
                if(s != null) {
                    //连接成功
                    socket = s
                    flushPending()
                    val scanner = Scanner(s.inputStream)
                    while (!stopped) {
                        if(!scanner.hasNextLine()) break
                        val line = scanner.nextLine()
                        // SOCKET_STOP ends only this client's connection; the outer loop accepts
                        // again unless stopped is set.
                        if(line == SOCKET_STOP) break
                        mainHandler.post { onMsgReceive(line) }
                    }
                    s.close()
                    socket = null
                }
            }
            //结束了则终止server
            serverSocket?.close()
            serverSocket = null
        }

        fun start() {
            if(serverSocket == null) {
                // For package "com.a.b" and serverId 3 the name is "com.a.b.ViewRenderSocket3",
                // the same name IpcChannel.connect builds.
                serverSocket = LocalServerSocket("${context.packageName}.${SERVER_TAG}$serverId")
                thread.start()
            } else {
                Log.d(TAG, "start: socketServer has start, needn\'t restart")
            }
        }

        fun stop() {
            if(socket != null) {
                // Sent before stopped is set, with tryAgainLater false so it is dropped rather
                // than queued. The local read loop only sees stopped after its next line arrives
                // or the stream ends.
                write(SOCKET_STOP, false)
            }
            stopped = true
            if(socket == null && serverSocket != null) {
                // Wakes the thread blocked in accept so it sees stopped and closes the server.
                try {
                    LocalSocket().use { it.connect(LocalSocketAddress("${context.packageName}.${SERVER_TAG}$serverId", LocalSocketAddress.Namespace.ABSTRACT)) }
                } catch (e: IOException) {
                    Log.e(TAG, "wake socket server failed", e)
                }
            }
        }
    }

    class IpcChannel(private val context: Context,
                     private val serverId: Int,
                     private val onMsgReceive: (String) -> Unit) : BaseChannel() {

        @Volatile
        private var stopped: Boolean = false
        private val mainHandler = Handler(Looper.getMainLooper())
        private val thread = Thread {
            // connect sets socket before starting this thread, so the read loop uses the socket
            // from that connection.
            val socket = socket ?: return@Thread
            val scanner = Scanner(socket.inputStream)
            while (!stopped) {
                if(!scanner.hasNextLine()) break
                val line = scanner.nextLine()
                if(line == SOCKET_STOP) break
                mainHandler.post { onMsgReceive(line) }
            }
            this.socket?.close()
            this.socket = null
        }

        /**
         * On IOException or a uid mismatch, socket stays null and the thread is not started, so
         * later writes keep queueing.
         */
        fun connect() {
            val o = LocalSocket()
            try {
                o.connect(LocalSocketAddress("${context.packageName}.${SERVER_TAG}$serverId", LocalSocketAddress.Namespace.ABSTRACT))
                if (!isPeerSameUid(o)) {
                    Log.e(TAG, "socket server belongs to other uid")
                    o.close()
                    return
                }
                socket = o
                flushPending()
                thread.start()
            } catch (e: IOException) {
                Log.e(TAG, "connect to socket server failed", e)
                o.close()
            }
        }

        fun stop() {
            if(socket != null) {
                write(SOCKET_STOP, false)
            }
            stopped = true
        }

        /**
         * Becomes false once the read loop ends and clears socket.
         */
        val isConnected: Boolean get() = socket != null
    }

    abstract class BaseChannel { //实现Socket的IpcChannel和IpcServer的父类
        /**
         * Thread-safe list, since write can be called from any thread while the reader thread
         * drains it.
         */
        private val pending = CopyOnWriteArrayList<String>() //发送消息的集合
        @Volatile
        protected var socket: LocalSocket? = null

        //发送ipc消息的方法
        fun write(msg: String, tryAgainLater: Boolean = true) {
            // Reads the volatile field once so it cannot become null between the check and the
            // write.
            val socket = socket //赋值
            if (socket != null) {
                try {
                    // Each message becomes one line, matching the Scanner.nextLine framing on the
                    // reader; a message containing a newline would arrive as two lines.
                    socket.outputStream.write("$msg\n".toByteArray()) //发送消息
                } catch (e: IOException) {
                    Log.e(TAG, "Socket write failed: $msg", e)
                }
            } else {
                Log.e(TAG, "Socket not connect: $msg")
                // With tryAgainLater false, as for SOCKET_STOP and flushed messages, an
                // unconnected write is dropped.
                if (tryAgainLater) pending.add(msg)//是否缓存至集合
            }
        }

        //重新发送缓存的消息并清空集合
        protected fun flushPending() {
            // Resent with tryAgainLater=false so nothing is re-added to pending while it is being
            // drained.
            while (pending.isNotEmpty()) write(pending.removeAt(0), tryAgainLater=false)
        }
    }
}
