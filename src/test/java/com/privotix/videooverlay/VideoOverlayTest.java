package com.privotix.videooverlay;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A processing run as the game starts it. Robolectric has no codecs, so the run can only end with
 * the extractor finding no video: the states up to there, and the error, reach the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoOverlayTest {

    @Test
    public void runReportsItsStatesAndEndsWithTheErrorForAFileWithoutVideo() throws Exception {
        List<String> states = new ArrayList<>();
        VideoOverlayImpl overlay = new VideoOverlayImpl();
        overlay.setGameObject("Overlay");
        overlay.setStateListener((state, gameObject, msg) -> states.add(state + " " + gameObject + " " + msg));
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File input = new File(dir, "match.mp4");
        input.createNewFile();
        overlay.setInputVideo(input.getPath());
        overlay.setOutputVideo(new File(dir, "match-mark.mp4").getPath());
        overlay.setText("MVP", 10, 10, 24);
        overlay.process();
        for (int i = 0; i < 200 && overlay.getState() != VideoOverlayImpl.STATE_FINISH; i++) {
            Thread.sleep(10);
        }
        assertEquals("[1 Overlay prepare, 2 Overlay process, 3 Overlay error:no video track in " + input + "]",
                states.toString());
        overlay.destroy();
    }
}
