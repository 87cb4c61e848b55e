/*
 * Wraps an Activity's Window.Callback so the back key reaches an overlay BrnWindow before the
 * Activity. Every other callback is passed unchanged to the wrapped callback, returning false or
 * null when there is none. A window owns this proxy when it is visible and its parent callback id
 * equals this proxy's id. The back key goes through KeyEvent.dispatch with the proxy as receiver:
 * onKeyDown starts tracking and onKeyUp delivers the press on release.
 */
package app.zalrolio.internal;

import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.bytedance.react.framework.core.BRNWindowManager;
import com.bytedance.react.framework.core.IBRNWindow;

import java.util.List;

public class WindowCallbackProxy implements KeyEvent.Callback, Window.Callback {

    /**
     * Decimal string of System.nanoTime, fixed at construction. BrnWindow reports it as its parent
     * id so this proxy can find its windows.
     */
    private String callbackId;
    private Window.Callback wrappedCallback;

    /**
     * Remembers tracked DOWN events across calls, so dispatch can tell a completed back press from
     * an UP that has no tracked DOWN.
     */
    private KeyEvent.DispatcherState dispatcherState;

    public WindowCallbackProxy(Window.Callback wrappedCallback) {
        this.wrappedCallback = wrappedCallback;
        this.callbackId = System.nanoTime() + "";
        this.dispatcherState = new KeyEvent.DispatcherState();
    }

    /**
     * Walks BRNWindowManager's open list from the end and returns the first visible window linked
     * to this proxy. Returns null when no such window exists.
     */
    private IBRNWindow findOwningWindow() {
        List<IBRNWindow> windows = BRNWindowManager.getOpenWindowList();
        for (int i = windows.size() - 1; i >= 0; i--) {
            IBRNWindow window = windows.get(i);
            if (window.isShow() && callbackId.equals(window.getParentWindowCallbackID())) {
                return window;
            }
        }
        return null;
    }

    /**
     * Only the back key is intercepted, and only while an owner exists; dispatch calls onKeyDown
     * or onKeyUp below. If those return false, the event falls through to the wrapped callback.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        IBRNWindow window = findOwningWindow();
        if (window != null) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (event.dispatch(this, dispatcherState, window)) {
                    return true;
                }
            }
        }

        if (wrappedCallback != null) {
            return wrappedCallback.dispatchKeyEvent(event);
        }
        return false;
    }

    /**
     * From here through onActionModeFinished, every method only forwards. Shortcuts, touch, menus
     * and accessibility are never routed to overlay windows.
     */
    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        if (wrappedCallback != null) {
            return wrappedCallback.dispatchKeyShortcutEvent(event);
        }
        return false;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (wrappedCallback != null) {
            return wrappedCallback.dispatchTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        if (wrappedCallback != null) {
            return wrappedCallback.dispatchTrackballEvent(event);
        }
        return false;
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        if (wrappedCallback != null) {
            return wrappedCallback.dispatchGenericMotionEvent(event);
        }
        return false;
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        if (wrappedCallback != null) {
            return wrappedCallback.dispatchPopulateAccessibilityEvent(event);
        }
        return false;
    }

    /**
     * With no wrapped callback, the panel, menu, search and action-mode hooks answer false or
     * null, declining the request.
     */
    @Override
    public View onCreatePanelView(int featureId) {
        if (wrappedCallback != null) {
            return wrappedCallback.onCreatePanelView(featureId);
        }
        return null;
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        if (wrappedCallback != null) {
            return wrappedCallback.onCreatePanelMenu(featureId, menu);
        }
        return false;
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        if (wrappedCallback != null) {
            return wrappedCallback.onPreparePanel(featureId, view, menu);
        }
        return false;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (wrappedCallback != null) {
            return wrappedCallback.onMenuOpened(featureId, menu);
        }
        return false;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem menuItem) {
        if (wrappedCallback != null) {
            return wrappedCallback.onMenuItemSelected(featureId, menuItem);
        }
        return false;
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        if (wrappedCallback != null) {
            wrappedCallback.onWindowAttributesChanged(attrs);
        }
    }

    @Override
    public void onContentChanged() {
        if (wrappedCallback != null) {
            wrappedCallback.onContentChanged();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (wrappedCallback != null) {
            wrappedCallback.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public void onAttachedToWindow() {
        if (wrappedCallback != null) {
            wrappedCallback.onAttachedToWindow();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        if (wrappedCallback != null) {
            wrappedCallback.onDetachedFromWindow();
        }
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        if (wrappedCallback != null) {
            wrappedCallback.onPanelClosed(featureId, menu);
        }
    }

    @Override
    public boolean onSearchRequested() {
        if (wrappedCallback != null) {
            return wrappedCallback.onSearchRequested();
        }
        return false;
    }

    @Override
    public boolean onSearchRequested(SearchEvent searchEvent) {
        if (wrappedCallback != null)    {
            return wrappedCallback.onSearchRequested(searchEvent);
        }
        return false;
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        if (wrappedCallback != null) {
            return wrappedCallback.onWindowStartingActionMode(callback);
        }
        return null;
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int i) {
        if (wrappedCallback != null) {
            return wrappedCallback.onWindowStartingActionMode(callback, i);
        }
        return null;
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        if (wrappedCallback != null) {
            wrappedCallback.onActionModeStarted(mode);
        }
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        if (wrappedCallback != null) {
            wrappedCallback.onActionModeFinished(mode);
        }
    }

    public String getCallbackId() {
        return callbackId;
    }

    /**
     * Consumes the back DOWN while a window owns this proxy, so the Activity never sees it.
     * startTracking makes the matching UP arrive with isTracking() true.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            IBRNWindow window = findOwningWindow();
            if (window != null) {
                event.startTracking();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Example: DOWN with an owner, then UP without cancellation, calls onBackPress. The owner
        // is looked up again on release, so if it closed in between, nothing is called but the UP
        // is still consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.isTracking()
                && !event.isCanceled()) {
            IBRNWindow window = findOwningWindow();
            if (window != null) {
                window.onBackPress();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // Long presses and repeated keys are left unhandled and go to the wrapped callback.
        return false;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return false;
    }
}
