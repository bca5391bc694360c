/*
 * Stand-in for SVProgressHUD (com.bigkoo.svprogresshud, not served by any registry): a small
 * working replacement with only the members GarageLink calls. It lays a black mask with a spinner
 * over the activity's content; the mask takes every touch until it is dismissed.
 */
package com.bigkoo.svprogresshud;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SVProgressHUD {
    public enum SVProgressHUDMaskType {
        Black
    }

    private final Context mContext;
    private FrameLayout mMask;

    public SVProgressHUD(Context context) {
        mContext = context;
    }

    public void showWithMaskType(SVProgressHUDMaskType maskType) {
        if (isShowing()) {
            return;
        }
        mMask = new FrameLayout(mContext);
        mMask.setBackgroundColor(0x99000000);
        mMask.setClickable(true);
        mMask.addView(new ProgressBar(mContext), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        ViewGroup content = ((Activity) mContext).findViewById(android.R.id.content);
        content.addView(mMask, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public boolean isShowing() {
        return mMask != null && mMask.getParent() != null;
    }

    public void dismissImmediately() {
        if (isShowing()) {
            ((ViewGroup) mMask.getParent()).removeView(mMask);
        }
        mMask = null;
    }
}
