/*
 * Opens a detail dialog when an app in a grid is tapped, filled from the tapped GameDetailItem,
 * and drives its download button from a stored status and a polling loop. StartTimer schedules a
 * TimerTask that reads MainActivity.main's status string for the apk every 100 ms and posts it to
 * the handler field. That handler updates the button, saves the status through DatabaseHelper, and
 * on "已下载" starts the system installer or asks to send the file to a robot (installRobot, then
 * transFile). The timer, handler and oldTime are fields shared by every dialog this listener
 * opens: StartTimer stops any earlier timer first, and cancelling a dialog stops it. The grade tab
 * fetches reviews over HTTP into ResumeAdapter, which also shows how many reviews gave each star
 * count.
 */
package com.app.component;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.apdemo.control.SendFileAsyncTask;
import com.dalmelia.apdemo.interfaced.ScanQRCallBack;
import com.app.appstoreclient.MainActivity;
import com.app.appstoreclient.R;
import com.app.base.Constant;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementing Constant brings APP_FILE_PATH into scope without qualification. One instance
 * handles every tap on its grid and keeps its fields across the dialogs it opens.
 */
public class OnClickGridItem implements OnItemClickListener, Constant {
	
	//添加日志用
	static final String TAG = "AppStoreClient:OnClickGridItem";
	
	public boolean isfinished = false;
	/**
	 * Time in ms of the last tap that opened a dialog; 0 means none has been accepted yet.
	 */
	long lastTime = 0;
	//拿到存于本地数据库数据的对象
	DatabaseHelper helper;
	ArrayList<String> uuidList = new ArrayList<String>(); 
	ArrayList<Integer> positionList = new ArrayList<Integer>();
	ArrayList<Integer> positionInstalled = new ArrayList<Integer>();
	
	Context context ;
	List<GameDetailItem> list = new ArrayList<GameDetailItem>();
	//相关推荐是GridView
	List<String> aboutnames = new ArrayList<String>();
	/**
	 * These lists and aboutnames above are parallel. loadData clears and refills them together, so
	 * index i in each describes the same recommended app, and the recommended-app dialog reads all
	 * of them by the tapped grid position.
	 */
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
	List<String> aboutPrices = new ArrayList<String>();
	List<String> aboutuuids = new ArrayList<String>();
	List<String> aboutDesigns = new ArrayList<String>();
	
	//留言的集合
	List<String> resumeName = new ArrayList<String>();
	/**
	 * Parallel with resumeName, filled entry by entry in loadResume. ResumeAdapter.getView reads
	 * resumeStarNum and resumeText from here by row position.
	 */
	List<String> resumeStarNum =  new ArrayList<String>();
	List<String> resumeText = new ArrayList<String>();
	List<String> resumeTime = new ArrayList<String>();
	//存放定时器完成时的时间和当前时的时间，够200ms 执行相应的跟机器人传输文件的方法
	long oldTime = 0L;
	  
	 
	/**
	 * Review tallies by star value, reset and recounted by loadResume: num01 counts 5-star reviews
	 * and num05 counts 1-star ones. For stars 5, 5 and 3 the result is num01=2, num03=1, others 0.
	 */
	int num01 = 0;
	int num02 = 0;
	int num03 = 0;
	int num04 = 0;
	int num05 = 0;
	
	/**
	 * Supplied by the constructor and used for the icon in both kinds of detail dialog.
	 */
	ImageLoader mImageLoader;
	DisplayImageOptions options;
	/**
	 * Read from the "screen_size" preferences on each onclick; both are 0 when nothing was stored,
	 * which gives a zero-sized dialog.
	 */
	int screenWidth ;
	int screenHeight;
	//记录位置
	int gridPosition;
	int reposition;
	
	SharedPreferences pref;
	
	/**
	 * Read from "app_login" preferences in onclick (empty string when absent) and handed to
	 * OnResumeClickDialog.
	 */
	String username;
	String password;
	
	AlertDialog show;
	
	/**
	 * Receives the polling ticks. Each detail dialog replaces it with one bound to its own views,
	 * and the TimerTask reads this field on every tick, so ticks always go to the most recently
	 * opened dialog.
	 */
	Handler handler ;
	 /**
	  * Both views come from the progress layout that transFile inflates; they are null until the
	  * first transfer starts.
	  */
	 private ProgressBar mProgressBar;
	 private TextView progressText;
	    
	 /**
	  * Latest transfer percent truncated to an int, e.g. 57.9 becomes 57; written in
	  * updateProgress and read by mHandler.
	  */
	 private int progress;
	 /**
	  * Message code that mHandler treats as "show the current progress value".
	  */
	 private static final int TRANS = 0x0110;
	//传输进度框
	 private Dialog mDownDialog;
	 
