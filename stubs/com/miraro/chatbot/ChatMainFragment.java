// Stand-in for the chat bot SDK's chat page (com.miraro.chatbot, not served; the page is not
// rebuilt): the type the chat replies are shown in.
package com.miraro.chatbot;

import androidx.fragment.app.Fragment;

public class ChatMainFragment extends Fragment {
}
