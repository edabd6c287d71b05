/*
 * Searches the store by keyword and shows the matches in a grid. Pressing the keyboard's search
 * action hides the keyboard and passes the typed text to loadData, which requests the search URL
 * asynchronously and turns the "searchinfo" JSON array into GameDetailItem objects. It then either
 * fills the grid, with a click handler that gets the shared image loader and display options, or
 * shows the no-result text. A connectivity broadcast receiver is registered in onCreate and
 * unregistered in onDestroy, and stopping while the app's process is out of the foreground closes
 * the TCP task and clears the UDP scan callback.
 */
package com.app.appstoreclient;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.TextView;

import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.apdemo.async.UDPAsyncTask;
import com.app.base.Constant;
import com.app.component.OnClickGridItem;
import com.app.component.SearchGridViewAdapter;
import com.app.entity.GameDetailItem;
import com.app.service.ConnectionChangerReceiver;
import com.app.utils.AsyncHttpUtils;
import com.app.utils.JsonUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends Activity implements Constant {
	private TextView back;
	private AutoCompleteTextView autoTv;
	private GridView resultView;
	private TextView noResult;
	private TextView title;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	ConnectionChangerReceiver myReceiver;
	/**
	 * Replaced on each successful parse; the adapter and click handler get this list, and the
	 * string lists below are rebuilt from it so that index i in each one matches list.get(i).
	 */
	List<GameDetailItem> list = new ArrayList<GameDetailItem>();

	List<String> names = new ArrayList<String>();
	List<String> starNums = new ArrayList<String>();
	List<String> types = new ArrayList<String>();
	List<String> imgs = new ArrayList<String>();
	List<String> appfilenames = new ArrayList<String>();
	List<String> fileSizes = new ArrayList<String>();
	List<String> creators = new ArrayList<String>();
	List<String> addtimes = new ArrayList<String>();
	List<String> versions = new ArrayList<String>();
	List<String> downcount = new ArrayList<String>();
	List<String> details = new ArrayList<String>();
	List<String> appClass = new ArrayList<String>();
	List<String> prices = new ArrayList<String>();
	List<String> uuids = new ArrayList<String>();
	List<String> designs = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		ExitApplication.getInstance().addActivity(this);
		registerReceiver();
		title = (TextView) findViewById(R.id.top_bar_title);
		title.setGravity(Gravity.CENTER);
		title.setVisibility(View.VISIBLE);
		title.setText("搜索");
		autoTv = (AutoCompleteTextView) findViewById(R.id.search_text);
		resultView = (GridView) findViewById(R.id.result_gridView);
		noResult = (TextView) findViewById(R.id.result_no);
		// A colour of 0 is fully transparent, so tapping a grid cell shows no highlight.
		resultView.setSelector(new ColorDrawable(0));
		mImageLoader = ImageLoader.getInstance();
		// The logo is shown while an image loads, for an empty URI and on failure; RGB_565 uses 2
		// bytes per pixel instead of 4, and images are cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.logo)
				.showImageForEmptyUri(R.drawable.logo)
				.showImageOnFail(R.drawable.logo).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();
		autoTv.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the IME search action is handled, and returning true consumes it; other
				// actions return false so the widget's default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					InputMethodManager imm = (InputMethodManager) autoTv
							.getContext().getSystemService(
									INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					String str = autoTv.getText().toString();
					loadData(str);
					return true;
				}
				return false;
			}
		});

	}

	/* 注册网络监听广播 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		myReceiver = new ConnectionChangerReceiver();
		registerReceiver(myReceiver, filter);
	}

	/* 注销网络监听广播 */
	private void unregisterReceiver() {
		unregisterReceiver(myReceiver);
	}

	private void backOnClickEvent() {
		back = (TextView) findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setText("< 搜索");
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The key is appended to the path as typed, so a search for "chess" requests
	 * .../GetSearchResult/1/chess.
	 */
	public void loadData(String aSearchKey) {
		String searchUrl = "http://www.appstore.example:81/APPStore/GetSearchResult/1/"
				+ aSearchKey;
		AsyncHttpUtils.get(searchUrl, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] response) {
				try {
					// A null or empty body leaves the grid and lists as the previous search left
					// them; a malformed body or a missing "searchinfo" key throws before anything
					// is replaced, and the exception is only printed.
					if (response != null && response.length > 0) {
						String resultTemp = new String(response);
						JSONObject json = new JSONObject(resultTemp);
						JSONArray jsonArray = json.getJSONArray("searchinfo");
						list = JsonUtils.getInstance(GameDetailItem.class,
								jsonArray);

						// All fifteen lists are cleared before refilling so that entries from an
						// earlier search do not stay ahead of the new ones.
						names.clear();
						starNums.clear();
						types.clear();
						imgs.clear();
						appfilenames.clear();
						fileSizes.clear();
						creators.clear();
						addtimes.clear();
						versions.clear();
						downcount.clear();
						details.clear();
						appClass.clear();
						prices.clear();
						uuids.clear();
						designs.clear();

						// A null or empty list, such as a search with no matches, hides the grid
						// and shows the no-result text instead.
						if (list != null && list.size() > 0) {
							for (int i = 0; i < list.size(); i++) {
								names.add(list.get(i).getAppTitle());
								starNums.add(list.get(i).getStar());
								types.add(list.get(i).getClasstitle());
								imgs.add(list.get(i).getIconfilename());
								appfilenames.add(list.get(i).getAppfilename());
								fileSizes.add(list.get(i).getFile_Size());
								creators.add(list.get(i).getCreator());
								addtimes.add(list.get(i).getAdd_time());
								versions.add(list.get(i).getVersion());
								downcount.add(list.get(i).getDown_count());
								details.add(list.get(i).getDetail());
								appClass.add(list.get(i).getAppClass());
								prices.add(list.get(i).getPrice());
								uuids.add(list.get(i).getUUID());
								designs.add(list.get(i).getDownloadSign());
							}
							resultView.setVisibility(View.VISIBLE);
							noResult.setVisibility(View.GONE);
							// A new adapter and click handler are set on every search so that they
							// hold the freshly parsed list and not the old one.
							SearchGridViewAdapter adapter = new SearchGridViewAdapter(
									getApplicationContext(), list);
							resultView.setAdapter(adapter);
							resultView
									.setOnItemClickListener(new OnClickGridItem(
											SearchActivity.this, mImageLoader,
											options, list));
						} else {
							resultView.setVisibility(View.GONE);
							noResult.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			// Network failures are ignored, so the screen keeps whatever the last successful
			// search produced.
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
			}

		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.search, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// action bar的item action被点击 执行的事件
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; both calls go to the private no-argument
		// helpers, which call the platform overloads.
		unregisterReceiver();
	}

	/* 判断App是否在最前面显示 */
	public boolean isAppOnForeground() {
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		boolean isOnForeground = false;
		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// getRunningAppProcesses may return null, and in that case the app counts as not in the
		// foreground.
		if (appProcesses != null) {
			for (RunningAppProcessInfo appProcess : appProcesses) {
				// Only an entry with this app's process name and IMPORTANCE_FOREGROUND sets the
				// flag; later entries cannot clear it.
				if (appProcess.processName.equals(getApplicationInfo().processName)
						&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					isOnForeground = true;
				}
			}
		}
		return isOnForeground;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stopping while the process is still in the foreground leaves the TCP task and the UDP
		// callback alone; they are closed and cleared only once it has dropped out of the
		// foreground.
		if (!isAppOnForeground()) {
			TCPAsyncTask.getAsyncTask().close();
			UDPAsyncTask.setScanQRCallBack(null);
		}

	}
}
