package com.bytedance.ttgame.gamelive.framework.network

interface INetworkDepend {

    /**
     * 执行 GET 请求，同步请求
     * @param url 请求地址
     * @param header 自定义请求头的 Key-Value 对集合
     * @return 响应内容
     */
    fun doGet(url: String, header: Map<String, String>?): HttpResponse?

    /**
     * 执行 POST 请求，同步请求
     * @param url 请求地址
     * @param header  自定义请求头的 Key-Value 对集合
     * @param data 以字节数组形式存在的客户端发送给服务端的数据
     * @return 响应内容
     */
    fun doPost(url: String, header: Map<String, String>?, data: ByteArray?): HttpResponse?

    /**
     * The default body does nothing, so iCallback is never called unless an implementation
     * overrides this.
     */
    fun doGet(url: String, header: Map<String, String>?, iCallback: ICallback) {}

    /**
     * Same as doGet: without an override, iCallback never fires.
     */
    fun doPost(url: String, header: Map<String, String>?, data: ByteArray?, iCallback: ICallback) {}
}
