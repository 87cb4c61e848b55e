/*
 * Holds shared string constants used as JSON keys and type values in socket messages.
 * MessageSender, for example, puts the payload under DATA and the view id under VID, and sets TYPE
 * to CHILD_TO_MAIN.
 */
package com.bytedance.ttgame.subprocessrenderview.internal

object Keys {
    //基础消息定义
    const val EVENT = "event"
    const val TYPE = "type"
    const val SERVER_ID = "server_id"
    const val DATA = "data"
    const val WIDTH = "width"
    const val HEIGHT = "height"
    const val VID = "vid"
    const val PID = "pid"
    const val SURFACE = "surface"
    const val SEND_TIME = "send_time"

    const val SET_FPS = "set_fps" //设置fps
    const val SKIP_FRAME_COUNT = "skip_frame_count" //跳过绘制数量
    const val CURRENT_FPS = "current_fps"
    const val AVERAGE_FPS = "average_fps"

    const val NOTIFICATION_CREATOR = "notification_creator"

    const val SCALE_COEFFICIENT = "scale_coefficient"


    /**
     * Both sides of the channel must use these exact strings, so changing a value here changes the
     * message format and breaks any peer that still expects the old one.
     */
    const val START = "start"
    const val RENDER = "render"
    const val RESTORE = "restore"
    const val REQUEST = "request"
    const val DESTROY = "destroy"
    const val SEND_FPS = "send_fps"
    const val RESET_FPS = "reset_fps"
    const val SEND_PID = "send_pid"

    const val HIDE_INPUT_METHOD = "hide_input_method";
    const val SHOW_INPUT_METHOD = "show_input_method";

    //子服务转发消息到主服务使用的事件类型
    const val CHILD_TO_MAIN = "child_to_main"

    const val RENDER_CONTROLLER = "render_controller"
}
