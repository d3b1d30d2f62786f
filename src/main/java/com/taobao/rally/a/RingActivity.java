/*
 * Lists the ring files found in CommonInfo.RING_DIR, plays a ring when its row is clicked, and on
 * a long press shows a bar that sets the ring as alarm, notification or call ringtone through
 * RingManager. If the directory is empty, a no_content layout with a notice replaces the list and
 * the edit button is hidden. The edit button hands the list to RingEditActivity for a result, and
 * onActivityResult copies the returned list back into the list the adapter holds. currentPosition
 * and playing are shared by the click handlers, play and getView, which reads them to pick each
 * row's icon and whether its bar shows. A single MediaPlayer is replaced for each new ring, paused
 * and resumed with the activity's stop and restart, and released on destroy.
 */
package com.taobao.rally.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import c.j.c.CommonInfo;
import c.j.m.RingManager;
import c.j.u.FileUtil;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RingActivity extends Activity implements
		OnItemClickListener, OnClickListener,OnItemLongClickListener {
	private ListView listView;
	private RingSetAdapter adapter;
	private Button backBtn;
	private Button editBtn;
	private TextView titleTxt;
	private List<String> ringList;
	private TextView noticeText;
	private AdView adview;
	/**
	 * -1 means no row is selected, so getView hides the setting bar on every row.
	 */
	private int currentPosition = -1;
	/**
	 * The last path given to play. Each new path is compared with it to tell a repeat click on the
	 * same ring from a click on a different one.
	 */
	private String prePath = "/mnt/sdcard/ring";
	private boolean playing;
	private MediaPlayer player = new MediaPlayer();
	//mark clicked times
	private int clickCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// get ring list
		ringList = FileUtil.getRings(CommonInfo.RING_DIR);

		// initHeadView must run before editBtn is hidden, because editBtn is assigned inside it.
		if (ringList.size() == 0) {
			setContentView(R.layout.no_content);
			initHeadView();
			initAd();
			editBtn.setVisibility(View.GONE);
			noticeText = (TextView) findViewById(R.id.no_col_text);
			noticeText.setText(this.getString(R.string.no_ring));
		} else {
			setContentView(R.layout.ring_edit_view);
			initHeadView();
			initView();
			initAd();
		}
	}

	private void initAd() {
		adview = new AdView(this, AdSize.SMART_BANNER, CommonInfo.ADMOB);
		LinearLayout layout = (LinearLayout) findViewById(R.id.ll_ad);
		layout.addView(adview);
		adview.loadAd(new AdRequest());
	}

	private void initHeadView() {
		backBtn = (Button) findViewById(R.id.btn_back);
		titleTxt = (TextView) findViewById(R.id.title_center);
		titleTxt.setText(this.getString(R.string.my_ring));

		editBtn = (Button) findViewById(R.id.btn_edit);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setText(R.string.back);
		titleTxt.setVisibility(View.VISIBLE);
		editBtn.setVisibility(View.VISIBLE);

		backBtn.setOnClickListener(this);
		editBtn.setOnClickListener(this);
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.rings_eidt_list);
		listView.setOnItemLongClickListener(this);
		listView.setOnItemClickListener(this);
		adapter = new RingSetAdapter(this, ringList);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_edit:
			intent = new Intent();
			intent.setClass(this, RingEditActivity.class);
			// The cast needs ringList to be an ArrayList at runtime. That same list object is
			// refilled in place when the result comes back.
			intent.putStringArrayListExtra("list", (ArrayList<String>) ringList);
			startActivityForResult(intent, 0);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The returned list is copied into the existing ringList rather than replacing it. The
		// adapter holds that reference, so notifyDataSetChanged then shows the edited contents.
		List<String> list = data.getStringArrayListExtra("resultList");
		ringList.clear();

		for (String s : list) {
			ringList.add(s);
		}
		adapter.notifyDataSetChanged();

		// If every ring was removed in the editor, the screen switches to the no_content layout.
		// initAd and initHeadView must bind views from that new layout before editBtn and the
		// notice are touched.
		if (ringList.size() == 0) {
			setContentView(R.layout.no_content);
			initAd();
			initHeadView();
			editBtn.setVisibility(View.GONE);
			noticeText = (TextView) findViewById(R.id.no_col_text);
			noticeText.setText(this.getString(R.string.no_ring));
		}
	}

	/**
	 * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	private class ViewHolder {
		private TextView ringNameText;
		private Button ringBtn;
		private LinearLayout setLinearLayout;
		private ImageView messageImageView;
		private ImageView callImageView;
		private ImageView alarmImageView;
	}

	public class RingSetAdapter extends BaseAdapter {
		private List<String> list;
		private Context context;

		public RingSetAdapter(Context context, List<String> list) {
			this.context = context;
			this.list = list;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			String fullName = list.get(position);
			// Drops the last four characters as the extension, so "bell.mp3" is shown as "bell".
			// The full name is still used to build the file path.
			final String ringName = fullName.substring(0, fullName.length() - 4);
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.ring_set_item, null);
				holder = new ViewHolder();
				holder.ringBtn = (Button) convertView.findViewById(R.id.ring_btn);
				holder.ringNameText = (TextView) convertView.findViewById(R.id.ring_name);
				holder.setLinearLayout = (LinearLayout) convertView.findViewById(R.id.ll_set);
				holder.messageImageView = (ImageView) convertView.findViewById(R.id.set_message);
				holder.callImageView = (ImageView) convertView.findViewById(R.id.set_call);
				holder.alarmImageView = (ImageView) convertView.findViewById(R.id.set_alerm);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// show playing or stopped icon
			if ((position == currentPosition) && (playing == true)) {
				holder.ringBtn.setBackgroundResource(R.drawable.ringing);
			} else {
				holder.ringBtn.setBackgroundResource(R.drawable.ring_stop);
			}

			holder.ringNameText.setText(ringName);
			// show the setting bar only for the selected ring
			if (currentPosition != position) {
				holder.setLinearLayout.setVisibility(View.GONE);
			} else {
				holder.setLinearLayout.setVisibility(View.VISIBLE);
			}

			// The listeners are reattached on every getView call because recycled rows are reused
			// for other positions. Each one captures this row's fullName and builds its absolute
			// path from RING_DIR.
			holder.alarmImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					RingManager ringManager = new RingManager(RingActivity.this);
					String absPath = CommonInfo.RING_DIR + File.separator + fullName;
					ringManager.setMyAlarm(absPath);
					Toast.makeText(context, R.string.alarm_ring,Toast.LENGTH_SHORT).show();
				}
			});
			holder.messageImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					RingManager ringManager = new RingManager(RingActivity.this);
					String absPath = CommonInfo.RING_DIR + File.separator +fullName;
					ringManager.setMyNotification(absPath);
					Toast.makeText(context, R.string.message_ring,Toast.LENGTH_SHORT).show();
				}
			});
			holder.callImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					RingManager ringManager = new RingManager(RingActivity.this);
					String absPath = CommonInfo.RING_DIR + File.separator + fullName;
					ringManager.setMyRingtone(absPath);
					Toast.makeText(context, R.string.come_ring,Toast.LENGTH_SHORT).show();
				}
			});
			return convertView;
		}
	}
	/**
	 * Selects the row so that getView shows its setting bar. Returning true consumes the long
	 * press, so onItemClick does not also start playback for it.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
		currentPosition = position;
		adapter.notifyDataSetChanged();
		return true;
	}
	
	/**
	 * Toggle: a click on the ring already playing stops it. Any other click stops and releases the
	 * current player and starts a new one for path.
	 */
	private void play(String path) {
		// Example: clicking the ring that is playing stops it. Clicking that same ring after it
		// has finished restarts it, because isPlaying is false by then.
		if (prePath.equals(path) && player.isPlaying()) {
			// stop
			player.stop();
			playing = false;
		} else {
			playing = true;
			Uri uri = Uri.parse(path);
			prePath = path;
			// The old player is stopped and released before it is replaced, so no more than one
			// player holds resources. MediaPlayer.create returns a player that is already
			// prepared, so start can follow directly.
			player.stop();
			player.release();
			player = MediaPlayer.create(this, uri);
			// A file that cannot be decoded gives no player: say so and stay stopped.
			if (player == null) {
				// A fresh idle player keeps the field non-null for later isPlaying, stop and
				// release calls.
				player = new MediaPlayer();
				playing = false;
				Toast.makeText(this, R.string.loading_error,Toast.LENGTH_SHORT).show();
				return;
			}
			player.start();
			// When playback finishes naturally, playing is cleared and the rows are redrawn, so
			// the playing icon reverts to stopped.
			player.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					playing = false;
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// hint at long press on the first click only
		clickCount++;
		// clickCount keeps rising, so the hint toast appears once per activity instance.
		if (clickCount == 1) {
			Toast.makeText(this, R.string.long_pressed,Toast.LENGTH_SHORT).show();
		}
		
		String fullName = ringList.get(position);
		currentPosition = position;
		// Rows are rebuilt after this handler returns, so they already see the playing flag set by
		// play below.
		adapter.notifyDataSetChanged();
		String absPath = CommonInfo.RING_DIR + File.separator + fullName;

		this.play(absPath);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Playback is paused only if it was running. playing stays true, so onRestart knows to
		// resume it.
		if (playing) {
			player.pause();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (playing) {
			player.start();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The player is released once here, and the field is cleared afterwards.
		player.release();
		player = null;
	}

}
