/*
 * Hosts floating views in a window attached to an activity's token, lets the user drag that window
 * and then snaps it to the nearer side. show fills the shared window params and adds the window,
 * retrying later when no token is available or the activity is finishing; close removes it.
 * Touches pass through dispatchTouchEvent: moves beyond the touch slop drag the window within
 * mWindowBorder, which onLayout computes, and the up or cancel starts the snap and may click
 * children. Each position change goes through notifyView, which saves the point in
 * WindowFlyerHelper and tells every WindowFlyerView child which side it is on.
 */
package com.sellalia.shipper.assister.flyer;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ScreenUtils;

public class WindowFlyerViewLayout extends FrameLayout {
    private static final String TAG = "FloatViewLayout";
    /**
     * Reused for every snap; startAnim sets its values before each start, so the 0-to-0 range from
     * the constructor is never played.
     */
    private final ValueAnimator mAnimator;
    private final PointF mLastPoint = new PointF();
    private final PointF mActionDownPoint = new PointF();
    private final PointF mActionUpPoint = new PointF();
    private final PointF mMovePoint = new PointF();
    private final WindowManager mWindowManager;
    private final Rect mFloatingViewRect = new Rect();
    private final RectF mTouchFloatingViewRect = new RectF();
    /**
     * Allowed range for the window's top-left corner in screen pixels, set in onLayout and used to
     * clamp drags and choose the snap edge.
     */
    private final Rect mWindowBorder = new Rect();
    private final int mTouchSlop;
    private boolean isFullScreen = false;
    /**
     * Fixed pixel size of the floated content, taken from show's layout params; it shrinks
     * mWindowBorder so the whole view stays on screen.
     */
    private Point mSize = new Point();
    private boolean isDrag = false;
    private boolean isShow = false;
    // Retries of show run on the main looper: the view's own queue runs only once it is attached.
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public WindowFlyerViewLayout(Context context) {
        this(context, null);
    }

