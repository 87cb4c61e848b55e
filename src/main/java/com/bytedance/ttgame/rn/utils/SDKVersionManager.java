/*
 * Returns the SDK version string from BRNManager: getSDKVersion when isCnFlavor is true, otherwise
 * getGlobalVersion.
 */
package com.bytedance.ttgame.rn.utils;

import com.bytedance.react.framework.core.BRNManager;

public class SDKVersionManager {

    public static String getSDKVersion(){
        if(BRNManager.newInstance().isCnFlavor()){
            return BRNManager.newInstance().getSDKVersion();
        }else{
            return BRNManager.newInstance().getGlobalVersion();
        }
    }

}
