/*
 * Base dialog that fills the screen and plays an entry animation when shown. On the back key it
 * either plays an exit animation that dismisses the dialog when it ends, or dismisses at once.
 * Subclasses supply the animated view through getAnimationView and may override startInAnimation
 * or startOutAnimation; the default effects are Fall and FallOut from Effectstype, each lasting
 * 500 ms. Three flags, all true by default, switch these behaviours: backDismiss, isAnimIn and
 * isAnimOut. Four protected listener fields hold click callbacks that only subclasses can fire,
 * because this class never calls them.
 */
package com.melnetia.smallDvr.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.melnetia.smallDvr.R;
import com.melnetia.smallDvr.utils.BaseEffects;
import com.melnetia.smallDvr.utils.Effectstype;
import com.nineoldandroids.animation.Animator;

public abstract class AnimationDialog extends Dialog implements
        DialogInterface.OnKeyListener {
    public AnimationDialog(Context context) {
        // Uses the R.style.dialog_tran theme when the caller gives none.
        this(context, R.style.dialog_tran);
    }

    public AnimationDialog(Context context, int themeResId) {
        super(context, themeResId);
        // The ColorDrawable value has a zero alpha byte, so the window background is fully
        // transparent.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00ff00));
        // Only registers the show listener here; the isAnimIn flag is read at show time, so
        // calling setAnimIn any time before show still takes effect.
        init();
    }
    /**
     * 是否按返回键也会dismiss
     */
    private boolean backDismiss = true;
    /**
     * 退出dialog是否显示动画
     */
    private boolean isAnimOut = true;
    /**
     * 进入dialog是否显示动画
     */
    private boolean isAnimIn = true;

    /**
     * These stay null until the matching setter is called.
     */
    protected AnimationDialogClickListener leftListener;
    protected AnimationDialogClickListener middleListener;
    protected AnimationDialogClickListener rightListener;
    protected AnimationDialogClickListener listItemListener;

    /**
     * 设置左边按钮监听事件
     */
    public void setLeftListener(AnimationDialogClickListener leftListener) {
        this.leftListener = leftListener;
    }

    /**
     * 设置中间按钮监听事件
     */
    public void setMiddleListener(AnimationDialogClickListener middleListener) {
        this.middleListener = middleListener;
    }

    /**
     * 设置右边按钮监听事件
     */
    public void setRightListener(AnimationDialogClickListener rightListener) {
        this.rightListener = rightListener;
    }

    /**
     * 设置ListView按钮监听事件
     */
    public void setListItemListener(
            AnimationDialogClickListener listItemListener) {
        this.listItemListener = listItemListener;
    }

    /**
     * The OnShowListener fires after the window is visible, so the entry animation starts on a
     * view that is already laid out.
     */
    private void init() {
        setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                // 兼听器里面是AnimationDialog弹出时的动画，可以自定义
                // 改变弹出Dialog的动画效果可以在这里执行
                if (isAnimIn) {
                    startInAnimation();
                }
            }
        });
    }

    /**
     * 动画显示的view
     */
    protected abstract View getAnimationView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stretches the window to MATCH_PARENT in both directions after super.onCreate, so the
        // content can animate across the whole screen.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
        // The dialog is its own key listener; a later setOnKeyListener call replaces it and turns
        // off the back-key handling below.
        setOnKeyListener(this);
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * 处理返回事件
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Acts only on the first ACTION_DOWN of a back press, while the dialog is showing and
        // backDismiss is true. Returning true consumes that press. Every other key event,
        // including back when backDismiss is false, returns false and falls through to the
        // dialog's default key handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && this.isShowing()
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0 && backDismiss) {
            if (isAnimOut) {
                // The dialog stays open until the exit animation ends; a second back press during
                // it starts the exit animation again.
                startOutAnimation();
            } else {
                dismissSelf();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 如果没有动画效果就不用重写该方法
     */
    protected void startInAnimation() {
        // Runs on whatever view the subclass returns from getAnimationView.
        BaseEffects eff = Effectstype.Fall.getAnimator();
        eff.setDuration(500);
        eff.start(getAnimationView());
    }

    /**
     * 消失
     */
    private void dismissSelf() {
        dismiss();
    }

    public boolean isAnimOut() {
        return isAnimOut;
    }

    public void setAnimOut(boolean isAnimOut) {
        this.isAnimOut = isAnimOut;
    }

    public boolean isAnimIn() {
        return isAnimIn;
    }

    public void setAnimIn(boolean isAnimIn) {
        this.isAnimIn = isAnimIn;
    }

    /**
     * 如果没有动画效果就不用重写该方法
     */
    protected void startOutAnimation() {
        BaseEffects eff = Effectstype.FallOut.getAnimator();
        eff.setDuration(500);
        // The listener is attached before start so dismissSelf runs when the exit animation ends;
        // cancel, repeat and start events do nothing.
        eff.getAnimatorSet()
                .addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        dismissSelf();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }
                });
        eff.start(getAnimationView());
    }

    /**
     * 子类需要实现，设置内容
     *
     * @param content
     */
    public void setContentText(String content) {
    }

    /**
     * 子类实现，设置对话框图标
     * @param resId
     */
    public void setTitleIcon(int resId) {
    }

    /**
     * 设置是否可以按返回键消失
     */
    public void setBackDismiss(boolean backDismiss) {
        // When false, the back key is no longer consumed here and goes to the dialog's default
        // handling.
        this.backDismiss = backDismiss;
    }

    public boolean isBackDismiss() {
        return backDismiss;
    }
}
