package com.bytedance.ttgame.module.rn.listener;

/**
 * 查询数据回调
 *
 */
public interface GumihoConfigListener {
    /**
     * 成功的回调
     * @param gumihoConfig GumihoConfig
     */
    void onsuccess(String gumihoConfig);

    /**
     * 失败的回调
     */
    void onfailed();

}
