/*
 * Backs a ranked list of app entries. Each row shows its rank, a remotely loaded icon, the title,
 * the detail text and a 0–5 star rating. The row's download label reads the price, " 下载  " or
 * "已下载", depending on whether a file with the entry's appfilename sits in the external
 * PartnerX/APPStore/download folder. Tapping the label starts a DownloadUtils task through
 * intoDownloadManager, whose Handler writes progress percentages back into that same label. A
 * separate purchase flow asks for confirmation and then a payment password, sends an MD5 hash of
 * it with the "order" action, and branches on the server's result code.
 */
package com.app.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.appstoreclient.PayActivity;
import com.app.appstoreclient.R;
import com.app.appstoreclient.RegisterPayPwd;
import com.app.base.Constant;
import com.app.base.MD5Pass;
import com.app.entity.GameDetailItem;
import com.app.service.SendDataToServer;
import com.app.utils.DownloadUtils;
import com.app.utils.ImageLoadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MoreListBaseAdpter extends BaseAdapter implements Constant {
	/**
	 * The adapter keeps its own list: the constructor clears it and adds every entry of the passed
	 * list. Later additions or removals on the caller's list therefore do not change what the
	 * adapter shows.
	 */
	List<GameDetailItem> items = new ArrayList<GameDetailItem>();
	Context context;
	String username;
	String password;
	/**
	 * Held only through the getter and setter below; the setter also redraws the list.
	 */
	private int nowSelectedIndex = 0;
	public boolean isfinished = false;

	public MoreListBaseAdpter(Context context, List<GameDetailItem> items) {
		this.context = context;
		this.items.clear();
		this.items.addAll(items);
	}

	@Override
	public int getCount() {
		Log.e("test", "items:" + items.size());
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position itself, so ids change when entries move.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Row views are recycled, so every label and star image below must be set on each call, or
		// a reused view would keep the previous row's state.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.sequence_more_item, null);
		}
		TextView num = (TextView) convertView.findViewById(R.id.num);
		// Rank is one-based: position 0 shows "1".
		num.setText(position + 1 + "");

		ImageView icon = (ImageView) convertView
				.findViewById(R.id.more_list_icon);
		// The icon URL is the server's picture folder followed by the entry's iconfilename.
		new ImageLoadUtils(context,
				"http://www.apphost.example:81/application/views/app/apppic/"
						+ items.get(position).iconfilename, icon);

		TextView name = (TextView) convertView
				.findViewById(R.id.sequence_more_name);
		name.setText(items.get(position).app_title);
		TextView details = (TextView) convertView
				.findViewById(R.id.sequence_more_details);
		details.setText(items.get(position).detail);
		ImageView star01 = (ImageView) convertView.findViewById(R.id.star01);
		ImageView star02 = (ImageView) convertView.findViewById(R.id.star02);
		ImageView star03 = (ImageView) convertView.findViewById(R.id.star03);
		ImageView star04 = (ImageView) convertView.findViewById(R.id.star04);
		ImageView star05 = (ImageView) convertView.findViewById(R.id.star05);

		// star must be an integer string, or parseInt throws. A value outside 0–5 matches no
		// branch and leaves the star images as the recycled view had them.
		int starNum = Integer.parseInt(items.get(position).star);
		if (starNum == 0) {
			star01.setImageResource(R.drawable.star_shadow);
			star02.setImageResource(R.drawable.star_shadow);
			star03.setImageResource(R.drawable.star_shadow);
			star04.setImageResource(R.drawable.star_shadow);
			star05.setImageResource(R.drawable.star_shadow);
		} else if (starNum == 1) {
			star01.setImageResource(R.drawable.star);
			star02.setImageResource(R.drawable.star_shadow);
			star03.setImageResource(R.drawable.star_shadow);
			star04.setImageResource(R.drawable.star_shadow);
			star05.setImageResource(R.drawable.star_shadow);
		} else if (starNum == 2) {
			star01.setImageResource(R.drawable.star);
			star02.setImageResource(R.drawable.star);
			star03.setImageResource(R.drawable.star_shadow);
			star04.setImageResource(R.drawable.star_shadow);
			star05.setImageResource(R.drawable.star_shadow);
		} else if (starNum == 3) {
			star01.setImageResource(R.drawable.star);
			star02.setImageResource(R.drawable.star);
			star03.setImageResource(R.drawable.star);
			star04.setImageResource(R.drawable.star_shadow);
			star05.setImageResource(R.drawable.star_shadow);
		} else if (starNum == 4) {
			star01.setImageResource(R.drawable.star);
			star02.setImageResource(R.drawable.star);
			star03.setImageResource(R.drawable.star);
			star04.setImageResource(R.drawable.star);
			star05.setImageResource(R.drawable.star_shadow);
		} else if (starNum == 5) {
			star01.setImageResource(R.drawable.star);
			star02.setImageResource(R.drawable.star);
			star03.setImageResource(R.drawable.star);
			star04.setImageResource(R.drawable.star);
			star05.setImageResource(R.drawable.star);
		}
		final TextView download = (TextView) convertView
				.findViewById(R.id.sequence_more_download);
		String price = items.get(position).getPrice();

		/**
		 * 查看文件夹中是否已经有这个文件了。
		 */

		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ File.separator
				+ "PartnerX/APPStore/download/";
		File filelist = new File(path);
		File[] files = filelist.listFiles();
		// 文件夹为空或不存在时同样显示价格或下载
		download.setText(Double.parseDouble(price) > 0 ? price : " 下载  ");
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				String fileName = file.getName();
				// Every non-matching file resets the label to the price or " 下载  ", and a match
				// sets "已下载" and stops the scan. With files [a.apk, b.apk] and appfilename b.apk,
				// the first pass writes the price and the second writes "已下载".
				if (items.get(position).getAppfilename().equals(fileName)) {
					/**
					 * 已下载
					 */
					download.setText("已下载");
					break;
				} else {
					/**
					 * 没下载
					 */
					if (Double.parseDouble(price) > 0) {
						download.setText(price);
					} else {
						download.setText(" 下载  ");
					}
				}
			}
		}

		// The listener does not look at the current label text. It shows "0%" and starts a
		// download with this row's file name, UUID, downloadSign, version and classtitle.
		download.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				download.setText("0%");
				String design = items.get(position).downloadSign;
				intoDownloadManager(
						items.get(position).appfilename, download,
						items.get(position).UUID, design,
						items.get(position).version,
						items.get(position).classtitle);
			}
		});
		return convertView;
	}

	/**
	 * Holds the confirm dialog so that its positive-button handler can dismiss it before opening
	 * the password dialog.
	 */
	AlertDialog show;

	/**
	 * Two-step purchase for the entry at position: a confirm dialog, then a payment-password
	 * dialog whose submit button sends the order request.
	 */
	private void dialogFunction(final int position) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("当前是收费应用，是否订购？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, int which) {

						show.dismiss();
						View view = LayoutInflater.from(context).inflate(
								R.layout.dialog_pay_pwd, null);

						AlertDialog.Builder builder = new AlertDialog.Builder(
								context).setView(view).setCancelable(true);
						// The password dialog is shown first, and the lookups below run
						// afterwards, once its custom view is attached.
						final AlertDialog dialogPay = builder.create();
						dialogPay.show();

						TextView money = (TextView) dialogPay
								.findViewById(R.id.pay_money_txt);
						money.setText(items.get(position).getPrice() + "元");
						final EditText pwd = (EditText) dialogPay
								.findViewById(R.id.pay_pwd_edit);

						// Created on the UI thread, so its result handling runs there and can open
						// dialogs. msg.what carries the server's result code.
						final Handler handler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								switch (msg.what) {
								case 0:
									// 下载操作
									dialogPay.dismiss();
									// Code 0 means the order went through. The download starts
									// with no label to update and no download sign.
									intoDownloadManager(
											items.get(position).getAppfilename(),
											null,
											items.get(position).getUUID(), null,
											items.get(position).version,
											items.get(position).classtitle);
									break;
								// Code 605, insufficient balance: the user can open PayActivity to
								// top up.
								case 605:
									dialogPay.dismiss();
									// 余额不足
									final AlertDialog.Builder builderNoMoney = new AlertDialog.Builder(
											context);
									builderNoMoney.setMessage("余额不足！");
									builderNoMoney.setTitle("提示");
									builderNoMoney
											.setPositiveButton(
													"充值",
													new android.content.DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {

															builderNoMoney
																	.create()
																	.dismiss();
															Intent intent = new Intent(
																	context,
																	PayActivity.class);
															context.startActivity(intent);
														}
													});
									builderNoMoney
											.setNegativeButton(
													"取消",
													new android.content.DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															builderNoMoney
																	.create()
																	.dismiss();
														}
													});
									builderNoMoney.create().show();
									break;
								// Code 607 opens RegisterPayPwd, passing the stored username,
								// password and this entry's UUID.
								case 607:
									// 用户未注册支付密码
									dialogPay.dismiss();
									AlertDialog.Builder noBuyBuilder = new AlertDialog.Builder(
											context);
									noBuyBuilder.setMessage("当前账户未注册支付密码，是否注册");
									noBuyBuilder.setTitle("提示");
									noBuyBuilder
											.setPositiveButton(
													"是",
													new android.content.DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();
															Intent intent = new Intent(
																	context,
																	RegisterPayPwd.class);
															intent.putExtra(
																	"username",
																	username);
															intent.putExtra(
																	"password",
																	password);
															intent.putExtra(
																	"uuid",
																	items.get(
																			position)
																			.getUUID());
															context.startActivity(intent);
														}
													});
									noBuyBuilder
											.setNegativeButton(
													"取消",
													new android.content.DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();
														}
													});
									noBuyBuilder.create().show();

									break;
								// Code 609 leaves the password dialog open so the user can type
								// the password again.
								case 609:
									// 密码错误
									AlertDialog.Builder errorBuilder = new AlertDialog.Builder(
											context);
									errorBuilder.setMessage("支付密码错误，请重新输入！");
									errorBuilder.setTitle("提示");
									errorBuilder
											.setPositiveButton(
													"确定",
													new android.content.DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();

														}
													});
									errorBuilder.create().show();
									break;

								// Any other code is reported as a server timeout.
								default:
									dialogPay.dismiss();
									AlertDialog.Builder builderError = new AlertDialog.Builder(
											context);
									builderError.setMessage("服务器连接超时！");
									builderError.setTitle("提示");
									builderError
											.setPositiveButton(
													"确认",
													new android.content.DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();

														}
													});
									builderError.create().show();

									break;
								}
							}
						};

						Button submit = (Button) dialogPay
								.findViewById(R.id.submit_pay);
						submit.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Only the MD5 hash of the typed payment password is passed to the
								// server call, not the raw text.
								MD5Pass md5 = new MD5Pass();
								String payPwd = md5
										.md5(pwd.getText().toString());
								if (pwd.getText().toString() != null) {
									Toast.makeText(context, "点击支付",
											Toast.LENGTH_LONG).show();
									// This dismisses the confirm dialog captured from the outer
									// click. The password dialog stays open until the handler
									// closes it for a result code.
									dialog.dismiss();
									SendDataToServer toServer = new SendDataToServer(
											handler, context);
									toServer.sendIsBuyDataToServer(username,
											items.get(position).getUUID(),
											password, "order", payPwd);
								}
							}
						});

						getNewOrderInfo(position);
					}
				});

		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		show = builder.show();

	}

	private String getNewOrderInfo(int position) {
		return null;
	}

	/**
	 * Creates one Handler per download, bound to that row's label. msg.what is read as a
	 * percentage: 42 shows "42%", and 100 shows "100%".
	 */
	private void intoDownloadManager(final String appfilename,
			final TextView download, final String uuid,final String design,final String version,final String type) {
		Handler mhandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 100:
					download.setText("100%");
					notifyDataSetChanged();
					break;

				default:
					download.setText(msg.what + "%");
					notifyDataSetChanged();
					break;
				}
			}
		};
		// The task receives this adapter, the progress handler, the label and the user's
		// credentials. The list is redrawn right after the task starts.
		DownloadUtils down = new DownloadUtils(context, appfilename, this,
				mhandler, download, username, password, uuid,design , version,type);
		down.execute();
		notifyDataSetChanged();
	}

	public int getNowSelectedIndex() {
		return nowSelectedIndex;
	}

	/**
	 * Stores the index and calls notifyDataSetChanged so the list redraws.
	 */
	public void setNowSelectedIndex(int nowSelectedIndex) {
		this.nowSelectedIndex = nowSelectedIndex;
		notifyDataSetChanged();
	}
}
