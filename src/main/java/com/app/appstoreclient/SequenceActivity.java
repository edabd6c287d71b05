/*
 * Shows a two-pane category browser: a left list of app categories fetched over HTTP and a right
 * list of apps for the selected category. onCreate sets up the shared image loader, starts the
 * category request and looks up both list views. When the categories arrive, the left list is
 * filled and the first category's address is fetched at once; each tap on a left row re-fetches
 * the right list for that row. A connectivity receiver is registered from onCreate to onDestroy,
 * and onStop closes the TCP task and clears the UDP callback once the app is no longer foreground.
 */
package com.app.appstoreclient;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.apdemo.async.UDPAsyncTask;
import com.app.base.Constant;
import com.app.component.MainListBaseAdapter;
import com.app.component.MoreListBaseAdpter;
import com.app.component.OnClickGridItem;
import com.app.entity.GameDetailItem;
import com.app.entity.MainListItem;
import com.app.service.ConnectionChangerReceiver;
import com.app.utils.AsyncHttpUtils;
import com.app.utils.JsonUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 画面分类搜索画面
 *
 */
@SuppressLint({ "HandlerLeak", "ClickableViewAccessibility" })
public class SequenceActivity extends Activity implements Constant {
	Context context;
	/** ImageLoader */
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	public static String IMAGE_CACHE_PATH = "imageloader/Cache";
	/** title */
	private TextView title;
	/** 分类 */
	private ListView mainList, moreList;
	MainListBaseAdapter mainBaseAdapter;
	MoreListBaseAdpter moreBaseAdapter;
	ConnectionChangerReceiver myReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sequence);
		context = this;
		registerReceiver();
		ExitApplication.getInstance().addActivity(this);
		imageLoader = ImageLoader.getInstance();
		StorageUtils.getOwnCacheDirectory(getApplicationContext(), IMAGE_CACHE_PATH);
		// Images are cached in memory and on disc and drawn with corners rounded by a radius of 5
		// pixels; the same options object is later handed to the right-list click listener.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(5)).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
		ImageLoader.getInstance().init(config);
		// initData only starts an asynchronous request, and its handlers write to mainList and
		// moreList, which initView assigns, so both lists must be set before any response is
		// handled.
		initData();
		initView();
	}
	// Watches connectivity changes for as long as this screen exists; the matching unregister
	// happens in onDestroy.
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		myReceiver = new ConnectionChangerReceiver();
		this.registerReceiver(myReceiver, filter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.sequence, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver();
	}
	private void unregisterReceiver() {
		this.unregisterReceiver(myReceiver);
	}

	// Requests the category list; a non-empty reply fills the left list and, through
	// setMainListAdapter, triggers the first right-list request.
	private void initData() {
		String typeUrl = "http://catalog.example:81/APPStore/GetAppClassList";
		AsyncHttpUtils.get(typeUrl, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					if (responseBody != null && responseBody.length > 0) {
						// The body must be a JSON object with an "appclass" array; invalid JSON or
						// a missing key throws and is caught below, leaving both lists unchanged.
						JSONArray jsonArray = new JSONObject(new String(responseBody)).getJSONArray("appclass");
						List<MainListItem> mList = JsonUtils.getInstance(MainListItem.class, jsonArray);
						// Copying into a fresh list turns a null or empty parse result into an
						// empty list, which setMainListAdapter then ignores.
						List<MainListItem> types = new ArrayList<MainListItem>();
						if (mList != null && mList.size() > 0) {
							types.addAll(mList);
						}
						setMainListAdapter(types);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// A failed category request does nothing, so the left list stays empty and no
			// right-list request is ever made.
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
			}
		});
	}

	// selectedIndex must be a valid position in types; it is 0 for the first load and the tapped
	// row's position afterwards.
	private void initMoreBaseAdapter(int selectedIndex, final List<MainListItem> types) {
		String url = types.get(selectedIndex).getAddress();
		AsyncHttpUtils.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					if (responseBody != null && responseBody.length > 0) {
						// Apps for a category are read from the "searchinfo" array of the reply
						// object.
						JSONArray jsonArray = new JSONObject(new String(responseBody)).getJSONArray("searchinfo");
						List<GameDetailItem> mList = JsonUtils.getInstance(GameDetailItem.class, jsonArray);
						setMoreListAdapter(mList);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				// A failed request hides the right list with GONE, which also frees its layout
				// space, whereas an empty result uses INVISIBLE and keeps the space.
				moreList.setVisibility(View.GONE);
			}
		});
	}
	private void setMoreListAdapter(final List<GameDetailItem> mList) {
		if (mList != null && mList.size() > 0) {
			moreList.setVisibility(View.VISIBLE);
			moreBaseAdapter = new MoreListBaseAdpter(context, mList);
			moreList.setAdapter(moreBaseAdapter);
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
			if (mList != null && mList.size() > 0) {
				for (int i = 0; i < mList.size(); i++) {
					names.add(mList.get(i).getAppTitle());
					starNums.add(mList.get(i).getStar());
					types.add(mList.get(i).getClasstitle());
					imgs.add(mList.get(i).getIconfilename());
					appfilenames.add(mList.get(i).getAppfilename());
					fileSizes.add(mList.get(i).getFile_Size());
					creators.add(mList.get(i).getCreator());
					addtimes.add(mList.get(i).getAdd_time());
					versions.add(mList.get(i).getVersion());
					downcount.add(mList.get(i).getDown_count());
					details.add(mList.get(i).getDetail());
					appClass.add(mList.get(i).getAppClass());
					prices.add(mList.get(i).getPrice());
					uuids.add(mList.get(i).getUUID());
					designs.add(mList.get(i).getDownloadSign());
				}
			}
			// The listener gets the same list that backs the adapter, so a tapped row position
			// indexes the matching GameDetailItem.
			moreList.setOnItemClickListener(new OnClickGridItem(SequenceActivity.this, imageLoader,
					options, mList));
		} else {
			moreList.setVisibility(View.INVISIBLE);
		}
	}

	// A null or empty list leaves the left list without an adapter or click listener.
	private void setMainListAdapter(final List<MainListItem> types) {
		if (types != null && types.size() > 0) {
			mainBaseAdapter = new MainListBaseAdapter(this, types);
			mainList.setAdapter(mainBaseAdapter);
			initMoreBaseAdapter(0, types);
			mainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The row is marked selected before its apps are fetched, so the highlight
					// updates even if that request fails.
					mainBaseAdapter.setNowSelectedIndex(position);
					initMoreBaseAdapter(position, types);
				}
			});
		}
	}

	// Reads the whole stream in chunks of up to 1024 bytes until read returns -1, then closes both
	// streams; a 2500-byte stream read in full chunks gives writes of 1024, 1024 and 452 bytes.
	// Read errors propagate to the caller.
	public static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}

	private void initView() {
		title = (TextView) SequenceActivity.this.findViewById(R.id.top_bar_title);
		title.setVisibility(View.VISIBLE);
		title.setGravity(Gravity.CENTER);
		title.setText("类别");
		mainList = (ListView) findViewById(R.id.main_list);
		moreList = (ListView) findViewById(R.id.more_list);
	}

	@Override
	protected void onStop() {
		super.onStop();
		//应用切到后台
        if(!isAppOnForeground()){
        	TCPAsyncTask.getAsyncTask().close();
        	//取消udp的回掉
        	UDPAsyncTask.setScanQRCallBack(null);
        }
	}
	//是否应用切到后台
	 public boolean isAppOnForeground() {
		// Scans the running processes for the one whose name equals this app's process name and
		// returns true only if its importance is IMPORTANCE_FOREGROUND; a null process list or no
		// match gives false.
		ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		boolean isOnForegroud = false;
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses != null) {
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.processName.equals(this.getApplicationInfo().processName)) {
					if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						isOnForegroud = true;
						break;
					}
				}
			}
		}
		return isOnForegroud;
	}
}
