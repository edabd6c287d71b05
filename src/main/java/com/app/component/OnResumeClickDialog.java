/*
 * Acts as a click listener that opens a review dialog for one app, identified by uuid, on behalf
 * of username. Each click rebuilds the dialog, sizing it from the screen width and height saved in
 * the "screen_size" preferences, and resets the rating to zero. The five star images set a 1–5
 * rating, and submit sends the reviewer name, rating and text through SendDataToServer. The shared
 * handler shows a toast for the result, and it closes the dialog only when the code is
 * RESUME_SUCCESS.
 */
package com.app.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.app.appstoreclient.R;
import com.app.base.Constant;
import com.app.service.SendDataToServer;

public class OnResumeClickDialog implements View.OnClickListener, Constant {
	AlertDialog resumeDialog;
	EditText name, title, remark;
	Context context;
	SharedPreferences pref;
	ImageView star01, star02, star03, star04, star05;
	Button submit;
	int screenWidth, screenHeight;
	int starNum = 0;
	String username;
	String uuid;
	/**
	 * Created with the listener, so server results are handled on the thread that built it. On any
	 * code other than RESUME_SUCCESS, the dialog stays open for another try.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RESUME_SUCCESS:
				Toast.makeText(context, "评论成功", Toast.LENGTH_LONG).show();
				resumeDialog.dismiss();
				break;

			default:
				Toast.makeText(context, "评论失败", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	public OnResumeClickDialog(Context context, String username, String uuid) {
		super();
		this.context = context;
		this.username = username;
		this.uuid = uuid;
	}

	@Override
	public void onClick(View v) {

		// Both sizes default to 0 when the keys are missing. On a stored 1080×1920 screen, the
		// dialog becomes 864 wide (0.8×1080) and 1344 high (0.7×1920).
		pref = context.getSharedPreferences("screen_size", Context.MODE_PRIVATE);
		screenWidth = pref.getInt("width", 0);
		screenHeight = pref.getInt("height", 0);
		// Resetting here keeps a rating picked in an earlier dialog from being submitted with this
		// one.
		starNum = 0;

		// The window only exists after show(), so its size, content layout and gravity are set
		// afterwards. The view lookups come after setContentView.
		resumeDialog = new AlertDialog.Builder(context).create();
		resumeDialog.setView(new EditText(context));
		resumeDialog.show();
		WindowManager.LayoutParams p = resumeDialog.getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		// 设置窗口的大小
		p.height = (int) (screenHeight * 0.7);
		p.width = (int) (screenWidth * 0.8);
		resumeDialog.getWindow().setAttributes(p);
		resumeDialog.setContentView(R.layout.dialog_resume);
		resumeDialog.getWindow().setGravity(Gravity.CENTER);
		
		name = (EditText) resumeDialog.findViewById(R.id.resume_dialog_name);
		title = (EditText) resumeDialog.findViewById(R.id.resume_dialog_title);
		remark = (EditText) resumeDialog.findViewById(R.id.resume_dialog_text);
		star01 = (ImageView) resumeDialog.findViewById(R.id.resume_dialog_star01);
		star02 = (ImageView) resumeDialog.findViewById(R.id.resume_dialog_star02);
		star03 = (ImageView) resumeDialog.findViewById(R.id.resume_dialog_star03);
		star04 = (ImageView) resumeDialog.findViewById(R.id.resume_dialog_star04);
		star05 = (ImageView) resumeDialog.findViewById(R.id.resume_dialog_star05);
		submit = (Button) resumeDialog.findViewById(R.id.resume_dialog_submit);

		editTextOnClick();

	}

	private void editTextOnClick() {
		name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				name.setFocusable(true);
			}
		});
		name.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// The name field applies a numeric soft-input mode only when it gains focus.
					// The title and remark fields instead set the always-visible mode on every
					// focus change.
					resumeDialog.getWindow().setSoftInputMode(131080);
				}
			}
		});
		title.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				resumeDialog.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
		});
		remark.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				resumeDialog.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
		});
		// Each star sets starNum to its own position and fills that many images: tapping star03
		// gives 3 filled and 2 shadowed.
		star01.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				starNum = 1;
				star01.setImageResource(R.drawable.star);
				star02.setImageResource(R.drawable.star_shadow);
				star03.setImageResource(R.drawable.star_shadow);
				star04.setImageResource(R.drawable.star_shadow);
				star05.setImageResource(R.drawable.star_shadow);
			}
		});
		star02.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				starNum = 2;
				star01.setImageResource(R.drawable.star);
				star02.setImageResource(R.drawable.star);
				star03.setImageResource(R.drawable.star_shadow);
				star04.setImageResource(R.drawable.star_shadow);
				star05.setImageResource(R.drawable.star_shadow);
			}
		});
		star03.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				starNum = 3;
				star01.setImageResource(R.drawable.star);
				star02.setImageResource(R.drawable.star);
				star03.setImageResource(R.drawable.star);
				star04.setImageResource(R.drawable.star_shadow);
				star05.setImageResource(R.drawable.star_shadow);
			}
		});
		star04.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				starNum = 4;
				star01.setImageResource(R.drawable.star);
				star02.setImageResource(R.drawable.star);
				star03.setImageResource(R.drawable.star);
				star04.setImageResource(R.drawable.star);
				star05.setImageResource(R.drawable.star_shadow);
			}
		});
		star05.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				starNum = 5;
				star01.setImageResource(R.drawable.star);
				star02.setImageResource(R.drawable.star);
				star03.setImageResource(R.drawable.star);
				star04.setImageResource(R.drawable.star);
				star05.setImageResource(R.drawable.star);
			}
		});
		
		// Sending requires non-empty review text and a rating above zero; each missing piece gets
		// its own toast. For example, text "good" with no star tapped shows "请选定星级评价...". The
		// rating is sent as a string, so 4 becomes "4".
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String nameStr = name.getText().toString();
				title.getText().toString();
				String remarkStr = remark.getText().toString();
				if (remarkStr.length() > 0 && remarkStr != null) {
					if (starNum > 0) {
						SendDataToServer toServer = new SendDataToServer(handler, context);
						toServer.sendResumeDataToServer(username, uuid, starNum + "", nameStr, remarkStr);
					}else {
						Toast.makeText(context, "请选定星级评价...", Toast.LENGTH_LONG).show();
					}
				}else {
					Toast.makeText(context, "请填写评论内容...", Toast.LENGTH_LONG).show();
				}
				
				
			}
		});
	}
}
