package app.zalrolio.internal;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The debug button that non-release bundles show over a page's window; a click opens the debug
 * options.
 */
public class FloatingView {
    private TextView mButton;
    private FloatingViewListener mListener;
    private boolean mShown;

    public void setListener(FloatingViewListener listener) {
        mListener = listener;
    }

    public void show() {
        mShown = true;
        if (mButton != null) {
            mButton.setVisibility(View.VISIBLE);
        }
    }

    public void attach(Window window) {
        if (window == null || mButton != null) {
            return;
        }
        mButton = new TextView(window.getContext());
        mButton.setText("RN");
        mButton.setTextColor(Color.WHITE);
        mButton.setBackgroundColor(Color.rgb(0x1e, 0x6f, 0xd9));
        mButton.setGravity(Gravity.CENTER);
        mButton.setVisibility(mShown ? View.VISIBLE : View.GONE);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick(FloatingView.this);
                }
            }
        });
        int size = (int) (48 * window.getContext().getResources().getDisplayMetrics().density);
        ((ViewGroup) window.getDecorView()).addView(mButton, new FrameLayout.LayoutParams(size, size, Gravity.END | Gravity.CENTER_VERTICAL));
    }

    public void detach(Window window) {
        if (mButton != null && mButton.getParent() != null) {
            ((ViewGroup) mButton.getParent()).removeView(mButton);
        }
        mButton = null;
    }

    public void remove() {
        mShown = false;
        if (mButton != null) {
            mButton.setVisibility(View.GONE);
        }
        if (mListener != null) {
            mListener.onRemove(this);
        }
    }
}
