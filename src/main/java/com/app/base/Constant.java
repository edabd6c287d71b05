/*
 * Holds the app's shared constants: server endpoint URLs, local storage paths, a preference key,
 * numeric result codes for registration and purchase requests, and one process-wide set of
 * download identifiers. Each path or URL is a fixed string, so callers append IDs or file names to
 * those that end in a slash.
 */
package com.app.base;

import android.os.Environment;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Fields declared in an interface are implicitly public, static and final, so the repeated
 * modifiers below change nothing.
 */
public interface  Constant {
    /**
     * Only UPDATE_DOWN_TIMES is built from HOSTURL; every other URL repeats the host literally, so
     * moving the server means editing each string.
     */
    public final static String HOSTURL = "http://www.market.example:81";
    public static final String LOGIN_URL = "http://www.market.example:81/APPStore/";
    public static final String BANNER_DETAIL = "http://www.market.example:81/appstore/GetAppInfo/3/";
    // 首页
    public static final String PATH = "http://www.market.example:81/APPStore/GetMainInfo/";
    public static final String WHOLE_URL = "http://www.market.example:81/APPStore/GetMainInfo";
    public static final String SEQUENCE_URL = "http://www.market.example:81/APPStore/GetAppClassList";
    public static final String SEARCHURL = "http://www.market.example:81/APPStore/GetSearchResult/1/";
    public static final String APKURL = "http://www.market.example:81/application/views/app/checkedapp/";
    public static final String IMGURL = "http://www.market.example:81/application/views/app/apppic/";

    public static final String UPDATE_STOREAPK_URL = "http://www.market.example:81/UpdateStoreAPk/checkupdate";
    public static final String BANNER_URL = "http://www.market.example:81/appstore/getbannerinfo";
    /**
     * Resolved once, when the interface is first initialized, from the external storage root; the
     * trailing slash lets a file name be appended directly.
     */
    public static final String APP_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Android/data/com.app.appstoreclient/files/download/";
    // APK 下载数量接口
    public static final String UPDATE_DOWN_TIMES = HOSTURL + "/APPStore/updatedowncount/";
    public static final String APK_URL = "http://www.market.example:81/appstore/andrapp/";
    public static final String ABOUT_APPCLASS = "http://www.market.example:81/APPStore/GetAppInfo/8/";
    public static final String RESUME_URL = "http://www.market.example:81/APPStore/getappremark/";
    public static final String UPLOADREMARK = "http://www.market.example:81/APPStore/uploadanyremark";

    public static final String ISBUY = "http://www.market.example:81/APPStore/orderapp";
    public static final String UPDATE_APK_URL = "http://www.market.example:81/file/";
    /**
     * Relative path with no leading separator, so it must be joined to a base directory before
     * use.
     */
    public static final String FILE_PATH = "PartnerX/APPStore/download/";
    /**
     * Same directory as APP_FILE_PATH minus the trailing download folder, and with no trailing
     * separator.
     */
    public static final String DOWN_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Android/data/com.app.appstoreclient/files";
    public static final String IMAGE_CACHE_PATH = "imageloader/Cache";

    public static final String IS_FIRST_RUN = "isFirstRun";

    /**
     * Registration result codes; REGISTER_SUCCESS, RESUME_SUCCESS and OKBUY all equal 0, so they
     * cannot appear as separate cases in one switch.
     */
    public static final int REGISTER_SUCCESS = 0;
    public static final int REGISTER_ILLEGAL = 99;
    public static final int SQLITE_ERROR = 100;
    public static final int SERVER_ERROR = 102;
    public static final int REGISTER_RE_UASENAME = 501;
    public static final int REGISTER_NO_DEVICE = 502;
    public static final int REGISTER_ERROR_PASSWORD = 503;


    public static final int RESUME_SUCCESS = 0;


    // 判断购买APP返回结果
    public static final int OKBUY = 0;//成功
    /**
     * Purchase result codes run from 600 to 613 without gaps, apart from OKBUY at 0.
     */
    public static final int ISBUY_OTHERERROR = 600;
    public static final int ISBUY_NOAPP = 601;//该用户下面没包含此APP
    public static final int ISBUY_UUIDERROR = 602;//向服务器传输的uuid错误
    public static final int ISBUY_NOUSERNSME = 603;//根据token查不到此用户
    public static final int ISBUY_USERNSMEERROR = 604;//发送过来的usernsme和数据库中不一致

    public static final int ISBUY_NOMONEY = 605;//表示用户余额不足
    public static final int PWD_NO_BUY = 606;
    public static final int NO_BUYANDPWD = 607;
    public static final int USE_PWD_ERROR = 608;
    public static final int PAY_PWD_ERROR = 609;
    public static final int PAY_PWD_NULL = 610;
    public static final int PAY_PWD_LENGTH = 611;
    public static final int SYSTEM_ERROR = 612;

    public static final int FREE_TO_PAY = 613;// 免费变收费
    public static final int ERR_ILLEGAL = 700;//非法

    /**
     * Negative, so it cannot clash with any of the non-negative codes above.
     */
    public static final int BALANCE_OF_ERROR = -1;

    /**
     * final fixes only the reference; the set's contents are shared across the process, any code
     * can add or remove entries, and a repeated ID is stored once.
     */
    public static final Set<String> downAppUUid = new HashSet<String>();

}
