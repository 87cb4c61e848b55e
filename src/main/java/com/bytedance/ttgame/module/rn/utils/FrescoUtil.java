package com.bytedance.ttgame.module.rn.utils;

import android.net.Uri;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * Prefetches images for RN pages into Fresco's memory or disk cache.
 */
public class FrescoUtil {
    public interface LoadImageCallback {
        void onSuccess();

        void onFailed();
    }

    public static void loadImageToMemory(String url, LoadImageCallback callback) {
        subscribe(ImagePipelineFactory.getInstance().getImagePipeline().prefetchToBitmapCache(ImageRequest.fromUri(Uri.parse(url)), null), callback);
    }

    public static void loadImageToDisk(String url, LoadImageCallback callback) {
        subscribe(ImagePipelineFactory.getInstance().getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(Uri.parse(url)), null), callback);
    }

    private static void subscribe(DataSource<Void> source, final LoadImageCallback callback) {
        source.subscribe(new BaseDataSubscriber<Void>() {
            @Override
            protected void onNewResultImpl(DataSource<Void> dataSource) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            protected void onFailureImpl(DataSource<Void> dataSource) {
                if (callback != null) {
                    callback.onFailed();
                }
            }
        }, CallerThreadExecutor.getInstance());
    }
}
