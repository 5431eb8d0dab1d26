/*
 * Adds a collapsible floating menu on top of an activity's content: a toggle icon plus three
 * buttons whose clicks go to a Listener. One shared instance holds the activity, listener and
 * inflated views, so init must run before show or any click. The vertical position is stored as a
 * fraction of screen height, so a value set before init is applied once the views exist. Clicking
 * the icon opens or closes the menu; clicking a button closes the menu and then calls the matching
 * listener method.
 */
package game.happy.afloat;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.qyg.vivosdkhelper.R;

/**
 * 悬浮菜单按钮：点击图标展开/收起用户、隐私、客服按钮
 */
public class FloatBtn implements View.OnClickListener {
    private String TAG = "FloatBtn";
    /**
     * The single shared instance, created on the first getInstance call and kept from then on.
     */
    private static FloatBtn floatBtn;

    private FloatBtn() {

    }

    public static FloatBtn getInstance() {
        if (floatBtn == null)
            floatBtn = new FloatBtn();
        return floatBtn;
    }

    private Activity mActivity;
    private Listener mListener;
    private View floatView;
    private View floatLayout;
    private View floatMenu;
    /**
     * Vertical position as a fraction of screen height. -1 means none has been set, so init leaves
     * the layout where the XML puts it.
     */
    private float posY = -1;

    public void init(Activity activity, boolean showUser, boolean showYinSi, boolean showKeFu, Listener listener) {
        mActivity = activity;
        mListener = listener;

        // The menu is added last to android.R.id.content, so it draws above the activity's own
        // layout.
        FrameLayout view = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        // It is inflated with no parent, so the root's layout attributes are dropped and addView
        // uses the FrameLayout's default params.
        floatView = LayoutInflater.from(activity).inflate(R.layout.floatbtn_layout, null, false);
        // The menu stays hidden until show() is called.
        floatView.setVisibility(View.GONE);
        view.addView(floatView);
        floatLayout = floatView.findViewById(R.id.floatLayout);
        floatMenu = floatView.findViewById(R.id.floatMenu);
        floatView.findViewById(R.id.floatIcon).setOnClickListener(this);
        // Every button gets this listener, even a hidden one; a hidden button just cannot be
        // clicked.
        initBtn(R.id.btnUser, showUser);
        initBtn(R.id.btnYinSi, showYinSi);
        initBtn(R.id.btnKeFu, showKeFu);
        // Applies a position that setFloatViewPosition stored before the views existed.
        if (posY >= 0) {
            setFloatViewPosition(posY);
        }
    }

    private void initBtn(int id, boolean show) {
        View btn = floatView.findViewById(id);
        // GONE rather than INVISIBLE, so a hidden button takes up no space in the menu.
        btn.setVisibility(show ? View.VISIBLE : View.GONE);
        btn.setOnClickListener(this);
    }

    public void show() {
        // Does nothing before init, while floatView is still null.
        if (floatView != null)
            floatView.setVisibility(View.VISIBLE);
    }

    /**
     * 根据屏幕高度的比例设置位置
     */
    public void setFloatViewPosition(float value) {
        Log.i(TAG, "setFloatViewPosition " + value);
        // The value is stored even when the views don't exist yet, so init can apply it later.
        // Example: 0.5 on a screen 1920 pixels high puts y at 960.
        posY = value;
        if (mActivity != null && floatLayout != null) {
            floatLayout.setY(mActivity.getResources().getDisplayMetrics().heightPixels * value);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.floatIcon) {
            // Toggles the menu: VISIBLE becomes GONE, and any other state becomes VISIBLE.
            floatMenu.setVisibility(floatMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            return;
        }
        // Any other button closes the menu before its action runs, even when no listener is set.
        floatMenu.setVisibility(View.GONE);
        if (mListener == null) return;
        if (id == R.id.btnUser) {
            mListener.onClickBtnUser();
        } else if (id == R.id.btnYinSi) {
            mListener.onClickYinSi();
        } else if (id == R.id.btnKeFu) {
            mListener.onClickKeFu();
        }
    }
}
