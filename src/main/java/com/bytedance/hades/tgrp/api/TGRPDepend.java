package com.bytedance.hades.tgrp.api;

import com.bytedance.hades.downloader.api.DownloaderDepend;

/**
 * TGRP depends on an abstraction
 */
public interface TGRPDepend extends DownloaderDepend {

}
