/*
 * Lists the image files in one directory, two to a row, and lets the user tick images and delete
 * the ticked files. Three collections drive it. list holds the file names. paperList holds one
 * Paper per name with its ticked flag and is shared with the adapter. currentSelectList holds the
 * names chosen for deletion. Checkbox taps and the select-all button update paperList and
 * currentSelectList together. Delete removes the files, rebuilds paperList from list, and switches
 * to an empty layout once nothing remains. Tapping an image opens PaperPreviewActivity at that
 * image's index.
 */
package com.taobao.rally.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c.j.b.Paper;
import c.j.c.CommonInfo;
import c.j.u.FileUtil;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Shows images in CommonInfo.PAPER_DIR two per row, with checkboxes for multi-delete. The left
 * header button toggles between select all and cancel, or becomes back once nothing is left.
 */
public class PaperActivity extends Activity implements OnClickListener {

	private AdView adview;
	private Button backBtn, deleteBtn;
	private TextView titleText;
	private ListView listView;
	private List<String> currentSelectList;
	private List<Paper> paperList;
	/**
	 * Source of the names: paperList and the list handed to the preview are both built from it.
	 */
	private List list;
	private GridViewAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Entries become names through String.valueOf. The adapter later casts this list to
		// ArrayList<String>, so FileUtil.getImages must return one.
		list = FileUtil.getImages(CommonInfo.PAPER_DIR);
		paperList = new ArrayList<Paper>();
		currentSelectList = new ArrayList<String>();

