/*
 * Base activity for screens that set a layout by resource id. Each such call binds ButterKnife
 * fields, makes the status bar transparent with dark icons, and gives an optional statusBar view
 * exactly the status bar's height so content sits below it. onCreate records the activity in App,
 * and both back handlers finish it.
 */
package com.rw.garagelink.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jaeger.library.StatusBarUtil;
import com.rw.garagelink.R;
import com.rw.garagelink.application.App;
import com.rw.garagelink.utils.ScreenUtils;

public class BaseActivity extends Activity {
    @Override
    public void setContentView(int layoutResID) {
        // The layout must be inflated first, or ButterKnife.bind and the findViewById calls below
        // would find none of its views.
        super.setContentView(layoutResID);
        ButterKnife.bind(this);
        setStatusBar();
        setActionBar();
    }

    public void setStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.clearColor), 0);
        StatusBarUtil.hideFakeStatusBarView(this);
        StatusBarUtil.setLightMode(this);
    }

    public void setActionBar() {
        ConstraintLayout actionBar = this.findViewById(R.id.statusBar);
        // Layouts with no statusBar view skip the resize.
        if (actionBar != null) {
            int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
            actionBar.setMinHeight(statusBarHeight);
            actionBar.setMaxHeight(statusBarHeight);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        App.setContext(this);
    }

    public void setTitle(String aTitle) {
        // The layout must contain titleText, or findViewById returns null and setText throws.
        TextView titleLabel = this.findViewById(R.id.titleText);
        titleLabel.setText(aTitle);
    }

    public void onClickedBackBarButtonAction(View view) {
        back(null);
    }


    public void back(View view) {
        finish();
    }
}
