/*
 * Draggable floating ball that the SDK adds as its own application window on top of the current
 * activity, holding one BRFloating child. setShown removes the window while remembering its
 * params, and when asked to show it re-adds the window with TOP|LEFT gravity. Touches move the
 * window by editing its WindowManager.LayoutParams. On release the code records the side and the
 * vertical ratio, then either snaps the ball to that side edge or, after a tap, opens a
 * FloatDialog. After snapping, the ball is tilted, faded and slid half off the screen. setY clamps
 * every vertical placement to the screen.
 */
package com.weltania.android.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.weltania.android.core.LifecycleDispatcher;
import com.weltania.android.core.SdkCore;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;
import com.weltania.android.widget.BRFloating;

public class BRUIFloating extends FrameLayout implements
        View.OnTouchListener {
    /**
     * Built when the class loads, using SdkCore.getContext(), so SdkCore must already have a
     * context before this class is first used.
     */
    private static BRUIFloating instance = new BRUIFloating();

    public static BRUIFloating getInstance() {
        return instance;
    }

    private BRFloating floatingView;
    /**
     * Holds 4 dp until initView converts it to pixels.
     */
    private int marginDp = 4;
    /**
     * Vertical position as a fraction of the screen height, starting at one third; it is updated
     * on release and reapplied by snapToEdge and setShown.
     */
    private float yRatio = 1f / 3;
    /**
     * The finger's offset from the window origin at ACTION_DOWN, so that dragging keeps the ball
     * under the finger.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    /**
     * The raw down position, measured against the 10 px drag threshold.
     */
    private float downRawX;
    private float downRawY;
    /**
     * Set from getParent() during setShown and cleared at its end; onTouch ignores events while it
     * is true.
     */
    private boolean attached;
    /**
     * Starts true so that the first snapToEdge, posted from setShown, animates the ball to an
     * edge.
     */
    private boolean moved = true;
    private boolean onLeftSide = true;
    private int screenWidth;
    private int screenHeight;
    /**
     * The smaller side of the view, set in onLayout and 0 until the first layout pass.
     */
    private int ballSize;
    private static final int tiltAngle = 45;
    private ValueAnimator snapAnimator;
    private WindowManager windowManager;
    /**
     * Window params saved when the ball is removed, or when a layout update fails; the next
     * setShown(true) places the ball there and then clears this field.
     */
    private WindowManager.LayoutParams savedParams = null;
    private FloatDialog controlCenter;
    /**
     * Posted after each add so the snap runs once the window is attached, and removed before the
     * view is taken out of the window.
     */
    private final Runnable settleTask = new BRUtils.Worker() {
        @Override
        protected void onRunning() throws Throwable {
            snapToEdge();
        }
    };

    private BRUIFloating() {
        this(SdkCore.getContext());
    }

    public BRUIFloating(Context context) {
        this(context, null);
    }

    public BRUIFloating(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BRUIFloating(Context context,
                        AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // A local value for the child's 48 dp size, separate from the ballSize field that onLayout
        // sets.
        int ballSize = BRUtils.dpToPx(48F);
        marginDp = BRUtils.dpToPx(marginDp);
        setOnTouchListener(this);
        LayoutParams params = new LayoutParams(ballSize, ballSize);
        LayoutParams ourParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(ourParams);
        floatingView = new BRFloating(context);
        addView(floatingView, params);
    }

    public synchronized void setShown(boolean shown) {
        try {
            BRBaseDialog currentDialog = BRBaseDialog.currentDialog;
            // When asked to show while a FloatDialog or any BRBaseDialog is on screen, the method
            // returns without touching the window, so the ball stays hidden under dialogs.
            if (shown && (BRUtils.isNotEmpty(controlCenter) && controlCenter.isShowing()
                    || BRUtils.isNotEmpty(currentDialog) && currentDialog.isShowing())) {
                BRLogger.d("Control center in reality");
                return;
            }
            screenWidth = BRUtils.getScreenWidth();
            screenHeight = BRUtils.getScreenHeight();
            attached = BRUtils.isNotEmpty(getParent());
            // The window is removed only while attached and with no params saved yet; its current
            // params are kept so the next add reuses the position.
            if (attached && BRUtils.isEmpty(savedParams)) {
                removeCallbacks(settleTask);
                savedParams = (WindowManager.LayoutParams) getLayoutParams();
                windowManager.removeViewImmediate(this);
            }
            if (shown) {
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.format = PixelFormat.RGBA_8888;
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
                layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                // Without saved params the default y is screenHeight / 5 in portrait or / 2 in
                // landscape; for example, 2340 / 5 = 468.
                if (BRUtils.isNotEmpty(savedParams)) {
                    layoutParams.x = savedParams.x;
                    layoutParams.y = savedParams.y;
                } else {
                    layoutParams.x = (int) getX();
                    layoutParams.y = screenHeight / (BRUtils.isPortrait() ? 5 : 2);
                }
                // The window manager comes from the current activity, so the ball is added to that
                // activity's windows.
                windowManager = (WindowManager) LifecycleDispatcher
                        .getCurrentActivity().getSystemService(Context.WINDOW_SERVICE);
                windowManager.addView(this, layoutParams);
                // The ball is then moved to yRatio of the height; for example, 2340 / 3 = 780,
                // clamped by setY.
                if (screenHeight * yRatio != layoutParams.y) {
                    setY(screenHeight * yRatio);
                }
                post(settleTask);
                savedParams = null;
            }
            attached = false;
        } catch (Throwable throwable) {
            BRLogger.e(throwable, "Hover ball operation failed");
        }
    }

    public void setHoverLevel(int level) {
    }

    public void setDragEnabled(boolean dragEnabled) {
    }

    /**
     * ballSize is re-measured after each layout, since the snap target and the clamping depend on
     * it.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        ballSize = Math.min(getWidth(), getHeight());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches are ignored while the view is not in a window or while setShown is running.
        if (BRUtils.isEmpty(getParent()) || attached) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return onTouchDown(event);
            case MotionEvent.ACTION_MOVE:
                return onTouchMove(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return onTouchUp(event);
            default:
                return false;
        }
    }

    private boolean onTouchDown(MotionEvent ev) {
        final WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
        downRawX = ev.getRawX();
        // Example: a finger down at rawX 300 with the window at x 280 gives an offset of 20, so
        // moving the finger to 500 places the window at 480.
        touchOffsetX = downRawX - params.x;
        downRawY = ev.getRawY();
        touchOffsetY = downRawY - params.y;
        // While touched, the ball is upright and opaque, and its child is pulled back from the
        // half-hidden peek position.
        setDefaultFloatingState(true);
        floatingView.setX(0F);
        return true;
    }

    private boolean onTouchMove(MotionEvent ev) {
        final float xInScreen = ev.getRawX();
        final float yInScreen = ev.getRawY();
        // Movement of 10 px or less on both axes counts as jitter and does not move the ball or
        // set moved.
        if (Math.abs(xInScreen - downRawX) > 10
                || Math.abs(yInScreen - downRawY) > 10) {
            moveTo((int) (xInScreen - touchOffsetX),
                    (int) (yInScreen - touchOffsetY));
        }
        return moved;
    }

    private boolean onTouchUp(MotionEvent ev) {
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) getLayoutParams();
        // The side is decided by the ball's centre; for example, x 700 + 48 = 748 is not below 540
        // on a 1080 px screen, so the ball goes to the right side.
        onLeftSide = layoutParams.x + (float) ballSize / 2 < (float) screenWidth / 2;
        // For example, y 780 on a 2340 px screen gives a ratio of about 0.333.
        yRatio = (float) layoutParams.y / screenHeight;
        if (moved) {
            snapToEdge();
            return moved;
        }
        // A tap without dragging opens the control center
        controlCenter = new FloatDialog();
        controlCenter.showDialog();
        return false;
    }

    protected void moveTo(float x, float y) {
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) getLayoutParams();
        layoutParams.x = (int) x;
        layoutParams.y = (int) y;
        updateLayout(layoutParams);
        moved = true;
    }

    private void snapToEdge() {
        // Animates when the ball was dragged or when x is not at the right-edge position; x equals
        // screenWidth - ballSize only when the ball is already at the right edge.
        if (moved || isOffRightEdge()) {
            if (BRUtils.isNotEmpty(snapAnimator)) {
                snapAnimator.cancel();
            }
            final WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
            snapAnimator = ValueAnimator
                    .ofFloat(params.x, onLeftSide ? 0F : screenWidth - ballSize)
                    .setDuration(200);
            snapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    params.x = (int) (float) (Float) animation.getAnimatedValue();
                    updateLayout(params);
                }
            });
            snapAnimator.addListener(new EmptyAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Once the slide ends, the ball is tilted and faded and then slid half off the
                    // screen.
                    animation.cancel();
                    setDefaultFloatingState(false);
                    peekToEdge();
                }
            });
            snapAnimator.start();
        } else if (floatingView.getRotation() != tiltAngle) {
            setDefaultFloatingState(false);
            peekToEdge();
        } else {
            peekToEdge();
        }
        // The stored ratio is reapplied through setY's clamping, and moved is reset so the next
        // gesture starts as a tap.
        setY(screenHeight * yRatio);
        moved = false;
    }

    private void peekToEdge() {
        // Half of the ball is moved off the screen; with ballSize 96, this is -48 on the left and
        // +48 on the right.
        int translationX = onLeftSide ? -ballSize / 2 : ballSize / 2;
        floatingView.animate().translationX(translationX).
                setListener(new EmptyAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animation.cancel();
                    }
                }).start();
    }

    private void updateLayout(WindowManager.LayoutParams layoutParams) {
        try {
            // A failed update stores the params in savedParams, which setShown then uses as the
            // position for the next add.
            windowManager.updateViewLayout(this, layoutParams);
        } catch (Throwable th) {
            savedParams = layoutParams;
            BRLogger.w(th);
        }
    }

    @Override
    public void setY(float y) {
        // Overrides View.setY to move the window instead of the view. Negative values become 0,
        // and larger values are capped at screenHeight - ballSize; for example, 2400 becomes 2244
        // with 2340 and 96.
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) getLayoutParams();
        if (y < 0) {
            layoutParams.y = (int) Math.max(y, 0);
        } else {
            layoutParams.y = (int) Math.min(y, screenHeight - ballSize);
        }
        updateLayout(layoutParams);
    }

    private void setDefaultFloatingState(boolean on) {
        // On means upright and fully opaque; off means tilted 45 degrees on the left or -45 on the
        // right, at 0.6 alpha.
        floatingView.setRotation(on ? 0 : (onLeftSide ? 1 : -1) * tiltAngle);
        floatingView.setAlpha(on ? 1F : 0.6F);
    }

    private boolean isOffRightEdge() {
        WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) getLayoutParams();
        return layoutParams.x != screenWidth - ballSize;
    }

    public boolean isOnLeftSide() {
        return onLeftSide;
    }

    /**
     * Implements every callback as empty, so the anonymous subclasses above override only
     * onAnimationEnd.
     */
    private static class EmptyAnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }
}
