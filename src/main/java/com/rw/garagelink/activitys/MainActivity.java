/*
 * Main screen with three tabs, gLink, Setting and Info, whose fragments share one container.
 * initTabView adds all three and shows gLink. onTabClicked hides the current fragment, shows the
 * tapped one, and moves the icon selection, label colour and title to it. onCreate also requests
 * location and camera permissions and sets the shared BleManager's reconnect and timeout values.
 * The status bar styling mirrors BaseActivity's, since this class extends FragmentActivity rather
 * than BaseActivity.
 */
package com.rw.garagelink.activitys;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.clj.fastble.BleManager;
import com.jaeger.library.StatusBarUtil;
import com.rw.garagelink.R;
import com.rw.garagelink.fragment.GLinkFragment;
import com.rw.garagelink.fragment.InfoFragment;
import com.rw.garagelink.fragment.SettingFragment;
import com.rw.garagelink.fragment.TimeFragment;
import com.rw.garagelink.utils.PermissionUtils;
import com.rw.garagelink.utils.ScreenUtils;
import com.yanzhenjie.permission.runtime.Permission;

public class MainActivity extends FragmentActivity {
	// 底部的 button
	private int index;
	/**
	 * Indexes fragments, imagebuttons and textviews for the tab now shown, while index holds the
	 * tab just chosen.
	 */
	private int currentTabIndex;
	private TextView[] textviews;
	private ImageView[] imagebuttons;
	private Fragment[] fragments;
	@BindView(R.id.backBarButton)
	ImageButton backBarButton;
	@BindView(R.id.titleText)
	TextView titleText;
	// 4个fragment界面
	public GLinkFragment gLinkFragment;
	private SettingFragment settingFragment;
	private InfoFragment infoFragment;
	private TimeFragment timeFragment;
	
	public MainActivity() {
		index = 0;
		currentTabIndex = 0;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		ButterKnife.bind(this);
		// Runs after setContentView because it looks up the statusBar view in the inflated layout.
		this.setStatusBar();
		
		PermissionUtils.requestPermission(this, Permission.Group.LOCATION);
		PermissionUtils.requestPermission(this, Permission.Group.CAMERA);
		
		titleText.setText("gLink");
		backBarButton.setVisibility(View.GONE);
		
		initTabView();
		
		BleManager.getInstance().init(getApplication());
		// Allows one reconnect attempt after 5000 ms, times a connection out after 20000 ms and
		// any other operation after 5000 ms.
		BleManager.getInstance()
				.enableLog(true)
				.setReConnectCount(1, 5000)
				.setConnectOverTime(20000)
				.setOperateTimeout(5000);
	}
	
	// 初始化底部TabView
	private void initTabView() {
		gLinkFragment = new GLinkFragment();
		settingFragment = new SettingFragment();
		infoFragment = new InfoFragment();
		
		// Array order fixes the tab indices, 0 gLink, 1 Setting and 2 Info, and must match the
		// imagebuttons and textviews arrays below.
		fragments = new Fragment[]{gLinkFragment, settingFragment, infoFragment};
		
		imagebuttons = new ImageView[3];
		imagebuttons[0] = findViewById(R.id.ib_glink);
		imagebuttons[1] = findViewById(R.id.ib_setting);
		imagebuttons[2] = findViewById(R.id.ib_info);
		imagebuttons[0].setSelected(true);
		
		textviews = new TextView[3];
		textviews[0] = findViewById(R.id.tv_glink);
		textviews[1] = findViewById(R.id.tv_setting);
		textviews[2] = findViewById(R.id.tv_info);
		// 0xFF007AFF marks the selected tab's label, and 0xFF919191 an unselected one.
		textviews[0].setTextColor(0xFF007AFF);
		
		// 把第一个tab设为选中状态
		getSupportFragmentManager()
		.beginTransaction()
		.add(R.id.fragmentContainer, gLinkFragment)
		.add(R.id.fragmentContainer, settingFragment)
		.add(R.id.fragmentContainer, infoFragment)
		.hide(settingFragment)
		.hide(infoFragment)
		.show(gLinkFragment)
		.commit();
	}
	
	public void onTabClicked(View view) {
		switch (view.getId()) {
			case R.id.re_glink:
				index = 0;
				titleText.setText("gLink");
				break;
			case R.id.re_info:
				index = 2;
				titleText.setText("Info");
				break;
			case R.id.re_setting:
				index = 1;
				titleText.setText("Setting");
				break;
			// An unknown id leaves index as it was, so the code below only re-applies the current
			// tab's highlight.
			default:
				break;
		}
		// Tapping the tab already shown starts no fragment transaction.
		if (currentTabIndex != index) {
			FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
			trx.hide(fragments[currentTabIndex]);
			if (!fragments[index].isAdded()) {
				trx.add(R.id.fragmentContainer, fragments[index]);
			}
			trx.show(fragments[index]).commit();
			
			fragments[index].setArguments(new Bundle());
		}
		// The old tab is cleared before the new one is marked, so when both indices are equal the
		// tab still ends up highlighted.
		imagebuttons[currentTabIndex].setSelected(false);
		imagebuttons[index].setSelected(true);
		textviews[currentTabIndex].setTextColor(0xFF919191);
		textviews[index].setTextColor(0xFF007AFF);
		currentTabIndex = index;
	}
	
	protected void setStatusBar() {
		StatusBarUtil.setColor(this, getResources().getColor(R.color.clearColor), 0);
		StatusBarUtil.hideFakeStatusBarView(this);
		StatusBarUtil.setLightMode(this);
		ConstraintLayout actionBar = this.findViewById(R.id.statusBar);
		if (actionBar != null) {
			int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
			actionBar.setMinHeight(statusBarHeight);
			actionBar.setMaxHeight(statusBarHeight);
		}
	}
}
