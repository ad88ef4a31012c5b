package com.jeremyfeinstein.slidingmenu.lib.app;

// Small stand-in for the SlidingMenu library's SlidingActivity, written from this app's calls
// (activities/MenuActivity and its subclasses). It has the called members only.

import android.app.Activity;
import android.os.Bundle;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * An activity whose window content is a SlidingMenu holding both the content view and the behind
 * view (menu), so the activity's findViewById finds the views of both.
 * The SlidingMenu is put into the window by setContentView (or at the latest in onPostCreate), not
 * by setBehindContentView, so subclasses may still request window features after super.onCreate.
 */
public class SlidingActivity extends Activity {

    private SlidingMenu mSlidingMenu = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSlidingMenu = new SlidingMenu(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        attachSlidingMenu();
    }

    /** Sets the content view inside the sliding menu */
    @Override
    public void setContentView(int layoutResID) {
        mSlidingMenu.setContent(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
        attachSlidingMenu();
    }

    /** Sets the behind view (menu) */
    public void setBehindContentView(int layoutResID) {
        mSlidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    /** Opens the menu */
    public void showMenu() {
        mSlidingMenu.showMenu(true);
    }

    /** Opens the menu when it is closed, and closes it when it is open */
    public void toggle() {
        mSlidingMenu.toggle(true);
    }

    private void attachSlidingMenu() {
        if (mSlidingMenu.getParent() == null)
            super.setContentView(mSlidingMenu);
    }
}
