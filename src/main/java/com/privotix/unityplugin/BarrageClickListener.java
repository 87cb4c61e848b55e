/*
 * Turns taps on scrolling comments into Unity messages and a small action popup. A tap on comments
 * sends the first comment's author hash and text to the Unity object named by
 * BarrageManager.mGameObjectName. It then opens a popup at that comment's position: the copy
 * button puts the text on the clipboard, and the report button sends the author hash back to
 * Unity. Long taps are only logged, and a tap on the view itself resumes the wrapped view.
 */
package com.privotix.unityplugin;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.weltara.sdk.danmaku.R;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

import org.json.JSONObject;

class BarrageClickListener implements IDanmakuView.OnDanmakuClickListener {
    /**
     * Supplies the view the popup is anchored to, the dialog whose context inflates it, and
     * resume() for taps on the view itself.
     */
    final BarrageManager.BarrageWrapper barrageWrapper;

    BarrageClickListener(BarrageManager.BarrageWrapper wrapper){
        this.barrageWrapper = wrapper;
    }

    @Override
    public boolean onDanmakuClick(IDanmakus danmakus) {
        Log.d("BarrageManager", "onDanmakuClick");
        if(danmakus != null){
            // Only the first hit comment is used when several are hit; it is final so both button
            // handlers below can capture it.
            final BaseDanmaku danmaku = danmakus.first();

            Map<String, String> event = new HashMap<>();
            event.put("type", "click");
            event.put("userHash", danmaku.userHash);
            event.put("text", danmaku.text.toString());
            // Stays empty if JSON conversion throws, so Unity then receives an empty string
            // instead of no message.
            String eventStr = "";
            try {
                JSONObject jsonObject = new JSONObject(event);
                eventStr = jsonObject.toString();
            }catch (Throwable throwable){
                Log.e("BarrageManager", "getJsonFromHashMap, JsonParse Throwable: " + throwable.toString());
            }
            UnityPlayer.UnitySendMessage(BarrageManager.mGameObjectName, "OnBarrageClicked", eventStr);

            View parentView = this.barrageWrapper.mDanmakuView.getView();
            // Inflated with the dialog's context rather than the danmaku view's; the layout's two
            // image views are looked up by id below.
            View popupView = LayoutInflater.from(this.barrageWrapper.mDialog.getContext())
                    .inflate(R.layout.popuplayout, null);
            // The last argument makes the popup focusable.
            PopupWindow popupWindow = new PopupWindow(popupView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    true);

            popupWindow.setContentView(popupView);
            ImageView ImageButtonCopy = (ImageView) popupView.findViewById(R.id.imageButtonCopy);
            ImageView ImageButtonReport = (ImageView) popupView.findViewById(R.id.imageButtonReport);
            ImageButtonCopy.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    Log.d("BarrageManager", "ImageButtonCopy, onClick");
                    if(danmaku != null){
                        String text = danmaku.text.toString();

                        ClipboardManager c=(ClipboardManager)view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData mClipData = ClipData.newPlainText("Label", text);
                        c.setPrimaryClip(mClipData);
                        Log.d("BarrageManager", "ImageButtonCopy, onClick, text: " + text);
                    }
                }
            });
            ImageButtonReport.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    Log.d("BarrageManager", "ImageButtonReport, onClick");
                    if(danmaku != null){
                        // Reports carry only the author hash, not the comment text.
                        Map<String, String> event = new HashMap<>();
                        event.put("userHash", danmaku.userHash);
                        String eventStr = "";
                        try {
                            JSONObject jsonObject = new JSONObject(event);
                            eventStr = jsonObject.toString();
                        }catch (Throwable throwable){
                            Log.e("BarrageManager", "getJsonFromHashMap, JsonParse Throwable: " + throwable.toString());
                        }
                        UnityPlayer.UnitySendMessage(BarrageManager.mGameObjectName,
                                "OnBarrageReport", eventStr);
                    }
                }
            });
            // With Gravity.NO_GRAVITY the comment's left and bottom, truncated to ints, are
            // offsets from the top-left of the window, so the popup opens at the tapped comment's
            // lower-left corner.
            popupWindow.showAtLocation(parentView, Gravity.NO_GRAVITY, (int) danmaku.getLeft(),
                    (int)danmaku.getBottom());
        }

        // Returns false in every case, after the messages are sent and the popup is shown.
        return false;
    }

    @Override
    public boolean onDanmakuLongClick(IDanmakus danmakus) {
        if(danmakus != null){
            Log.d("BarrageManager", "onDanmakuLongClick");
        }
        return false;
    }

    @Override
    public boolean onViewClick(IDanmakuView view) {
        if(view != null){
            Log.d("BarrageManager", "onViewClick");
        }
        // Resume runs even when the view is null; only the log line is skipped.
        this.barrageWrapper.resume();
        return false;
    }
}
