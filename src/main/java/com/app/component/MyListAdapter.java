/*
 * Renders the store home screen as a list of three titled sections, each a grid of apps, and
 * drives the detail dialog opened from a grid cell. getView picks each section's app list out of
 * allData by its title and attaches an OnClickGridItem, which builds the dialog, shows ratings and
 * reviews fetched over HTTP, and starts downloads. Download progress is polled: a Timer reads the
 * status that MainActivity.main keeps for one APK every 100 ms and posts it to the shared handler
 * field, which updates the dialog and, once finished, offers installation on the device or a
 * transfer to a robot over TCP. The timer, handler, review lists, star tallies and click
 * timestamps are adapter fields shared by every dialog, so only the most recently opened dialog
 * receives progress.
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
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.apdemo.control.SendFileAsyncTask;
import com.dalmelia.apdemo.interfaced.ScanQRCallBack;
import com.app.appstoreclient.MainActivity;
import com.app.appstoreclient.MoreActivity;
import com.app.appstoreclient.R;
import com.app.base.Constant;
import com.app.base.DownloadEntity;
import com.app.entity.ApkStatus;
import com.app.entity.GameDetailItem;
import com.app.entity.ResumeEntity;
import com.app.utils.AsyncHttpUtils;
import com.app.utils.DatabaseHelper;
import com.app.utils.DownUtil;
import com.app.utils.JsonUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementing Constant gives unqualified access to its values; there is one row per entry of
 * items, and each row's title decides which inner list of allData it shows.
 */
@SuppressLint("InflateParams")
public class MyListAdapter extends BaseAdapter implements Constant {
	/**
	 * Polling timer and its task; StartTimer cancels the previous pair before creating new ones,
	 * so at most one APK's status is polled at a time.
	 */
	private Timer mTimer;
	private TimerTask mTimerTask;
	/**
	 * Poll period in milliseconds passed to Timer.schedule; lowering it raises how often the
	 * status map is read and a message is posted.
	 */
	private int m_millisecond = 100;

	/**
	 * Section titles, one per row; getView compares each against three fixed titles, and a title
	 * matching none leaves the row's views as they were inflated or recycled.
	 */
	List<String> items = new ArrayList<String>();
	/**
	 * Receives timer ticks; every itemclick assigns a new one, so ticks go to the last dialog
	 * built. It must be set before StartTimer runs, because the task reads it on each tick.
	 */
	Handler handler;
	SharedPreferences pref;
	public boolean isfinished = false;
	public boolean isOk = true;

	DownloadEntity downEntity = new DownloadEntity();

	public static String IMAGE_CACHE_PATH = "imageloader/Cache";
	LayoutInflater inflater;

	String username;
	Context context;

	DatabaseHelper helper;

	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	/**
	 * App lists per section, read by fixed index: 0 for '限时免费', 1 for '热门推荐', 2 for '新品推荐'; with
	 * fewer than three entries, binding the row for a missing index throws
	 * IndexOutOfBoundsException.
	 */
	List<List<GameDetailItem>> allData = new ArrayList<List<GameDetailItem>>();

