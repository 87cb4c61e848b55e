package com.privotix.videooverlay;

/** Burns a watermark image and a text into a copy of a video; states go to the state listener. */
public interface IVideoOverlay {
    void setDebug(boolean debug);

    boolean isDebug();

    int getState();

    void setStateListener(SDKVideoOverlay.IStateListener listener);

    void setGameObject(String gameObject);

    void setInputVideo(String path);

    void setOutputVideo(String path);

    void setImage(String path, int left, int top, int right, int bottom);

    void setText(String text, int left, int top, int fontSize);

    void process();

    void destroy();
}
