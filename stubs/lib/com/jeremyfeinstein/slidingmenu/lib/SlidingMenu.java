package com.jeremyfeinstein.slidingmenu.lib;

// Small stand-in for the SlidingMenu library's SlidingMenu, written from this app's calls
// (activities/MenuActivity, activities/SelectDateActivity). It has the called members only.

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the behind view (the menu) and the content view on top of it. Opening the menu shows the
 * behind view and shifts the content to the right, so that only the behind offset of it stays
 * visible; closing moves the content back and hides the behind view. There is no dragging: the
 * menu opens and closes through toggle and SlidingActivity's showMenu/toggle.
 */
public class SlidingMenu extends FrameLayout {

    /** The menu slides in from the left (the only mode of this stand-in) */
    public static final int LEFT = 0;

    private static final int ANIMATION_DURATION = 250;

    /** The behind view (menu) */
    private View mMenu = null;
    /** The content view */
    private View mContent = null;

    /** Width in pixels of the part of the content that stays visible when the menu is open */
    private int mBehindOffset = 0;

    /** Shadow drawn along the left edge of the content while the menu is open */
    private Drawable mShadowDrawable = null;
    private int mShadowWidth = 0;

    private boolean mMenuShowing = false;

    public SlidingMenu(Context context) {
        super(context);
    }

    /** Sets the behind view (menu); it lies under the content and leaves the behind offset free */
    public void setMenu(View view) {
        if (mMenu != null)
            removeView(mMenu);

        mMenu = view;
        mMenu.setVisibility(mMenuShowing ? View.VISIBLE : View.INVISIBLE);
        addView(mMenu, 0, menuLayoutParams());
    }

    /** Sets the content view, on top of the behind view */
    public void setContent(View view) {
        if (mContent != null)
            removeView(mContent);

        mContent = view;
        addView(mContent, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mContent.setTranslationX(openOffset());
    }

    /** Only the left menu exists here, which is the mode this app sets */
    public void setMode(int mode) {
    }

    /** Sets the part of the content that stays visible when the menu is open */
    public void setBehindOffsetRes(int resID) {
        mBehindOffset = getResources().getDimensionPixelSize(resID);

        if (mMenu != null)
            mMenu.setLayoutParams(menuLayoutParams());
        if (mContent != null)
            mContent.setTranslationX(openOffset());
    }

    public void setShadowWidthRes(int resID) {
        mShadowWidth = getResources().getDimensionPixelSize(resID);
        invalidate();
    }

    public void setShadowDrawable(int resID) {
        mShadowDrawable = getContext().getDrawable(resID);
        invalidate();
    }

    /** There is no dragging in this stand-in, so there is no sliding to switch off */
    public void setSlidingEnabled(boolean enabled) {
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    /** Opens the menu when it is closed, and closes it when it is open */
    public void toggle(boolean animate) {
        if (mMenuShowing)
            showContent(animate);
        else
            showMenu(animate);
    }

    /** Opens the menu */
    public void showMenu(boolean animate) {
        mMenuShowing = true;
        if (mMenu != null)
            mMenu.setVisibility(View.VISIBLE);
        moveContent(animate);
    }

    /** Closes the menu */
    public void showContent(boolean animate) {
        mMenuShowing = false;
        moveContent(animate);
    }

    private void moveContent(boolean animate) {
        if (mContent == null) {
            updateMenuVisibility();
            return;
        }

        mContent.animate().cancel();
        if (animate && isLaidOut()) {
            mContent.animate()
                    .translationX(openOffset())
                    .setDuration(ANIMATION_DURATION)
                    .withEndAction(this::updateMenuVisibility);
        } else {
            mContent.setTranslationX(openOffset());
            updateMenuVisibility();
        }
    }

    /** The behind view is hidden while the menu is closed, so it cannot show through the content */
    private void updateMenuVisibility() {
        if (mMenu != null)
            mMenu.setVisibility(mMenuShowing ? View.VISIBLE : View.INVISIBLE);
        invalidate();
    }

    /** The content's shift to the right: the menu width when open, 0 when closed */
    private int openOffset() {
        return mMenuShowing ? Math.max(0, getWidth() - mBehindOffset) : 0;
    }

    private LayoutParams menuLayoutParams() {
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.rightMargin = mBehindOffset;
        return params;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        //The open offset depends on the width, which is only known after layout
        if (mContent != null) {
            mContent.animate().cancel();
            mContent.setTranslationX(openOffset());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (mShadowDrawable != null && mContent != null && mContent.getTranslationX() > 0) {
            int left = (int) (mContent.getLeft() + mContent.getTranslationX());
            mShadowDrawable.setBounds(left - mShadowWidth, 0, left, getHeight());
            mShadowDrawable.draw(canvas);
        }
    }
}
