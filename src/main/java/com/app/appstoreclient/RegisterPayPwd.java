/*
 * Collects the login password and a pay password entered twice, checks them on the device, then
 * hashes the pay password and sends it through SendDataToServer under the "setorderpwd" action,
 * along with the user name, uuid and hashed login password. onCreate sets the layout and then
 * calls initData, which reads the user name, stored login password and uuid from the starting
 * Intent. The handler field is passed to SendDataToServer, and the message code picks the outcome:
 * 0 shows a success toast and closes the screen, while 608, 610 and 611 each show a dialog the
 * user can dismiss.
 */
package com.app.appstoreclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.base.Constant;
import com.app.base.MD5Pass;
import com.app.service.SendDataToServer;

public class RegisterPayPwd extends Activity implements Constant
{
	
	TextView back;
	View topBar;
	Context context;
	String passwordStr;
	String usernameStr;
	String payPassword;
	String rePayPassword;
	String uuid;
	EditText paypwd,repwd,pwd;
	String userPassword;
	/**
	 * Accepts one or more ASCII letters or digits only; the click handler also requires a length
	 * of at least 6, so "abc123" passes while "abc12" and "abc-123" fail.
	 */
	String payPwdMatch="^([A-Za-z]|[0-9])+$";//非法字符判断
	/**
	 * Created on the thread that constructs the activity, so messages run on the UI thread, where
	 * toasts, dialogs and finish are allowed; codes other than the four below are ignored.
	 */
	Handler handler=new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0://注册成功
				Toast.makeText(context, "注册成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 608://密码不正确
			{
				AlertDialog.Builder builder=new AlertDialog.Builder(RegisterPayPwd.this);
				builder.setMessage("登录密码错误，请重新输入！");
				builder.setTitle("提示");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						
					}
				});
				builder.show();
			}
				break;
			case 610://支付密码为空
			{
				AlertDialog.Builder builder=new AlertDialog.Builder(RegisterPayPwd.this);
				builder.setMessage("支付密码不能为空，请输入支付密码！");
				builder.setTitle("提示");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						
					}
				});
				builder.show();
			}
				break;
			case 611://支付密码格式不正确
			{
				AlertDialog.Builder builder=new AlertDialog.Builder(RegisterPayPwd.this);
				builder.setMessage("支付密码格式为大于6位的字母及数字组合，请重新输入！");
				builder.setTitle("提示");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						
					}
				});
				builder.show();
			}
				break;
			default:
				break;
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_pay_pwd);
		// The application context outlives this activity, and it is what gets passed to
		// SendDataToServer and to the success toast.
		context=getApplicationContext();
		initData();
	}

	private void initData()
	{
		topBar=(View)findViewById(R.id.top_bar);
		back=(TextView)findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setText("< 支付密码注册");
		Intent intent=getIntent();
		usernameStr=intent.getStringExtra("username");
		// Compared later with the hash of the login password the user types, so this extra must
		// already be in the form that md5 returns.
		passwordStr=intent.getStringExtra("password");
		uuid=intent.getStringExtra("uuid");
		TextView username=(TextView)findViewById(R.id.regist_pay_username);
		username.setText(usernameStr);
		pwd=(EditText)findViewById(R.id.regist_pay_username_password);
		paypwd=(EditText)findViewById(R.id.regist_pay_password);
		repwd=(EditText)findViewById(R.id.regist_pay_repassword);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				finish();
				
			}
		});
		TextView regist=(TextView)findViewById(R.id.register_pay_btn);
		regist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				userPassword=pwd.getText().toString().trim();
				MD5Pass upwd=new MD5Pass();
				String upwdmd5=upwd.md5(userPassword);
				payPassword=paypwd.getText().toString().trim();
				rePayPassword=repwd.getText().toString().trim();
				
				// Checks run in a fixed order and stop at the first failure: empty fields, pay
				// password format, login password, then whether the two pay passwords match; only
				// when all of them pass is anything sent.
				if(userPassword.length()<=0)
				{
					Toast.makeText(getApplicationContext(), 
							"登录密码不能为空", Toast.LENGTH_LONG).show();
				}else if(payPassword.length()<=0)
				{
					Toast.makeText(getApplicationContext(), 
							"支付密码不能为空", Toast.LENGTH_LONG).show();
				}else if(rePayPassword.length()<=0)
				{
					Toast.makeText(getApplicationContext(), 
							"确认密码不能为空", Toast.LENGTH_LONG).show();
				}else
				{
					if(!payPassword.matches(payPwdMatch)||payPassword.length()<6)
					{
						Toast.makeText(RegisterPayPwd.this, "支付密码格式不正确", Toast.LENGTH_LONG).show();
					}else
					{
						if(!upwdmd5.equals(passwordStr))
						{
							Toast.makeText(RegisterPayPwd.this, "登录密码不正确", Toast.LENGTH_LONG).show();
						}else
						{
							if(!rePayPassword.equals(payPassword))
							{
								Toast.makeText(RegisterPayPwd.this, "两次输入的支付密码不一致，请重新输入！", Toast.LENGTH_LONG).show();
							}else
							{
								// The pay password field is overwritten with its hash, so after a
								// send it no longer holds the typed text.
								MD5Pass payPwdMd5=new MD5Pass();
								payPassword=payPwdMd5.md5(payPassword);
								new SendDataToServer(handler, context).
								sendIsBuyDataToServer(usernameStr, uuid, upwdmd5, "setorderpwd", payPassword);
							}
						}
					}
				}
				
			}
		});
	}

}
