/*
 * Loads data from a wallpaper server on a background thread and shows it as category lists inside
 * a FrameLayout. getInfoFromServer either builds the list from a cached JSON string or calls
 * getData, which stores the request in fields and runs the shared Runnable on a new thread. That
 * Runnable sends a status Message to the Handler. The Handler closes the progress dialog and, for
 * the latest request only, passes the body to the current Callback. Callbacks parse the JSON
 * through getView and cache it in SharedPreferences, or start another activity. The static runBz
 * and runId are shared by all loaders, so one result at a time is acted on.
 */
package c.j.u;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import c.j.a.PaperCategoryAdapter;
import c.j.a.RingCategoryAdapter;
import c.j.b.PaperCategory;
import c.j.b.RingCategory;
import c.j.c.CommonInfo;
import c.j.m.HttpUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taobao.rally.a.R;
import com.taobao.rally.a.ImgTypeActivity;
import com.taobao.rally.a.MainActivity;
import com.taobao.rally.a.RingPopuActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * <p>
 * 功能：获取服务器信息的Service
 */
public class ServerDataLoader {
	private Context context;
	private SharedPreferences shared;
	private String apiName;
	private Handler handler;
	private Runnable thread;
	private Dialog progressDialog;
	private List<NameValuePair> postParameters;
	private Callback callback;
	private boolean threadFlag = false;
	private LayoutInflater inflater;
	private ListView listView;
	private View currentView, view;
	private TextView titleTextView;
	private Gson gson;
	private BaseAdapter adapter;
	private List<PaperCategory> paperList;
	private List<RingCategory> ringList;
	private String selectName;
	/**
	 * State of the current request across all loaders: 1 while a worker runs, 0 once its result
	 * passed the Handler check, and -1 after a callback used it or the dialog was cancelled. Each
	 * callback acts only on 0.
	 */
	public static int runBz;
	/**
	 * Counts the requests of every loader; a result is taken only from the latest one.
	 */
	private static int runId;

	public ServerDataLoader(Context context) {
		this.context = context;
		// Holds the cached category JSON under the keys paperResult and ringResult.
		shared = context.getSharedPreferences("SHARD_ADMOB", Context.MODE_PRIVATE);
		gson = new Gson();
		inflater = LayoutInflater.from(context);
		this.initService();
		this.initPopuBar();
	}

	public interface Callback {
		void getResult(String apiName, String result);
	}

