/*
 * Shared app-wide constants and mutable static state: integer status codes distinguishing
 * download, wallpaper-setting, sharing, loading and network outcomes, storage folders under
 * external storage, cached server results, an ad endpoint and a running list of activities. Every
 * member is static, so all values live for the process and are visible to any class without an
 * instance.
 */
package c.j.c;

import android.app.Activity;
import android.os.Environment;

import c.j.b.Paper;

import java.util.ArrayList;
import java.util.List;

public class CommonInfo {

	/*
	 * 请求状态
	 */
	//壁纸设置正常
	public static final int PAPER_SETTING_OK = 1005;
	//壁纸设置错误
	public static final int PAPER_SETTING_ERROR = 1004;
	// 壁纸设置
	public static final int PAPER_SETTING = 1003;
	// 下载正常
	public static final int DOWN_OK = 1002;
	// 下载错误
	public static final int DOWN_ERROR = 1001;
	// 下载
	public static final int DOWN = 1000;
	// 加载中
	public static final int LOADING = 1009;
	// 分享
	public static final int SHARE = 1006;
	// 分享成功
	public static final int SHARED = 1008;

	/**
	 * Sits between SHARE and SHARED in the sharing group of codes.
	 */
	public static final int SHARING = 1007;

	/**
	 * Continues the loading group after LOADING, 1009.
	 */
	public static final int LOADING_ERROR = 1010;


	//基本信息
	public static final int BASE_INFO=10000;
	// 请求错误
	public static final int NET_ERROR = 10001;
	// 无网络
	public static final int NO_NET = 10002;
	//提示:获取数据失败
	public static final int GET_DATA_FAILED=10003;
	//提示:获取数据成功！
	public static final int GET_DATA_OK=10004;
	
	
	// 保存路径
	public static final String RING_DIR = Environment
			.getExternalStorageDirectory() + "/jiagu_hot/ring";
	/**
	 * Like the other directory paths, this is built once, when the class loads, from the external
	 * storage root.
	 */
	public static final String TEMP_DIR = Environment
	.getExternalStorageDirectory()+"/jiagu_hot/temp";
	public static final String PAPER_DIR = Environment
			.getExternalStorageDirectory() + "/jiagu_hot/img";


	

	/**
	 * One list held by the whole app, backed by a plain ArrayList with no synchronization.
	 */
	public static List<Paper> paperList=new ArrayList<Paper>();

	public static String paperResult;

	public static String ringResult;

	public static String getAdmob="http://www.wallpaper-server.example:8080//walltone/getAds?aId=taobao_wallpaper";
	public static String ADMOB = "";
	
	/**
	 * Activities added here stay referenced until code removes them.
	 */
	public static List<Activity> activities=new ArrayList<Activity>();
}
