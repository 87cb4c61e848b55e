// Stand-in for the maker's RN-framework library (g.ugg.internal, not served by any registry): the ReactRootView base class of the container's root view.
package g.ugg.internal;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.react.ReactRootView;

public class BaseReactRootView extends ReactRootView {
    public BaseReactRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
