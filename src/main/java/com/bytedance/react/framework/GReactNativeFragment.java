/*
 * Supplies the configured component name to the React fragment as its main component.
 */
package com.bytedance.react.framework;

import com.facebook.react.BaseReactFragment;

public class GReactNativeFragment extends BaseReactFragment {

    @Override
    public String getMainComponentName() {
        return mComponentName;
    }
}
