/*
 * Lists ring file names passed in the list extra, each a file under RING_DIR, for multi-select
 * deletion and for preview playback. boolList holds one checked flag per row of list, and
 * currentSelectNameList gathers the names to delete. Select all, delete and the row checkboxes
 * rebuild these two lists, and the adapter reads them when it draws rows. Tapping a row plays it
 * through a single MediaPlayer, and playing plus current tell the adapter which row shows the
 * ringing icon. Leaving by the back key, or deleting the last ring, returns the remaining names as
 * resultList with RESULT_OK.
 */
package com.taobao.rally.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import c.j.c.CommonInfo;
import c.j.u.FileUtil;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class RingEditActivity extends Activity implements OnClickListener,OnItemClickListener {
      
	private TextView titleTxt;
	private Button backBtn;
	private Button deleteBtn;
	private Button sharedBtn;
	private List<String> list;
	private List<String> hasDeleteList;
	private RingEditAdapter adapter;
	private ListView listView;
	private boolean playing;
	private int current;
	/**
	 * Path of the last play request. Tapping the same path again while it plays stops it instead
	 * of restarting it.
	 */
	private String prePath = "";
	private MediaPlayer player = new MediaPlayer();
	private AdView adview;
	private List<Boolean> boolList;
	private List<String> currentSelectNameList;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ring_edit_view);
		list = getIntent().getStringArrayListExtra("list");
		boolList = new ArrayList<Boolean>();
		for(int i = 0; i < list.size(); i++){
			boolList.add(false);
		}
		currentSelectNameList = new ArrayList<String>();
		hasDeleteList = new ArrayList<String>();
		initView();
		initAd();
	} 

	private void initAd(){
		adview = new AdView(this, AdSize.SMART_BANNER, CommonInfo.ADMOB);
		LinearLayout layout = (LinearLayout)findViewById(R.id.ll_ad);
        layout.addView(adview);
	    adview.loadAd(new AdRequest());
	}
	
	
	private void initView() {
		backBtn =  (Button) findViewById(R.id.btn_back);
		backBtn.setText(R.string.select_all);
		titleTxt = (TextView) findViewById(R.id.title_center);
		titleTxt.setText(R.string.my_ring);
		sharedBtn =  (Button) findViewById(R.id.btn_share);
		deleteBtn =  (Button) findViewById(R.id.btn_delete);
		backBtn.setVisibility(View.VISIBLE);
		titleTxt.setVisibility(View.VISIBLE);
		sharedBtn.setVisibility(View.VISIBLE);
		deleteBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		sharedBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.rings_eidt_list);
		listView.setOnItemClickListener(this);
		adapter = new RingEditAdapter(this, list);
		listView.setAdapter(adapter);
	}
	
	private void play(String str) {
		if (prePath.equals(str) && player.isPlaying()) {
			player.stop();
			playing = false;
		} else {
			playing = true;
			Uri uri = Uri.parse(str);
			prePath = str;
			// The old player is stopped and released before MediaPlayer.create builds a new one
			// for the URI parsed from the path.
			player.stop();
			player.release();
			player = MediaPlayer.create(this, uri);
			// A file that cannot be decoded gives no player: say so and stay stopped.
			if (player == null) {
				player = new MediaPlayer();
				playing = false;
				Toast.makeText(this, R.string.loading_error,Toast.LENGTH_SHORT).show();
				return;
			}
			player.start();
			// When playback ends, playing is cleared and the list redraws, so the row icon goes
			// back to stopped.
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
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back: 
			boolList.clear();
			// The current label picks the direction: select_all checks every row and switches the
			// label to cancel, and any other label clears all rows. Either way boolList is rebuilt
			// to list.size(), so three rings give [true, true, true] or [false, false, false].
			if(backBtn.getText().toString().trim().equals(getString(R.string.select_all).trim())){
				backBtn.setText(getString(R.string.cancel).trim());
				for(int i = 0; i < list.size(); i++){
					boolList.add(true);
				}
				// Every name, drawn or not: rows add only themselves as they are drawn.
				currentSelectNameList.addAll(list);
				adapter.notifyDataSetChanged();
			}else{
				backBtn.setText(getString(R.string.select_all));
				for(int i = 0; i < list.size(); i++){
					boolList.add(false);
				}
				currentSelectNameList.clear();
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.btn_share:  //分享
			Intent intent=new Intent(Intent.ACTION_SEND); 
			intent.setType("audio/*");  
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject)); 
			intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_subject) + "https://play.google.com/store/apps/details?id=" + getPackageName()); 
		    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(intent, getTitle()));  
			break;
		case R.id.btn_delete:
			//1.去掉相同的元素
			HashSet set = new HashSet();
			// Rows append their name each time they are drawn checked, so the selection often
			// holds repeats, and the set cuts each name down to one delete attempt.
			set.addAll(currentSelectNameList);  
			currentSelectNameList.clear();
			currentSelectNameList.addAll(set);  
			if(currentSelectNameList.size() == 0){
				break;
			}
			//2.删除
			for(String fileName : currentSelectNameList){
				// Only names whose file delete returned true leave list. The adapter holds this
				// same list object, so its rows shrink with it.
				boolean b = FileUtil.deleteFile(CommonInfo.RING_DIR + File.separator + fileName);
				if(b){
					list.remove(fileName);
					hasDeleteList.add(fileName);
				}
			}
			
			// Flags and selection are reset to the new list length, so no row stays checked after
			// a delete.
			boolList.clear();
			for(int i = 0; i < list.size(); i++){
				boolList.add(false);
			}
			currentSelectNameList.clear();
			adapter.notifyDataSetChanged();
			if(list.size() == 0){
				Intent resultIntent = new Intent(this,RingActivity.class);
				// The cast holds because list came from getStringArrayListExtra, which returns an
				// ArrayList.
				resultIntent.putStringArrayListExtra("resultList",(ArrayList<String>) list);
				setResult(RESULT_OK, resultIntent);
				finish();
			}
			
			
			break;
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The remaining names are returned even when nothing was deleted.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			//把剩余的铃声列表返回给上一页
			Intent resultIntent = new Intent(this,RingActivity.class);
			resultIntent.putStringArrayListExtra("resultList",(ArrayList<String>) list);
			setResult(RESULT_OK, resultIntent);
			finish();
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		String selectedFileName = list.get(arg2);
		// current records the tapped row for the adapter's icon check, and the redraw shows the
		// new play state.
		current = arg2;
		play(CommonInfo.RING_DIR + File.separator + selectedFileName);
		adapter.notifyDataSetChanged();
	}
	
	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	player.release();
    	player = null;
    }
	
	public class RingEditAdapter extends BaseAdapter {

		private Context context;
		private List<String> list;

		public RingEditAdapter(Context context, List<String> list) {
			this.context = context;
			this.list = list;
		} 

		@Override
		public int getCount() { 
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			final String allName = list.get(position);
			// A new row is inflated only when no view is given for reuse. A reused row gets its
			// holder back from the view tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate( R.layout.ring_edit_item, null);
				viewHolder = new ViewHolder();
				viewHolder.ringBtn = (Button) convertView.findViewById(R.id.ring_btn);
				viewHolder.ringNameText = (TextView) convertView.findViewById(R.id.ring_name);
				viewHolder.ringCheck = (CheckBox) convertView.findViewById(R.id.ring_check);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// Only the row at current shows the ringing icon, and only while playing is true.
			if (position == current && playing) {
				viewHolder.ringBtn.setBackgroundResource(R.drawable.ringing);
			} else {
				viewHolder.ringBtn.setBackgroundResource(R.drawable.ring_stop);
			}
			
			viewHolder.ringCheck.setChecked(boolList.get(position)); 
			boolean checked = viewHolder.ringCheck.isChecked();
			// A checked row adds its name again on every draw, so scrolling or
			// notifyDataSetChanged can add the same name many times.
			if(checked){
				currentSelectNameList.add(allName);
			}
			
			final ViewHolder holder = viewHolder;
			viewHolder.ringCheck.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				  //如果该CheckBox是被选中的状态
					 if(holder.ringCheck.isChecked()){
						 currentSelectNameList.add(allName);
						 // Removing and then adding at the same index replaces the flag and keeps
						 // boolList as long as list.
						 boolList.remove(position);
						 boolList.add(position,true);
					 }else{
						 backBtn.setText(R.string.select_all);
						 boolList.remove(position);
						 boolList.add(position,false);
						 // Unchecking removes every copy of the name, because drawing may have
						 // added several.
						 currentSelectNameList.removeAll(Collections.singleton(allName));
					 }
					
					 // The label ends as cancel only if every flag is true. One false flag, such
					 // as two of three rows checked, sets it back to select_all.
					 backBtn.setText(R.string.cancel);
					 for(int i = 0; i < boolList.size(); i++){
						 if(!boolList.get(i)){
							 backBtn.setText(R.string.select_all);
							 break;
						 } 
					 }
				}

				
				
			});
			// Drops the last four characters, the extension, so bell.mp3 shows as bell.
			String substring = allName.substring(0, allName.length() - 4); 
			viewHolder.ringNameText.setText(substring);
			return convertView;
		}
		private class ViewHolder {
			private Button ringBtn;
			private TextView ringNameText;
			private CheckBox ringCheck;
		}
	}

}
