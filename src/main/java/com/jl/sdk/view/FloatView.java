/*
 * Draws a draggable floating logo as its own window over the host activity, with a menu of
 * shortcuts that open web pages in JlUserinfoActivity or remove the float. Touches drive most of
 * the state. onTouch moves the window while dragging and snaps it to the left or right edge on
 * release. It then lays out the menu for that edge and arms a timer. The timer posts to
 * mTimerHandler, which dims the logo and swaps in an edge image. show and hide change visibility
 * through mVHandler messages, and destroy removes the window and stops the timer thread.
 */
package com.jl.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jl.sdk.core.DeviceUtils;
import com.jl.sdk.core.SdkConfig;
import com.jl.sdk.activity.JlUserinfoActivity;
import com.jl.sdk.utils.FloatManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This view is both the window content and the touch listener of the inflated root, so a drag on
 * any part of the layout moves the whole window.
 */
public class FloatView extends FrameLayout implements
        View.OnTouchListener {

    public FrameLayout mFlFloatLogo;
    public ImageView mIvFloatLogo;
    public LinearLayout mLlFloatMenu;
    public TextView mTvAccount, mTvKefu, mTvLibao, mTvFudian,
            mTvTuijian;

    // 屏幕宽
    public int mScreenWidth;
    // 屏幕高
    public int mScreenHeight;
    // 是否右边显示
    public boolean mIsRight;
    /**
     * Set in onTouch once a move passes the 3-pixel threshold, and cleared on the next press. The
     * root's click listener reads it so that a drag does not also toggle the menu.
     */
    public boolean mDraging;
    // view的属性
    public WindowManager.LayoutParams mWmParams;
    // 窗口管理View
    public WindowManager mWindowManager;
    // 触摸的X
    public float mTouchStartX;
    // 触摸的Y
    public float mTouchStartY;
    // Context
    public Context mContext;

    // 定时处理...
    public Timer mTimer;
    /**
     * The pending auto-hide task on mTimer. timerForHide replaces it, and every touch cancels it,
     * so a hide never fires while the user is handling the logo.
     */
    public TimerTask mTimerTask;
    // handler消息类型,隐藏logo
    public final int HANDLER_TYPE_HIDE_LOGO = 100;
    /**
     * Gate for the hide message. timerForHide sets it, and the first hide the handler performs
     * clears it. After that, the repeating timer's later messages, and hide() calls when nothing
     * is armed, leave the logo alone.
     */
    public boolean mCanHide;


    /**
     * True until the first show() that finds the view hidden; only that call resets the logo image
     * and alpha and starts the auto-hide timer.
     */
    public boolean mShowLoader = true;
    /**
     * Visibility changes are posted here rather than applied directly, so they run on the thread
     * that built the view; what 188 makes the view visible and 199 removes it from layout.
     */
    public final Handler mVHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 188:
                    setVisibility(View.VISIBLE);
                    break;
                case 199:
                    setVisibility(View.GONE);
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * 定时隐藏logo的handler
     */
    public final Handler mTimerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both the message code and mCanHide must match. After the first hide clears mCanHide,
            // the timer's repeats every 3 s do nothing.
            if (msg.what == HANDLER_TYPE_HIDE_LOGO && mCanHide) {
                mCanHide = false;
                if (mIsRight) {
                    // A pending customer-service or gift notice picks the edge image with the
                    // extra r in its name; otherwise the plain edge image is used.
                    if (SdkConfig.kefuNotice.equals("1")
                            || SdkConfig.libaoNotice.equals("1")) {
                        mIvFloatLogo.setImageResource(SdkConfig.getResId(
                                mContext, "jl_floatrightr", "drawable"));
                    } else {
                        mIvFloatLogo.setImageResource(SdkConfig
                                .getResId(mContext, "jl_floatright",
                                        "drawable"));
                    }
                } else {
                    if (SdkConfig.kefuNotice.equals("1")
                            || SdkConfig.libaoNotice.equals("1")) {
                        mIvFloatLogo.setImageResource(SdkConfig.getResId(
                                mContext, "jl_floatleftr", "drawable"));
                    } else {
                        mIvFloatLogo.setImageResource(SdkConfig
                                .getResId(mContext, "jl_floatleft",
                                        "drawable"));
                    }
                }
                // Dims the whole window to 70% opacity; onTouch and show restore 1.0.
                mWmParams.alpha = 0.7f;
                mWindowManager.updateViewLayout(FloatView.this, mWmParams);
                // Re-applies the edge layout and collapses the menu, so the dimmed logo sits alone
                // against its edge.
                refreshFloatMenu(mIsRight);
                mLlFloatMenu.setVisibility(View.GONE);
            }
            super.handleMessage(msg);
        }
    };

    public FloatView(Context context) {
        super(context);
        init(context);

    }
    private void init(final Context context) {
        mContext = context;
        // Needs an Activity context: the cast takes that activity's window manager, so the float
        // lives in the activity's window stack.
        mWindowManager = ((Activity) context).getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;

        mWmParams = new WindowManager.LayoutParams();
        // An application-level window above the activity; FLAG_NOT_FOCUSABLE keeps key input going
        // to the activity underneath.
        mWmParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        mWmParams.format = PixelFormat.RGBA_8888;
        mWmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // With TOP|LEFT gravity, x and y are pixel offsets from the top-left corner. The float
        // starts at the left edge halfway down, for example y = 960 on a 1920-pixel-high display.
        mWmParams.gravity = Gravity.TOP | Gravity.LEFT;
        mScreenHeight = mWindowManager.getDefaultDisplay().getHeight();
        mWmParams.x = 0;
        mWmParams.y = mScreenHeight / 2;
        mWmParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        mWmParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;

        // Any failure while inflating or attaching is swallowed, and the float is then simply not
        // added to the window manager.
        try {
            View floatRootView = createView(context);
            addView(floatRootView);
            mWindowManager.addView(this, mWmParams);
        } catch (Exception e) {
            // no handle..
        }
        // One Timer thread per float, shared by every auto-hide task until destroy cancels it.
        mTimer = new Timer();
    }

    /**
     * 初始化View
     */
    private View createView(final Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(SdkConfig.getResId(
                context, "jl_float_view", "layout"), null);

        // 浮致logo
        mFlFloatLogo = (FrameLayout) view.findViewById(SdkConfig.getResId(
                context, "float_view", "id"));
        // 浮致logo
        mIvFloatLogo = (ImageView) view.findViewById(SdkConfig.getResId(
                context, "float_view_icon_imageView", "id"));
        // 浮致menu
        mLlFloatMenu = (LinearLayout) view.findViewById(SdkConfig.getResId(
                context, "ll_menu", "id"));
        // 个人中心
        mTvAccount = (TextView) view.findViewById(SdkConfig.getResId(
                context, "tv_account", "id"));
        // Each menu entry closes the menu and hands its configured URL to turnToIntent, which
        // shows a toast instead when that URL is empty.
        mTvAccount.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mLlFloatMenu.setVisibility(View.GONE);
                turnToIntent(SdkConfig.accountUrl);
            }
        });
        // 客服
        mTvKefu = (TextView) view.findViewById(SdkConfig.getResId(
                context, "tv_kefu", "id"));
        mTvKefu.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the flag switches this entry to its read background at once. The next
                // auto-hide then picks the plain logo image unless the gift notice is still set.
                SdkConfig.kefuNotice = "0";
                mTvKefu.setBackgroundResource(SdkConfig.getResId(
                        mContext, "jl_kefut", "drawable"));
                turnToIntent(SdkConfig.kefuUrl);
                mLlFloatMenu.setVisibility(View.GONE);

            }
        });

        // Touch and click listeners both sit on the root. onTouch runs first and returns false, so
        // the click still fires, and mDraging then decides whether the tap toggles the menu.
        view.setOnTouchListener(this);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mDraging) {
                    if (mLlFloatMenu.getVisibility() == View.VISIBLE) {
                        mLlFloatMenu.setVisibility(GONE);
                    } else {
                        mLlFloatMenu.setVisibility(VISIBLE);
                        // Reported only when the menu opens, not when it closes.
                        DeviceUtils.onFloatMenuOpen(mContext);
                    }
                }
            }
        });

        // 礼包
        mTvLibao = (TextView) view.findViewById(SdkConfig.getResId(
                context, "tv_libao", "id"));
        mTvLibao.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SdkConfig.libaoNotice = "0";
                mTvLibao.setBackgroundResource(SdkConfig.getResId(
                        mContext, "jl_libaot", "drawable"));
                turnToIntent(SdkConfig.libaoUrl);
                mLlFloatMenu.setVisibility(View.GONE);
            }
        });

        view.measure(
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));

        // 推荐有奖
        mTvTuijian = (TextView) view.findViewById(SdkConfig.getResId(
                context, "tv_tuijian", "id"));
        mTvTuijian.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                turnToIntent(SdkConfig.tuijianUrl);
                mLlFloatMenu.setVisibility(View.GONE);
            }
        });

        // 隐藏浮点
        mTvFudian = (TextView) view.findViewById(
                SdkConfig.getResId(context, "tv_fudian", "id"));
        mTvFudian.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                FloatManager.destroyFloat();
                SdkConfig.floatEnabled = false;
            }
        });
        // Each entry is shown only when its SdkConfig switch equals exactly "1"; any other value
        // hides it. These strings must be non-null, since equals is called on them.
        if (!SdkConfig.showAccount.equals("1")) {
            mTvAccount.setVisibility(View.GONE);
        }
        if (!SdkConfig.showLibao.equals("1")) {
            mTvLibao.setVisibility(View.GONE);
        }
        if (!SdkConfig.showKefu.equals("1")) {
            mTvKefu.setVisibility(View.GONE);
        }

        if (!SdkConfig.showTuijian.equals("1")) {
            mTvTuijian.setVisibility(View.GONE);
        }

        // Initial backgrounds mirror the notice flags: the r drawable while a notice is pending,
        // the t drawable once it has been read.
        if (SdkConfig.libaoNotice.equals("1")) {
            mTvLibao.setBackgroundResource(SdkConfig.getResId(
                    mContext, "jl_libaor", "drawable"));
        } else {
            mTvLibao.setBackgroundResource(SdkConfig.getResId(
                    mContext, "jl_libaot", "drawable"));
        }
        if (SdkConfig.kefuNotice.equals("1")) {
            mTvKefu.setBackgroundResource(SdkConfig.getResId(
                    mContext, "jl_kefur", "drawable"));
        } else {
            mTvKefu.setBackgroundResource(SdkConfig.getResId(
                    mContext, "jl_kefut", "drawable"));
        }
        return view;
    }

    /**
     * 点击浮点菜单跳转相应页面
     */
    private void turnToIntent(final String url) {
        // A null or empty URL shows the "nonactivated" string as a toast and opens nothing.
        if(TextUtils.isEmpty(url)){
            Toast.makeText(mContext, SdkConfig.getString(mContext, "nonactivated"), Toast.LENGTH_SHORT).show();
            return ;
        }
        Intent intent = new Intent();
        // NEW_TASK lets the activity start from a non-activity context, and SINGLE_TOP reuses
        // JlUserinfoActivity if it is already on top; the page travels in the "url" extra.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("url", url);
        intent.setClass(mContext, JlUserinfoActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * 更新menu的布局
     */
    private void refreshFloatMenu(final boolean isRight) {
        // Mirrors the layout for the docked edge: the logo and its frame take RIGHT or LEFT
        // gravity, and the middle entries get 4 dp on each side. On the right, mTvFudian gets 45
        // dp on its right and mTvAccount 16 dp on its left. On the left, mTvAccount gets 45 dp on
        // its left and mTvFudian 16 dp on its right.
        if (isRight) {
            FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams) mIvFloatLogo
                    .getLayoutParams();
            fllp.gravity = Gravity.RIGHT;
            mIvFloatLogo.setLayoutParams(fllp);

            FrameLayout.LayoutParams fllpRoot = (FrameLayout.LayoutParams) mFlFloatLogo
                    .getLayoutParams();
            fllpRoot.gravity = Gravity.RIGHT;
            mFlFloatLogo.setLayoutParams(fllpRoot);
            // dp is converted to pixels with the current density and truncated: at density 2.0, 4
            // dp gives 8 px and 45 dp gives 90 px.
            int leftPad = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 4, mContext
                            .getResources().getDisplayMetrics());

            int pad45 = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 45, mContext
                            .getResources().getDisplayMetrics());

            LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) mTvAccount
                    .getLayoutParams();
            lllp.rightMargin = leftPad;
            lllp.leftMargin = leftPad * 4;
            mTvAccount.setLayoutParams(lllp);

            LinearLayout.LayoutParams lllp1 = (LinearLayout.LayoutParams) mTvKefu
                    .getLayoutParams();
            lllp1.rightMargin = leftPad;
            lllp1.leftMargin = leftPad;
            mTvKefu.setLayoutParams(lllp1);

            LinearLayout.LayoutParams lllp2 = (LinearLayout.LayoutParams) mTvLibao
                    .getLayoutParams();
            lllp2.rightMargin = leftPad;
            lllp2.leftMargin = leftPad;
            mTvLibao.setLayoutParams(lllp2);

            LinearLayout.LayoutParams lllp3 = (LinearLayout.LayoutParams) mTvTuijian
                    .getLayoutParams();
            lllp3.rightMargin = leftPad;
            lllp3.leftMargin = leftPad;
            mTvTuijian.setLayoutParams(lllp3);

            LinearLayout.LayoutParams lllp4 = (LinearLayout.LayoutParams) mTvFudian
                    .getLayoutParams();
            lllp4.rightMargin = pad45;
            lllp4.leftMargin = leftPad;
            mTvFudian.setLayoutParams(lllp4);
        } else {
            FrameLayout.LayoutParams fllp = (FrameLayout.LayoutParams) mIvFloatLogo
                    .getLayoutParams();
            // Only the left branch zeroes the logo's margins.
            fllp.setMargins(0, 0, 0, 0);
            fllp.gravity = Gravity.LEFT;
            mIvFloatLogo.setLayoutParams(fllp);

            FrameLayout.LayoutParams fllpRoot = (FrameLayout.LayoutParams) mFlFloatLogo
                    .getLayoutParams();
            fllpRoot.gravity = Gravity.LEFT;
            mFlFloatLogo.setLayoutParams(fllpRoot);

            int leftPad = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 4, mContext
                            .getResources().getDisplayMetrics());
            int pad45 = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 45, mContext
                            .getResources().getDisplayMetrics());

            LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) mTvAccount
                    .getLayoutParams();
            lllp.rightMargin = leftPad;
            lllp.leftMargin = pad45;
            mTvAccount.setLayoutParams(lllp);

            LinearLayout.LayoutParams lllp1 = (LinearLayout.LayoutParams) mTvKefu
                    .getLayoutParams();
            lllp1.rightMargin = leftPad;
            lllp1.leftMargin = leftPad;
            mTvKefu.setLayoutParams(lllp1);

            LinearLayout.LayoutParams lllp2 = (LinearLayout.LayoutParams) mTvLibao
                    .getLayoutParams();
            lllp2.rightMargin = leftPad;
            lllp2.leftMargin = leftPad;
            mTvLibao.setLayoutParams(lllp2);

            LinearLayout.LayoutParams lllp3 = (LinearLayout.LayoutParams) mTvTuijian
                    .getLayoutParams();
            lllp3.rightMargin = leftPad;
            lllp3.leftMargin = leftPad;
            mTvTuijian.setLayoutParams(lllp3);

            LinearLayout.LayoutParams lllp4 = (LinearLayout.LayoutParams) mTvFudian
                    .getLayoutParams();
            lllp4.rightMargin = leftPad * 4;
            lllp4.leftMargin = leftPad;
            mTvFudian.setLayoutParams(lllp4);
        }
    }

    /**
     * 删除浮动框
     */
    private void removeFloatView() {
        try {
            // removeView throws if the view is not attached; that is caught and logged, so destroy
            // can run whether or not the float was added.
            mWindowManager.removeView(FloatView.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除定时
     */
    private void removeTimerTask() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * 计时6s,自动隐藏
     */
    private void timerForHide() {
        // mCanHide is set first, so the check before scheduling always passes on this path.
        mCanHide = true;
        if (mTimerTask != null) {
            try {
                mTimerTask.cancel();
                mTimerTask = null;
            } catch (Exception e) {
                // no handle..
            }
        }
        // The task runs on the Timer thread and only posts a message, leaving all view changes to
        // mTimerHandler on the thread that built it.
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = mTimerHandler.obtainMessage();
                msg.what = HANDLER_TYPE_HIDE_LOGO;
                mTimerHandler.sendMessage(msg);
            }
        };
        // The first hide comes after 6 s, then the task repeats every 3 s until cancelled; the
        // repeats are no-ops once mCanHide is cleared.
        if (mCanHide)
            mTimer.schedule(mTimerTask, 6000, 3000);
    }

    /**
     * 销毁Float,提供外部调用
     */
    @SuppressWarnings("deprecation")
    public void destroy() {
        // hide posts the visibility and hide messages; then the window is removed, the task
        // cancelled, and the Timer thread ended with mTimer set to null.
        hide();
        removeFloatView();
        removeTimerTask();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        try {
            mTimerHandler.removeMessages(1);
        } catch (Exception e) {
            // no handle
        }

    }

    public void hide() {
        Message msg = mVHandler.obtainMessage();
        msg.what = 199;
        mVHandler.sendMessage(msg);
        // Also posts a hide message so an armed auto-hide takes effect at once; it does nothing if
        // mCanHide is false.
        Message msgt = mTimerHandler.obtainMessage();
        msgt.what = HANDLER_TYPE_HIDE_LOGO;
        mTimerHandler.sendMessage(msgt);
        // The pending task is cancelled because the hide has now been requested directly.
        removeTimerTask();
    }

    /**
     * 横竖屏切换,强制重新设置x,y
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics dm = new DisplayMetrics();
        // Rereads the display size, since width and height swap on rotation.
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        int tempx = mWmParams.x;
        int tempy = mWmParams.y;
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
            case Configuration.ORIENTATION_PORTRAIT:
                // A right-docked float moves to the new width so it stays on the right edge, for
                // example from x = 1080 to x = 1920 after turning to landscape. A left-docked
                // float keeps its x, and y is kept in both cases.
                if (mIsRight) {
                    mWmParams.x = mScreenWidth;
                } else {
                    mWmParams.x = tempx;
                }
                mWmParams.y = tempy;
                break;
            // 如果是未定义或者没改变方向,重新设置(即改变了分辨率)
            case Configuration.ORIENTATION_SQUARE:
            case Configuration.ORIENTATION_UNDEFINED:
            default:
                // Unknown or square orientations re-apply the saved offsets unchanged.
                mWmParams.x = tempx;
                mWmParams.y = tempy;
                break;
        }
        mWindowManager.updateViewLayout(FloatView.this, mWmParams);
    }

    /**
     * 触屏监听
     */
    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // Any touch cancels the pending auto-hide; release re-arms it through timerForHide.
        removeTimerTask();
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // getX and getY are offsets inside the touched view. Subtracting them from the raw
                // screen position keeps the finger at the same spot on the logo while the window
                // follows it.
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                mIvFloatLogo.setImageResource(
                        SdkConfig.getResId(mContext, "jl_floatlogo",
                                "drawable"));
                // A press shows the full logo at full opacity, undoing the dimmed edge state.
                mWmParams.alpha = 1.0f;
                mWindowManager.updateViewLayout(FloatView.this,
                        mWmParams);
                mDraging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float newX = event.getX();
                float newY = event.getY();
                // A move counts as a drag only beyond 3 pixels on either axis, so finger jitter
                // during a tap still lets the click toggle the menu.
                if (Math.abs(mTouchStartX - newX) > 3 || Math.abs(mTouchStartY - newY) > 3) {
                    mDraging = true;
                    mWmParams.x = (int) (rawX - mTouchStartX);
                    mWmParams.y = (int) (rawY - mTouchStartY);
                    mWindowManager.updateViewLayout(FloatView.this, mWmParams);
                    mLlFloatMenu.setVisibility(View.GONE);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps to the nearer edge by the window's left offset. With a 1080-pixel width, x
                // = 600 is at least 540 and docks right at x = 1080, while x = 300 docks left at
                // 0.
                if (mWmParams.x >= mScreenWidth / 2) {
                    mWmParams.x = mScreenWidth;
                    mIsRight = true;
                } else if (mWmParams.x < mScreenWidth / 2) {
                    mIsRight = false;
                    mWmParams.x = 0;
                }
                mIvFloatLogo.setImageResource(SdkConfig.getResId(
                        mContext, "jl_floatlogo", "drawable"));
                // Lays out the menu for the chosen edge, then re-arms the auto-hide before pushing
                // the snapped position to the window.
                refreshFloatMenu(mIsRight);
                timerForHide();
                mWindowManager
                        .updateViewLayout(FloatView.this, mWmParams);
                mTouchStartY = mTouchStartX = 0;
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the root's click listener still runs.
        return false;
    }

    public void show() {
        try {
            // Acts only when the view is not already visible; any exception in this path is
            // swallowed.
            if (this.getVisibility() != View.VISIBLE) {
                Message msg = mVHandler.obtainMessage();
                msg.what = 188;
                mVHandler.sendMessage(msg);
                // Only the first effective show restores full opacity and arms the auto-hide;
                // later shows just make the view visible again in its current dimmed state.
                if (mShowLoader) {
                    mIvFloatLogo.setImageResource(SdkConfig.getResId(
                            mContext, "jl_floatlogo", "drawable"));
                    mWmParams.alpha = 1.0f;
                    mWindowManager.updateViewLayout(FloatView.this, mWmParams);
                    timerForHide();
                    mShowLoader = false;
                }
            }
        } catch (Exception e) {
            // no handle...
        }
    }
}
