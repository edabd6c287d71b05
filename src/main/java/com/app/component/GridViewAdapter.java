/*
 * Backs a grid of store apps. Each cell shows an icon, a title, a category and a five-star rating,
 * and its button shows either the price or a download label. Tapping the button first asks the
 * server whether the item is bought, and the Handler reply leads to the download, to a purchase
 * dialog that hashes a payment password and places an order, or to a prompt to register that
 * password. A finished APK can be installed on the phone, or sent over TCP to a robot after a QR
 * scan. The dialog and progress fields are shared by these callbacks, so only the most recent
 * dialog of each kind stays reachable.
 */
package com.app.component;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.apdemo.control.SendFileAsyncTask;
import com.dalmelia.apdemo.interfaced.ScanQRCallBack;
import com.app.appstoreclient.R;
import com.app.appstoreclient.RegisterPayPwd;
import com.app.base.Constant;
import com.app.base.MD5Pass;
import com.app.entity.ApkStatus;
import com.app.entity.GameDetailItem;
import com.app.service.SendDataToServer;
import com.app.utils.DatabaseHelper;
import com.app.utils.DownloadUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Every listener and Handler made in getView captures the final position, so it acts on the list
 * entry the cell was built for, read again from list when the callback runs.
 */
@SuppressLint("NewApi")
public class GridViewAdapter extends BaseAdapter implements
		Constant {

	/**
	 * Read from the "screen_size" preferences on every getView call. Both default to 0 when the
	 * keys are absent.
	 */
	int screenWidth;
	int screenHeight;
	SharedPreferences pref;
	/**
	 * The constructor replaces this with the caller's list reference, so count and items always
	 * follow that list.
	 */
	List<GameDetailItem> list = new ArrayList<GameDetailItem>();
	private LayoutInflater inflater;
	private int nowSelectedIndex = 0;
	String id = null;
	private long downloadId = 0;
	/**
	 * Read only by the 256 download message in intoDownloadManager. The robot install dialog opens
	 * there only while this is true, and the flag is reset right after.
	 */
	private boolean isfinished = false;
	private Dialog mDownDialog;
	private TextView progressText;
	private ProgressBar mProgressBar;
	private String imgUrl;
	/**
	 * Written by the file transfer progress callback and read by mHandler, which copies it into
	 * mProgressBar.
	 */
	private int progress;
	private static final int TRANS = 0x110;
	/**
	 * Created without a Looper argument, so it is bound to the thread that constructs the adapter.
	 * Posting TRANS therefore moves the progress bar update onto that thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case TRANS:
				mProgressBar.setProgress(progress);
				break;
			}
		}
	};
	Context context;
	/**
	 * Holds the purchase confirmation dialog that builder.show() returns in dialogFunction. Both
	 * of its buttons dismiss it through this field.
	 */
	AlertDialog show;
	/**
	 * When this is 1, getView forces each icon to 100 by 100 pixels. Other values keep the layout
	 * size.
	 */
	int i;
	/**
	 * Set from the entry's app class each time intoDownloadManager runs.
	 */
	int typeNum = 0;
	private ImageLoader mImageLoader;
	public static String IMAGE_CACHE_PATH = "imageloader/Cache";
	private DisplayImageOptions options;
	private String username;
	private String password;

	/**
	 * Keeps the context for dialogs, activities and package queries. The inflater is taken from
	 * the same context.
	 */
	public GridViewAdapter(Context context, String id,
			List<GameDetailItem> list, int i) {
		this.context = context;
		this.list = list;
		this.i = i;
		inflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Base folder used by apkDownload to read the archive info of a downloaded APK.
	 */
	String newPath = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "PartnerX/APPStore/download" + File.separator;

	/**
	 * Builds a new cell from gridview_item on each call, then fills its price button, icon, title,
	 * stars and category from list at position.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = null;
		pref = context.getSharedPreferences("screen_size",
				Context.MODE_PRIVATE);
		screenWidth = pref.getInt("width", 0);
		screenHeight = pref.getInt("height", 0);
		
		mImageLoader = ImageLoader.getInstance();
		StorageUtils.getOwnCacheDirectory(context,
				IMAGE_CACHE_PATH);
		// Images are cached in memory and on disk, and drawn with corners rounded by a radius of
		// 5.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true)
				 .displayer(new RoundedBitmapDisplayer(5))
				.build();
		new ImageLoaderConfiguration.Builder(
				context).build();
		view = inflater.inflate(R.layout.gridview_item, null);
		final ImageView icon = (ImageView) view.findViewById(R.id.icon);
		TextView appName = (TextView) view.findViewById(R.id.appname);
		ImageView star01 = (ImageView) view.findViewById(R.id.star01);
		ImageView star02 = (ImageView) view.findViewById(R.id.star02);
		ImageView star03 = (ImageView) view.findViewById(R.id.star03);
		ImageView star04 = (ImageView) view.findViewById(R.id.star04);
		ImageView star05 = (ImageView) view.findViewById(R.id.star05);
		TextView classTitle = (TextView) view.findViewById(R.id.classtitle);
		final TextView download = (TextView) view
				.findViewById(R.id.gridview_download);

		// Only the mode value 1 resizes the icon. For any other mode, the icon keeps the size set
		// by the layout XML.
		if (i == 1) {
			ViewGroup.LayoutParams lp = icon.getLayoutParams();
			lp.width = 100;
			lp.height = 100;
			icon.setLayoutParams(lp);
		}

		// The price must parse as a double, or parseDouble throws. Any value above 0 (for example
		// "3.5") is shown as is, while 0 or less shows the download label.
		String price = list.get(position).getPrice();
		if (Double.parseDouble(price) > 0) {
			download.setText(price);
			notifyDataSetChanged();
		} else {
			download.setText(" 下载  ");
			notifyDataSetChanged();
		}
		list.get(position).getAppfilename();
		// The button flow runs in this order: an order check on the server, then a purchase or
		// registration dialog if needed, then intoDownloadManager.
		download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Shows 0% at once and removes the listener, so repeated taps cannot start more
				// server requests for the same cell.
				download.setText("0%");
				download.setOnClickListener(null);

				// Handles the result code that SendDataToServer delivers for the order check. Each
				// case below is one outcome.
				Handler handler = new Handler() {

					public void handleMessage(android.os.Message msg) {
						switch (msg.what) {
						// Code 0 goes straight to the download, passing the entry's file name,
						// UUID and download sign.
						case 0:
							intoDownloadManager(list.get(position)
									.getAppfilename(), download, list.get(
									position).getUUID(), position, list.get(
									position).getDownloadSign());
							break;
						// Code 606 opens the purchase confirmation and payment password flow for
						// this cell.
						case 606:
							dialogFunction(position, download);
							break;
						// Code 607 offers to open RegisterPayPwd. It passes username, password and
						// the entry UUID as extras.
						case 607:
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setTitle("提示:");
							builder.setMessage("当前为收费应用，您还没有申请支付密码，是否继续申请？");
							builder.setPositiveButton("是",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(final DialogInterface dialog,
												int which) {
											dialog.dismiss();
											Intent intent = new Intent(context,
													RegisterPayPwd.class);
											intent.putExtra("username",
													username);
											intent.putExtra("password",
													password);
											intent.putExtra("uuid", list.get(
													position).getUUID());
											context.startActivity(intent);
										}

									});
							builder.setNegativeButton("否",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();

										}
									});
							AlertDialog dialog=builder.create();
							dialog.show();
							break;
						// Any other code, including an unexpected one, shows a connection timeout
						// message.
						default:
							AlertDialog.Builder builderServer = new AlertDialog.Builder(
									context);
							builderServer.setTitle("提示");
							builderServer.setMessage("服务连接超时，请重试...");
							builderServer.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							AlertDialog builderdialog = builderServer.create();
							builderdialog.show();
							break;
						}

					};

				};

				// Sends the order check with no payment password. The reply comes back through the
				// handler above.
				new SendDataToServer(handler, context)
						.sendIsBuyDataToServer(username, list.get(position)
								.getUUID(), password,
								"ordercheck", null);

			}

		});
		// The icon URL is a fixed server path followed by the entry's icon file name.
		mImageLoader
				.displayImage(
						"http://www.shop.example:81/application/views/app/apppic/"
								+ list.get(position).getIconfilename(), icon,
						options);
		appName.setText(list.get(position).getApp_title());

		// The star text must be an integer, or parseInt throws. Values from 0 to 5 fill that many
		// stars in order, for example 3 fills star01 to star03 and shades the last two. Values
		// outside that range leave the drawables from the layout.
		int starNum = Integer.parseInt(list.get(position).getStar());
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

		classTitle.setText(list.get(position).getClasstitle());

		return view;
	}

	/**
	 * Shows the purchase confirmation. On confirm, it opens a payment dialog whose submit button
	 * sends an order with the hashed password, and the reply decides what happens next.
	 */
	private void dialogFunction(final int position, final TextView download) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("当前是收费应用，是否订购？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, int which) {
						// Closes the confirmation through the show field, which builder.show()
						// fills at the end of this method.
						show.dismiss();

						// The views are looked up on dialogPay after show(), because before that
						// they are not yet attached to the dialog window.
						final View view = LayoutInflater.from(context).inflate(
								R.layout.dialog_pay_pwd, null);
						AlertDialog.Builder builder = new AlertDialog.Builder(
								context).setView(view).setCancelable(true);
						final AlertDialog dialogPay = builder.create();
						dialogPay.show();
						TextView money = (TextView) dialogPay
								.findViewById(R.id.pay_money_txt);
						// The price is shown exactly as stored, followed by the yuan sign, for
						// example "3.5元".
						money.setText(list.get(position).getPrice() + "元");
						final EditText pwd = (EditText) dialogPay
								.findViewById(R.id.pay_pwd_edit);
						// Handles the result code of the order request. Each case below is one
						// outcome.
						Handler handler = new Handler() {
							public void handleMessage(android.os.Message msg) {
								switch (msg.what) {
								// Code 0 means the order went through. It closes the payment
								// dialog and starts the download.
								case 0:
									dialogPay.dismiss();
									intoDownloadManager(list.get(position).getAppfilename(),
											download, list.get(position).getUUID(),
											position, list.get(position).getDownloadSign());
									break;
								// Code 605 closes the payment dialog and reports that the balance
								// is too low. Both of its buttons only dismiss.
								case 605:
									dialogPay.dismiss();
									AlertDialog.Builder builderNoMoney = new AlertDialog.Builder(
											context);
									builderNoMoney.setMessage("余额不足！");
									builderNoMoney
											.setTitle("提示");
									builderNoMoney
											.setPositiveButton(
													"充值",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();
														}
													});
									builderNoMoney
											.setNegativeButton(
													"取消",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();
														}
													});
									AlertDialog moneydialog = builderNoMoney.create();
									moneydialog.show();
									break;
								// Code 607 offers to open RegisterPayPwd, passing the same extras
								// as in getView.
								case 607:
									final AlertDialog.Builder noBuyBuilder = new AlertDialog.Builder(
											context);
									noBuyBuilder.setMessage("当前账户未注册支付密码，是否注册");
									noBuyBuilder
											.setTitle("提示");
									noBuyBuilder.setPositiveButton("是",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(final DialogInterface dialog,
														int which) {
													noBuyBuilder.create()
															.dismiss();
													Intent intent = new Intent(
															context,
															RegisterPayPwd.class);
													intent.putExtra("username",
															username);
													intent.putExtra("password",
															password);
													intent.putExtra("uuid",
															list.get(position)
																	.getUUID());
													context.startActivity(intent);
												}
											});
									noBuyBuilder.setNegativeButton("取消",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											});
									AlertDialog nobuydialog = noBuyBuilder.create();
									nobuydialog.show();
									break;
								// Code 609 reports a wrong password but leaves the payment dialog
								// open, so the user can type again and resubmit.
								case 609:
									AlertDialog.Builder errorBuilder = new AlertDialog.Builder(
											context);
									errorBuilder.setMessage("支付密码错误，请重新输入！");
									errorBuilder
											.setTitle("提示");
									errorBuilder.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											});
									AlertDialog errordialog = errorBuilder.create();
									errordialog.show();
									break;
								// Any other code shows a server timeout message.
								default:
									AlertDialog.Builder builderError = new AlertDialog.Builder(
											context);
									builderError.setMessage("服务器连接超时！");
									builderError
											.setTitle("提示");
									builderError
											.setPositiveButton(
													"确认",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();
														}
													});
									builderError.show();
									break;
								}
							};
						};
						
				
						Button submit = (Button) dialogPay
								.findViewById(R.id.submit_pay);

						// A final alias, so the anonymous submit listener can capture the handler.
						final Handler payHandler = handler;
						submit.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Only the MD5 hash from MD5Pass is sent. The plain text the user
								// typed is not passed on.
								String payPwd = new MD5Pass().md5(pwd.getText()
										.toString());
								if (pwd.getText().toString() != null) {
									Toast.makeText(context, "点击支付", Toast.LENGTH_LONG)
											.show();
									// Uses the same call as the order check, but with the "order"
									// action and the hash. Each tap sends a new request.
									new SendDataToServer(payHandler, context)
											.sendIsBuyDataToServer(username,
													list.get(position)
															.getUUID(),
													password,
													"order", payPwd);

								} else {
									return;
								}

							}

						});

					}

				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				show.dismiss();
			}
		});
		show = builder.show();
	}

	private String getOutTradeNo() {
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key = key + r.nextInt();
		key = key.substring(0, 15);
		return key;
	}

	/**
	 * Reports whether a file with exactly apkName sits in the download folder. The match is exact
	 * and case-sensitive on the name only.
	 */
	public boolean isApkDownloaded(String apkName) {
		String apkPath = Environment.getExternalStorageDirectory()

		.getAbsolutePath()
				+ File.separator
				+ "PartnerX/APPStore/download/";
		File dir = new File(apkPath);
		File[] files = dir.listFiles();
		// listFiles returns null when the folder does not exist or cannot be read. Both that case
		// and an empty folder give false.
		if (files != null && files.length > 0) {
			for (int i = 0; i < files.length; i++) {
				String fileName = files[i].getName();
				if (fileName.equals(apkName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Either acts on a download that has finished or starts a new one. When it starts one,
	 * proHandler turns the progress messages into the button text.
	 */
	private void intoDownloadManager(final String apkName,
			final TextView textview, String uuid, final int position,
			String design) {
		final String type = list.get(position).getAppClass();
		// The app class must be an integer string, or parseInt throws. The raw string is still
		// used for the robot install.
		typeNum = Integer.parseInt(type);

		// Handler passed to DownloadUtils. The message codes below drive the button text and
		// whether it can be clicked.
		Handler proHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Code 1 disables the button and shows the status text that DatabaseHelper has
				// stored for this APK name.
				case 1:
					Log.e("qqqq", "msg.obj:" + msg.obj);
					textview.setClickable(false);
					ApkStatus apkStatus = DatabaseHelper.query(apkName);
					textview.setText(apkStatus.getStatus());
					break;
				// Code 256 marks the download as finished and makes the button clickable again.
				case 256:
					textview.setText("已下载");
					textview.setClickable(true);
					if (isfinished) {
						installRobot(apkName, type);
						isfinished = false;
					}
					break;
				// Code 257 shows the failure text and re-enables the button, so the user can try
				// again.
				case 257:
					textview.setText("下载失败");
					textview.setClickable(true);
					break;
				}

			}
		};
		// The button text is the only sign used that the file is already downloaded. It equals
		// this label only after a 256 message.
		if (textview.getText().equals("已下载")) {
			
			// The sign "0" means the APK is installed on this phone. Any other value sends it to a
			// robot.
			if (design.equals("0")) {
				apkDownload(apkName);
			} else {
				installRobot(apkName, type);
			}
		} else {
			// Hands the download to DownloadUtils together with the user's credentials, the
			// version and the category. It then refreshes the grid so the cells are drawn again.
			DownloadUtils down = new DownloadUtils(context, apkName, this,
					proHandler, textview, username, password, uuid, design,
					list.get(position).getVersion(),list.get(position).getClasstitle());
			down.execute();
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Checks the downloaded APK against the installed packages. It offers the system installer if
	 * the package is not installed, and otherwise says it is already installed.
	 */
	public void apkDownload(final String apkName) {
		String packageName = null;
		PackageManager pm = context.getApplicationContext()
				.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(newPath + apkName,
				PackageManager.GET_ACTIVITIES);

		// getPackageArchiveInfo returns null when the file is missing or cannot be parsed. In that
		// case packageName stays null.
		if (info != null) {
			packageName = info.applicationInfo.packageName;
		}
		if (!isAppInstalled(packageName)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("提示");
			builder.setMessage("是否安装。");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							String apkFilePath = Environment
									.getExternalStorageDirectory()
									.getAbsolutePath()
									+ File.separator
									+ "PartnerX/APPStore/download/"
									+ apkName;

							Intent install = new Intent(Intent.ACTION_VIEW);
							install.setDataAndType(
									Uri.parse("file://" + apkFilePath),
									"application/vnd.android.package-archive");
							install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(install);

						}
					});

			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			final Dialog dialog = builder.create();
			// Touching outside the dialog does not close it. Only its buttons do.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();

		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("提示");
			builder.setMessage("已安装完毕。");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.show();

		}
	}

	/**
	 * 判断应用是否安装
	 * */
	private boolean isAppInstalled(String packageName) {

		PackageManager pm = context.getPackageManager();
		boolean installed = false;

		// getPackageInfo throws NameNotFoundException when the package is absent. That exception
		// is the only way this method returns false.
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * Asks whether to install on a robot of the series given by type. On yes, it scans a QR code,
	 * then pushes the APK over TCP while showing a progress dialog.
	 */
	private void installRobot(final String apkName, final String type) {
		String typeStr = null;

		// Maps the codes 0 to 4 to series labels. Any other value leaves typeStr null.
		if (type.equals("1")) {
			typeStr = "氪系列";
		} else if (type.equals("2")) {
			typeStr = "奥科流思系列";
		} else if (type.equals("3")) {
			typeStr = "珠穆朗玛系列";
		} else if (type.equals("4")) {
			typeStr = "虹湾系列";
		} else if (type.equals("0")) {
			typeStr = "通用";
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示:").setMessage(
				"应用下载完成，是否安装到" + typeStr + "机器人上。");

		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				

				// The scanner is a shared singleton. The type must be set before startScan, which
				// reads it for this scan.
				ScanQRAsyncTask.getAsyncTask()
						.setType(Integer.parseInt(type));
				ScanQRAsyncTask.getAsyncTask().startScan(0, "2.0.0.1",
						new ScanQRCallBack() {

							@Override
							public void onSuccess(int type, String string) {
								AlertDialog.Builder probuilder = new AlertDialog.Builder(context);
								probuilder.setTitle("正在传输");
								// The new views replace the shared mProgressBar and progressText
								// fields, which the transfer callbacks and mHandler then update.
								View v = LayoutInflater.from(context).inflate(R.layout.update_progress, null);
								mProgressBar = (ProgressBar) v
										.findViewById(R.id.update_progress);
								progressText = (TextView) v
										.findViewById(R.id.update_text);
								probuilder.setView(v);
								
								mDownDialog = probuilder.create();
								mDownDialog.setCanceledOnTouchOutside(false);
								mDownDialog.show();
								

								// The path to send is built from this fixed app-files folder plus
								// the APK name. The remote path adds the same name to a fixed
								// folder.
								String targetPath=Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Android/data/com.app.appstoreclient/files/download";
								String name=targetPath + "/" + apkName;
								TCPAsyncTask.getAsyncTask()
								.sendFileMessage(0x09, 1,name,"/Dalmelia/Debug/"+apkName, new SendFileAsyncTask.SendFileCallBack() {
									
									@Override
									public void updateProgress(float percent) {
										
										// The fractional percent is cut to an int before mHandler
										// posts it to the progress bar.
										progress = (int) percent;
										mProgressBar.setVisibility(View.VISIBLE);
										progressText.setVisibility(View.GONE);
										mHandler.sendEmptyMessage(TRANS);
									}
									
									@Override
									public void onSuccess(byte[] data) {
										
										// Only these two reply bytes count as success and close
										// the progress dialog. Any other reply is only logged, and
										// the dialog stays open.
										if(data[5]==(byte)0xA0&&data[6]==(byte)0x03){
											Log.e("lz","string:发送成功");
											mDownDialog.dismiss();
											Toast.makeText(context, "传输文件成功", Toast.LENGTH_LONG).show();
										}else {
											Log.e("lz","string:校验出错");
										}
									}
									
									@Override
									public void onFailure(String string) {
										Log.e("lz","string:"+string);
										Toast.makeText(context, "传输文件异常，请重试...", Toast.LENGTH_SHORT).show();
									}
								});
								
							}

							@Override
							public void onFailure(int type, String string) {
								new AlertDialog.Builder(context).setTitle("提示:")
										.setMessage("扫码失败")
										.setPositiveButton("确定", null).show();
							}

							@Override
							public void onDiscontinue(int port) {
							}
						});

			}

		});

		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog dialog = builder.create();
		dialog.show();

	}
}
