/*
 * WebView that reports taps. On the first down event it records pointer 0's position. On an up
 * event it measures how far pointer 0 moved and calls the listener if the distance is under 20 px.
 * Every event is still passed to the WebView afterwards.
 */
package game.happy.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

class GameWebView extends WebView {
    /**
     * While true, later pointer-down events leave startX/startY unchanged; an up event clears it.
     */
    private boolean isPressed = false;
    private float startX = 0;
    private float startY = 0;
    private OnTouchScreenListener onTouchScreenListener;


    public GameWebView(Context context) {
        super(context);
    }

    public GameWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GameWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public interface OnTouchScreenListener {
        void onTouch();
    }

    public void setOnTouchScreenListener(OnTouchScreenListener onTouchScreenListener) {
        this.onTouchScreenListener = onTouchScreenListener;
    }

    private int touchIndex = -1;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_POINTER_DOWN) {
            if (!isPressed) {
                isPressed = true;
                startX = event.getX(0);
                startY = event.getY(0);

            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_POINTER_UP) {
            float endX = event.getX(0);
            float endY = event.getY(0);
            float dx = endX - startX;
            float dy = endY - startY;
            double distance = Math.sqrt((dx * dx) + (dy * dy));
            // Example: a move of (3,4) gives distance 5, which counts as a tap. A move of (12,16)
            // gives exactly 20, which does not.
            if (distance < 20) {
                if (onTouchScreenListener != null) {
                    onTouchScreenListener.onTouch();
                }
            }
            isPressed = false;
        }
        // Always delegates, so page scrolling and clicks keep working whether or not a tap was
        // reported.
        return super.onTouchEvent(event);
    }
}
