/*
 * Lists popular rings from a JSON array passed in the "bundle" extra and plays the one clicked. It
 * plays the copy saved in RING_DIR under the ring's name if there is one, else a cached copy in
 * TEMP_DIR, else it first downloads the file into TEMP_DIR on a worker thread. The worker copies
 * data while downBz is true and reports through handler, whose DOWN_OK branch dismisses the
 * progress dialog and plays the cached file. Cancelling the dialog clears downBz, which ends the
 * copy loop and deletes the partial file. playing is mirrored into RingAdapter so rows show the
 * playing state, and fileName and selectView carry the clicked item from the click handler to
 * handler.
 */
package com.taobao.rally.a;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import c.j.a.RingAdapter;
import c.j.b.Ring;
import c.j.c.CommonInfo;
import c.j.u.FileUtil;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class RingPopuActivity extends Activity {
	private ListView listView;
	private TextView titleText;
	private Button backBtn;
	private String result;
	private RingAdapter adapter;
	private Gson gson;
	private String prePath = "/mnt/sdcard/ring";
	private boolean playing;
	private MediaPlayer player = new MediaPlayer();
	/**
	 * Set true by the download thread as it starts and false by a dialog cancel on the UI thread.
	 * The copy loop in downFile reads it before each chunk.
	 */
	private boolean downBz = false;
	private String fileName;
	private static int runBz = 0;
	private List<Ring> rings;
	private AdView adview;
	/**
	 * The row being downloaded. It gets the pressed background during the download and is reset to
	 * transparent by handler or by a cancel.
	 */
	private View selectView;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ring_popu_view);

		gson = new Gson();
		result = getIntent().getBundleExtra("bundle").getString("result");
		initView();
		initAd();
		initPopuBar();
	}

	private void initAd() {
		adview = new AdView(this, AdSize.SMART_BANNER, CommonInfo.ADMOB);
		LinearLayout layout = (LinearLayout) findViewById(R.id.ll_ad);
		layout.addView(adview);

		adview.loadAd(new AdRequest());
	}

	private void initView() {
		backBtn = (Button) findViewById(R.id.btn_back);
		backBtn.setText(R.string.back);
		titleText = (TextView) findViewById(R.id.title_center);

		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RingPopuActivity.this.finish();
			}
		});

		titleText.setText(RingPopuActivity.this.getString(R.string.popu_ring));
		titleText.setVisibility(View.VISIBLE);

		listView = (ListView) findViewById(R.id.rings_popu_list);

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {

				// Nothing is played or downloaded unless external storage reports MEDIA_MOUNTED.
				boolean hasSDCard = Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED);
				if (!hasSDCard) {
					Toast.makeText(RingPopuActivity.this, R.string.no_sdcard,Toast.LENGTH_SHORT).show();
				} else {
					adapter.setCurrent(position);
					String path = rings.get(position).getwPath();
					// fileName is the last segment of wPath, so "a/b/c.mp3" gives "c.mp3". This is
					// the cache name in TEMP_DIR, and it is kept in a field because handler reuses
					// it after the download.
					fileName = path.substring(path.lastIndexOf("/")+1);
					// determine whether the ring file exists, saved as its name and the path's extension
					String type = path.substring(path.length() - 4);
					if (FileUtil.fileExist(CommonInfo.RING_DIR + File.separator + rings.get(position).getName() + type)) {
						// local file, just play
						RingPopuActivity.this.play(CommonInfo.RING_DIR + File.separator +rings.get(position).getName() + type);
					} else {
						// determine temp is exist
						if (FileUtil.fileExist(CommonInfo.TEMP_DIR + File.separator +fileName)) {
							RingPopuActivity.this.play(CommonInfo.TEMP_DIR + File.separator +fileName);
						} else {
							// else, download
							selectView = view;
							// Stops current playback before the download begins, so the old ring
							// does not keep sounding under the progress dialog.
							if (player != null) {
								player.stop();
							}
							selectView.setBackgroundResource(R.drawable.list_selector_background_pressed);

							// The network transfer runs on its own thread. The progress dialog is
							// shown right away on the UI thread, and handler later reports the
							// outcome there.
							new Thread(new Runnable() {
								@Override
								public void run() {
									downBz = true;
									// The request URL is a fixed server prefix followed by the
									// ring's wPath.
									RingPopuActivity.this.downFile(
											"http://ringserver.example:8080/"+ rings.get(position).getwPath(),fileName);
								}
							}).start();
							RingPopuActivity.this.showPopuBar();
						}
					}
				}
			}
		});

		// Parsed after the click listener is attached, but clicks only arrive after onCreate
		// returns, by which time rings is filled. Rings that already have a saved copy, found by
		// the same name-plus-extension rule as the click handler, are marked with setDownBz(2).
		rings = gson.fromJson(result,new TypeToken<List<Ring>>() {}.getType());
		for (Ring ring : rings) {
			String type = ring.getwPath().substring(ring.getwPath().length() - 4);
			String fileName = ring.getName() + type;
			if (FileUtil.fileExist(CommonInfo.RING_DIR + File.separator + fileName)) {
				ring.setDownBz(2);
			}
		}

		adapter = new RingAdapter(this, rings);
		listView.setAdapter(adapter);
	}

	/**
	 * Same toggle as a plain player, but every change to playing is also pushed to the adapter and
	 * the rows are redrawn, so the list icon follows the state.
	 */
	private void play(String path) {
		if (prePath.equals(path) && player.isPlaying()) {
			//stop
			player.stop();
			playing = false;
			adapter.setPlaying(playing);
			adapter.notifyDataSetChanged();
		} else {
			playing = true;
			adapter.setPlaying(playing);
			adapter.notifyDataSetChanged();
			Uri uri = Uri.parse(path);
			prePath = path;
			player.stop();
			player.release();
			// MediaPlayer.create returns a prepared player, or null when the source cannot be
			// opened.
			player = MediaPlayer.create(RingPopuActivity.this, uri);
			// A file that cannot be decoded gives no player: say so and stay stopped.
			if (player == null) {
				player = new MediaPlayer();
				playing = false;
				adapter.setPlaying(playing);
				adapter.notifyDataSetChanged();
				Toast.makeText(this, R.string.loading_error,Toast.LENGTH_SHORT).show();
				return;
			}
			player.start();
			player.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					playing = false;
					adapter.setPlaying(playing);
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// RingAdapter.times is static and outlives this activity, so it is reset on destroy.
		RingAdapter.times = 0;
		player.stop();
		player.release();
		player = null;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}
	
	private void initPopuBar() {
		// The dialog is cancelable. Cancelling it clears downBz, which stops the worker's copy
		// loop at the next chunk, and clears playing for the adapter.
		progressDialog = new ProgressDialog(this, R.style.theme_dialog_alert);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				playing = false;
				downBz = false;
				// A transparent row background undoes the pressed look.
				selectView.setBackgroundColor(Color.TRANSPARENT);
				adapter.setPlaying(playing);
				adapter.notifyDataSetChanged();
			}
		});
	}

	public void dismissPopuBar() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Any instance already showing is dismissed first. The dialog is then shown and its content
	 * replaced with window_layout.
	 */
	public void showPopuBar() {

		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog.show();
		progressDialog.setContentView(R.layout.window_layout);
	}

	public static int getRunBz() {
		return runBz;
	}

	public static void setRunBz(int runBz) {
		RingPopuActivity.runBz = runBz;
	}

	/**
	 * Created on the UI thread, so handleMessage runs there. downFile posts DOWN_OK on completion and
	 * LOADING_ERROR on any exception.
	 */
	private Handler handler = new Handler() {
		@SuppressLint("ResourceAsColor")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// download finished
			case CommonInfo.DOWN_OK:
				selectView.setBackgroundColor(Color.TRANSPARENT);
				// dismiss progress dialog
				RingPopuActivity.this.dismissPopuBar();
				RingPopuActivity.this.play(CommonInfo.TEMP_DIR + File.separator + fileName);

				break;
			// download failed
			case CommonInfo.LOADING_ERROR:
				selectView.setBackgroundColor(Color.TRANSPARENT);
				Toast.makeText(RingPopuActivity.this, R.string.loading_error,Toast.LENGTH_SHORT).show();
				RingPopuActivity.this.dismissPopuBar();
				break;
			}
		}
	};

	// download from net
	private void downFile(String urlString,String fileName) {
		InputStream inputstream = null;
		OutputStream outputstream = null;
		HttpURLConnection connection = null;
		File ringFile = null;
		try {
			URL url = new URL(urlString);
			connection = (HttpURLConnection) url.openConnection();
			// The connect timeout is 20000 ms. Any failure in connecting, reading or writing goes
			// to the catch block and posts LOADING_ERROR.
			connection.setConnectTimeout(20000);
			inputstream = connection.getInputStream();

			File fileDir = new File(CommonInfo.TEMP_DIR);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			// The temp directory is created on demand, and the file keeps the server's file name,
			// so a later click finds it as a cached copy.
			ringFile = new File(fileDir, fileName);

			outputstream = new FileOutputStream(ringFile);
			// Data is copied in 1024-byte chunks. downBz is checked before every read, so a cancel
			// takes effect at the next chunk boundary.
			byte[] data = new byte[1024];
			int temp = 0;
			while (downBz && ((temp = inputstream.read(data)) != -1)) {
				outputstream.write(data, 0, temp);
			}
			outputstream.flush();
			outputstream.close();
			inputstream.close();
			// A cancel stops the loop early: the partial file is dropped, not played or kept.
			if (!downBz) {
				ringFile.delete();
				return;
			}
			// Posted only after a full copy. handler then plays the file from TEMP_DIR under this
			// same fileName.
			handler.sendEmptyMessage(CommonInfo.DOWN_OK);
		} catch (Exception e) {
			// Closes what was opened and drops the partial file, so no later click plays it.
			try {
				if (outputstream != null) {
					outputstream.close();
					ringFile.delete();
				}
				if (inputstream != null) {
					inputstream.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// The connection is disconnected explicitly on this path before the error is reported
			// to the UI thread.
			if (connection != null) {
				connection.disconnect();
			}
			handler.sendEmptyMessage(CommonInfo.LOADING_ERROR);
		}
	}
}
