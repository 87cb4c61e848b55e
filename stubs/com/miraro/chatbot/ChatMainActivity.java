// Stand-in for the chat bot SDK's chat screen (com.miraro.chatbot, not served; the screen is not
// rebuilt): the type the chat replies are shown in.
package com.miraro.chatbot;

import android.app.Activity;

public class ChatMainActivity extends Activity {
}
