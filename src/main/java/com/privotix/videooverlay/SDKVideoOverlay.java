package com.privotix.videooverlay;

/** The video overlay's contract with the game. */
public final class SDKVideoOverlay {
    private SDKVideoOverlay() {
    }

    /** Each state change of a processing run: the state, the game object it was set for, a message. */
    public interface IStateListener {
        void onStateChange(int state, String gameObject, String msg);
    }
}
