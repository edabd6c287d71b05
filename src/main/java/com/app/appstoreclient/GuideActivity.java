/*
 * First-run guide screen whose button stores a preference flag and then opens the home screen.
 */
package com.app.appstoreclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * 第一次运行时的引导页
 */
public class GuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		ExitApplication.getInstance().addActivity(this);
	}

	/**
	 * 开始使用：记录引导页已看过（SplashActivity读取），进入主页
	 */
	public void startMain(View view) {
		getSharedPreferences("my_pref", MODE_PRIVATE).edit()
				.putString("guide_activity", "false").commit();
		startActivity(new Intent(this, MainActivity.class));
		// Finishing removes the guide from the back stack, so pressing Back on the home screen
		// does not return here.
		finish();
	}
}