    public WindowFlyerViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WindowFlyerViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mAnimator = ValueAnimator.ofInt(0, 0);
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        mTouchSlop = viewConfiguration.getScaledTouchSlop();
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    private void clickFloat(MotionEvent event) {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof WindowFlyerView
                    && isTouchChildView(view, event)) {
                ((WindowFlyerView) view).clickFloat();
            }
        }
    }

    /**
     * Returns the decor view's token, or null when the activity, window or decor is missing or the
     * decor is not attached yet; it also records whether the activity is full screen.
     */
    private IBinder getWindowToken(Activity activity) {
        if (activity == null) {
            return null;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return null;
        }
        isFullScreen = ScreenUtils.isFullScreen(activity);
        View decorView = window.getDecorView();
        if (decorView == null) {
            return null;
        }
        return decorView.getWindowToken();
    }

    private boolean isOnLeft() {
        // With a border right of 2220 the split falls at x 1110; anything below that counts as
        // left.
        return windowParams.x < mWindowBorder.centerX();
    }

    private boolean isTouchChildView(View view, MotionEvent event) {
        int left = (int) view.getX();
        int right = view.getWidth() + left;
        int top = (int) view.getY();
        int bottom = view.getHeight() + top;
        mTouchFloatingViewRect.set(left, top, right, bottom);
        float touchX = event.getX();
        float touchY = event.getY();
        return mTouchFloatingViewRect.contains(touchX, touchY);
    }

    private void notifyView(boolean isTouch) {
        try {
            // Only an attached window can be updated, and a failure from the window manager is
            // printed; in every case the children are still notified.
            if (isAttachedToWindow()) {
                WindowFlyerHelper.getInstance().mStartPoint.set(windowParams.x, windowParams.y);
                WindowFlyerHelper.getInstance().isStartPointChanged = true;
                mWindowManager.updateViewLayout(this, windowParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        onNotifyChildren(isTouch);
    }

    private double onLength() {
        // Straight-line travel in raw pixels between down and up; for example 6 px across and 8 px
        // down give 10.
        float dx = Math.abs(mActionDownPoint.x - mActionUpPoint.x);
        float dy = Math.abs(mActionDownPoint.y - mActionUpPoint.y);
        return Math.sqrt(Math.pow(dx, 2f) + Math.pow(dy, 2f));
    }

    private void onNotifyChildren(boolean isTouch) {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof WindowFlyerView) {
                ((WindowFlyerView) view).onInvalidate(isOnLeft(), isTouch);
            }
        }
    }

    private int screenHeight() {
        // The top activity's decor size replaces the screen size when it is available, and the
        // smaller side is returned as height whatever the orientation.
        int width = ScreenUtils.getScreenWidth();
        int height = ScreenUtils.getScreenHeight();
        Activity activity = ActivityUtils.getTopActivity();
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                View decorView = window.getDecorView();
                width = decorView.getWidth();
                height = decorView.getHeight();
            }
        }
        return Math.min(width, height);
    }

    private int screenWidth() {
        // Mirrors screenHeight but returns the larger side, so a 1080 by 2340 decor gives width
        // 2340 and height 1080.
        int width = ScreenUtils.getScreenWidth();
        int height = ScreenUtils.getScreenHeight();
        Activity activity = ActivityUtils.getTopActivity();
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                View decorView = window.getDecorView();
                width = decorView.getWidth();
                height = decorView.getHeight();
            }
        }
        return Math.max(width, height);
    }

    private void startAnim() {
        // Snaps over 300 ms to the side that isOnLeft picks, moving x only; y stays where the drag
        // left it.
        mAnimator.setIntValues(windowParams.x, isOnLeft() ? mWindowBorder.left : mWindowBorder.right);
        mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimator.setDuration(300L);
        // Clearing old listeners keeps one listener per snap; each frame writes x and goes through
        // notifyView with isTouch false.
        mAnimator.removeAllUpdateListeners();
        mAnimator.addUpdateListener(animation -> {
            windowParams.x = (int) animation.getAnimatedValue();
            notifyView(false);
        });
        mAnimator.start();
    }

    // 更新悬浮球位置,进行边界判断
    private void updateFloatPosition() {
        // The window's top-left follows the finger while keeping the grab offset: a finger at
        // screen x 500 with offset 20 puts x at 480, which is then clamped into the border.
        float moveX = mInScreen.x - mInView.x;
        float moveY = mInScreen.y - mInView.y;
        if (moveX <= mWindowBorder.left) {
            moveX = mWindowBorder.left;
        }
        if (moveY <= mWindowBorder.top) {
            moveY = mWindowBorder.top;
        }
        if (moveY >= mWindowBorder.bottom) {
            moveY = mWindowBorder.bottom;
        }
        if (moveX >= mWindowBorder.right) {
            moveX = mWindowBorder.right;
        }

        windowParams.x = (int) moveX;
        windowParams.y = (int) moveY;
        notifyView(true);
    }

    public void close() {
        try {
            // A pending retry of show is dropped. Only a shown layer is removed; clearing isShow lets
            // show add it again.
            mHandler.removeCallbacksAndMessages(null);
            if (!isShow) {
                return;
            }
            if (isAttachedToWindow()) {
                // removeViewImmediate detaches the view synchronously, so a later show can add it
                // again.
                mWindowManager.removeViewImmediate(this);
            }
            isShow = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private long mActionDownTime = 0;
    // 本次手势抬起时的判定结果，按下时清除
    private boolean isConsume = false;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mActionDownPoint.set(event.getRawX(), event.getRawY());
                mActionDownTime = System.currentTimeMillis();
                mLastPoint.set(event.getRawX(), event.getRawY());
                // Grab offset inside the window, plus half of the size held in mFloatingViewRect.
                mInView.set(event.getX() + mFloatingViewRect.width() * 0.5f, event.getY() + mFloatingViewRect.height() * 0.5f);
                mInScreen.set(mLastPoint);
                onNotifyChildren(true);
                isDrag = false;
                isConsume = false;
                break;

            case MotionEvent.ACTION_MOVE:
                mMovePoint.set(event.getRawX(), event.getRawY());

                float movedX = mMovePoint.x - mActionDownPoint.x;
                float movedY = mMovePoint.y - mActionDownPoint.y;

                // Slop is measured from the down point, so a slow drag starts once the finger has
                // gone beyond the slop; it lasts until the up.
                if (Math.abs(movedX) > mTouchSlop || Math.abs(movedY) > mTouchSlop) {
                    isDrag = true;
                }

                mInScreen.set(mMovePoint);
                mLastPoint.set(mMovePoint);

                //更新浮动窗口位置参数
                if (isDrag) {
                    updateFloatPosition();
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mActionUpPoint.set(event.getRawX(), event.getRawY());
                // A press of 500 ms or more, or any drag, marks the gesture consumed, so its up
                // does not reach the children; the next down clears the flag.
                isConsume = Math.abs(System.currentTimeMillis() - mActionDownTime) >= 500 || isDrag;
                // Pushes the final position and tells the children the touch has ended before any
                // snap starts; this also sets the helper's changed flag.
                notifyView(false);
                if (isDrag) {
                    startAnim();
                    isDrag = false;
                }
                // Under 10 px of travel counts as a click whatever the press time, so a long press
                // that stays put still reaches clickFloat even though its up is consumed.
                if (onLength() < 10) {
                    clickFloat(event);
                }
                break;

            default:
                break;
        }
        // Down and move always reach super, because isConsume is cleared on down and set only on
        // up or cancel.
        return isConsume ? true : super.dispatchTouchEvent(event);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int widthF = mSize.x;
        int heightF = mSize.y;
        BarUtils.getNavBarHeight();
        int down = 0;

        // On a 2340 by 1080 screen with a 120 px square view, the border spans 0 to 2220 across
        // and 0 to 960 down.
        mWindowBorder.set(0, 0, screenWidth() - widthF, screenHeight() - heightF - down);
    }

    /**
     * One params object is shared by show, drag and snap; with the gravity set in show, x and y
     * are offsets from the top-left.
     */
    private final WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();

    private final PointF mInScreen = new PointF(); //表示在屏幕的位置
    private final PointF mInView = new PointF(); //表示在view里面的位置

    public boolean show(Activity activity, FrameLayout.LayoutParams layoutParams) {
        if (isShow) {
            return true;
        }
        IBinder token = getWindowToken(activity);
        if (token == null) {
            // With no token yet, show tries again on the main looper in 555 ms and reports false;
            // close cancels that retry.
            mHandler.postDelayed(() -> show(activity, layoutParams), 555);
            return false;
        }
        // An attached dialog type rides on the activity's token; not focusable leaves key input
        // with the activity, and no layout limits lets the window extend past the screen edges.
        windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        windowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        windowParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.gravity = Gravity.START | Gravity.TOP;
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        windowParams.windowAnimations = android.R.style.Animation_Toast;
        int wx = WindowFlyerHelper.getInstance().mStartPoint.x;
        // Until notifyView has stored a point, a fixed-size view starts flush right with its
        // bottom at mid height: 120 by 120 on 2340 by 1080 gives x 2220 and y 420. After that, the
        // saved point is used.
        if (layoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT && layoutParams.width != ViewGroup.LayoutParams.WRAP_CONTENT && !WindowFlyerHelper.getInstance().isStartPointChanged) {
            wx = screenWidth() - layoutParams.width;
        }
        int wy = WindowFlyerHelper.getInstance().mStartPoint.y;
        if (layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT && layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT && !WindowFlyerHelper.getInstance().isStartPointChanged) {
            wy = (int) (0.5 * screenHeight()) - layoutParams.height;
        }

        // MATCH_PARENT or WRAP_CONTENT leaves mSize as it was, so onLayout clamps with the last
        // fixed size, or zero if none was set.
        if (layoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT && layoutParams.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
            mSize.x = layoutParams.width;
        }
        if (layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT && layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            mSize.y = layoutParams.height;
        }
        windowParams.x = wx;
        windowParams.y = wy;
        windowParams.token = token;
        // A finishing activity's token is not used: show is retried in 3000 ms with whatever
        // activity is then on top, and true is returned although nothing has been added yet.
        if (activity.isFinishing()) {
            isShow = false;
            mHandler.postDelayed(() -> show(ActivityUtils.getTopActivity(), layoutParams), 3000);
            return true;
        }
        mWindowManager.addView(this, windowParams);
        isShow = true;
        return true;
    }
}