	private void initService() {
		// The no-argument Handler binds to the Looper of the constructing thread, so the loader
		// must be built on a thread with a Looper. handleMessage then runs on that thread and may
		// touch views.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The dialog closes and the row highlight clears for every message, even one that
				// is then ignored as stale.
				dismissPopuBar();
				// Only the latest run, still marked 1, is reported. A cancel sets -1 first, and a
				// later request takes a new id, so a late result is ignored.
				if (runBz == 1 && msg.arg1 == runId) {
					// Set to 0 before the callback runs, so the callback's runBz == 0 check
					// passes. The callback then sets -1 so the same result is not used twice.
					runBz = 0;
					// Codes: NET_ERROR request threw, NO_NET no network, GET_DATA_FAILED null or
					// empty body, GET_DATA_OK success with the body in obj.
					switch (msg.what) {
					case CommonInfo.NET_ERROR: // 网络异常
						Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
						break;
					case CommonInfo.NO_NET: // 获取无网络
						Toast.makeText(context, R.string.no_net, Toast.LENGTH_SHORT).show();
						break;
					case CommonInfo.GET_DATA_FAILED: // 获取数据失败
						Toast.makeText(context, R.string.get_data_failed, Toast.LENGTH_SHORT).show();
						break;
					case CommonInfo.GET_DATA_OK: // 获取数据成功，回调
						callback.getResult(apiName, (String) msg.obj);
						break;
					default:
						break;
					}
				}

			}
		};
		thread = new Runnable() {
			public void run() {
				// The worker sets the flag itself and reads runId when it starts, so the message
				// carries the id current at that moment.
				runBz = 1; // 线程锁
				int run = runId;
				NetworkChecker networkChecker = new NetworkChecker(context);
				// When a network exists but is not available, checkNetIsAvailable posts its own
				// toast, and this path also sends NO_NET.
				boolean flag = networkChecker.checkNetIsAvailable();
				if (flag) {
					String result = null;
					try {
						// The URL is the base, the platform separator ("/" on Android) and
						// apiName, which may carry a query. For a wallpaper category with code c
						// it ends in /walltone/GetCategoryImages?categoryCode=c.
						result = HttpUtil.getDataFromHttp("http://wallpaper-api.example:8080/walltone" + File.separator + apiName,
							postParameters);
						Log.d("debug", "http://wallpaper-api.example:8080/walltone" + File.separator + apiName);
						Log.d("debug", String.valueOf(result));

					} catch (Exception e) {
						Log.d("debug", e.toString());
						handler.sendMessage(handler.obtainMessage(CommonInfo.NET_ERROR, run, 0));
						// Returning here keeps the failure from also sending GET_DATA_FAILED.
						return;
					}
					// Only null or empty counts as failure. Any other body, even invalid JSON,
					// goes on as GET_DATA_OK and is parsed later on the Handler's thread.
					if (result != null && !("").equals(result)) {
						Message msg = new Message();
						msg.what = CommonInfo.GET_DATA_OK;
						msg.obj = result;
						msg.arg1 = run;
						handler.sendMessage(msg);
					} else {
						handler.sendMessage(handler.obtainMessage(CommonInfo.GET_DATA_FAILED, run, 0));
					}
				} else {
					handler.sendMessage(handler.obtainMessage(CommonInfo.NO_NET, run, 0));
				}
			}
		};
	}

	/**
	 * For the two category names the lookup order is: in-memory CommonInfo result, then the
	 * SharedPreferences copy, then the server. Any other name is fetched. A null pairs list
	 * becomes an empty one.
	 */
	public void getInfoFromServer(String apiName, final FrameLayout frameLayout, View parentView, List<NameValuePair> pairs) {
		// A cached string skips the network, the dialog and the Callback, and its view replaces
		// whatever the frame holds.
		if (apiName == "getCategoryInfo" && CommonInfo.paperResult != null) {
			String result = CommonInfo.paperResult;
			view = getView(apiName, result);
			frameLayout.removeAllViews();
			frameLayout.addView(view);
		} else if (apiName == "getCategoryInfo" && shared.getString("paperResult", null) != null) {
			String result = shared.getString("paperResult", null);
			view = getView(apiName, result);
			frameLayout.removeAllViews();
			frameLayout.addView(view);
		} else if (apiName == "getToneCategoryInfo" && CommonInfo.ringResult != null) {
			String result = CommonInfo.ringResult;
			view = getView(apiName, result);
			frameLayout.removeAllViews();
			frameLayout.addView(view);
		} else if (apiName == "getToneCategoryInfo" && shared.getString("ringResult", null) != null) {
			String result = shared.getString("ringResult", null);
			view = getView(apiName, result);
			frameLayout.removeAllViews();
			frameLayout.addView(view);
		} else {
			// Only the network path highlights the tapped row; dismissPopuBar or a cancel clears
			// it again.
			currentView = parentView;
			currentView.setBackgroundResource(R.drawable.list_selector_background_pressed);
			showPopuBar(); // 显示进度窗口
			if (pairs == null) {
				pairs = new ArrayList<NameValuePair>();
			}
			callback = new Callback() {
				public void getResult(String apiName, String result) {
					// Reached only after handleMessage set runBz to 0. The result is stored before
					// parsing, so a later call for the same name takes a SharedPreferences branch.
					if (runBz == 0) { // 线程锁定打开
						runBz = -1;
						MainActivity.current = 21;
						if (apiName.equals("getCategoryInfo")) {
							shared.edit().putString("paperResult", result).commit(); // 缓存获取分类信息
							view = getView(apiName, result);
							frameLayout.removeAllViews();
							frameLayout.addView(view);
						} else if (apiName.equals("getToneCategoryInfo")) {
							shared.edit().putString("ringResult", result).commit(); // 缓存获取分类信息
							view = getView(apiName, result);
							frameLayout.removeAllViews();
							frameLayout.addView(view);
						}
					}
				}
			};
			this.getData(apiName, callback, pairs, 0);
		}
	}

	@SuppressLint("NewApi")
	private View getView(final String api, String result) {

		// A sub-list is on screen however it was loaded, so back returns to the category list.
		MainActivity.current = 21;
		// Each call inflates a new view and overwrites the view, adapter and list fields. The item
		// listener reads paperList or ringList from the latest call.
		view = inflater.inflate(R.layout.img_category_view, null);
		titleTextView = (TextView) view.findViewById(R.id.title_center);
		listView = (ListView) view.findViewById(R.id.img_category_list);
		if (api.equals("getCategoryInfo")) {
			titleTextView.setText(context.getString(R.string.wallpaper));
			// Gson maps the JSON array to the bean list. A body it cannot read as that list throws
			// JsonSyntaxException here.
			paperList = gson.fromJson(result, new TypeToken<List<PaperCategory>>() {
			}.getType());
			adapter = new PaperCategoryAdapter(context, paperList);
			listView.setAdapter(adapter);
		} else if (api.equals("getToneCategoryInfo")) {
			titleTextView.setText(context.getString(R.string.ring));
			ringList = gson.fromJson(result, new TypeToken<List<RingCategory>>() {
			}.getType());
			adapter = new RingCategoryAdapter(context, ringList);
			listView.setAdapter(adapter);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("ResourceAsColor")
			public void onItemClick(AdapterView<?> arg0, View view, final int position, long arg3) {
				currentView = view;
				currentView.setBackgroundResource(R.drawable.list_selector_background_pressed);
				TextView textView = (TextView) view.findViewById(R.id.category_name);
				// The row's visible name becomes the title passed on. position indexes the parsed
				// list, so the adapter must show items in list order.
				final String txtName = textView.getText().toString().trim();
				selectName = txtName;
				if (api.equals("getCategoryInfo")) {
					// This replaces the callback field, and getData sets it again. handleMessage
					// calls whichever callback is current when the result arrives.
					callback = new Callback() {
						public void getResult(String apiName, String result) {
							if (runBz == 0) {
								runBz = -1;
								Intent intent = new Intent();
								intent.setClass(context, ImgTypeActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("cName", txtName);
								// The JSON body goes into the bundle unparsed under the key
								// result.
								bundle.putSerializable("result", result);
								intent.putExtra("bundle", bundle);
								context.startActivity(intent);
							}
						}
					};
					showPopuBar();
					// A fresh empty pairs list; the category code travels in the URL query, not in
					// the pairs.
					postParameters = new ArrayList<NameValuePair>();
					PaperCategory paper = paperList.get(position);
					getData("GetCategoryImages?categoryCode=" + paper.getCode(), callback, postParameters, 0);

				} else if (api.equals("getToneCategoryInfo")) {
					callback = new Callback() {
						public void getResult(String apiName, String result) {
							if (runBz == 0) {
								runBz = -1;
								Intent intent = new Intent();
								intent.setClass(context, RingPopuActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("name", txtName);
								bundle.putString("result", result);
								intent.putExtra("bundle", bundle);
								context.startActivity(intent);
							}
						}
					};
					showPopuBar();
					postParameters = new ArrayList<NameValuePair>();
					RingCategory ring = ringList.get(position);
					getData("GetCategoryTones?categoryCode=" + ring.getCode(), callback, postParameters, 0);
				}
			}

		});
		return view;

	}

	/**
	 * Stores the request in fields that the shared Runnable reads, gives it the next id, then
	 * starts a new thread for each call.
	 */
	private void getData(final String apiName, Callback cb, List<NameValuePair> pairs, int type) {
		callback = cb;
		this.apiName = apiName;
		postParameters = pairs;
		// Incrementing makes any run already in flight stale. Example: run 3 is pending, a new
		// call makes runId 4, and run 3's message with arg1 3 fails the check and is dropped.
		runId++;
		new Thread(thread).start();
	}

	/**
	 * The dialog is attached to the last entry of CommonInfo.activities, so that list must be
	 * non-empty whenever a loader is constructed.
	 */
	private void initPopuBar() {
		progressDialog = new ProgressDialog(CommonInfo.activities.get(CommonInfo.activities.size() - 1),
			R.style.theme_dialog_alert);
		// Back can cancel a pending request. The listener sets runBz to -1, so handleMessage skips
		// that result but still closes the dialog.
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				runBz = -1; // 线程失效
				if (currentView != null) {
					currentView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
				}
			}
		});
	}

	public void dismissPopuBar() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Clears the pressed background that a load or a list tap set on the row.
		if (currentView != null) {
			currentView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
		}
	}

	public void showPopuBar() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// An open dialog is closed first, so a repeated request restarts it. The custom layout is
		// set after show because ProgressDialog builds its own content when it is first shown,
		// which would replace a view set earlier.
		progressDialog.show();
		progressDialog.setContentView(R.layout.window_layout); // 加载进度提示图片显示
	}
}
