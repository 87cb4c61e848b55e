package com.weltara.sdk.agora;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AgoraTest {

    /** Without the voice SDK's native libraries, Init reports failure instead of throwing. */
    @Test
    public void initFailsWithoutNativeLibraries() {
        assertFalse(Agora.Init(RuntimeEnvironment.getApplication()));
    }
}
