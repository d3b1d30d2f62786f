package c.j.u;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * <p>
 * 功能：网络检查
 */
public class NetworkChecker {

	private Context context;

	public NetworkChecker(Context context) {
		this.context = context;
	}

	/**
	 * True only when an active network exists and reports available. No active network gives false
	 * with no toast. It may run on any thread: the toast is shown on the main one.
	 */
	public boolean checkNetIsAvailable() {
		boolean flag = false;
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo currentnetworkInfo = connectivity.getActiveNetworkInfo();
		if (currentnetworkInfo != null) {
			if (currentnetworkInfo.isAvailable()) {
				flag = true;
			} else {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						Toast.makeText(context, "网络连接异常 请检查您的网络", Toast.LENGTH_SHORT)
								.show();
					}
				});
			}
		}
		return flag;
	}

}
