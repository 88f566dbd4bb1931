// Stand-in for the unserved camera widget library: a label counting seconds down before a photo.
package com.zero.magicshow.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

public class CountdownView extends TextView {
    public interface Listener {
        void onFinish();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private Listener listener;
    private int remaining;

    public CountdownView(Context context) {
        super(context);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSecond(String second) {
        setText(second);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    // Shows seconds, seconds - 1, ... 1 a second apart, then clears the text and calls the listener
    public void start(int seconds) {
        handler.removeCallbacks(tick);
        remaining = seconds;
        if (remaining <= 0) {
            tick();
            return;
        }
        setText(String.valueOf(remaining));
        handler.postDelayed(tick, 1000);
    }

    private void tick() {
        remaining--;
        if (remaining > 0) {
            setText(String.valueOf(remaining));
            handler.postDelayed(tick, 1000);
        } else {
            setText("");
            if (listener != null) {
                listener.onFinish();
            }
        }
    }
}