	/**
	 * Keeps references to the caller's lists without copying them, so later changes show up on the
	 * next getView; username is handed on to the review dialogs.
	 */
	public MyListAdapter(Context context, List<String> items,
			List<List<GameDetailItem>> allData, String username) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.allData = allData;
		this.username = username;
		helper = new DatabaseHelper(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Screen size is re-read from the 'screen_size' preferences on every bind; a missing key
		// gives 0, and these values later size the detail dialog.
		pref = context.getSharedPreferences("screen_size", Context.MODE_PRIVATE);
		screenWidth = pref.getInt("width", 0);
		screenHeight = pref.getInt("height", 0);

		// Re-initialises the global image loader with a default configuration on each row bind,
		// before any grid image is loaded.
		mImageLoader = ImageLoader.getInstance();
		ImageLoaderConfiguration mconfig = new ImageLoaderConfiguration.Builder(context)
				.build();
		ImageLoader.getInstance().init(mconfig);

		int i = 0;
		ViewHolder holder;
		// View-holder pattern: a new row caches its three views in its tag, and a recycled row
		// reuses them, so findViewById is not repeated on each bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.home_list_item, null);
			holder.text = (TextView) convertView.findViewById(R.id.item_name);
			holder.button = (Button) convertView.findViewById(R.id.more);
			holder.gridView = (NoScrollGridView) convertView
					.findViewById(R.id.gridview);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Title '热门推荐' maps to allData index 1; the grid adapter, transparent selector, item
		// listener and 'more' button are all rebound, so a recycled row never keeps another
		// section's list.
		if (items.get(position).equals("热门推荐")) {
			holder.text.setText(items.get(position));
			hotList = allData.get(1);
			holder.gridView.setAdapter(new GridViewAdapter(context, "0",
					hotList, i));
			holder.gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			holder.gridView.setOnItemClickListener(new OnClickGridItem(context,
					mImageLoader, options, hotList));
			holder.button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickIntent("热门推荐");
				}
			});
		}

		// Title '新品推荐' maps to allData index 2, wired the same way as the section above.
		if (items.get(position).equals("新品推荐")) {
			holder.text.setText(items.get(position));
			newList = allData.get(2);
			holder.gridView.setAdapter(new GridViewAdapter(context, "0", newList, i));
			holder.gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			holder.gridView.setOnItemClickListener(new OnClickGridItem(context, mImageLoader,
					options, newList));
			holder.button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickIntent("新品推荐");
				}
			});
		}

		// Title '限时免费' maps to index 0, so the index order differs from the order of these checks.
		if (items.get(position).equals("限时免费")) {
			holder.text.setText(items.get(position));
			freeList = allData.get(0);
			holder.gridView.setAdapter(new GridViewAdapter(context, "0", freeList, i));
			holder.gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			holder.gridView.setOnItemClickListener(new OnClickGridItem(context, mImageLoader,
					options, freeList));
			holder.button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickIntent("限时免费");
				}
			});
		}

		return convertView;
	}

	/**
	 * Opens MoreActivity with a 'path' endpoint whose trailing number matches the section (1 for
	 * free, 2 for hot, 3 for new) and the title as 'typeName'; any other name starts the activity
	 * with neither extra.
	 */
	public void clickIntent(String name) {
		Intent intent = new Intent(context, MoreActivity.class);

		if (name.equals("热门推荐")) {
			intent.putExtra("path", "http://shop.example:81/APPStore/GetMainInfo/2");
			intent.putExtra("typeName", "热门推荐");
		} else if (name.equals("新品推荐")) {
			intent.putExtra("path", "http://shop.example:81/APPStore/GetMainInfo/3");
			intent.putExtra("typeName", "新品推荐");
		} else if (name.equals("限时免费")) {
			intent.putExtra("path", "http://shop.example:81/APPStore/GetMainInfo/1");
			intent.putExtra("typeName", "限时免费");
		}

		context.startActivity(intent);
	}

	/**
	 * Starts polling immediately and then every m_millisecond ms on the Timer's background thread,
	 * sending what=1 messages whose obj is the status MainActivity.main holds for apkName. Views
	 * are only touched in the handler, because the messages are delivered on that handler's
	 * looper.
	 */
	private void StartTimer(final String apkName) {
		StopTimer();
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				if (apkName != "") {
					message.obj = MainActivity.main.GetMapId(apkName);
					System.out.println(apkName + "mapSize: "
							+ MainActivity.main.GetMaps());
				}
				// The handler field is read at send time, so a dialog opened later takes over the
				// ticks of an earlier poll.
				handler.sendMessage(message);
			}

		};
		mTimer.schedule(mTimerTask, 0, m_millisecond);
	}

	/**
	 * Cancels and clears both the timer and the task; with nothing running it does nothing, so it
	 * is called before each start and on every final status.
	 */
	private void StopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	/**
	 * Branches on the label text: a '已下载' (downloaded) label installs, onto a robot when the
	 * download sign is anything but "0" and otherwise locally through apkDownload; any other label
	 * starts DownUtil.downFile. Callers must call this before they change the label.
	 */
	private void intoDownloadManager(TextView download, DownUtil down,
			GameDetailItem item) {

		if (download.getText().equals("已下载")) {
			if (!item.getDownloadSign().equals("0")) {
				installRobot(item.getAppfilename(), item.getAppClass(), item.getClasstitle());
			} else {
				apkDownload(item.getAppfilename());
			}
		} else {
			down.downFile();
		}
	}

	/**
	 * 安装机器人
	 */
	private void installRobot(final String apkName, final String type, String typeStr) {
		// Asks for confirmation first. On 'yes', it transfers at once when the TCP keep-alive link
		// reports connected; otherwise it sets the scan type from the numeric type string, starts
		// a QR scan, and transfers only in onSuccess. A non-numeric type makes Integer.parseInt
		// throw inside the click.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示:");
		builder.setMessage("应用下载完成，是否安装到" + typeStr + "机器人上。");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				boolean connected = TCPAsyncTask.getAsyncTask().getKeepLiveConnetState();
				if (connected) {
					transFile(apkName);
				} else {
					ScanQRAsyncTask.getAsyncTask().setType(Integer.parseInt(type));
					ScanQRAsyncTask.getAsyncTask().startScan(8,
							"5.1.2.2", new ScanQRCallBack() {
								@Override
								public void onSuccess(int scanType, String ip) {
									Log.e("lz","string:扫码成功");
									transFile(apkName);
								}
								@Override
								public void onFailure(int scanType, String ip) {
									new AlertDialog.Builder(context)
											.setTitle("提示:")
											.setMessage("扫码失败")
											.setPositiveButton("确定", null)
											.show();
								}

								// An interrupted scan is ignored, with no dialog and no retry.
								@Override
								public void onDiscontinue(int port) {
								}

							}
					);
				}
			}
		});
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog transDialog =builder.create();
		transDialog.setCanceledOnTouchOutside(false);
		transDialog.show();
	}

	/**
	 * Progress dialog state for transFile; it is replaced on each transfer, so the callbacks act
	 * on the latest dialog.
	 */
	private Dialog mDownDialog;
	private ProgressBar mProgressBar;
	private TextView progressText;
	private int progress;// 当前进度
	/**
	 * Message code that asks mHandler to redraw the progress bar.
	 */
	private static final int TRANS = 0x0110;

	/**
	 * Bound to the looper of the thread that constructs the adapter; it copies the progress field
	 * into the bar, so the transfer callback only has to store the value and post TRANS.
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

		;
	};

	/**
	 * Sends a downloaded APK from the app's external download folder through the TCP task, after
	 * checking that apkName stays inside that folder; a rejected name returns silently without
	 * showing a dialog.
	 */
	private void transFile(final String apkName) {
		String targetPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ File.separator
				+ "Android/data/com.app.appstoreclient/files/download";
		if (!isInsideFolder(targetPath, apkName)) {
			return;
		}
		AlertDialog.Builder probuilder = new AlertDialog.Builder(context);
		probuilder.setTitle("正在传输");
		View v = LayoutInflater.from(context).inflate(R.layout.update_progress, null);
		mProgressBar = (ProgressBar) v.findViewById(R.id.update_progress);
		progressText = (TextView) v.findViewById(R.id.update_text);
		probuilder.setView(v);
		mDownDialog = probuilder.create();
		mDownDialog.setCanceledOnTouchOutside(false);
		mDownDialog.show();
		String name = targetPath + "/" + apkName;
		// The reply is judged by two fixed bytes at indices 5 and 6: a match counts as success and
		// anything else is reported as a check error. The success, mismatch and failure paths all
		// dismiss the progress dialog.
		TCPAsyncTask.getAsyncTask().sendFileMessage(8, 1, name, new SendFileAsyncTask.SendFileCallBack() {
			@Override
			public void onSuccess(byte[] data) {
				if(data[5] == (byte) 0xa0 && data[6] == 3){
					Log.e("lz","string:发送成功");
					mDownDialog.dismiss();
					Toast.makeText(context, "传输文件成功", Toast.LENGTH_LONG).show();
				} else {
					mDownDialog.dismiss();
					Toast.makeText(context, "校验出错", Toast.LENGTH_SHORT).show();
					Log.e("lz", "string:校验出错");
				}
			}

			@Override
			public void onFailure(String string) {
				Log.e("lz", "string:" + string);
				mDownDialog.dismiss();
				new AlertDialog.Builder(context)
						.setTitle("提示:")
						.setMessage("传输失败，请重试...")
						.setPositiveButton("确定", null)
						.show();
			}

			@Override
			public void updateProgress(float percent) {
				// Truncates the percentage, so 42.7 becomes 42, and lets mHandler redraw the bar.
				progress = (int) percent;
				mProgressBar.setVisibility(View.VISIBLE);
				progressText.setVisibility(View.GONE);
				mHandler.sendEmptyMessage(TRANS);
			}
		});
	}

	/**
	 * Installs a downloaded APK locally. It validates the name, reads the archive's package name,
	 * and offers installation only when that package is not already present; otherwise it just
	 * reports the app as installed. An unreadable archive leaves packageName null.
	 */
	public void apkDownload(final String apkName) {
		String filePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ File.separator
				+ "Android/data/com.app.appstoreclient/files/download";
		if (!isInsideFolder(filePath, apkName)) {
			return;
		}
		String packageName = null;
		PackageManager pm = context.getApplicationContext().getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(filePath + File.separator + apkName,
				PackageManager.GET_ACTIVITIES);
		if (info != null) {
			packageName = info.applicationInfo.packageName;
		}
		boolean installed = isAppInstalled(packageName);

		if (!installed) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("提示");
			builder.setMessage("是否安装。");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The path is rebuilt from apkName, which isInsideFolder already accepted
					// above.
					String apkFilePath = Environment.getExternalStorageDirectory()
							.getAbsolutePath()
							+ File.separator
							+ "Android/data/com.app.appstoreclient/files/download"
							+ File.separator + apkName;
					// 发送意图
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setDataAndType(Uri.parse("file://" + apkFilePath),
							"application/vnd.android.package-archive");
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			Dialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("提示");
			builder.setMessage("已安装完毕。");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.show();
		}
	}

	/**
	 * Resolves both paths canonically, so '..' segments and symlinks are followed before
	 * comparing. For example, base /x/download with 'a.apk' gives /x/download/a.apk and passes,
	 * while '../a.apk' gives /x/a.apk and fails. Requiring the trailing separator also rejects a
	 * name that resolves to the folder itself or to a sibling such as /x/download2. A null name or
	 * an IOException yields false.
	 */
	private static boolean isInsideFolder(String folderPath, String fileName) {
		if (fileName == null) {
			return false;
		}
		try {
			File base = new File(folderPath).getCanonicalFile();
			File target = new File(base, fileName).getCanonicalFile();
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Asks the package manager for the package; NameNotFoundException means the package is absent.
	 */
	private boolean isAppInstalled(String packageName) {
		PackageManager pm = context.getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * Click listener for one section grid; it holds that section's list and opens a detail dialog
	 * for the tapped app. It shares the adapter's timer, handler, review lists and timestamps, so
	 * its methods change state that every grid sees.
	 */
	class OnClickGridItem implements AdapterView.OnItemClickListener, Constant {
		Context context;
		ImageLoader mImageLoader;
		DisplayImageOptions options;
		List<GameDetailItem> list = new ArrayList<GameDetailItem>();
		/**
		 * Download label of the currently open dialog; each itemclick overwrites it.
		 */
		TextView download;

		public OnClickGridItem(Context context, ImageLoader mImageLoader,
				DisplayImageOptions options, List<GameDetailItem> list) {
			this.context = context;
			this.mImageLoader = mImageLoader;
			this.options = options;
			this.list = list;
		}

		/**
		 * Fetches the reviews for uuid. For a non-empty body it parses the 'appremark' array,
		 * clears and refills the adapter's review lists and star tallies, then sets a new
		 * ResumeAdapter on resumeList. Parse errors are only printed and an HTTP failure does
		 * nothing, so the list shown before stays in place.
		 */
		public void loadResume(String uuid, final ListView resumeList,
				final TextView resumeNum01, final TextView resumeNum02,
				final TextView resumeNum03, final TextView resumeNum04,
				final TextView resumeNum05) {

			String url = "http://shop.example:81/APPStore/getappremark/" + uuid;
			System.out.println("setAdapter" + url);
			AsyncHttpUtils.get(url, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
									  byte[] responseBody) {
					try {
						if (responseBody != null && responseBody.length > 0) {

							JSONObject jsonObject = new JSONObject(new String(responseBody));
							JSONArray array = jsonObject.getJSONArray("appremark");
							System.out.println("setAdapter" + array.toString());
							List<ResumeEntity> resumeList_tmp = JsonUtils.getInstance(
									ResumeEntity.class, array);
							resumeName.clear();
							resumeStarNum.clear();
							resumeTime.clear();
							resumeText.clear();
							// The tallies restart at zero on each load; num01 counts 5-star
							// reviews, down to num05 for 1-star reviews.
							num01 =0;num02 =0;num03 =0;num04 =0;num05 =0;

							System.out.println("setAdapter" + resumeList_tmp.size());

							// When the array is empty, no new adapter is set.
							if (resumeList_tmp.size() > 0 && resumeList_tmp != null) {

								for(int i = 0; i < resumeList_tmp.size(); i++){
									resumeName.add(resumeList_tmp.get(i).getNickname());
									String starNum = resumeList_tmp.get(i).getRemartstar();
									resumeStarNum.add(starNum);
									int star = Integer.parseInt(starNum);
									// For example, stars 5, 4, 5 give num01=2, num02=1 and 0 for
									// the rest. Values outside 1 to 5 are listed but not counted,
									// and a non-numeric star ends the loop through the catch
									// below, so no adapter is set.
									if (star == 5) num01++; else if (star == 4) num02++; else if (star == 3) num03++; else if (star == 2) num04++; else if (star == 1) num05++;
									resumeTime.add(resumeList_tmp.get(i).getRemark_time());
									resumeText.add(resumeList_tmp.get(i).getRemark());

								}
								System.out.println("setAdapter");
								resumeList.setAdapter(new ResumeAdapter(resumeNum01, resumeNum02, resumeNum03, resumeNum04, resumeNum05, resumeName, resumeStarNum, resumeTime,
										resumeText));

							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
									  byte[] responseBody, Throwable error) {

				}
			});
		}

		/**
		 * Builds the detail dialog for list[position]. It sizes the dialog from the stored screen
		 * size, fills the text fields, derives the download label from the stored status and
		 * version, installs the polling handler, and wires the download, cancel, tab and rating
		 * views.
		 */
		public void itemclick(int position) {
			final GameDetailItem item = list.get(position);
			type = item.getClasstitle();

			AlertDialog alert = new AlertDialog.Builder(context).create();
			alert.show();

			final WindowManager.LayoutParams p = alert.getWindow().getAttributes();
			// For example, a stored 1920 by 1080 screen gives a dialog 1152 px wide and 972 px
			// high.
			p.height = (int) (screenHeight * 0.9);
			p.width = (int) (screenWidth * 0.6);

			alert.getWindow().setAttributes(p);
			alert.setContentView(R.layout.dialog_detail);
			final Window dialogWindow = alert.getWindow();

			dialogWindow.setGravity(Gravity.CENTER);

			final ScrollView scrollView = (ScrollView) dialogWindow.findViewById(R.id.scroll);
			final TextView aboutTxt = (TextView) dialogWindow.findViewById(R.id.about_text);
			aboutTxt.setVisibility(View.VISIBLE);

			TextView title = (TextView) dialogWindow.findViewById(R.id.detail_name);
			title.setText(item.getApp_title());
			ImageView icon = (ImageView) dialogWindow.findViewById(R.id.detail_icon);
			mImageLoader.displayImage("http://shop.example:81/application/views/app/apppic/"
					+ item.getIconfilename(), icon, options);

			TextView appname = (TextView) dialogWindow.findViewById(R.id.detail_appname);
			appname.setText(item.getApp_title());

			TextView creator = (TextView) dialogWindow.findViewById(R.id.detail_creator);
			creator.setText(item.getCreator());

			TextView typeView = (TextView) dialogWindow.findViewById(R.id.detail_type);
			typeView.setText(item.getClasstitle());

			TextView addTime = (TextView) dialogWindow.findViewById(R.id.detail_lastest_time);
			addTime.setText(item.getAdd_time());

			TextView version = (TextView) dialogWindow.findViewById(R.id.detail_version);
			version.setText(item.getVersion());

			TextView fileSize = (TextView) dialogWindow.findViewById(R.id.detail_filesize);
			fileSize.setText(item.getFile_Size());
			
			final TextView times = (TextView) dialogWindow.findViewById(R.id.detail_times);
			times.setText(item.down_count);

			TextView detail = (TextView) dialogWindow.findViewById(R.id.detail_introduce);
			detail.setText(item.getDetail());

			Button resumeBtn = (Button) dialogWindow.findViewById(R.id.resume_btn);
			download = (TextView) dialogWindow.findViewById(R.id.detail_download);
			final String apkName = item.getAppfilename();
			final String uuid = item.getUUID();

			// Reviews can be written only when a file named apkName exists in APP_FILE_PATH;
			// otherwise the button only shows a notice.
			boolean fileExists = isApkDownloaded(apkName);
			if (fileExists) {
				resumeBtn.setOnClickListener(new OnResumeClickDialog(context, username, uuid));
			} else {
				resumeBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(context).setTitle("您需要购买或下载并使用此应用，才能撰写顾客评论。")
								.setPositiveButton("确定", null).create().show();
					}
				});
			}

			// Initial label from the stored record: no record gives '下载'; a stored version equal
			// to the current one gives '已下载' and shows the download count plus one; a different
			// version gives '版本更新'; a record without a version shows its saved status text, such
			// as a progress value.
			ApkStatus apkStatus = null;
			String savedStatus = null;
			apkStatus = DatabaseHelper.query(item.getAppfilename());
			if (apkStatus != null) {
				savedStatus = apkStatus.getStatus();
			}

			if (savedStatus != null) {
				String new_version = item.getVersion();
				String old_version = apkStatus.getVersion();
				if (old_version != null) {
					if (old_version.equals(new_version)) {
						download.setText("已下载");
						times.setText((Integer.parseInt(item.down_count) + 1) + "");
						item.getDownloadSign();
					} else {
						download.setText("版本更新");
					}
				} else {
					download.setText(savedStatus);
				}
			} else {
				download.setText("下载");
			}

			Timer timer = new Timer();

			// Tick handling: '已下载' stops polling, removes the map entry and installs; '下载失败' stops
			// polling and makes the label clickable again; any other status is progress, shown
			// with the label disabled and saved through DatabaseHelper.updateStatus. A null status
			// throws inside the try, and that tick is only printed.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.what == 1) {
						try {
							String status = msg.obj.toString();
							if (status.equals("已下载")) {

								StopTimer();
								download.setText("已下载");
								download.setClickable(true);
								times.setText(Integer.parseInt(item.down_count) + 1 + "");
								MainActivity.main.RemoveMapId(apkName);
								// Sign "0" installs locally through the system installer; any
								// other sign goes to the robot dialog.
								if (item.getDownloadSign().equals("0")) {
									// 普通应用的安装
									String downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath()
											+ File.separator + "Android/data/com.app.appstoreclient/files/download";
									if (isInsideFolder(downloadDir, apkName)) {
										String apkFilePath = downloadDir
												+ File.separator + apkName;
										// 发送意图
										Intent i = new Intent(Intent.ACTION_VIEW);
										i.setDataAndType(Uri.parse("file://" + apkFilePath),
												"application/vnd.android.package-archive");
										i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										context.startActivity(i);
									}
								} else {
									// Debounce: the first finish opens the robot dialog and stamps
									// oldTime, and later finishes open it again only after more
									// than 200 ms. Because the stamp is set right after the first
									// call, the second check is false in the same pass.
									if (oldTime == 0) {
										download.setClickable(true);
										installRobot(apkName, item.getAppClass(), item.getClasstitle());
										oldTime = new Date().getTime();
									}
									if (new Date().getTime() - oldTime > 200) {
										download.setClickable(true);
										installRobot(apkName, item.getAppClass(), item.getClasstitle());
										oldTime = new Date().getTime();
									}
								}
							} else if (status.equals("下载失败")) {
								download.setClickable(true);
								download.setText("下载失败");
								MainActivity.main.RemoveMapId(apkName);
								StopTimer();
							} else {
								System.out.println(apkName + ":下载进度为"
										+ msg.obj.toString());
								download.setClickable(false);
								download.setText(status);
								DatabaseHelper.updateStatus(apkName, status);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
			};

			// Polling resumes only for a saved status that is not final, so reopening the dialog
			// during a download keeps its label updating.
			if (savedStatus == null || savedStatus.equals("已下载")
					|| savedStatus.equals("版本更新")) {
			} else {
				StartTimer(apkName);
			}

			// A '已下载' label installs, onto a robot when the sign is "1" and otherwise locally; any
			// other label starts a download.
			download.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String design = item.getDownloadSign();
					if (download.getText().toString().equals("已下载")){
						if (design.equals("1")){
							installRobot(apkName, item.getAppClass(), item.getClasstitle());
						}else{
							apkDownload(apkName);
						}
					}else{
						DownUtil down = new DownUtil(context, apkName, uuid,
								item.getDownloadSign(), item.getVersion(), item.getClasstitle());
						// Order matters: intoDownloadManager reads the label, so it must run
						// before the label is set to '正在连接', and the map entry is seeded before
						// polling so the first tick finds a status.
						intoDownloadManager(download, down, item);
						download.setText("正在连接");
						MainActivity.main.PutMapId(apkName, "正在连接");
						StartTimer(apkName);
					}
				}
			});

			// Cancelling the dialog only stops polling and leaves the download itself alone;
			// reopening the app's dialog resumes polling from the saved status.
			DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					StopTimer();
				}
			};
			alert.setOnCancelListener(mCancelListener);
			
			NoScrollGridView aboutGridView = (NoScrollGridView) dialogWindow
					.findViewById(R.id.detail_gridview);

			String tag = item.getClasstitle();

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
			// Fills the stars from left to right for a rating of 0 to 5; other values keep the
			// layout's images, and a non-numeric rating throws out of itemclick.
			int starNum = Integer.parseInt(item.getStar());
			if (starNum==0) {
				star01.setImageResource(R.drawable.star_shadow);
				star02.setImageResource(R.drawable.star_shadow);
				star03.setImageResource(R.drawable.star_shadow);
				star04.setImageResource(R.drawable.star_shadow);
				star05.setImageResource(R.drawable.star_shadow);
			}else if (starNum==1) {
				star01.setImageResource(R.drawable.star);
				star02.setImageResource(R.drawable.star_shadow);
				star03.setImageResource(R.drawable.star_shadow);
				star04.setImageResource(R.drawable.star_shadow);
				star05.setImageResource(R.drawable.star_shadow);
			} else if (starNum==2) {
				star01.setImageResource(R.drawable.star);
				star02.setImageResource(R.drawable.star);
				star03.setImageResource(R.drawable.star_shadow);
				star04.setImageResource(R.drawable.star_shadow);
				star05.setImageResource(R.drawable.star_shadow);
			} else if (starNum==3) {
				star01.setImageResource(R.drawable.star);
				star02.setImageResource(R.drawable.star);
				star03.setImageResource(R.drawable.star);
				star04.setImageResource(R.drawable.star_shadow);
				star05.setImageResource(R.drawable.star_shadow);
			} else if (starNum==4) {
				star01.setImageResource(R.drawable.star);
				star02.setImageResource(R.drawable.star);
				star03.setImageResource(R.drawable.star);
				star04.setImageResource(R.drawable.star);
				star05.setImageResource(R.drawable.star_shadow);
			}  else if (starNum==5) {
				star01.setImageResource(R.drawable.star);
				star02.setImageResource(R.drawable.star);
				star03.setImageResource(R.drawable.star);
				star04.setImageResource(R.drawable.star);
				star05.setImageResource(R.drawable.star);
			}

			final TextView resumeNum01 = (TextView) dialogWindow.findViewById(R.id.resume_num01);
			final TextView resumeNum02 = (TextView) dialogWindow.findViewById(R.id.resume_num02);
			final TextView resumeNum03 = (TextView) dialogWindow.findViewById(R.id.resume_num03);
			final TextView resumeNum04 = (TextView) dialogWindow.findViewById(R.id.resume_num04);
			final TextView resumeNum05 = (TextView) dialogWindow.findViewById(R.id.resume_num05);

			final TextView details = (TextView) dialogWindow.findViewById(R.id.detail_btn);
			final LinearLayout introduce = (LinearLayout) dialogWindow.findViewById(R.id.detail_whole);
			final LinearLayout other = (LinearLayout) dialogWindow.findViewById(R.id.other);
			final TextView grade = (TextView) dialogWindow.findViewById(R.id.grade_btn);
			final LinearLayout gradeIntroduce = (LinearLayout) dialogWindow.findViewById(R.id.grade);

			// Review tab: hides the introduction, highlights itself and refetches the reviews on
			// every click, scrolling to the top both before and after the load is started.
			grade.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					scrollView.scrollTo(0, 0);
					details.setBackgroundColor(Color.WHITE);
					details.setTextColor(context.getResources().getColor(R.color.text_color));
					introduce.setVisibility(View.GONE);
					other.setVisibility(View.GONE);
					grade.setBackgroundResource(R.color.text_color);
					grade.setTextColor(Color.WHITE);
					gradeIntroduce.setVisibility(View.VISIBLE);

					NoScrollListView listview = (NoScrollListView) dialogWindow
							.findViewById(R.id.resume_list);
					loadResume(item.getUUID(), listview, resumeNum01, resumeNum02, resumeNum03, resumeNum04, resumeNum05);
					scrollView.scrollTo(0, 0);

				}
			});

			// The details tab reverses the review tab's visibility and colours and reloads
			// nothing.
			details.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					grade.setBackgroundColor(Color.WHITE);
					grade.setTextColor(context.getResources().getColor(R.color.text_color));
					introduce.setVisibility(View.VISIBLE);
					other.setVisibility(View.VISIBLE);
					details.setBackgroundResource(R.color.text_color);
					details.setTextColor(Color.WHITE);
					gradeIntroduce.setVisibility(View.GONE);

				}
			});
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Debounce shared across all grids through lastTime: the first tap opens at once and
			// stamps the time, and a later tap opens only when more than 1000 ms have passed, so a
			// second tap 300 ms later is ignored. Stamping right after the first call keeps the
			// second check false in the same call.
			if (lastTime == 0) {
				itemclick(position);
				lastTime = new Date().getTime();
			}
			if (new Date().getTime() - lastTime > 1000) {
				itemclick(position);
				lastTime = new Date().getTime();
			}
		}

		// 随机构建订单号
		private String getOutTradeNo() {
			// Builds the MMddHHmmss timestamp (10 characters) and appends a random int, then keeps
			// the first 15 characters, which adds the first five characters of the int, for
			// example '-1234' from -123456789.
			SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
			Date date = new Date();
			String key = format.format(date);

			Random r = new Random();
			key = key + r.nextInt();
			key = key.substring(0, 15);
			return key;
		}

		/**
		 * Matches by exact name among the entries of APP_FILE_PATH; a folder that is missing or
		 * unreadable (listFiles returns null) or empty gives false.
		 */
		public boolean isApkDownloaded(String apkName) {
			String apkPath = APP_FILE_PATH;
			File dir = new File(apkPath);
			File[] files = dir.listFiles();
			if (files != null && files.length > 0) {
				String fileName = null;
				for (int i = 0; i < files.length; i++) {
					fileName = files[i].getName();
					if (fileName.equals(apkName)) {
						return true;
					}
				}
			}
			return false;
		}

		// 评论项的adapter
		class ResumeAdapter extends BaseAdapter {
			/**
			 * Adapter for the review list: the count and names come from the lists passed in, but
			 * the review text and star values are read from the adapter's resumeText and
			 * resumeStarNum, which loadResume fills in step with them.
			 */
			TextView resumeNum01;
			TextView resumeNum02;
			TextView resumeNum03;
			TextView resumeNum04;
			TextView resumeNum05;

			List<String> resumeName;
			List<String> resumeStar;
			List<String> resumeTime;
			List<String> remark;

			public ResumeAdapter(TextView resumeNum01, TextView resumeNum02,
								 TextView resumeNum03, TextView resumeNum04,
								 TextView resumeNum05, List<String> resumeName,
								 List<String> resumeStar, List<String> resumeTime, List<String> remark) {
				this.resumeNum01 = resumeNum01;
				this.resumeNum02 = resumeNum02;
				this.resumeNum03 = resumeNum03;
				this.resumeNum04 = resumeNum04;
				this.resumeNum05 = resumeNum05;
				this.resumeName = resumeName;
				this.resumeStar = resumeStar;
				this.resumeTime = resumeTime;
				this.remark = remark;
			}

			@Override
			public int getCount() {
				return resumeName.size();
			}

			@Override
			public Object getItem(int position) {
				return resumeName.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@SuppressLint("ViewHolder")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Inflates a fresh row on every call and ignores convertView, so each bind costs
				// one inflation.
				ResumeHolder holder = new ResumeHolder();
				View view = LayoutInflater.from(context).inflate(
						R.layout.resume_item, null);
				holder.resumeName = (TextView) view
						.findViewById(R.id.resume_name);
				holder.star01 = (ImageView) view
						.findViewById(R.id.resume_star01);
				holder.star02 = (ImageView) view
						.findViewById(R.id.resume_star02);
				holder.star03 = (ImageView) view
						.findViewById(R.id.resume_star03);
				holder.star04 = (ImageView) view
						.findViewById(R.id.resume_star04);
				holder.star05 = (ImageView) view
						.findViewById(R.id.resume_star05);
				holder.time = (TextView) view.findViewById(R.id.resume_time);
				holder.remark = (TextView) view.findViewById(R.id.resume_text);

				view.setTag(holder);

				holder.resumeName.setText(resumeName.get(position));
				System.out.println("ppppppppp" + resumeName.get(position));
				holder.remark.setText(resumeText.get(position));
				holder.time.setText(resumeTime.get(position));

				// Same 0 to 5 star fill as the detail header; other values keep the row layout's
				// images.
				int starNum = Integer.parseInt(resumeStarNum.get(position));
				if (starNum == 0) {
					holder.star01.setImageResource(R.drawable.star_shadow);
					holder.star02.setImageResource(R.drawable.star_shadow);
					holder.star03.setImageResource(R.drawable.star_shadow);
					holder.star04.setImageResource(R.drawable.star_shadow);
					holder.star05.setImageResource(R.drawable.star_shadow);
				} else if (starNum == 1) {
					holder.star01.setImageResource(R.drawable.star);
					holder.star02.setImageResource(R.drawable.star_shadow);
					holder.star03.setImageResource(R.drawable.star_shadow);
					holder.star04.setImageResource(R.drawable.star_shadow);
					holder.star05.setImageResource(R.drawable.star_shadow);
				}
				if (starNum == 2) {
					holder.star01.setImageResource(R.drawable.star);
					holder.star02.setImageResource(R.drawable.star);
					holder.star03.setImageResource(R.drawable.star_shadow);
					holder.star04.setImageResource(R.drawable.star_shadow);
					holder.star05.setImageResource(R.drawable.star_shadow);
				}
				if (starNum == 3) {
					holder.star01.setImageResource(R.drawable.star);
					holder.star02.setImageResource(R.drawable.star);
					holder.star03.setImageResource(R.drawable.star);
					holder.star04.setImageResource(R.drawable.star_shadow);
					holder.star05.setImageResource(R.drawable.star_shadow);
				}
				if (starNum == 4) {
					holder.star01.setImageResource(R.drawable.star);
					holder.star02.setImageResource(R.drawable.star);
					holder.star03.setImageResource(R.drawable.star);
					holder.star04.setImageResource(R.drawable.star);
					holder.star05.setImageResource(R.drawable.star_shadow);
				}
				if (starNum == 5) {
					holder.star01.setImageResource(R.drawable.star);
					holder.star02.setImageResource(R.drawable.star);
					holder.star03.setImageResource(R.drawable.star);
					holder.star04.setImageResource(R.drawable.star);
					holder.star05.setImageResource(R.drawable.star);
				}

				// Every bind rewrites the five tally labels from num01 to num05, so they match the
				// latest loadResume even though they sit outside the list.
				resumeNum01.setText(num01 + "");
				resumeNum02.setText(num02 + "");
				resumeNum03.setText(num03 + "");
				resumeNum04.setText(num04 + "");
				resumeNum05.setText(num05 + "");

				return view;
			}

			final class ResumeHolder {
				TextView resumeName;
				ImageView star01;
				ImageView star02;
				ImageView star03;
				ImageView star04;
				ImageView star05;
				TextView remark;
				TextView time;
			}
		}
	}

	SharedPreferences.Editor editor;

	String password;
	String type;

	int gridPosition;
	int reposition;

	Button registPayPwd;

	/**
	 * Filled on each getView from the preferences and read by itemclick to size the dialog.
	 */
	int screenHeight;
	int screenWidth;

	/**
	 * Current section lists; each getView overwrites the one that matches the bound title.
	 */
	List<GameDetailItem> hotList = new ArrayList<GameDetailItem>();
	List<GameDetailItem> newList = new ArrayList<GameDetailItem>();
	List<GameDetailItem> freeList = new ArrayList<GameDetailItem>();

	List<String> aboutnames = new ArrayList<String>();
	List<String> aboutstarNums = new ArrayList<String>();
	List<String> abouttypes = new ArrayList<String>();
	List<String> aboutimgs = new ArrayList<String>();
	List<String> aboutappfilenames = new ArrayList<String>();
	List<String> aboutfileSizes = new ArrayList<String>();
	List<String> aboutcreators = new ArrayList<String>();
	List<String> aboutaddtimes = new ArrayList<String>();
	List<String> aboutversions = new ArrayList<String>();
	List<String> aboutdowncount = new ArrayList<String>();
	List<String> aboutdetails = new ArrayList<String>();
	List<String> aboutappClass = new ArrayList<String>();
	List<String> aboutuuids = new ArrayList<String>();
	List<String> aboutPrices = new ArrayList<String>();
	List<String> aboutDesigns = new ArrayList<String>();
	
	/**
	 * Review columns shared by loadResume and ResumeAdapter; index i in all four lists describes
	 * the same review.
	 */
	public List<String> resumeName = new ArrayList<String>();
	public List<String> resumeStarNum = new ArrayList<String>();
	public List<String> resumeText = new ArrayList<String>();
	public List<String> resumeTime = new ArrayList<String>();
	
	/**
	 * Star tallies: num01 counts 5-star reviews and num05 counts 1-star reviews.
	 */
	int num01 =0;int num02 =0;int num03 =0;int num04 =0;int num05 =0;

	ArrayList<Integer> positionList = new ArrayList<Integer>();
	ArrayList<Integer> positionInstalled = new ArrayList<Integer>();

	/**
	 * Debounce stamps in epoch milliseconds, where 0 means no click or install yet; they live on
	 * the adapter, so all grids and dialogs share them.
	 */
	long oldTime = 0;
	long lastTime = 0;

	/**
	 * Views of one section row, cached by getView in the row's tag.
	 */
	static class ViewHolder {
		TextView text;
		Button button;
		NoScrollGridView gridView;
	}
}