		// With no images, the header and ad are still built on the no_content layout, which must
		// carry the same view ids. The left button becomes a back button that only finishes.
		if (list.size() == 0) {
			setContentView(R.layout.no_content);
			initHeader();
			initAd();
			
			deleteBtn.setVisibility(View.GONE);// 隐藏
			backBtn.setText(getString(R.string.back));
			backBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
		} else {
			// initPaperList runs before initView because the adapter wraps paperList. initHeader
			// runs before the listeners are set because it assigns the buttons.
			setContentView(R.layout.first_page);
			initPaperList();
			initHeader();
			backBtn.setOnClickListener(this);
			deleteBtn.setOnClickListener(this);
			initView();
			initAd();
		}
	}

	private void initAd() {
		adview = new AdView(this, AdSize.SMART_BANNER, CommonInfo.ADMOB);
		LinearLayout layout = (LinearLayout) findViewById(R.id.ll_ad);
		layout.addView(adview);
		AdRequest request = new AdRequest();
		adview.loadAd(request);
	}

	/**
	 * Refills the same list with clear instead of creating a new one, because the adapter holds
	 * this exact list. Every Paper starts unticked, so any earlier ticks are dropped.
	 */
	private void initPaperList(){
		paperList.clear();
		for (int i = 0; i < list.size(); i++) {
			Paper p = new Paper();
			p.setName(String.valueOf(list.get(i)));
			p.setCheck(false);
			paperList.add(p);
		}
	}
	
	private void initView() {
		listView = (ListView) findViewById(R.id.img_list);
		adapter = new GridViewAdapter(PaperActivity.this, paperList);
		listView.setAdapter(adapter);
	}

	/**
	 * Resets the left button to select all on each call; the empty-list paths change it
	 * afterwards.
	 */
	private void initHeader() {
		backBtn = (Button) findViewById(R.id.btn_back);
		titleText = (TextView) findViewById(R.id.title_center);
		deleteBtn = (Button) findViewById(R.id.btn_delete);

		backBtn.setText(getString(R.string.select_all));
		titleText.setText(getString(R.string.my_papaer));

		backBtn.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		deleteBtn.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			// The button's mode is read from its own text. If it equals select all, every name
			// from list goes into currentSelectList and every Paper is ticked; any other text
			// means cancel and clears both.
			if (backBtn.getText().toString().trim().equals(getString(R.string.select_all))) {
				currentSelectList.clear();
				currentSelectList.addAll(list);
				backBtn.setText(getString(R.string.cancel).trim());
				for (Paper p : paperList) {
					p.setCheck(true);
				}
				adapter.notifyDataSetChanged();
			} else {
				backBtn.setText(getString(R.string.select_all).trim());
				currentSelectList.clear();
				for (Paper p : paperList) {
					p.setCheck(false);
				}
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.btn_delete:
			// 当前需要删除的图片
			Set set = new HashSet();
			// Passing the names through a HashSet removes repeats, so each file is checked and
			// deleted once. The order is lost, which deletion does not need.
			set.addAll(currentSelectList);
			currentSelectList.clear();
			currentSelectList.addAll(set);
			// With nothing chosen, delete does nothing.
			if(currentSelectList.size()!=0){
				for (String string : currentSelectList) {
					// Only files that still exist are deleted, but every chosen name is removed
					// from list below.
					if (FileUtil.fileExist(CommonInfo.PAPER_DIR + File.separator+ string)) {
						FileUtil.deleteFile(CommonInfo.PAPER_DIR + File.separator+ string);
					}
				}
				list.removeAll(currentSelectList);// 从数组中移除删除的图片名称，如果不涮新，当再次删除时数组中会将已经删除的照片信息包括在内
				currentSelectList.clear();
				// After this, list and paperList have the same length again, with every box
				// unticked. For example, 5 images with 2 deleted leave 3 names and 2 rows.
				initPaperList();
				adapter.notifyDataSetChanged();
				// Mirrors the empty branch of onCreate once the last image is gone.
				if(paperList.size()==0){
					setContentView(R.layout.no_content);
					initHeader();
					initAd();
					
					deleteBtn.setVisibility(View.GONE);// 隐藏
					backBtn.setText(getString(R.string.back));
					backBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							finish();
						}
					});
				}
			}
			break;
		default:
			break;
		}
	}

	private class GridViewAdapter extends BaseAdapter {
		private Context context;
		private List<Paper> paperList;

		public GridViewAdapter(Context context, List<Paper> paperList) {
			this.context = context;
			this.paperList = paperList;
		}

		@Override
		public int getCount() {
			// One row per two images, rounded up: 5 images give 5 / 2 + 1 = 3 rows, and 4 give 2.
			int count = paperList.size();
			if (count % 2 == 0) {
				count = count / 2;
			} else {
				count = count / 2 + 1;
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return paperList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row keeps its ViewHolder. Every listener below is replaced on each bind,
			// so a reused row acts on its new position.
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.paper_nativie_item, null);
				holder = new ViewHolder();
				holder.leftRL = (RelativeLayout) view.findViewById(R.id.rl_left);
				holder.rightRL = (RelativeLayout) view.findViewById(R.id.rl_right);
				holder.leftImage = (ImageView) view.findViewById(R.id.image_left);
				holder.rightImage = (ImageView) view.findViewById(R.id.image_right);
				holder.leftCheck = (CheckBox) view.findViewById(R.id.left_check);
				holder.rightCheck = (CheckBox) view.findViewById(R.id.right_check);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			final ViewHolder holder2 = holder;
			// Row position shows images 2·position and 2·position+1; row 1 shows indices 2 and 3.
			final Paper lp = paperList.get(position * 2);// 左显示图片
			// setChecked does not fire the click listeners, so restoring a row's state never
			// changes the selection.
			holder.leftCheck.setChecked(lp.isCheck());
			holder.leftImage.setImageBitmap(FileUtil.getBitmap(CommonInfo.PAPER_DIR+ File.separator + lp.getName()));
			holder.leftRL.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(PaperActivity.this, PaperPreviewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("position", position * 2);
					// The preview gets the index within the whole name list along with the list
					// itself, under request code 0.
					bundle.putStringArrayList("list", (ArrayList<String>) list);
					intent.putExtra("bundle", bundle);
					startActivityForResult(intent, 0);
				}
			});
			holder.leftCheck.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// By the time a click listener runs, the checkbox has already toggled, so
					// isChecked reports the new state.
					if (holder2.leftCheck.isChecked()) {
						currentSelectList.add(lp.getName());
						lp.setCheck(true);
					} else {
						currentSelectList.remove(lp.getName());
						lp.setCheck(false);
					}

					// Shows cancel, then reverts to select all if any Paper is unticked. Cancel
					// therefore appears only when every image is ticked, which matches how onClick
					// reads the button's text.
					backBtn.setText(getString(R.string.cancel));
					for (int i = 0; i < paperList.size(); i++) {
						if (paperList.get(i).isCheck() == false) {
							backBtn.setText(getString(R.string.select_all));
						}
					}
				}
			});
			// The right cell is drawn unless the left index is the last one. For example, with 5
			// images, row 2 has left index 4, and 4 + 1 equals 5, so the right cell is hidden.
			if (position * 2 + 1 != list.size()) {// 如果到头了，就不再显示右边
				final Paper rp = paperList.get(position * 2 + 1);// 获取实体信息
				holder.rightRL.setVisibility(View.VISIBLE);
				holder.rightImage.setImageBitmap(FileUtil.getBitmap(CommonInfo.PAPER_DIR + File.separator+ rp.getName()));
				holder.rightRL.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(PaperActivity.this, PaperPreviewActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("position", position * 2 + 1);
						bundle.putStringArrayList("list", (ArrayList<String>) list);
						intent.putExtra("bundle", bundle);
						startActivityForResult(intent, 0);
					}
				});
				holder.rightCheck.setChecked(rp.isCheck());
				holder.rightCheck.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (holder2.rightCheck.isChecked()) {
							rp.setCheck(true);
							currentSelectList.add(rp.getName());
						} else {
							rp.setCheck(false);
							currentSelectList.remove(rp.getName());
						}

						backBtn.setText(getString(R.string.cancel));
						for (int i = 0; i < paperList.size(); i++) {
							if (paperList.get(i).isCheck() == false) {
								backBtn.setText(getString(R.string.select_all));
							}
						}
					}
				});
			} else {
				// INVISIBLE keeps the cell's space in the row, so the left image stays where it
				// is.
				holder.rightRL.setVisibility(View.INVISIBLE);
			}
			return view;
		}

		/**
		 * Holds the six child views so a recycled row skips the findViewById lookups.
		 */
		private class ViewHolder {
			private RelativeLayout leftRL, rightRL;
			private ImageView leftImage, rightImage;
			private CheckBox leftCheck, rightCheck;
		}

	}
}
