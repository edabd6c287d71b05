/*
 * Recharge screen. The pay button calls RechargeService.recharge synchronously on the UI thread
 * and shows a long toast that depends on whether the result is true or false.
 */
package com.app.appstoreclient;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import billing.RechargeService;

/**
 * 充值页面。充值由支付服务完成（本项目中是stubs/里的替身，总是回答未支付）
 */
public class PayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		ExitApplication.getInstance().addActivity(this);
		findViewById(R.id.pay_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (RechargeService.recharge()) {
					Toast.makeText(PayActivity.this, "充值成功", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(PayActivity.this, "充值未完成，余额未变", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
}
