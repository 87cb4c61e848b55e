package app.zalrolio.internal;

public interface FloatingViewListener {
    void onClick(FloatingView view);

    void onRemove(FloatingView view);
}
