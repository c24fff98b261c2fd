/*
 * Keeps one floating view and one trash icon as separate overlay windows, and moves the floating
 * window by rewriting its layout params during a drag. addViewToWindow must come first: it stores
 * the params and options that DragListener reads and attaches both windows, and until then
 * setDisplayMode and showText do nothing. DragListener turns finger moves into new window
 * positions and swaps the trash image while the finger is over the trash. A drop there calls
 * removeAllViewToWindow and then the listener.
 */
package com.ixtenix.engine.popup.library;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ixtenix.engine.R;

/**
 * Floats a view (the chat head) over other apps in its own window. The user can drag it; while it
 * is dragged a trash icon shows at the bottom of the screen, and dropping the view on it removes
 * it and calls FloatingViewListener.onFinishFloatingView.
 */
public class FloatingViewManager {

    /**
     * Any mode other than DISPLAY_MODE_HIDE_ALWAYS makes setDisplayMode show the view.
     */
    public static final int DISPLAY_MODE_SHOW_ALWAYS = 1;
    public static final int DISPLAY_MODE_HIDE_ALWAYS = 2;

    /**
     * How the floating view is placed: shape 1.0 is a circle, overMargin is how far (px) it may
     * stick out past the screen edge.
     */
    public static class Options {
        public float shape = 1.0f;
        /**
         * addViewToWindow starts the view at x = -overMargin, so with 20 the view begins 20 px
         * past the left edge.
         */
        public int overMargin;
    }

    private final Context context;
    private final FloatingViewListener listener;
    private final WindowManager windowManager;
    private final ImageView trashView;
    /**
     * Zero means no icon was set; with an action icon of zero the fixed icon stays shown while
     * over the trash.
     */
    private int fixedTrashIconId;
    private int actionTrashIconId;
    private View floatingView;
    /**
     * Shared with DragListener, which edits x and y in place and pushes them with
     * updateViewLayout; null until addViewToWindow.
     */
    private WindowManager.LayoutParams floatingParams;
    private Options options;

    public FloatingViewManager(Context context, FloatingViewListener listener) {
        this.context = context;
        this.listener = listener;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.trashView = new ImageView(context);
    }

    public void setFixedTrashIconImage(int resId) {
        fixedTrashIconId = resId;
        // The fixed icon is applied at once, so the trash has an image before any drag.
        trashView.setImageResource(resId);
    }

    public void setActionTrashIconImage(int resId) {
        actionTrashIconId = resId;
    }

    private static int overlayType() {
        // From API 26 on, windows over other apps need TYPE_APPLICATION_OVERLAY; older releases
        // use TYPE_PHONE.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
    }

    private static WindowManager.LayoutParams newParams(int gravity) {
        // Not focusable, so the overlays take touches on themselves but never keyboard focus from
        // the app below; translucent so transparent pixels show through.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                overlayType(), WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = gravity;
        return params;
    }

    /**
     * Shows the view floating at the left edge, a third down the screen.
     */
    public void addViewToWindow(View view, Options options) {
        this.options = options;
        floatingView = view;
        floatingParams = newParams(Gravity.TOP | Gravity.START);
        floatingParams.x = -options.overMargin;
        // A third of the display height, for example 640 on a 1920 px tall screen.
        floatingParams.y = context.getResources().getDisplayMetrics().heightPixels / 3;
        // The listener reads floatingParams, so it is attached only after they are set.
        view.setOnTouchListener(new DragListener());
        windowManager.addView(view, floatingParams);

        // The trash is attached hidden and only shown once a drag passes the touch slop.
        trashView.setVisibility(View.GONE);
        windowManager.addView(trashView, newParams(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setDisplayMode(int mode) {
        if (floatingView != null) {
            floatingView.setVisibility(mode == DISPLAY_MODE_HIDE_ALWAYS ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Shows or hides the text bubble next to the chat head.
     */
    public void showText(boolean show) {
        if (floatingView == null) {
            return;
        }
        View bubble = floatingView.findViewById(R.id.text_view_right);
        if (bubble != null) {
            bubble.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void removeAllViewToWindow() {
        if (floatingView != null) {
            // Nulling the field makes a second call skip this and turns setDisplayMode and
            // showText into no-ops.
            windowManager.removeViewImmediate(floatingView);
            floatingView = null;
        }
        // The trash has a parent only after addViewToWindow attached it, so a call before that, or
        // a second call, does not try to remove it again.
        if (trashView.getParent() != null) {
            windowManager.removeViewImmediate(trashView);
        }
    }

    private boolean isOverTrash(float rawX, float rawY) {
        int[] loc = new int[2];
        trashView.getLocationOnScreen(loc);
        Rect trash = new Rect(loc[0], loc[1], loc[0] + trashView.getWidth(), loc[1] + trashView.getHeight());
        // Tests the finger's raw screen point, truncated to whole pixels, not the floating view's
        // bounds.
        return trash.contains((int) rawX, (int) rawY);
    }

    /**
     * Drags the floating view; a touch that does not move past the touch slop stays a click.
     */
    private class DragListener implements View.OnTouchListener {
        private float downRawX, downRawY;
        private int downX, downY;
        private boolean dragging;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    // The window position at touch-down; each move adds the finger's total offset
                    // to it rather than to the last position, so rounding never builds up.
                    downX = floatingParams.x;
                    downY = floatingParams.y;
                    dragging = false;
                    // Not consuming the down lets the view's own handling see it, so a tap can
                    // still become a click.
                    return false;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downRawX;
                    float dy = event.getRawY() - downRawY;
                    // Until the finger is the touch slop away from where it went down, the move is
                    // left to the view; once dragging, the slop is not checked again.
                    if (!dragging && Math.hypot(dx, dy) < ViewConfiguration.get(context).getScaledTouchSlop()) {
                        return false;
                    }
                    if (!dragging) {
                        dragging = true;
                        // A drag must not also fire a pending long press.
                        v.cancelLongPress();
                        trashView.setVisibility(View.VISIBLE);
                    }
                    // Example: down at x = -20, finger now 50 px to the right, gives x = 30.
                    floatingParams.x = downX + (int) dx;
                    floatingParams.y = downY + (int) dy;
                    windowManager.updateViewLayout(v, floatingParams);
                    boolean over = isOverTrash(event.getRawX(), event.getRawY());
                    // The action icon shows only while over the trash and only when one was set;
                    // otherwise the fixed icon.
                    trashView.setImageResource(over && actionTrashIconId != 0 ? actionTrashIconId : fixedTrashIconId);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (!dragging) {
                        // A tap or long press that never became a drag passes through untouched.
                        return false;
                    }
                    dragging = false;
                    trashView.setVisibility(View.GONE);
                    // Only a real lift over the trash removes the view; a cancel just hides the
                    // trash and leaves the view where it was dragged.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && isOverTrash(event.getRawX(), event.getRawY())) {
                        // Both windows are gone before the listener runs.
                        removeAllViewToWindow();
                        listener.onFinishFloatingView();
                    }
                    return true;
                default:
                    // Other actions, such as a second finger, are consumed only during a drag.
                    return dragging;
            }
        }
    }
}
