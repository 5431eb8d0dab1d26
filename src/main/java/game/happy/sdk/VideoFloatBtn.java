/*
 * Places one reward-video button over an activity's content and forwards its click to a Listener.
 * init inflates the layout once per activity and then positions it through setFloatViewPosition,
 * which turns x and y fractions of the screen into pixel coordinates for the MotionLayout. A
 * position requested before init is stored and applied when init runs. The screen-size, status-bar
 * and navigation-bar helpers feed that calculation.
 */
package game.happy.sdk;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.qyg.vivosdkhelper.R;

/**
 * 激励视频悬浮按钮
 */
class VideoFloatBtn implements View.OnClickListener {
    private String TAG = "VideoFloatBtn";
    private static VideoFloatBtn floatBtn;

    private VideoFloatBtn() {

    }

    public static VideoFloatBtn getInstance() {
        if (floatBtn == null)
            floatBtn = new VideoFloatBtn();
        return floatBtn;
    }

    private Activity mActivity;
    private Listener mListener;

    private int currentAni = 0;

    private boolean initEnd = false;
    /**
     * setPos records that a position was requested before the views existed, so init uses posNewX
     * and posNewY instead of the default.
     */
    private boolean setPos = false;
    private float posNewY = 0f;
    private float posNewX = 0f;

    /**
     * 根据比例设置按钮位置，自动化适配
     * x位置比例1就是靠右
     *
     * @param newX x比例值
     * @param newY y比例值
     */
    public void setFloatViewPosition(float newX, float newY) {
        Log.i(TAG, "setFloatViewPosition " + newY);
        this.posNewX = newX;
        this.posNewY = newY;
        // Without an activity or layout, the values stay stored and setPos makes init apply them.
        if (mActivity != null && motionLayout != null) {
            Log.i(TAG, "setFloatViewPosition1 ");
            Display display = mActivity.getWindowManager().getDefaultDisplay();
            Point outSize = new Point();
            Point realSize = new Point();
            display.getSize(outSize);
            display.getRealSize(realSize);

            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            int outMetricsX = outMetrics.widthPixels;
            int outMetricsY = outMetrics.heightPixels;
            Log.i(TAG, "outMetrics x = " + outMetricsX + ",outMetricsY = " + outMetricsY);

            int maxX = realSize.x;
            int maxY = realSize.y;
            // Only the right-edge case adjusts for landscape; other x values and portrait use the
            // real display size including system bars.
            if (newX >= 1) {//靠右 ---要判断横屏与竖屏，横屏是要算上状态栏高度的
                if (maxX > maxY) {//表示横屏
                    Log.i(TAG, "横屏  x2: ");
                    if (isNavigationBarShow()) {
                        Log.i(TAG, "导航显示  y1: ");
                        //显示了虚拟导航键，用去掉导航栏后的显示尺寸
                        maxX = outMetricsX;
                        maxY = outMetricsY;
                    } else {
                        Log.i(TAG, "导航没显示  y1: ");
                        // The status bar height is the visible frame's top, e.g. real width 2400
                        // minus 80 gives 2320.
                        maxX = realSize.x - getStatusBarHeight();
                        maxY = realSize.y;
                    }
                } else {
                    Log.i(TAG, "竖屏  x2: ");
                }
            }

            Log.i(TAG, " x = " + outSize.x + ", y = " + outSize.y);
            Log.i(TAG, "Realx = " + realSize.x + ",Realy = " + realSize.y);
            Log.i(TAG, "最终X = " + maxX + ",最终Y = " + maxY);
            if (maxX == 1520) {
                maxX = outSize.x;
                Log.i(TAG, "22222最终X = " + maxX + ",最终Y = " + maxY);
            }

            //给位置值设置可控范围
            if (newY > 1)
            {
                // Fractions are limited to 0..1 here, after the right-edge test above has already
                // used the raw newX.
                newY = 1;
            }
            if (newX > 1)
            {
                newX = 1;
            }
            if (newY < 0)
            {
                newY = 0;
            }
            if (newX < 0)
            {
                newX = 0;
            }

            // With maxX 1080 and newX 1, x2 is 1080; the 50 dp pull-back at density 3 (150 px)
            // leaves 930, so the button starts inside the screen.
            float x2 = maxX * newX;
            int dp50 = Dp2Px(50);
            Log.i(TAG, "50dp为  x2: " + dp50);

            Log.i(TAG, "setFloatViewPosition1  x2 1: " + x2);
            if (newX >= 1) {
                x2 -= Dp2Px(50);
            }
            Log.i(TAG, "setFloatViewPosition1  x2 2: " + x2);
            motionLayout.setX(x2);

            // Same scaling for y, e.g. 0.7 of 2340 is 1638; from 0.98 up it is pulled back 50 dp
            // so it does not sit at the very bottom.
            float y1 = maxY * newY;
            if (newY >= 0.98f) {
                y1 -= Dp2Px(50);
            }
            Log.i(TAG, "setFloatViewPosition1  y1: " + y1);
            motionLayout.setY(y1);

        } else {
            Log.i(TAG, "setFloatViewPosition2 ");
            setPos = true;
        }
    }

