package gsdk.impl.webview.isolate;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

/**
 * 文件选择接口
 */
public interface FileChooserHandler {

    /**
     * 打开图片选择器,单个Uri回调
     * 
     * @param uploadMsg 回调
     * @param acceptType
     * @param capture
     */
    void openFileChooserLegacy(ValueCallback<Uri> uploadMsg, String acceptType, String capture);

    /**
     * 打开图片选择器,Uri数组回调
     * 
     * @param filePathCallback 回调
     * @param acceptType
     * @param capture
     */
    void onShowFileChooser(ValueCallback<Uri[]> filePathCallback, String acceptType, String capture);

    /**
     * 打开视频选择器,单个Uri回调
     * 
     * @param uploadMsg 回调
     */
    void openSingleFileChooser(ValueCallback<Uri> uploadMsg);

    /**
     * 打开视频选择器,Uri数组回调
     * 
     * @param filePathCallback 回调
     */
    void openMultiFileChooser(ValueCallback<Uri[]> filePathCallback);

    /**
     * 选择结果回调
     * 
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    void handleChooseResult(int requestCode, int resultCode, Intent intent);

    /**
     * activity的回调
     * 
     * @param requestCode
     * @param resultCode
     * @param data
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * 活动结果调度方法
     */
    void dispatchActivityResult(int requestCode, int resultCode, Intent data);

}
