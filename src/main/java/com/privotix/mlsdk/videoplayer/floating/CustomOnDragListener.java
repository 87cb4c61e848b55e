/*
 * Callback interface that receives a view and an integer drag action code; two codes, start and
 * end, are defined here.
 */
package com.privotix.mlsdk.videoplayer.floating;

import android.view.View;

/** 自定义拖拽监听器 */
public interface CustomOnDragListener {
  public static final int ACTION_DRAG_STARTED = 1;
  public static final int ACTION_DRAG_ENDED = 3;

  void onDrag(View view, int eventAction);
}
