// Stand-in for Vitamio (MediaController), which is not served: the base of the app's own controllers.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A controller overlay: VideoView anchors it over the video (adding it to the anchor when it has no
 * parent yet); show() makes it visible for a few seconds, hide() hides it.
 */
public class MediaController extends FrameLayout {

    private static final int DEFAULT_TIMEOUT = 3000;

    private boolean showing;

    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public MediaController(Context context) {
        super(context);
    }

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnchorView(View view) {
        if (getParent() == null && view instanceof ViewGroup) {
            setVisibility(View.GONE);
            ((ViewGroup) view).addView(this, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    /** Shows the controller; a timeout above 0 hides it again after that many milliseconds. */
    public void show(int timeout) {
        showing = true;
        setVisibility(View.VISIBLE);
        removeCallbacks(hideTask);
        if (timeout > 0) {
            postDelayed(hideTask, timeout);
        }
    }

    public void hide() {
        showing = false;
        removeCallbacks(hideTask);
        setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return showing;
    }
}
