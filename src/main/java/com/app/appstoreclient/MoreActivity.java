/*
 * Shows one category of store apps in a grid, fetched as JSON from the URL passed in the launching
 * intent, and lets the user open a detail dialog for each app, download its APK and optionally
 * send the finished file to a robot. loadData fills a set of parallel string lists whose shared
 * index equals the grid position, and every click handler reads those lists by position. Downloads
 * run through DownloadUtils, which reports progress to a Handler that rewrites the dialog's
 * download label. A finished download can lead to installRobot, which scans a QR code and then
 * pushes the file over TCP, with progress sent through mHandler. A connectivity receiver lives
 * from onCreate to onDestroy, and onStop closes the robot connection once the whole app leaves the
 * foreground.
 */
package com.app.appstoreclient;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.apdemo.async.UDPAsyncTask;
import com.dalmelia.apdemo.control.SendFileAsyncTask;
import com.dalmelia.apdemo.interfaced.ScanQRCallBack;
import com.app.base.Constant;
import com.app.base.MD5Pass;
import com.app.component.GridViewAdapter;
import com.app.component.NoScrollGridView;
import com.app.component.OnResumeClickDialog;
import com.app.entity.GameDetailItem;
import com.app.service.ConnectionChangerReceiver;
import com.app.service.SendDataToServer;
import com.app.utils.AsyncHttpUtils;
import com.app.utils.DownloadUtils;
import com.app.utils.JsonUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MoreActivity extends Activity implements Constant {
	private ProgressBar mProgressBar;
	private TextView progressText;
	private Dialog mDownDialog;
	/**
	 * Message code handled by mHandler; the file-transfer progress callback posts it so the
	 * progress bar is updated from mHandler's thread rather than from the callback.
	 */
	private static final int TRANS = 0x110;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	private TextView back;
	private View topBar;
	private NoScrollGridView gridView;
	private String typeName;
	private String type;
	/**
	 * Read by the download handler when a download finishes: if true, the install prompt is shown
	 * and the flag is reset to false, so one finish triggers at most one prompt.
	 */
	public boolean isfinished = false;
	/**
	 * Holds the "screen_size" preferences; the item-click dialog also reads it for a saved status
	 * label keyed by APK file name.
	 */
	SharedPreferences pref;
	/**
	 * Both sizes default to 0 when never stored, and that would give the detail dialogs a computed
	 * size of 0.
	 */
	int screenWidth;
	int screenHeight;
	Context context;
	private String path;
	ConnectionChangerReceiver myReceiver;
	String username;
	String password;
	/**
	 * The lists from here down to designs are parallel: index i in each one describes the i-th app
	 * of the last loadData response, in the same order as the list handed to the grid adapter.
	 * They must be cleared and refilled together, or a grid position would read another app's
	 * data.
	 */
	List<String> names = new ArrayList<String>();// 应用名称
	List<String> starNums = new ArrayList<String>();// 应用星级
	List<String> types = new ArrayList<String>();// 应用类型
	List<String> imgs = new ArrayList<String>();// 应用icon
	List<String> appfilenames = new ArrayList<String>();// 应用apk文件名
	List<String> fileSizes = new ArrayList<String>();// 应用大小
	List<String> creators = new ArrayList<String>();// 应用创建者
	List<String> addtimes = new ArrayList<String>();
	List<String> versions = new ArrayList<String>();
	List<String> downcount = new ArrayList<String>();// 应用下载次数
	List<String> details = new ArrayList<String>();
	List<String> appclass = new ArrayList<String>();
	List<String> prices = new ArrayList<String>();// 应用价格
	List<String> uuids = new ArrayList<String>();// 应用id
	List<String> designs = new ArrayList<String>();
	/**
	 * Second set of parallel lists, filled by loadAboutData for the related-apps grid; the index
	 * of the clicked item in that grid selects the entry.
	 */
	List<String> detailnames = new ArrayList<String>();// 应用名称
	List<String> detailstarNums = new ArrayList<String>();// 应用星级
	List<String> detailtypes = new ArrayList<String>();// 应用类型
	List<String> detailimgs = new ArrayList<String>();// 应用icon
	List<String> detailappfilenames = new ArrayList<String>();// 应用apk文件名
	List<String> detailfileSizes = new ArrayList<String>();// 应用大小
	List<String> detailcreators = new ArrayList<String>();// 应用创建者
	List<String> detailaddtimes = new ArrayList<String>();
	List<String> detailversions = new ArrayList<String>();
	List<String> detaildowncount = new ArrayList<String>();// 应用下载次数
	List<String> detaildetails = new ArrayList<String>();
	List<String> detailappclass = new ArrayList<String>();
	List<String> detailPrices = new ArrayList<String>();// 应用价格
	List<String> detailuuids = new ArrayList<String>();// 应用id
	List<String> detailDesigns = new ArrayList<String>();
	/**
	 * Written by the transfer progress callback and read by mHandler when it handles TRANS, so
	 * only the latest percent is shown.
	 */
	private int progress;
	/**
	 * A Handler created without a Looper argument binds to the thread that builds the activity, so
	 * its progress bar updates run there.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TRANS:
				mProgressBar.setProgress(progress);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Parsed from the selected app's class string each time intoDownloadManager runs.
	 */
	int typeNum = 0;

	/**
	 * Listens for system connectivity-change broadcasts; the matching unregister happens in
	 * onDestroy, so each created activity registers exactly once.
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		myReceiver = new ConnectionChangerReceiver();
		registerReceiver(myReceiver, filter);
	}

	/**
	 * Must only be called after registerReceiver, because unregistering a receiver that was never
	 * registered throws IllegalArgumentException.
	 */
	private void unregisterReceiver() {

		unregisterReceiver(myReceiver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot_more);
		context = this;
		ExitApplication.getInstance().addActivity(this);
		// Example: stored width 1080 and height 1920 give detail dialogs 864 wide and 1344 high
		// (80% and 70%).
		pref = context.getSharedPreferences("screen_size", Context.MODE_PRIVATE);
		screenWidth = pref.getInt("width", 0);
		screenHeight = pref.getInt("height", 0);
		registerReceiver();
		initView();
		back.setVisibility(View.VISIBLE);
		OnClickEvent();
		initData();
		mImageLoader = ImageLoader.getInstance();
		StorageUtils.getOwnCacheDirectory(
				getApplicationContext(), "imageloader/Cache");
		// 使用DisplayImageOptions.Builder()创建DisplayImageOptions
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(5))
				.build();
		// 使用ImageLoaderConfiguration.Builder创建配置，这是ImageLoader的配置项
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).build();
		// 初始化ImageLoader
		ImageLoader.getInstance().init(config);
		// The clicked position indexes the parallel lists filled by loadData, so the grid adapter
		// must list items in the same order as those lists.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Stores the app's class in the shared type field; intoDownloadManager and
				// installRobot later read it, so the most recently tapped item decides the robot
				// series.
				type = appclass.get(position);
				final AlertDialog dialog = new AlertDialog.Builder(MoreActivity.this)
						.create();
				// The dialog is shown first so the AlertDialog has already built its own content,
				// which setContentView then replaces with the detail layout.
				dialog.show();

				WindowManager.LayoutParams p = dialog.getWindow()
						.getAttributes();
				// Sizes come from the stored screen size, not from the grid: with a 1080x1920
				// screen the dialog becomes 864 wide and 1344 high.
				p.height = (int) (screenHeight * 0.7);
				p.width = (int) (screenWidth * 0.8);
				dialog.getWindow().setAttributes(p);

				dialog.setContentView(R.layout.dialog_detail);
				final Window dialogWindow = dialog.getWindow();
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				dialogWindow.setGravity(Gravity.CENTER);

				int parentWidth = parent.getWidth();
				int parentHeight = parent.getHeight();
				lp.height = parentHeight * 5 / 7;
				lp.width = parentWidth * 3;
				TextView title = (TextView) dialogWindow
						.findViewById(R.id.detail_name);
				title.setText(names.get(position));
				ImageView icon = (ImageView) dialogWindow
						.findViewById(R.id.detail_icon);
				// The icon address is a fixed picture base plus the stored icon file name; the
				// image loader caches it in memory and on disc and draws it with rounded corners.
				mImageLoader.displayImage("http://www.store.example:81/application/views/app/apppic/" + imgs.get(position),
						icon, options);

				TextView appname = (TextView) dialogWindow
						.findViewById(R.id.detail_appname);
				appname.setText(names.get(position));
				TextView creator = (TextView) dialogWindow
						.findViewById(R.id.detail_creator);
				creator.setText(creators.get(position));
				TextView fileSize = (TextView) dialogWindow
						.findViewById(R.id.detail_filesize);
				fileSize.setText(fileSizes.get(position));
				TextView type = (TextView) dialogWindow
						.findViewById(R.id.detail_type);
				type.setText(types.get(position));
				TextView addTime = (TextView) dialogWindow
						.findViewById(R.id.detail_lastest_time);
				addTime.setText(addtimes.get(position));
				TextView version = (TextView) dialogWindow
						.findViewById(R.id.detail_version);
				version.setText(versions.get(position));
				TextView times = (TextView) dialogWindow
						.findViewById(R.id.detail_times);
				times.setText(downcount.get(position));
				TextView detail = (TextView) dialogWindow
						.findViewById(R.id.detail_introduce);
				detail.setText(details.get(position));
				Button resumeBtn = (Button) dialogWindow
						.findViewById(R.id.resume_btn);
				// Captured as finals so the listeners below still hold this item's values after
				// the dialog is built.
				final String apkName = appfilenames.get(position);
				final String uuid = uuids.get(position);
				// A local APK decides the review button: with the file present it opens the review
				// dialog for this user and app, and without it a notice says the app must be
				// bought or downloaded before a review can be written.
				boolean isDownloaded = isApkDownloaded(apkName);
				if (isDownloaded) {
					resumeBtn.setOnClickListener(new OnResumeClickDialog(
							context, username, uuid));
				} else {
					resumeBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							new AlertDialog.Builder(context)
									.setTitle("您需要购买或下载并使用此应用，才能撰写顾客评论。")
									.setPositiveButton("确定", null).create()
									.show();

						}
					});
				}

				final TextView download = (TextView) dialogWindow
						.findViewById(R.id.detail_download);
				// A saved label keyed by APK file name wins over the default "download" text;
				// intoDownloadManager checks this label for the "downloaded" text to choose
				// between installing and downloading.
				String status = pref.getString(apkName, null);
				if (status != null) {
					download.setText(status);
				} else {
					download.setText("下载");
				}

				download.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The listener is removed before work starts, so a second tap in the same
						// dialog cannot start a second download; reopening the dialog wires a
						// fresh listener.
						download.setOnClickListener(null);
						String design = designs.get(position);
						intoDownloadManager(appfilenames.get(position),
								(TextView) v, uuid, design,
								versions.get(position));
					}
				});

				final TextView details = (TextView) dialogWindow
						.findViewById(R.id.detail_btn);
				final LinearLayout introduce = (LinearLayout) dialogWindow
						.findViewById(R.id.detail_whole);
				final LinearLayout other = (LinearLayout) dialogWindow
						.findViewById(R.id.other);
				final TextView grade = (TextView) dialogWindow
						.findViewById(R.id.grade_btn);
				final LinearLayout gradeIntroduce = (LinearLayout) dialogWindow
						.findViewById(R.id.grade);
				final int textColor = getResources().getColor(R.color.text_color);
				// The rating and details tabs are mirror images: each highlights itself, resets
				// the other to white with the normal text color, and swaps which content sections
				// are visible.
				grade.setOnClickListener(new View.OnClickListener() {// 评级
					@Override
					public void onClick(View v) {
						details.setBackgroundColor(Color.WHITE);
						details.setTextColor(textColor);
						introduce.setVisibility(View.GONE);
						other.setVisibility(View.GONE);

						grade.setBackgroundResource(R.color.text_color);
						grade.setTextColor(Color.WHITE);
						gradeIntroduce.setVisibility(View.VISIBLE);

					}
				});
				details.setOnClickListener(new View.OnClickListener() {// 详情
					@Override
					public void onClick(View v) {
						grade.setBackgroundColor(Color.WHITE);
						grade.setTextColor(textColor);
						introduce.setVisibility(View.VISIBLE);
						other.setVisibility(View.VISIBLE);

						details.setBackgroundResource(R.color.text_color);
						details.setTextColor(Color.WHITE);
						gradeIntroduce.setVisibility(View.GONE);

					}
				});
				NoScrollGridView detailGridView = (NoScrollGridView) dialogWindow
						.findViewById(R.id.detail_gridview);
				String appClass = appclass.get(position);
				TextView aboutText = (TextView) dialogWindow
						.findViewById(R.id.about_text);
				// The related-apps caption is hidden in this dialog.
				aboutText.setVisibility(View.INVISIBLE);
				ImageView star01 = (ImageView) dialogWindow
						.findViewById(R.id.detail_star01);
				ImageView star02 = (ImageView) dialogWindow
						.findViewById(R.id.detail_star02);
				ImageView star03 = (ImageView) dialogWindow
						.findViewById(R.id.detail_star03);
				ImageView star04 = (ImageView) dialogWindow
						.findViewById(R.id.detail_star04);
				ImageView star05 = (ImageView) dialogWindow
						.findViewById(R.id.detail_star05);
				// parseInt throws NumberFormatException if the star string is not numeric; values
				// outside 1 to 5 match no branch and leave the layout's default star images.
				// Example: 3 shows three filled stars and two shadow stars.
				int starNum = Integer.parseInt(starNums.get(position));
				if (starNum == 1) {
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

			}

			// 判断应用apk是否已存在于本地应用目录
			public boolean isApkDownloaded(String apkName) {
				// listFiles returns null when the directory is missing or is not a directory,
				// which is treated as "not downloaded". The match is an exact, case-sensitive
				// comparison of file names, without looking into subfolders.
				File dir = new File(APP_FILE_PATH);
				File[] files = dir.listFiles();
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

			// Fetches a JSON object whose "info" array lists related apps, refills the detail
			// lists from it and wires the related grid's clicks to a detail dialog built from
			// those lists.
			private void loadAboutData(String url, final NoScrollGridView aboutGridView) {
				AsyncHttpUtils.get(url, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							// An empty body does nothing, and any parse error is only printed, so
							// the detail lists keep their previous contents.
							if (responseBody != null && responseBody.length > 0) {
								JSONObject jObject = new JSONObject(new String(
										responseBody));
								JSONArray jInfo = jObject.getJSONArray("info");

								final List<GameDetailItem> aboutlist = JsonUtils
										.getInstance(GameDetailItem.class,
												jInfo);

								// The lists are cleared only when the new response has at least
								// one item, so an empty result keeps the old related-app data.
								if (aboutlist != null && aboutlist.size() > 0) {
									detailnames.clear();
									detailstarNums.clear();
									detailtypes.clear();
									detailimgs.clear();
									detailappfilenames.clear();
									detailfileSizes.clear();
									detailaddtimes.clear();
									detailversions.clear();
									detaildowncount.clear();
									detaildetails.clear();
									detailPrices.clear();
									detailuuids.clear();
									detailDesigns.clear();

									for (int i = 0; i < aboutlist.size(); i++) {
										detailnames.add(aboutlist.get(i)
												.getAppTitle());
										detailstarNums.add(aboutlist.get(i)
												.getStar());
										detailtypes.add(aboutlist.get(i)
												.getClasstitle());
										detailimgs.add(aboutlist.get(i)
												.getIconfilename());
										detailappfilenames.add(aboutlist.get(i)
												.getAppfilename());
										detailfileSizes.add(aboutlist.get(i)
												.getFile_Size());
										detailaddtimes.add(aboutlist.get(i)
												.getAdd_time());
										detailversions.add(aboutlist.get(i)
												.getVersion());
										detaildetails.add(aboutlist.get(i)
												.getDetail());
										detaildowncount.add(aboutlist.get(i)
												.getDown_count());
										detailPrices.add(aboutlist.get(i)
												.getPrice());
										detailuuids.add(aboutlist.get(i)
												.getUUID());
										detailDesigns.add(aboutlist.get(i)
												.getDownloadSign());

									}
									// A fully transparent drawable replaces the default grid
									// selector, so tapped cells show no highlight.
									aboutGridView.setSelector(new ColorDrawable(
											0));
									aboutGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> parent, View view,
												int position, long id) {
											// Uses the same show-then-replace sequence and 80% by
											// 70% sizing as the main detail dialog.
											AlertDialog aboutdialog = new AlertDialog.Builder(
													MoreActivity.this).create();
											aboutdialog.show();
											WindowManager.LayoutParams p = aboutdialog
													.getWindow()
													.getAttributes();
											p.height = (int) (screenHeight * 0.7);
											p.width = (int) (screenWidth * 0.8);
											aboutdialog.getWindow()
													.setAttributes(p);
											aboutdialog
													.setContentView(R.layout.dialog_detail);
											Window dialogWindow = aboutdialog
													.getWindow();
											dialogWindow
													.setGravity(Gravity.CENTER);

											TextView title = (TextView) dialogWindow
													.findViewById(R.id.detail_name);
											title.setText(detailnames
													.get(position));
											ImageView icon = (ImageView) dialogWindow
													.findViewById(R.id.detail_icon);
											mImageLoader
													.displayImage(
															"http://www.store.example:81/application/views/app/apppic/"
																	+ detailimgs
																			.get(position),
															icon, options);
											TextView appname = (TextView) dialogWindow
													.findViewById(R.id.detail_appname);
											appname.setText(detailnames
													.get(position));
											TextView creator = (TextView) dialogWindow
													.findViewById(R.id.detail_creator);
											creator.setText(detailfileSizes
													.get(position));
											TextView type = (TextView) dialogWindow
													.findViewById(R.id.detail_type);
											type.setText(detailtypes.get(position));
											TextView addTime = (TextView) dialogWindow
													.findViewById(R.id.detail_lastest_time);
											addTime.setTag(detailaddtimes
													.get(position));
											TextView version = (TextView) dialogWindow
													.findViewById(R.id.detail_version);
											version.setText(detailversions
													.get(position));
											TextView fileSize = (TextView) dialogWindow
													.findViewById(R.id.detail_filesize);
											fileSize.setText(detailfileSizes
													.get(position));
											TextView times = (TextView) dialogWindow
													.findViewById(R.id.detail_times);
											times.setText(detaildowncount
													.get(position));
											TextView detail = (TextView) dialogWindow
													.findViewById(R.id.detail_introduce);
											detail.setText(detaildetails
													.get(position));

											TextView about = (TextView) dialogWindow
													.findViewById(R.id.about_text);
											// The related-apps caption is removed from layout in
											// this nested dialog.
											about.setVisibility(View.GONE);
										}
									});
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// A failed request leaves the detail lists and the related grid unchanged.
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {

					}
				});

			}
		});

	}

	/**
	 * Runs a paid-purchase flow for the app at position: confirm, enter the payment password, then
	 * send an order to the server. The server's answer comes back as a message code to a local
	 * handler that either downloads the app or explains the failure.
	 */
	private void dialogFunction(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setMessage("当前是收费应用，是否订购？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, int which) {
						dialog.dismiss();
						final AlertDialog dialogPay = new AlertDialog.Builder(context)
								.create();
						dialogPay.show();
						dialogPay.setContentView(R.layout.dialog_pay_pwd);
						dialogPay.getWindow().setGravity(Gravity.CENTER);
						TextView money = (TextView) dialogPay
								.findViewById(R.id.pay_money_txt);
						// The price string is shown as is with the yuan suffix, for example "6"
						// becomes "6元".
						money.setText(prices.get(position) + "元");
						final EditText pwd = (EditText) dialogPay
								.findViewById(R.id.pay_pwd_edit);
						// The 200 ms delay lets the password dialog appear before the soft
						// keyboard is toggled.
						Timer timer = new Timer();
						timer.schedule(new TimerTask() {
							public void run() {
								InputMethodManager inputManager = (InputMethodManager) context
										.getSystemService(Context.INPUT_METHOD_SERVICE);
								inputManager.toggleSoftInput(0,
										InputMethodManager.HIDE_NOT_ALWAYS);
							}
						}, 200);
						pwd.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								pwd.setFocusable(true);
							}
						});
						// Once the password field gains focus, the soft-input mode of the dialog
						// window is changed.
						pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
							@Override
							public void onFocusChange(View v, boolean hasFocus) {
								if (hasFocus) {
									dialogPay
											.getWindow()
											.setSoftInputMode(131080);
								}
							}
						});
						// Result codes from SendDataToServer: 0 means the order went through, 605
						// means balance too low, 607 means no payment password is registered, 609
						// means the payment password was wrong, and any other code is reported as
						// a server timeout.
						final Handler handler = new Handler() {
							public void handleMessage(Message msg) {
								switch (msg.what) {
								case 0:// 下载
									// Apps whose download sign is "0" are downloaded on the phone
									// at once; others are meant to be installed on the robot from
									// the download page.
									if (designs.get(position).equals("0"))
									{
										intoDownloadManager(
												appfilenames.get(position),
												null,
												uuids.get(position),
												designs.get(position),
												versions.get(position));
									} else {
										AlertDialog.Builder builder = new AlertDialog.Builder(
												context);
										builder.setTitle("提示:");
										builder.setMessage("当前应用需下载到机器人上，需前往“下载”页面进行安装后使用。");
									}

									break;
								
								case 605:// 余额不足
									AlertDialog.Builder builderNoMoney = new AlertDialog.Builder(
											context);
									builderNoMoney.setMessage("余额不足！");
									builderNoMoney.setTitle("提示");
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
									builderNoMoney.create().show();
									break;
								case 607:// 未注册支付密码
									AlertDialog.Builder noBuyBuilder = new AlertDialog.Builder(
											context);
									noBuyBuilder.setMessage("当前账户未注册支付密码，是否注册");
									noBuyBuilder.setTitle("提示");
									noBuyBuilder
											.setPositiveButton(
													"是",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();
															// Passes the login credentials and app id so the
															// payment-password registration screen can act for
															// this user and app.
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
																	uuids.get(position));
															context.startActivity(intent);
														}
													});
									noBuyBuilder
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
									noBuyBuilder.create().show();
									break;
								case 609:
									// 支付密码错误，请重新输入
									AlertDialog.Builder errorBuilder = new AlertDialog.Builder(
											context);
									errorBuilder.setMessage("支付密码错误，请重新输入！");
									errorBuilder.setTitle("提示");
									errorBuilder.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											});
									errorBuilder.create().show();
									break;

								default:
									AlertDialog.Builder builderError = new AlertDialog.Builder(
											context);
									builderError.setMessage("服务器连接超时！");
									builderError.setTitle("提示");
									builderError.setPositiveButton("确认",
											new DialogInterface.OnClickListener() {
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
								// Only the MD5 hash of the typed payment password is sent; the
								// login password goes as stored in preferences.
								MD5Pass psw = new MD5Pass();
								String newPwd = psw.md5(pwd.getText()
										.toString());
								if (pwd.getText().toString() != null) {
									Toast.makeText(context, "点击支付", Toast.LENGTH_LONG)
											.show();
									dialog.dismiss();
									SendDataToServer sendData = new SendDataToServer(
											handler, context);
									sendData.sendIsBuyDataToServer(username,
											uuids.get(position), password,
											"order", newPwd);
								}
							}
						});
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Downloads the APK, or hands an already downloaded one to the robot installer, updating the
	 * given label as it goes. Its handler maps DownloadUtils messages: 1 carries an Integer
	 * percent, 256 means finished and 257 means failed. The first two lines throw if type is not
	 * numeric or the Handler is created off a Looper thread.
	 */
	private void intoDownloadManager(final String apkName, final TextView textview,
			String uuid, String design, String version) {
		typeNum = Integer.parseInt(type);
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:

					Log.e("qqqq", "msg.obj:" + msg.obj);
					textview.setClickable(false);
					// msg.obj must be an Integer or the cast fails; for example 42 shows "42%"
					// while the label is not clickable.
					textview.setText((Integer) msg.obj + "%");
					break;
				case 256:
					textview.setText("已下载");
					textview.setClickable(true);
					if (isfinished) {
						installRobot(apkName);
						isfinished = false;
					}
					break;
				case 257:
					textview.setText("下载失败");
					textview.setClickable(true);
					break;
				}
			}

		};
		// A label reading "downloaded" skips the network: apps with download sign "0" need nothing
		// more, while any other sign goes to the robot install prompt.
		if (textview.getText().equals("已下载")) {

			if (!design.equals("0")) {
				installRobot(apkName);
			}

		} else {
			// The category title is looked up by the first index of apkName in appfilenames, so
			// apkName must be in the current list or get(-1) throws IndexOutOfBoundsException.
			DownloadUtils down = new DownloadUtils(context, apkName, null,
					handler, textview, username, password, uuid, design,
					version, types.get(appfilenames.indexOf(apkName)));
			down.execute();
		}
	}

	/**
	 * Asks whether to install the finished APK on a robot of the series named by type ("0"
	 * general, then four named series for "1" to "4"). On "yes" it scans a QR code and streams the
	 * file over the TCP connection.
	 */
	private void installRobot(final String apkName) {
		String typeStr = null;
		if (type.equals("0")) {
			typeStr = "通用";
		} else if (type.equals("1")) {
			typeStr = "氪系列";
		} else if (type.equals("2")) {
			typeStr = "奥科流思系列";
		} else if (type.equals("3")) {
			typeStr = "珠穆朗玛系列";
		} else if (type.equals("4")) {
			typeStr = "虹湾系列";
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示:");
		builder.setMessage("应用下载完成，是否安装到 " + typeStr + " 机器人上。");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The scan type is set from the selected app's class before the scan starts, so
				// the scan matches that robot series.
				ScanQRAsyncTask.getAsyncTask().setType(Integer.parseInt(type));
				ScanQRAsyncTask.getAsyncTask().startScan(0, "2.0.0.1",
						new ScanQRCallBack() {
							@Override
							public void onSuccess(int scanType, String scanResult) {
								// The source folder is this app's download folder under external
								// storage, where the APK is expected to be.
								String targetPath = Environment
										.getExternalStorageDirectory()
										.getAbsolutePath()
										+ File.separator
										+ "Android/data/com.app.appstoreclient/files/download";
								// Stops the transfer unless apkName resolves inside the download
								// folder. Example: "game.apk" passes, while "../game.apk" resolves
								// to the parent folder and is refused with a toast.
								if (!isInsideDir(new File(targetPath), new File(
										targetPath, apkName))) {
									Log.e("lz", "string:" + apkName);
									Toast.makeText(context,
											"传输文件异常，请重试...", Toast.LENGTH_SHORT).show();
									return;
								}
								// Each transfer inflates a new progress view and reassigns
								// mProgressBar and progressText, so mHandler always updates the
								// most recent dialog.
								AlertDialog.Builder probuilder = new AlertDialog.Builder(
										context);
								probuilder.setTitle("正在传输");
								View v = LayoutInflater.from(context).inflate(
										R.layout.update_progress, null);
								mProgressBar = (ProgressBar) v
										.findViewById(R.id.update_progress);
								progressText = (TextView) v
										.findViewById(R.id.update_text);
								probuilder.setView(v);
								mDownDialog = probuilder.create();
								mDownDialog.setCanceledOnTouchOutside(false);
								mDownDialog.show();
								String name = targetPath + "/" + apkName; 
								// The local file is sent to a fixed folder on the robot under the
								// same file name.
								TCPAsyncTask.getAsyncTask().sendFileMessage(9,
										1, name, "/Dalmelia/Debug/" + apkName,
										new SendFileAsyncTask.SendFileCallBack() {

											@Override
											public void updateProgress(float percent) {
												// The float percent is truncated, so 37.9 becomes
												// 37, and the bar is then updated through mHandler.
												progress = (int) percent;
												mProgressBar
														.setVisibility(View.VISIBLE);
												progressText
														.setVisibility(View.GONE);
												mHandler.sendEmptyMessage(TRANS);
											}

											@Override
											public void onSuccess(byte[] data) {
												// Success is recognised only when the reply's bytes
												// at offsets 5 and 6 match fixed values, so the
												// reply must be at least 7 bytes long; any other
												// reply is logged and leaves the progress dialog
												// open.
												if (data[5] == (byte) 0xA0 && data[6] == 0x03) {

													Log.e("lz", "string:发送成功");
													mDownDialog.dismiss();
													Toast.makeText(
															context,
															"传输文件成功", Toast.LENGTH_LONG)
															.show();
												} else {
													Log.e("lz", "string:校验出错");
												}
											}

											@Override
											public void onFailure(String error) {
												// On failure only a retry toast is shown, and the
												// progress dialog stays up.
												Log.e("lz", "string:" + error);
												Toast.makeText(context,
														"传输文件异常，请重试...", Toast.LENGTH_SHORT).show();
											}
										});
							}

							@Override
							public void onFailure(int scanType, String message) {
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
		builder.setNegativeButton("否",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				});
		Dialog dialog = builder.create();
		// Touching outside does not dismiss the prompt; the user has to pick yes or no.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Canonical paths resolve "." and ".." and symbolic links before the prefix test. The appended
	 * separator keeps a sibling such as "download2" from matching "download", and it also means
	 * the folder itself does not count as inside. An IOException while resolving counts as
	 * outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Login credentials come from "app_login" preferences and default to empty strings; the
	 * category URL and title come from the launching intent, and the title becomes the back label.
	 */
	private void initData() {
		SharedPreferences pref = context.getApplicationContext()
				.getSharedPreferences("app_login", Context.MODE_PRIVATE);
		username = pref.getString("username", "");
		password = pref.getString("password", "");
		Intent intent = getIntent();
		path = intent.getStringExtra("path");
		typeName = intent.getStringExtra("typeName");
		back.setText("< " + typeName);
		loadData(path);
	}

	/**
	 * Fetches a JSON object whose "info" array becomes GameDetailItem objects, rebuilds every
	 * parallel list in the same order and gives the grid an adapter over that same list. Parse
	 * errors are printed, and request failures are ignored.
	 */
	public void loadData(String url) {
		AsyncHttpUtils.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					if (responseBody != null && responseBody.length > 0) {
						JSONObject jObject = new JSONObject(new String(responseBody));
						JSONArray jInfo = jObject.getJSONArray("info");

						final List<GameDetailItem> list = JsonUtils
								.getInstance(GameDetailItem.class, jInfo);

						// Only a non-empty result replaces the lists and the adapter, so an empty
						// or missing array keeps the grid as it was.
						if (list != null && list.size() > 0) {
							names.clear();
							creators.clear();
							starNums.clear();
							types.clear();
							imgs.clear();
							appfilenames.clear();
							fileSizes.clear();
							addtimes.clear();
							versions.clear();
							downcount.clear();
							details.clear();
							appclass.clear();
							prices.clear();
							uuids.clear();
							designs.clear();

							// Every list gets exactly one entry per item at the same index, which
							// keeps grid positions and list indices aligned.
							for (int i = 0; i < list.size(); i++) {
								names.add(list.get(i).getAppTitle());
								creators.add(list.get(i).getCreator());
								starNums.add(list.get(i).getStar());
								types.add(list.get(i).getClasstitle());
								imgs.add(list.get(i).getIconfilename());
								appfilenames.add(list.get(i).getAppfilename());
								fileSizes.add(list.get(i).getFile_Size());
								addtimes.add(list.get(i).getAdd_time());
								versions.add(list.get(i).getVersion());
								details.add(list.get(i).getDetail());
								downcount.add(list.get(i).getDown_count());
								appclass.add(list.get(i).getAppClass());
								prices.add(list.get(i).getPrice());// 应用价格
								uuids.add(list.get(i).getUUID());
								designs.add(list.get(i).getDownloadSign());

							}
							gridView.setSelector(new ColorDrawable(0));
							gridView.setAdapter(new GridViewAdapter(context, "0", list, 0));

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {

			}
		});

	}

	private void OnClickEvent() {
		// Back starts MainActivity as a new activity without finishing this one.
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoreActivity.this, MainActivity.class);
				startActivity(intent);
			}
		});
	}

	private void initView() {
		topBar = (View) findViewById(R.id.top_bar);
		// The back label is looked up inside the top bar view rather than on the whole window.
		back = (TextView) topBar.findViewById(R.id.back);
		gridView = (NoScrollGridView) findViewById(R.id.more_gridview);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.hot_more, menu);
		return true;
	}

	/**
	 * The settings item is consumed with no action; other items go to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the receiver is dropped when the activity is
		// destroyed.
		unregisterReceiver();
	}

	/**
	 * Searches the running processes for this app's process name and returns true only if that
	 * process has foreground importance. A null process list, or a process found at a lower
	 * importance, gives false.
	 */
	public boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device
		boolean isOnForeground = false;
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return isOnForeground;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(getApplicationInfo().processName)) {
				if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					continue;
				}
				isOnForeground = true;
				break;
			}
		}
		return isOnForeground;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The check runs in onStop, so moving between this app's own activities leaves the robot
		// link open, and leaving the app closes it and clears the UDP scan callback.
		if (!isAppOnForeground()) {
			// 切断和机器人的长连接
			TCPAsyncTask.getAsyncTask().close();
			UDPAsyncTask.setScanQRCallBack(null);
		}
	}
}
