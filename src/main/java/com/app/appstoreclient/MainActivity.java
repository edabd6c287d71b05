/*
 * Home screen. It registers a connectivity receiver, stores the screen size, initializes the image
 * loader and the QR task, and then, unless the intent marks the network as absent, fetches three
 * sections in turn and shows them in one list. Each success handler appends its section to allData
 * and starts the next request, so the sections arrive in the order 1, 2, 3. The adapter is set
 * only after the third. Other classes reach the public status map through the static main
 * reference.
 */
package com.app.appstoreclient;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.app.base.Constant;
import com.app.component.MyListAdapter;
import com.app.entity.GameDetailItem;
import com.app.service.ConnectionChangerReceiver;
import com.app.utils.AsyncHttpUtils;
import com.app.utils.JsonUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主页：限时免费、热门推荐、新品推荐三栏，底部的标签打开类别、搜索和下载
 */
public class MainActivity extends Activity implements Constant {
	/**
	 * Points to the most recently created instance and is replaced on each onCreate.
	 */
	public static MainActivity main;
	/** 每个APK的下载状态：UI线程写入，定时器线程读取 */
	private Map<String, String> maps = new ConcurrentHashMap<String, String>();
	ConnectionChangerReceiver myReceiver;
	ListView listView;
	RadioGroup group;
	List<List<GameDetailItem>> allData = new ArrayList<List<GameDetailItem>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		main = this;
		ExitApplication.getInstance().addActivity(this);
		registerReceiver();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Stores the pixel size under "screen_size". Commit writes it synchronously.
		getSharedPreferences("screen_size", MODE_PRIVATE).edit()
				.putInt("width", metrics.widthPixels)
				.putInt("height", metrics.heightPixels).commit();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(getApplicationContext()).build());
		ScanQRAsyncTask.getAsyncTask().init(this);
		// When isAlive is "noAlive", the no-connection layout is shown and nothing is loaded.
		// listView and group then stay null, which is why onResume checks group.
		if ("noAlive".equals(getIntent().getStringExtra("isAlive"))) {
			setContentView(R.layout.activity_no_wifi);
			return;
		}
		setContentView(R.layout.activity_main);
		listView = (ListView) findViewById(android.R.id.list);
		group = (RadioGroup) findViewById(R.id.group);
		// Every tab child gets the same listener. The first tab has no case, so tapping it keeps
		// this screen.
		for (int i = 0; i < group.getChildCount(); i++) {
			group.getChildAt(i).setOnClickListener(tabListener);
		}
		loadData(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (group != null) {
			// Re-checks the first tab on return, because tapping another tab opens a new screen
			// but leaves that tab checked.
			group.check(R.id.radio_button1);
		}
	}

	private View.OnClickListener tabListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.radio_button2:
				startActivity(new Intent(MainActivity.this, SequenceActivity.class));
				break;
			case R.id.radio_button3:
				startActivity(new Intent(MainActivity.this, SearchActivity.class));
				break;
			case R.id.radio_button4:
				startActivity(new Intent(MainActivity.this, DownloadActivity.class));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 依次加载三栏：1 限时免费，2 热门推荐，3 新品推荐
	 */
	private void loadData(final int type) {
		// The URL is PATH with the section number appended, so type 2 requests PATH + "2".
		AsyncHttpUtils.get(PATH + type, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONArray info = new JSONObject(new String(responseBody)).getJSONArray("info");
					allData.add(JsonUtils.getInstance(GameDetailItem.class, info));
					// Types 1 and 2 request the next section. Only type 3 sets the adapter, at
					// which point allData holds three lists in section order.
					if (type < 3) {
						loadData(type + 1);
					} else {
						// The saved login name is passed to the adapter, or the default when none
						// is stored.
						String username = getSharedPreferences("app_login", MODE_PRIVATE).getString("username", "");
						listView.setAdapter(new MyListAdapter(MainActivity.this,
								Arrays.asList("限时免费", "热门推荐", "新品推荐"), allData, username));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	/**
	 * ConcurrentHashMap accepts no nulls, so a null apkName or status throws NullPointerException.
	 * A second put for the same name replaces its status.
	 */
	public void PutMapId(String apkName, String status) {
		maps.put(apkName, status);
	}

	public String GetMapId(String apkName) {
		return maps.get(apkName);
	}

	public Map<String, String> GetMaps() {
		return maps;
	}

	public void RemoveMapId(String apkName) {
		maps.remove(apkName);
	}

	/**
	 * Listens for connectivity changes while this activity lives. onDestroy unregisters the
	 * receiver.
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		myReceiver = new ConnectionChangerReceiver();
		registerReceiver(myReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myReceiver);
	}
}