    /**
     * 判断导航栏有没有显示
     */
    public boolean isNavigationBarShow() {
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        Point realSize = new Point();
        display.getSize(size);
        display.getRealSize(realSize);
        // E.g. real height 2400, usable height 2200 and status bar 80: 2400 > 2280, so the bar
        // counts as shown.
        return realSize.y > size.y + getStatusBarHeight();
    }

    /**
     * 状态栏高度
     */
    private int getStatusBarHeight() {
        Rect frame = new Rect();
        mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        Log.e(TAG, "状态栏高度：" + frame.top);
        return frame.top;
    }

    /**
     * 获取导航栏高度
     */
    public int getDaoHangHeight() {
        int height = 0;
        // When the config_showNavigationBar resource id is found, returns the pixel size of the
        // system navigation_bar_height dimension; otherwise returns 0.
        int resourceId = mActivity.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        if (resourceId != 0) {
            int id = mActivity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            Log.e(TAG, "高度：" + id);
            Log.e(TAG, "高度：" + mActivity.getResources().getDimensionPixelSize(id));
            return mActivity.getResources().getDimensionPixelSize(id);
        }
        return height;
    }

    /**
     * dp 转换成 px
     */
    private int Dp2Px(float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 50 dp at density 2.75
        // gives 137.5 + 0.5, so 138.
        return (int) (dp * mActivity.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * px 转换成 dp
     */
    private int Px2Dp(float px) {
        return (int) (px / mActivity.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void init(Activity activity, Listener listener) {
        // A repeat init with the same activity is ignored; a different activity inflates and adds
        // a new button.
        if (initEnd && activity == mActivity) return;
        initEnd = true;
        mActivity = activity;
        mListener = listener;

        // The button is added to the activity's content FrameLayout, so it is drawn above the
        // views already there.
        FrameLayout view = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        floatView = LayoutInflater.from(activity).inflate(R.layout.videofloatbtn_layout, null, false);
        view.addView(floatView);
        motionLayout = floatView.findViewById(R.id.motionLayoutVideo);
        floatView.findViewById(R.id.videoIcon).setOnClickListener(this);
        // A position set before init wins; otherwise the default is the right edge at 70% of the
        // height.
        if (setPos) {
            setFloatViewPosition(posNewX, posNewY);
        } else {
            setFloatViewPosition(1, 0.7f);
        }
    }

    private View floatView;
    private MotionLayout motionLayout;

    @Override
    public void onClick(View view) {
        // Only the videoIcon view has this listener set; any other id just logs.
        if (view.getId() == R.id.videoIcon) {
            if (mListener != null)
                mListener.onClicked();
        } else {
            Log.e(TAG, "不知道点击的啥玩意 ");
        }
    }
}