	 //创建handler更新向robot传输文件的进度
	 Handler mHandler = new Handler() {

	        // Runs on the thread that built this listener, since the Handler is made in a field
	        // initializer; the transfer callback only stores progress and posts TRANS, and the bar
	        // is set here.
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	            
	            case TRANS:
	                mProgressBar.setProgress(progress);
	                break;
	            }
	        };
	    };
	/**
	 * Polling period for StartTimer: 100 ms, so up to ten status reads per second.
	 */
	private int m_millisecond = 100;
	//创建一个定时器
	private Timer mTimer;
	 private TimerTask mTimerTask;
	 /**
	  * Taken from the item in onclick; installRobot parses it to pick the robot label and scan
	  * type.
	  */
	 private String appClass;
	 /**
	  * appClass parsed as an int by installRobot and passed to ScanQRAsyncTask.setType.
	  */
	 int typeNum = 0;
	 

	/**
	 * Keeps the caller's list itself, so the position given to onItemClick must index the same
	 * order the grid shows.
	 */
	public OnClickGridItem(Context context,
			ImageLoader mImageLoader,
			DisplayImageOptions options,List<GameDetailItem> list) {
		this.context = context;
		this.mImageLoader = mImageLoader;
		this.options = options;
		this.list = list;
	}
	
	/**
	 * Taps are debounced to one per second. The first tap always opens a dialog; after that a tap
	 * opens one only if more than 1000 ms have passed since the last accepted tap. Example:
	 * accepted at t, a tap at t+400 is dropped, a tap at t+1200 opens a dialog and becomes the new
	 * reference. A DatabaseHelper is built on every tap, including dropped ones.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		 //调用数据库的构造方法
		helper = new DatabaseHelper(context);
		if(lastTime == 0){
			onclick(position);
			lastTime = new Date().getTime();
		}else{
			if((new Date().getTime() - lastTime) > 1000){
				onclick(position);
				lastTime = new Date().getTime();
			}
		}
		
	}
	
	/**
	 * Starts status polling for one apk. Any running timer is stopped first, so only one poll
	 * exists at a time. Each run happens on the Timer's background thread and only posts a message
	 * (what = 1); all view and database work happens in the handler on the thread that created it.
	 */
	private void StartTimer(final String apkName){
		
		StopTimer();
		
		mTimer = new Timer(); 
        mTimerTask = new TimerTask() 
        { 
            public void run() 
            {
            	Message message = new Message(); 
        		message.what = 1; 
        		
        		{
        			if(apkName != "")
        			{
        				// Whatever GetMapId returns becomes message.obj. If that is null,
        				// obj.toString() in the handler throws inside its try, and the tick is
        				// only logged.
        				message.obj = MainActivity.main.GetMapId(apkName);
        				System.out.println(apkName+"mapSize: "+MainActivity.main.GetMaps());
        			}
        		}
        		
        		// handler is read when the task runs, not when it is created, so a dialog opened
        		// later takes over ticks from a timer started earlier.
        		handler.sendMessage(message); 
            } 
        }; 
        
        // Zero delay, so the first status read happens at once and then every m_millisecond.
        mTimer.schedule(mTimerTask, 0, m_millisecond); 
	}
	
	/**
	 * Cancels and clears both the Timer and its task; it does nothing when none is running. It is
	 * called before each new poll, on a final status, and when a detail dialog is cancelled.
	 */
	private void StopTimer(){
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
		if(mTimerTask != null){
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}
	
	/**
	 * Builds and shows the detail dialog for one grid item, sets the download button from the
	 * database record, and wires the download, review and tab buttons. list.get throws if position
	 * is outside the list.
	 */
	public void onclick(int position){
		
		final GameDetailItem item = list.get(position);
		
		// Example: width 1080 and height 1920 give a dialog 864 px wide and 1344 px tall.
		pref = context.getSharedPreferences("screen_size",Context.MODE_PRIVATE);
		screenWidth = pref.getInt("width",0);
		screenHeight = pref.getInt("height",0);
		username = context.getSharedPreferences("app_login",Context.MODE_PRIVATE).getString("username","");
		gridPosition  = position;
		//明细界面
		final AlertDialog detailDialog = new AlertDialog.Builder(context)
		.create();
		// The dialog is shown before setContentView because AlertDialog installs its own layout
		// when first shown; content set earlier would be replaced.
		detailDialog.show();
        // 调整弹出框的宽度高度
        WindowManager.LayoutParams p = detailDialog.getWindow().getAttributes();    //获取对话框当前的参数值
        p.height = (int) (screenHeight * 0.7);   //高度设置为屏幕的0.7
        p.width = (int) (screenWidth * 0.8);    //宽度设置为屏幕的0.8
        detailDialog.getWindow().setAttributes(p);     //设置生效
        detailDialog.setContentView(R.layout.dialog_detail);
      //获取布局
		final Window dialogWindow = detailDialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER); 
		
		// The "about" text is visible only in dialogs opened from the main grid; the
		// recommended-app dialog hides it.
		final TextView aboutTxt = (TextView) dialogWindow.findViewById(R.id.about_text);
		aboutTxt.setVisibility(View.VISIBLE);
		
		TextView title = (TextView) dialogWindow.findViewById(R.id.detail_name);
		title.setText(item.getApp_title());
		
		ImageView icon = (ImageView)dialogWindow.findViewById(R.id.detail_icon);
		// The image loader fetches the icon asynchronously by file name from the server's icon
		// folder, using the shared display options.
		mImageLoader.displayImage("http://apps.example:81/application/views/app/apppic/"+ item.getIconfilename(), icon, options);
		
		TextView appname = (TextView) dialogWindow.findViewById(R.id.detail_appname);
		appname.setText(item.getApp_title());
		
		TextView creator = (TextView) dialogWindow.findViewById(R.id.detail_creator);
		creator.setText(item.getCreator());
		
		TextView fileSize = (TextView) dialogWindow.findViewById(R.id.detail_filesize);
		fileSize.setText(item.getFile_Size());
		
		TextView type = (TextView) dialogWindow.findViewById(R.id.detail_type);
		type.setText(item.getClasstitle());
		
		TextView addTime = (TextView) dialogWindow.findViewById(R.id.detail_lastest_time);
		addTime.setText(item.getAdd_time());
		
		TextView version = (TextView) dialogWindow.findViewById(R.id.detail_version);
		version.setText(item.getVersion());
		
		final TextView times = (TextView) dialogWindow.findViewById(R.id.detail_times);
		times.setText(item.getDown_count());
		
		TextView detail = (TextView) dialogWindow.findViewById(R.id.detail_introduce);
		detail.setText(item.getDetail());
		//立即评论按钮
		Button resumeBtn = (Button) dialogWindow.findViewById(R.id.resume_btn);
		
		final String apkName = item.getAppfilename();
		final String uuid = item.getUUID();
		//判断此文件是否存在
		boolean fileExists = isApkDownloaded(apkName);
		
		if(fileExists){
			resumeBtn.setOnClickListener(new OnResumeClickDialog(context,username,uuid));
		}else{
			resumeBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("您需要购买或下载并使用此应用，才能撰写顾客评论。");
					builder.setPositiveButton("确定",null);
					builder.create().show();
				}
			});
		}
		
		// The button text follows the stored record. Example: stored version "1.0" and item
		// version "1.0" gives "已下载" and shows the download count plus one; item version "1.1"
		// gives "版本更新"; a record with no version shows its stored status; no record or no status
		// shows "下载".
		final TextView download = (TextView) dialogWindow.findViewById(R.id.detail_download);
		
			//判断有没有下载过
			ApkStatus apkStatus = null;//调用查询方法查询表中有没有这个文件，如果有，将旧版本与新版本做比较，并更改按钮信息
			if(apkName != null){
				// The lookup runs only for a non-null file name; otherwise apkStatus stays null
				// and the button shows "下载".
				apkStatus = DatabaseHelper.query(apkName);
			}
			if(apkStatus != null){
				String status = apkStatus.getStatus(); //拿到存储的下载的状态值
				if(status != null){
					String new_version = item.getVersion();//拿到新版本
					String old_version = DatabaseHelper.query(apkName).getVersion();//拿到旧版本号
					if(old_version != null){
						if(old_version.equals(new_version)){//比较二者版本号是否相同
							download.setText("已下载");
							
							// down_count must be an integer string; parseInt throws otherwise, and
							// that exception is not caught here.
							times.setText(Integer.parseInt(item.down_count) + 1 + "");
						}else{
							download.setText("版本更新");
						}
					}else{
						download.setText(status);
					}
				}else{
					download.setText("下载");
				}
			}else{
				download.setText("下载");
			}
			
			//子线程更新文件显示值
			new Timer();
			// Created during the tap, so messages are handled on the UI thread. It captures this
			// dialog's download and times views and its item, so ticks routed here change only
			// this dialog.
			handler = new Handler(){
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);

					//  如果发送消息定时为0.1秒一次；
					if(msg.what == 1)
					{
						try{
							//获取缓存的下载进度值
							String status = msg.obj.toString();
							// A final success status stops polling and removes the shared map
							// entry. A downloadSign of "0" means a phone app and opens the system
							// installer; any other value offers a robot install, limited to once
							// per 200 ms through oldTime. Ticks queued before StopTimer can still
							// arrive, and the limit keeps them from opening a second prompt.
							// Example: oldTime 10000, a tick at 10150 is skipped, one at 10300
							// opens the prompt.
							if (status.equals("已下载")){
								StopTimer();
								download.setText("已下载");
								download.setClickable(true);
								times.setText(Integer.parseInt(item.down_count) + 1 + "");
								MainActivity.main.RemoveMapId(apkName);
								//下载完成后 或传入微型机器人 设置一个时间（连续两次调用之间的时间间隔200ms）
								 if(item.getDownloadSign().equals("0")){
									//安卓安装文件的存放路径
										String apkFilePath = new StringBuilder(
												Environment.getExternalStorageDirectory().getAbsolutePath())
												.append(File.separator)
												.append("Android/data/com.app.appstoreclient/files")
												.append("/download").append(File.separator)
												.append(apkName).toString();
										//调用安卓的安装界面
										Intent install = new Intent(Intent.ACTION_VIEW);
										install.setDataAndType(Uri.parse("file://" + apkFilePath),
												"application/vnd.android.package-archive");
										install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										context.startActivity(install);
								}else if(oldTime == 0){
									installRobot(apkName);
									oldTime = new Date().getTime();
								}else if((new Date().getTime() - oldTime) > 200){
									installRobot(apkName);
									oldTime = new Date().getTime();
								}
								
								
							}else if(status.equals("下载失败")){
								download.setClickable(true);
								download.setText("下载失败");
								MainActivity.main.RemoveMapId(apkName);
								StopTimer();
							}else{
								//正在下载的过程中  下载进度在改变 在改变的同时也向数据库中更改参数
								download.setClickable(false);
								// Any other status is progress text. It is both shown and written
								// to the database, so reopening the dialog shows it and restarts
								// polling through the check below.
								download.setText(status);
								DatabaseHelper.updateStatus(apkName, status);
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				};
			};
			
			//如果没下载完  进入定时器 100ms更新一次下载进度
			if(apkStatus != null && apkStatus.getStatus() != null){
				// Polling resumes for any stored status other than "已下载" or "版本更新", e.g. "正在连接", a
				// progress text, or "下载失败".
				if ((!apkStatus.getStatus().equals("已下载")) && (!apkStatus.getStatus().equals("版本更新"))){
					StartTimer(apkName);
				}
			}
			
			
			// On "已下载" a sign of "1" goes to the robot and any other sign to apkDownload. Any
			// other text starts a fresh download; since that text is not "已下载",
			// intoDownloadManager calls downFile. "正在连接" is put in both the button and the shared
			// map before polling starts, so the first tick already finds that entry.
			download.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final String design = item.getDownloadSign();
					if(download.getText().toString().equals("已下载")){
						if (design.equals("1")) {
							installRobot(apkName);
						} else {
							apkDownload(apkName);
						}
					}else{
						DownUtil down = new DownUtil(context, apkName,uuid,item.getDownloadSign(),item.getVersion(),item.getClasstitle());
						intoDownloadManager(download, apkName, down, design);
						download.setText("正在连接");
						MainActivity.main.PutMapId(apkName, "正在连接");
						StartTimer(apkName);
					}
					
				}
	
			});
		 
		   // Cancelling the dialog stops the poll so the timer does not keep posting to a closed
		   // dialog's handler.
		   OnCancelListener mCancelListener = new OnCancelListener(){

				@Override
				public void onCancel(DialogInterface dialog) {
					StopTimer();						
				}};
			detailDialog.setOnCancelListener(mCancelListener);
		
		NoScrollGridView view = (NoScrollGridView) dialogWindow.findViewById(R.id.detail_gridview);
		
		// Recorded for installRobot, which parses it for the label and scan type.
		appClass = item.getAppClass();
		
		ImageView star01 = (ImageView) dialogWindow.findViewById(R.id.detail_star01);
		ImageView star02 = (ImageView) dialogWindow.findViewById(R.id.detail_star02);
		ImageView star03 = (ImageView) dialogWindow.findViewById(R.id.detail_star03);
		ImageView star04 = (ImageView) dialogWindow.findViewById(R.id.detail_star04);
		ImageView star05 = (ImageView) dialogWindow.findViewById(R.id.detail_star05);
		// getStar must be an integer string or parseInt throws. Values 1 to 5 light that many
		// stars, e.g. 3 gives three filled and two shadowed; other values leave the layout's own
		// images.
		int starNum = Integer.parseInt(item.getStar());
		
		
		if(starNum == 1){
			star01.setImageResource(R.drawable.star);
			star02.setImageResource(R.drawable.star_shadow);
			star03.setImageResource(R.drawable.star_shadow);
			star04.setImageResource(R.drawable.star_shadow);
			star05.setImageResource(R.drawable.star_shadow);
		}else if(starNum == 2){
			star01.setImageResource(R.drawable.star);
			star02.setImageResource(R.drawable.star);
			star03.setImageResource(R.drawable.star_shadow);
			star04.setImageResource(R.drawable.star_shadow);
			star05.setImageResource(R.drawable.star_shadow);
		}else if(starNum == 3){
			star01.setImageResource(R.drawable.star);
			star02.setImageResource(R.drawable.star);
			star03.setImageResource(R.drawable.star);
			star04.setImageResource(R.drawable.star_shadow);
			star05.setImageResource(R.drawable.star_shadow);
		}else if(starNum == 4){
			star01.setImageResource(R.drawable.star);
			star02.setImageResource(R.drawable.star);
			star03.setImageResource(R.drawable.star);
			star04.setImageResource(R.drawable.star);
			star05.setImageResource(R.drawable.star_shadow);
		}else if(starNum == 5){
			star01.setImageResource(R.drawable.star);
			star02.setImageResource(R.drawable.star);
			star03.setImageResource(R.drawable.star);
			star04.setImageResource(R.drawable.star);
			star05.setImageResource(R.drawable.star);
		}
		// These five labels get the per-star review counts, but only once ResumeAdapter builds a
		// row.
		TextView resumeNum01 = (TextView) dialogWindow.findViewById(R.id.resume_num01);
		TextView resumeNum02 = (TextView) dialogWindow.findViewById(R.id.resume_num02);
		TextView resumeNum03 = (TextView) dialogWindow.findViewById(R.id.resume_num03);
		TextView resumeNum04 = (TextView) dialogWindow.findViewById(R.id.resume_num04);
		TextView resumeNum05 = (TextView) dialogWindow.findViewById(R.id.resume_num05);
		
		final TextView details = (TextView) dialogWindow.findViewById(R.id.detail_btn);
		final LinearLayout introduce = (LinearLayout) dialogWindow.findViewById(R.id.detail_whole);
		final LinearLayout other = (LinearLayout) dialogWindow.findViewById(R.id.other);
		final TextView grade = (TextView) dialogWindow.findViewById(R.id.grade_btn);
		final LinearLayout gradeIntroduce = (LinearLayout) dialogWindow.findViewById(R.id.grade);
		// Switches to the review tab: highlights grade, hides the description sections, shows the
		// review section, and fetches reviews again on every press.
		grade.setOnClickListener(new OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				details.setBackgroundColor(Color.WHITE);
				details.setTextColor(context.getResources().getColor(R.color.text_color));
				introduce.setVisibility(View.GONE);
				other.setVisibility(View.GONE);
				grade.setBackgroundResource(R.color.text_color);
				grade.setTextColor(Color.WHITE);
				gradeIntroduce.setVisibility(View.VISIBLE);
				NoScrollListView list = (NoScrollListView) dialogWindow.findViewById(R.id.resume_list);
				loadResume(item.getUUID(),list,resumeNum01,resumeNum02,resumeNum03,resumeNum04,resumeNum05);
			}
		});
		
		// Switches back to the description tab with the opposite highlight and visibility.
		details.setOnClickListener(new OnClickListener() {
			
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
		
		Log.d(TAG,"onclick position10"+position);
		
	}

	/**
	 * Fetches the reviews for one app uuid and fills the list. Replies that are empty, or whose
	 * "appremark" array is missing or unparsable, are caught and logged, leaving the lists and
	 * counters as they were. The loopj handler delivers onSuccess on the thread that created it,
	 * so the adapter is set from the UI thread.
	 */
	private void loadResume(String uuid,final ListView resumeList,final TextView resumeNum01,
			final TextView resumeNum02,final TextView resumeNum03,final TextView resumeNum04,final TextView resumeNum05) {
		
		String url = "http://apps.example:81/APPStore/getappremark/"+uuid;
		AsyncHttpUtils.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int code, Header[] headers, byte[] result) {
				try{
					if(result != null && result.length > 0){
						JSONObject jsonObject = new JSONObject(new String(result));
						
						Class<ResumeEntity> c = ResumeEntity.class;
						JSONArray array = jsonObject.getJSONArray("appremark");
						List<ResumeEntity> list = JsonUtils.getInstance(c, array);
						
						// Shared lists and counters are cleared before refilling, so repeated tab
						// presses do not pile up entries.
						resumeName.clear();
						resumeStarNum.clear();
						resumeTime.clear();
						resumeText.clear();
						num01 = 0;
						num02 = 0;
						num03 = 0;
						num04 = 0;
						num05 = 0;
						// With zero reviews no new adapter is set, and the count labels are not
						// updated, since only getView writes them.
						if(list.size() > 0){
							if(list != null){
								for(int i = 0; i < list.size(); i++){
									resumeName.add(list.get(i).getNickname());
									resumeStarNum.add(list.get(i).getRemartstar()); 
									int star = Integer.parseInt(list.get(i).getRemartstar());
									// Maps stars to tallies in reverse: 5 goes to num01 and 1 to
									// num05. Any other value is stored in the list but not
									// counted, and a non-numeric star throws, which ends the loop
									// in the catch.
									if (star == 5) num01++; else if (star == 4) num02++; else if (star == 3) num03++; else if (star == 2) num04++; else if (star == 1) num05++;
									resumeTime.add(list.get(i).getRemark_time());
									resumeText.add(list.get(i).getRemark());
								}
								resumeList.setAdapter(new ResumeAdapter(resumeNum01,resumeNum02,resumeNum03,resumeNum04,resumeNum05,resumeName, resumeStarNum, resumeTime, resumeText));
							}
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			// Request failures are ignored; the review section keeps whatever it showed before.
			@Override
			public void onFailure(int code, Header[] headers, byte[] data,
					Throwable error) {
			}   
		});
	}
	
	/**
	 * 传入下载管理器
	 */
	private void intoDownloadManager(TextView download, String apkName,
			DownUtil down, final String design) {
		// Compares the button text with "已下载". In that case a sign other than "0" goes to the
		// robot and "0" to the phone install prompt; otherwise DownUtil starts the download.
		if(download.getText().equals("已下载")){
			
			if (!design.equals("0")) {
				installRobot(apkName);
			} else {
				apkDownload(apkName);
			}
		}else{
			down.downFile();
		}
	}
	
	
	/**
	 * Offers to install a downloaded apk on the phone. It reads the package name from the archive
	 * in the download folder; if that package is not installed, a confirm dialog opens the system
	 * installer, otherwise a notice says it is already installed. packageName stays null when the
	 * archive cannot be read.
	 */
	public void apkDownload(String apkName){
		
		//安卓安装文件的存放路径
		String filePath = new StringBuilder(
				Environment.getExternalStorageDirectory().getAbsolutePath())
				.append(File.separator)
				.append("Android/data/com.app.appstoreclient/files")
				.append("/download").toString();
		
		String packageName = null;
		PackageManager pm = context.getApplicationContext().getPackageManager();
		// getPackageArchiveInfo parses the apk file directly and returns null if it cannot.
		PackageInfo info = pm.getPackageArchiveInfo(filePath + File.separator + apkName,
				PackageManager.GET_ACTIVITIES);
		if (info != null) {
			packageName = info.applicationInfo.packageName;
		}
		
		if (!isAppInstalled(packageName))
		{
			//安装提示框
			 AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("提示");
			builder.setMessage("是否安装。");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					//安卓安装文件的存放路径
						String apkFilePath = new StringBuilder(
								Environment.getExternalStorageDirectory().getAbsolutePath())
								.append(File.separator)
								.append("Android/data/com.app.appstoreclient/files/download/")
								.append(apkName)
								.toString();
						//调用安卓的安装界面
						Intent install = new Intent(Intent.ACTION_VIEW);
						install.setDataAndType(Uri.parse("file://" + apkFilePath),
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
			
			Dialog dialog	 = builder.create();
			// Touches outside are ignored, so only the confirm or cancel button closes the prompt.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		} else {
			//安装提示框
			 AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("提示");
			builder.setMessage("已安装完毕。");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
	
			});
			builder.create().show();
		}
	}
	
	
	/**
	 * Returns true only if the package manager finds the package name; NameNotFoundException means
	 * it is not installed.
	 */
	private boolean isAppInstalled(String packageName) {
		PackageManager pm = context.getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return installed;
	}
	
	/**
	 * 弹出提示框，询问是否将下载的文件安装到机器人上
	 */
	private void installRobot(final String apkName) {
		
		// appClass must be an integer string; parseInt throws otherwise. "1" to "4" choose a
		// series label and "0" an empty one; any other value leaves typeStr null, which the
		// message prints as "null".
		typeNum = Integer.parseInt(appClass);
		String typeStr = null;
		if(appClass.equals("1")){
			typeStr = "氪系列" ;
		}else if(appClass.equals("2")){
			typeStr = "奥科流思系列";
		}else if(appClass.equals("3")){
			typeStr = "珠穆朗玛系列";
		}else if(appClass.equals("4")){
			typeStr = "虹湾系列";
		}else if(appClass.equals("0")){
			typeStr = "";
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示:");
		builder.setMessage("下载完成，是否安装到"+typeStr+"机器人上。");
		builder.setPositiveButton("是", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// If the keep-alive link to a robot is up, the file is sent at once. Otherwise the
				// scan type is set from appClass and a QR scan is started; a successful scan sends
				// the file, and a failed one shows "扫码失败".
				boolean connect = TCPAsyncTask.getAsyncTask().getKeepLiveConnetState();
				if(connect){
					transFile(apkName);
				}else{
					ScanQRAsyncTask.getAsyncTask().setType(typeNum);
					ScanQRAsyncTask.getAsyncTask().startScan(8, "5.1.2.2", new ScanQRCallBack() {
						
						@Override
						public void onSuccess(int type, String string) {
							
							Log.e("trans", "string:扫码成功");
							
							transFile(apkName);
						}
						
						@Override
						public void onFailure(int type, String string) {
							new AlertDialog.Builder(context).setTitle("提示:").setMessage("扫码失败").setPositiveButton("确定", null).show();
						}
						
						// A disconnect during the scan is not handled here.
						@Override
						public void onDiscontinue(int port) {
							
						}
					});
				}
			}
		});
		builder.setNegativeButton("否", new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		Dialog transDialog = builder.create();
		transDialog.setCanceledOnTouchOutside(false);
		transDialog.show();
		
		
	}
	
	/**
	 * Sends a downloaded apk to the robot with a progress dialog. The file path is built from
	 * external storage plus the download folder and the apk name. Progress arrives through
	 * updateProgress and is drawn by mHandler. Success or failure closes the dialog and shows a
	 * toast or an alert.
	 */
	private void transFile(String apkName){
		
		AlertDialog.Builder probuilder = new AlertDialog.Builder(context);
		probuilder.setTitle("正在传输");
        //加载进度条布局
        View v = LayoutInflater.from(context).inflate(R.layout.update_progress, null);
	        
        mProgressBar = (ProgressBar) v.findViewById(R.id.update_progress);
        progressText = (TextView) v.findViewById(R.id.update_text);
        probuilder.setView(v);
        
        mDownDialog = probuilder.create();
        mDownDialog.setCanceledOnTouchOutside(false);
        mDownDialog.show();


		String targetPath = new StringBuilder(
				Environment.getExternalStorageDirectory().getAbsolutePath())
				.append(File.separator)
				.append("Android/data/com.app.appstoreclient/files")
				.append("/download").toString();
        String name = targetPath+"/"+apkName;
        
		
		TCPAsyncTask.getAsyncTask().sendFileMessage(8, 1,  name,  new SendFileAsyncTask.SendFileCallBack() {
			
			@Override
			public void updateProgress(float percent) {
				// The float percent is truncated to an int and posted as TRANS, so mHandler sets
				// the bar.
				progress = (int)percent;
                mProgressBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.GONE);
                mHandler.sendEmptyMessage(TRANS);
				
			}
			
			@Override
			public void onSuccess(byte[] data) {
				
				// The reply counts as confirmed only when byte 5 is 0xA0 and byte 6 is 3; any
				// other reply is shown as a check error. The array must hold at least 7 bytes.
				if(data[5] == (byte)0xA0 && data[6] == 3){
					Log.e("trans", "string:发送成功");
					mDownDialog.dismiss();
					Toast.makeText(context, "传输文件成功", Toast.LENGTH_LONG).show();
				}else{
					mDownDialog.dismiss();
					Log.e("trans", "string:校验出错");
					Toast.makeText(context, "校验出错", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(String string) {
				Log.e("trans", "string:"+string);
				mDownDialog.dismiss();
				new AlertDialog.Builder(context).setTitle("提示:").setMessage("传输失败，请重试...").setPositiveButton("确定", null).show();
			}
		});
		
	}
	
	/**       判断本地是否存在此文件
	 */
	public boolean isApkDownloaded(String apkName){
		// Returns true only for an exact name match among the files in APP_FILE_PATH; a missing or
		// empty folder gives false.
		String apkPath = APP_FILE_PATH;
		File dir = new File(apkPath);
		File[] files = dir.listFiles();
		if(files != null && files.length > 0){
			for(int i = 0; i < files.length; i++){
				String fileName = files[i].getName();
				if(fileName.equals(apkName)){
					return true;
				}
			}
		}
		
		return false;
	}

	//加载更多 明细里的相关推荐的应用
	private void loadData(String url,final NoScrollGridView aboutgridView,final AlertDialog parentDialog){
		
		// Fetches recommended apps from url and reads the "info" array into GameDetailItem
		// objects. If the list is not empty it refills the about* lists and attaches a click
		// listener to the recommendation grid that opens a detail dialog for the tapped one. Parse
		// errors are logged and leave the lists as they were.
		AsyncHttpUtils.get(url, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int code, Header[] headers, byte[] result) {
				try{
					if(result != null && result.length > 0){
						JSONObject jsonObject = new JSONObject(new String(result));
		
						
						Class<GameDetailItem> c = GameDetailItem.class;
						
						JSONArray array = jsonObject.getJSONArray("info");
						
						List<GameDetailItem> list = JsonUtils.getInstance(c, array);
						
						if(list != null && list.size() > 0){
							
							//先清空
							aboutnames.clear();
							aboutstarNums.clear();
							abouttypes.clear();
							aboutimgs.clear();
							aboutappfilenames.clear();
							aboutfileSizes.clear();
							aboutaddtimes.clear();
							aboutversions.clear();
							aboutdowncount.clear();
							aboutdetails.clear();
							aboutPrices.clear();
							aboutuuids.clear();
							aboutcreators.clear();
							aboutDesigns.clear();
							aboutappClass.clear();
							//注意，这里给大家保存是图片以及名称、评分等数据
							for(int i = 0; i < list.size(); i++){
								aboutnames.add(list.get(i).getAppTitle());
								aboutstarNums.add(list.get(i).getStar()); 
								abouttypes.add(list.get(i).getClasstitle());
								aboutimgs.add(list.get(i).getIconfilename());
								aboutappfilenames.add(list.get(i).getAppfilename());
								aboutfileSizes.add(list.get(i).getFile_Size());
								aboutaddtimes.add(list.get(i).getAdd_time());
								aboutversions.add(list.get(i).getVersion());
								aboutdetails.add(list.get(i).getDetail());
								aboutdowncount.add(list.get(i).getDown_count());
								aboutPrices.add(list.get(i).getPrice());
								aboutuuids.add(list.get(i).getUUID());
								aboutcreators.add(list.get(i).getCreator());
								aboutDesigns.add(list.get(i).getDownloadSign());
								aboutappClass.add(list.get(i).getAppClass());
								// Checked after adding, so indexes 0 to 5 are kept: at i = 5 the
								// entry is added and then 5 > 4 breaks, giving at most six apps.
								if(i > 4 ){//最多保存6个相关推荐的应用
									break;
								}
							}
							// Transparent selector so a pressed cell shows no highlight.
							aboutgridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
							aboutgridView.setOnItemClickListener(new OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, final int position, long id) {

									// Cancelling the parent fires its cancel listener, which stops
									// its poll before this dialog starts its own and takes over
									// the handler field.
									parentDialog.cancel();
									final AlertDialog dialog = new AlertDialog.Builder(context).create();
									dialog.show();
							        // 调整弹出框的宽度高度
							        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();    //获取对话框当前的参数值
							        p.height = (int) (screenHeight * 0.7);   //高度设置为屏幕的0.7
							        p.width = (int) (screenWidth * 0.8);    //宽度设置为屏幕的0.8
							        dialog.getWindow().setAttributes(p);     //设置生效
							        dialog.setContentView(R.layout.dialog_detail);
							      //获取布局
									final Window dialogWindow = dialog.getWindow();
									dialogWindow.setGravity(Gravity.CENTER); 
									
									TextView aboutTxt = (TextView) dialogWindow.findViewById(R.id.about_text);
									// This dialog hides the "about" text that the main-grid dialog
									// shows.
									aboutTxt.setVisibility(View.GONE);
									
									TextView title = (TextView) dialogWindow.findViewById(R.id.detail_name);
									title.setText(aboutnames.get(position));
									
									ImageView icon = (ImageView)dialogWindow.findViewById(R.id.detail_icon);
									mImageLoader.displayImage("http://apps.example:81/application/views/app/apppic/"+aboutimgs.get(position), icon, options);
									
									TextView appname = (TextView) dialogWindow.findViewById(R.id.detail_appname);
									appname.setText(aboutnames.get(position));
									
									TextView creator = (TextView) dialogWindow.findViewById(R.id.detail_creator);
									creator.setText(aboutcreators.get(position));
									
									TextView fileSize = (TextView) dialogWindow.findViewById(R.id.detail_filesize);
									fileSize.setText(aboutfileSizes.get(position));
									
									TextView type = (TextView) dialogWindow.findViewById(R.id.detail_type);
									type.setText(abouttypes.get(position));
									
									TextView addTime = (TextView) dialogWindow.findViewById(R.id.detail_lastest_time);
									addTime.setText(aboutaddtimes.get(position));
									
									TextView version = (TextView) dialogWindow.findViewById(R.id.detail_version);
									version.setText(aboutversions.get(position));
									
									TextView times = (TextView) dialogWindow.findViewById(R.id.detail_times);
									times.setText(aboutdowncount.get(position));
									
									TextView detail = (TextView) dialogWindow.findViewById(R.id.detail_introduce);
									detail.setText(aboutdetails.get(position));
									
									TextView view1 = (TextView) dialogWindow.findViewById(R.id.about_text);
									
									ImageView star01 = (ImageView) dialogWindow.findViewById(R.id.detail_star01);
									ImageView star02 = (ImageView) dialogWindow.findViewById(R.id.detail_star02);
									ImageView star03 = (ImageView) dialogWindow.findViewById(R.id.detail_star03);
									ImageView star04 = (ImageView) dialogWindow.findViewById(R.id.detail_star04);
									ImageView star05 = (ImageView) dialogWindow.findViewById(R.id.detail_star05);
									// Unlike the main dialog, 0 is handled here and shows five
									// shadowed stars; values above 5 or below 0 leave the layout
									// images.
									int starNum = Integer.parseInt(aboutstarNums.get(position));
									if(starNum == 0){
										star01.setImageResource(R.drawable.star_shadow);
										star02.setImageResource(R.drawable.star_shadow);
										star03.setImageResource(R.drawable.star_shadow);
										star04.setImageResource(R.drawable.star_shadow);
										star05.setImageResource(R.drawable.star_shadow);
									}else if(starNum == 1){
										star01.setImageResource(R.drawable.star);
										star02.setImageResource(R.drawable.star_shadow);
										star03.setImageResource(R.drawable.star_shadow);
										star04.setImageResource(R.drawable.star_shadow);
										star05.setImageResource(R.drawable.star_shadow);
									}else if(starNum == 2){
										star01.setImageResource(R.drawable.star);
										star02.setImageResource(R.drawable.star);
										star03.setImageResource(R.drawable.star_shadow);
										star04.setImageResource(R.drawable.star_shadow);
										star05.setImageResource(R.drawable.star_shadow);
									}else if(starNum == 3){
										star01.setImageResource(R.drawable.star);
										star02.setImageResource(R.drawable.star);
										star03.setImageResource(R.drawable.star);
										star04.setImageResource(R.drawable.star_shadow);
										star05.setImageResource(R.drawable.star_shadow);
									}else if(starNum == 4){
										star01.setImageResource(R.drawable.star);
										star02.setImageResource(R.drawable.star);
										star03.setImageResource(R.drawable.star);
										star04.setImageResource(R.drawable.star);
										star05.setImageResource(R.drawable.star_shadow);
									}else if(starNum == 5){
										star01.setImageResource(R.drawable.star);
										star02.setImageResource(R.drawable.star);
										star03.setImageResource(R.drawable.star);
										star04.setImageResource(R.drawable.star);
										star05.setImageResource(R.drawable.star);
									}
									TextView resumeNum01 = (TextView) dialogWindow.findViewById(R.id.resume_num01);
									TextView resumeNum02 = (TextView) dialogWindow.findViewById(R.id.resume_num02);
									TextView resumeNum03 = (TextView) dialogWindow.findViewById(R.id.resume_num03);
									TextView resumeNum04 = (TextView) dialogWindow.findViewById(R.id.resume_num04);
									TextView resumeNum05 = (TextView) dialogWindow.findViewById(R.id.resume_num05);
									
									final TextView details = (TextView) dialogWindow.findViewById(R.id.detail_btn);
									final LinearLayout introduce = (LinearLayout) dialogWindow.findViewById(R.id.detail_whole);
									final LinearLayout other = (LinearLayout) dialogWindow.findViewById(R.id.other);
									final TextView grade = (TextView) dialogWindow.findViewById(R.id.grade_btn);
									final TextView text = (TextView) dialogWindow.findViewById(R.id.about_text);
									final LinearLayout gradeIntroduce = (LinearLayout) dialogWindow.findViewById(R.id.grade);
									// Review tab for the recommended app: swaps the highlight,
									// hides the description, the other section and the about text,
									// and shows the review section.
									grade.setOnClickListener(new OnClickListener() {
							        	
										@Override
										public void onClick(View v) {
											details.setBackgroundColor(Color.WHITE);
											details.setTextColor(context.getResources().getColor(R.color.text_color));
											introduce.setVisibility(View.GONE);
											other.setVisibility(View.GONE);
											text.setVisibility(View.GONE);
											grade.setBackgroundResource(R.color.text_color);
											grade.setTextColor(Color.WHITE);
											gradeIntroduce.setVisibility(View.VISIBLE);
											NoScrollListView list = (NoScrollListView) dialogWindow.findViewById(R.id.resume_list);
									}
									});
									
										final TextView download = (TextView) dialogWindow.findViewById(R.id.detail_download);
										//判断有没有下载过
										String apk_name = aboutappfilenames.get(position);
										//调用查询方法查询表中有没有这个文件，如果有，将旧版本与新版本做比较，并更改按钮信息
										ApkStatus apkStatus = DatabaseHelper.query(apk_name);
										if(apkStatus != null){
											String status = apkStatus.getStatus(); //拿到存储的下载的状态值
											if(status != null){
												String new_version = aboutversions.get(position);//拿到新版本
												String old_version = DatabaseHelper.query(apk_name).getVersion();//拿到旧版本号
												if(old_version != null){
													if(old_version.equals(new_version)){//比较二者版本号是否相同
														download.setText(status);
													}else{
														download.setText("版本更新");
													}
												}else{
													download.setText(status);
												}
											}else{
												download.setText("下载");
											}
										}
										
										//子线程更新文件显示值
										new Timer();
										// Replaces the shared handler, so ticks from any running
										// timer now update this dialog's button.
										handler = new Handler(){
											public void handleMessage(android.os.Message msg) {
												super.handleMessage(msg);

												//  如果发送消息定时为0.1秒一次；
												if(msg.what == 1){
													try{
														//获取缓存的下载进度值
														String status = msg.obj.toString();
														if (status.equals("已下载")){
															
															StopTimer();
															
															download.setText("已下载");
															MainActivity.main.RemoveMapId(aboutappfilenames.get(position));
															//判断是否是机器人
															if(aboutDesigns.get(position).equals("0")){
															//安卓安装文件的存放路径
																	String apkFilePath = new StringBuilder(
																			Environment.getExternalStorageDirectory().getAbsolutePath())
																			.append(File.separator)
																			.append("Android/data/com.app.appstoreclient/files")
																			.append("/download").append(File.separator)
																			.append(aboutappfilenames.get(position)).toString();
																	//调用安卓的安装界面
																	Intent install = new Intent(Intent.ACTION_VIEW);
																	install.setDataAndType(Uri.parse("file://" + apkFilePath),
																			"application/vnd.android.package-archive");
																	install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
																	context.startActivity(install);
															}else{
																//先判断两次调用之间是否超过200ms
																if(oldTime == 0){
																	installRobot(aboutappfilenames.get(position));
																	oldTime = new Date().getTime();
																}
																if((new Date().getTime() - oldTime) > 200){
																	installRobot(aboutappfilenames.get(position));	
																	oldTime = new Date().getTime();
																}
															}
															
														}else if(status.equals("下载失败")){
															download.setText("下载失败");
															MainActivity.main.RemoveMapId(aboutappfilenames.get(position));
															StopTimer();
														}else{
															System.out.println(aboutappfilenames.get(position)+":下载进度为"+msg.obj.toString());
															download.setText(status);
															DatabaseHelper.updateStatus(aboutappfilenames.get(position), status);
														}
													}catch(Exception e){
														e.printStackTrace();
													}
												}
											};
										};
										// Polling resumes for any stored status other than "已下载"
										// or "版本更新", as in the main dialog.
										if(apkStatus != null && apkStatus.getStatus() != null){
											if ((!apkStatus.getStatus().equals("已下载")) && (!apkStatus.getStatus().equals("版本更新"))){
												StartTimer(aboutappfilenames.get(position));
											}
										}
										// Same flow as the main dialog's button, with every value
										// read from the about* lists at the captured position.
										download.setOnClickListener(new OnClickListener() {
											
											@Override
											public void onClick(View v) {
												if(download.getText().toString().equals("已下载")){
													if (aboutDesigns.get(position).equals("1")) {
														installRobot(aboutappfilenames.get(position));
													} else {
														apkDownload(aboutappfilenames.get(position));
													}
												}else{
													DownUtil down = new DownUtil(context,aboutappfilenames.get(position), aboutuuids.get(position),aboutDesigns.get(position),aboutversions.get(position),aboutappClass.get(position));
													intoDownloadManager(download, aboutappfilenames.get(position), down, aboutDesigns.get(position));
													download.setText("正在连接");
													MainActivity.main.PutMapId(aboutappfilenames.get(position), "正在连接");
													StartTimer(aboutappfilenames.get(position));
												}
											}
								
										});
										 
										 // Cancelling stops the poll so ticks stop reaching this
										 // closed dialog's handler.
										 OnCancelListener mCancelListener = new OnCancelListener(){

												@Override
												public void onCancel(DialogInterface dialog) {
													 StopTimer();
												}};
									dialog.setOnCancelListener(mCancelListener);
									
										// Returns to the description tab and keeps the about text
										// hidden.
										details.setOnClickListener(new OnClickListener() {
											
											@Override
											public void onClick(View v) {
												grade.setBackgroundColor(Color.WHITE);
												grade.setTextColor(context.getResources().getColor(R.color.text_color));
												introduce.setVisibility(View.VISIBLE);
												other.setVisibility(View.VISIBLE);
												details.setBackgroundResource(R.color.text_color);
												details.setTextColor(Color.WHITE);
												gradeIntroduce.setVisibility(View.GONE);
												TextView aboutTextView = (TextView) dialogWindow.findViewById(R.id.about_text);
												aboutTextView.setVisibility(View.GONE);
								 			}

										});
										
										Button button = (Button) dialogWindow.findViewById(R.id.resume_btn);
										String s = aboutappfilenames.get(position);
										String s1 = aboutuuids.get(position);
								}
								
							});
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int code, Header[] headers, byte[] data,
					Throwable error) {
			     
			}
		});
	}
	
	/**
	 * Shows one row per review. getCount uses resumeName, and getView reads resumeText and
	 * resumeStarNum from the outer class by position; loadResume passes those same lists, so all
	 * of them are the same length.
	 */
	class ResumeAdapter extends BaseAdapter{
			
		TextView resumeNum01;
		TextView resumeNum02;
		TextView resumeNum03;
		TextView resumeNum04;
		TextView resumeNum05;
		
		/**
		 * Stores the caller's lists and the five count labels without copying.
		 */
		public ResumeAdapter(TextView resumeNum01, TextView resumeNum02,
				TextView resumeNum03, TextView resumeNum04, TextView resumeNum05, List<String> resumeName, List<String> resumeStar, List<String> resumeTime,
				List<String> remark) {
			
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
		List<String> resumeName;
		List<String> resumeStar;
		List<String> resumeTime;
		List<String> remark;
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row for every call and ignores convertView; the holder is only
			// attached as a tag.
			ResumeHolder holder = new ResumeHolder();
			
			View view = LayoutInflater.from(context).inflate(R.layout.resume_item, null);
			
			holder.resumeName = (TextView) view.findViewById(R.id.resume_name);
			holder.star01 = (ImageView) view.findViewById(R.id.resume_star01);
			holder.star02 = (ImageView) view.findViewById(R.id.resume_star02);
			holder.star03 = (ImageView) view.findViewById(R.id.resume_star03);
			holder.star04 = (ImageView) view.findViewById(R.id.resume_star04);
			holder.star05 = (ImageView) view.findViewById(R.id.resume_star05);
			holder.time = (TextView) view.findViewById(R.id.resume_time);
			holder.remark = (TextView) view.findViewById(R.id.resume_text);
			
			view.setTag(holder);
			holder.resumeName.setText(resumeName.get(position));
			
			holder.remark.setText(resumeText.get(position));
			holder.time.setText(resumeTime.get(position));
			
			
			
			// The star string must be an integer or parseInt throws. Values 1 to 5 fill that many
			// stars; anything else leaves the row layout's own images.
			int starNum = Integer.parseInt(resumeStarNum.get(position));
			if(starNum == 1){
				holder.star01.setImageResource(R.drawable.star);
				holder.star02.setImageResource(R.drawable.star_shadow);
				holder.star03.setImageResource(R.drawable.star_shadow);
				holder.star04.setImageResource(R.drawable.star_shadow);
				holder.star05.setImageResource(R.drawable.star_shadow);
			}
			if(starNum == 2){
				holder.star01.setImageResource(R.drawable.star);
				holder.star02.setImageResource(R.drawable.star);
				holder.star03.setImageResource(R.drawable.star_shadow);
				holder.star04.setImageResource(R.drawable.star_shadow);
				holder.star05.setImageResource(R.drawable.star_shadow);
			}
			if(starNum == 3){
				holder.star01.setImageResource(R.drawable.star);
				holder.star02.setImageResource(R.drawable.star);
				holder.star03.setImageResource(R.drawable.star);
				holder.star04.setImageResource(R.drawable.star_shadow);
				holder.star05.setImageResource(R.drawable.star_shadow);
			}
			if(starNum == 4){
				holder.star01.setImageResource(R.drawable.star);
				holder.star02.setImageResource(R.drawable.star);
				holder.star03.setImageResource(R.drawable.star);
				holder.star04.setImageResource(R.drawable.star);
				holder.star05.setImageResource(R.drawable.star_shadow);
			}
			
			if(starNum == 5){
				holder.star01.setImageResource(R.drawable.star);
				holder.star02.setImageResource(R.drawable.star);
				holder.star03.setImageResource(R.drawable.star);
				holder.star04.setImageResource(R.drawable.star);
				holder.star05.setImageResource(R.drawable.star);
			}
			// Every row build rewrites all five counters from the outer tallies, so they appear
			// once the first row is drawn.
			resumeNum01.setText(num01+"");
			resumeNum02.setText(num02+"");
			resumeNum03.setText(num03+"");
			resumeNum04.setText(num04+"");
			resumeNum05.setText(num05+"");
			return view;
		}
		
		/**
		 * Holds one row's views: reviewer name, five star images, time and review text.
		 */
		final class ResumeHolder{
			TextView resumeName;
			ImageView star01;
			ImageView star02;
			ImageView star03;
			ImageView star04;
			ImageView star05;
			TextView time;
			TextView remark;
		}
	}

}
