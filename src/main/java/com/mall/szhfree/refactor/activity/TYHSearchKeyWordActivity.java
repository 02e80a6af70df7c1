/*
 * Search screen that keeps a most-recent-first keyword history and opens BusinessListAct for a
 * chosen keyword. Pressing Enter in the editor, or tapping a history row, moves the keyword to the
 * front of mHisValues, caps the list at ten entries, saves it through HTSharedPreferenceManager,
 * logs an analytics event and starts the business list with the keyword. mHisValues is the one
 * list that onCreate loads, the key and row handlers update, the clear-history dialog empties, and
 * the preference listener reloads. The hot-zone container is hidden in onCreate; initZoneGridView
 * fills it when requestHotZoneList gets a successful response.
 */
package com.mall.szhfree.refactor.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mall.szhfree.AppContext;
import com.mall.szhfree.R;
import com.mall.szhfree.business.BusinessListAct;
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.refactor.entity.HTBaseEntity;
import com.mall.szhfree.refactor.entity.HTError;
import com.mall.szhfree.refactor.entity.SZHSiteListEntity;
import com.mall.szhfree.refactor.entity.TYHZoneMyListEntity;
import com.mall.szhfree.refactor.http.SZHHTTPRequestCallBack;
import com.mall.szhfree.refactor.http.SZHTTPRequestMethod;
import com.mall.szhfree.refactor.http.SZHTTPRequestTask;
import com.mall.szhfree.refactor.manager.HTSharedPreferenceManager;
import com.mall.szhfree.refactor.util.HTBaseAdapter;
import com.mall.szhfree.refactor.util.HTUtils;
import com.mall.szhfree.refactor.view.HTFillGridView;
import com.mall.szhfree.refactor.view.HTFillListView;
import com.mall.szhfree.view.FreeDialog;
import com.mall.szhfree.view.TYHCustomTextRect;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class TYHSearchKeyWordActivity extends BaseActivity {
	
	private ImageView btnBack;
	private EditText mEditor;
	private HTFillListView mListView;
	private TextView mClearHistory;
	private HTFillGridView mBusinessDistGridView;
	private RelativeLayout act_searchkeyword_rl_zonegridview;
	
	private HTSharedPreferenceManager mManager;
	private TYHCustomTextRect<TYHZoneMyListEntity.TYHZoneMyListDataEntity.TYHZoneEntity> mCustomTextRect;	
	
	/**
	 * Grid adapter for plain string cells inflated from cell_cityselectitem, each label fixed at
	 * two lines on a transparent background.
	 */
	private HTBaseAdapter<String> mBusinessDistGridViewAdapter = new HTBaseAdapter<String>(null) {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A holder is created only when a cell is inflated; recycled cells reuse the holder
			// stored in their tag.
			if (convertView == null) {
				convertView = View.inflate(TYHSearchKeyWordActivity.this.mContext, R.layout.cell_cityselectitem, null);

				BusinessDistGridViewHolder holder = new BusinessDistGridViewHolder();
				holder.label = (TextView)convertView.findViewById(R.id.cellcityselectitem_label);
				convertView.setTag(holder);
			}
			
			BusinessDistGridViewHolder holder = (BusinessDistGridViewHolder)convertView.getTag();
			String str = (String)getItem(position);
			
			holder.label.setBackgroundColor(Color.TRANSPARENT);
			holder.label.setText(str);
			holder.label.setLines(2);
			holder.label.setMaxLines(2);
			
			// The first cell gets a gold-like color, and every other cell is set back to black so
			// a recycled first cell does not keep that color.
			if (position == 0) {
				holder.label.setTextColor(Color.rgb(255, 185, 15));
			} else {
				holder.label.setTextColor(Color.BLACK);
			}
			
			return convertView;
		}
		
		class BusinessDistGridViewHolder {			
			public TextView label;
		}
	};
	
	/**
	 * Adapter for the history rows; its data is replaced by passing a list to
	 * notifyDataSetChanged.
	 */
	private HTBaseAdapter<String> mListViewAdapter = new HTBaseAdapter<String>(null) {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(TYHSearchKeyWordActivity.this, R.layout.cell_searchkeyword, null);
				CellSearchKeywordViewHolder holder = new CellSearchKeywordViewHolder();
				holder.label = (TextView)convertView.findViewById(R.id.cellsearchkeyword_tv_label);
				convertView.setTag(holder);
			}
			
			CellSearchKeywordViewHolder holder = (CellSearchKeywordViewHolder)convertView.getTag();
			String label = (String)getItem(position);
			holder.label.setText(label);
			
			return convertView;
		}
		
		class CellSearchKeywordViewHolder {
			TextView label;
		}
	};
	
	/**
	 * Newest keyword first; after each insert the list holds at most ten entries. Replaced
	 * wholesale by onCreate and by spLis.
	 */
	private ArrayList<String> mHisValues = new ArrayList<String>();
	
	/**
	 * Reacts only to the "SearchKeywordHistoryValues" key: it reloads the history from mManager,
	 * keeps the current list when that returns null, then rebinds the list adapter.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener spLis = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			if (key.equals("SearchKeywordHistoryValues")) {
				ArrayList<String> al = mManager.getKeywordHistory();
				if (al != null) {
					mHisValues = al;
				}
				mListViewAdapter.notifyDataSetChanged(mHisValues);
			}
		}
	};
	
	@Override
	protected void btnLeftClick() {
		super.btnLeftClick();
		super.hideSoftInputMethod(mEditor);
	}
	
	@Override
	protected void onStop() {
		// The keyboard is hidden before the base onStop runs.
		super.hideSoftInputMethod(mEditor);
		super.onStop();
	}
	
	/**
	 * Posts "core.zone.mylist" with the current user's id and expects a TYHZoneMyListEntity; on
	 * success its zone list is handed to initZoneGridView, and failures are ignored.
	 */
	private void requestHotZoneList(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "core.zone.mylist");
		String uid = AppContext.user.user_id;
		params.put("uid", (uid+""));
		SZHTTPRequestTask task = new SZHTTPRequestTask(params, TYHZoneMyListEntity.class);
		SZHTTPRequestMethod request = new SZHTTPRequestMethod();
		request.sendHTPostRequest(task);
		request.setClientCallBack(new SZHHTTPRequestCallBack() {
			
			@Override
			public void onRequestSuccessed(HTBaseEntity resultEntity) {
				final TYHZoneMyListEntity zoneEntity = (TYHZoneMyListEntity) resultEntity;
				if(zoneEntity != null){
					//商圈
					initZoneGridView(zoneEntity.data.zlist);
					
				}
			}
			@Override
			public void onRequestFailure(HTError error) {
			
			}
		});

	}
	
	/**
	 * Inserts a header entry with a null zid and the label "热门搜索" at index 0 of the given list, so
	 * the caller's list grows by one, then builds a TYHCustomTextRect over it.
	 */
	private void initZoneGridView(ArrayList<TYHZoneMyListEntity.TYHZoneMyListDataEntity.TYHZoneEntity> zlist){
		
		TYHZoneMyListEntity.TYHZoneMyListDataEntity.TYHZoneEntity ze = new TYHZoneMyListEntity.TYHZoneMyListDataEntity.TYHZoneEntity();
		ze.zid = null;
		ze.name = "热门搜索";
		zlist.add(0, ze);
		
		mCustomTextRect = new TYHCustomTextRect<TYHZoneMyListEntity.TYHZoneMyListDataEntity.TYHZoneEntity> (mContext,zlist){
			@Override
			public void setTextFields(TYHCustomTextRect<TYHZoneMyListEntity.TYHZoneMyListDataEntity.TYHZoneEntity>.CusTextView textview, TYHZoneMyListEntity.TYHZoneMyListDataEntity.TYHZoneEntity dataEntity, final int position) {
				final String text = dataEntity.name;
				textview.setText(text);
				textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				// Position 0 is the inserted header, shown in orange and ignored on click; every
				// other zone is dark gray and shows its name in a toast when tapped.
				if(position == 0){
					textview.setTextColor(Color.rgb(255, 102, 0));
				}else{
					textview.setTextColor(Color.rgb(34, 34, 34));
				}
				textview.setGravity(Gravity.CENTER);
				textview.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(position != 0){
							TYHSearchKeyWordActivity.this.showToast(text);
						}
						
					}
				});
			
			}
		};
		// The rect view fills the container's width, and its height comes from getRectHeight.
		act_searchkeyword_rl_zonegridview.addView(mCustomTextRect.getContentView(), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, mCustomTextRect.getRectHeight()));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar is hidden and the search layout is added into the base activity's content.
		hideTitleBar();
		addView(R.layout.act_searchkeyword);
		
		btnBack = (ImageView)super.findViewById(R.id.act_searchkeyword_iv_back);
		// The back icon hides the keyboard before finishing, so it does not stay up over the
		// previous screen.
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInputMethod(mEditor);
				finish();
			}
		});
		
		mEditor = (EditText)super.findViewById(R.id.act_searchkeyword_et_editor);
		mEditor.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (HTUtils.EmojiCharacterDetective.isHasEmoji(mContext, mEditor)) {
				
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mEditor.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int	 keyCode, KeyEvent event) {
				boolean result = false;
				// Only the Enter key-down event is handled; the key-up and all other keys return
				// false so default handling continues.
				if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
					String keyword = mEditor.getText().toString().trim();
					// A trimmed empty keyword only shows a toast asking for a merchant name or
					// address and does not consume the key.
					if (TextUtils.isEmpty(keyword)) {
						showToast("请输入商家名，地址");
					} else {
						// Move-to-front with a cap of ten. Example: history [a, b, c] and keyword
						// b becomes [b, a, c]; with ten entries a new keyword makes eleven, and
						// remove(10) drops the oldest.
						if (!mHisValues.contains(keyword)) {
							mHisValues.add(0, keyword);
							if (mHisValues.size() > 10) {
								mHisValues.remove(10);
							}
							mManager.saveKeywordHistory(mHisValues);
						} else {
							mHisValues.remove(keyword);
							mHisValues.add(0, keyword);
							if (mHisValues.size() > 10) {
								mHisValues.remove(10);
							}
							mManager.saveKeywordHistory(mHisValues);
						}
						// The keyword is logged under the same analytics event used by the
						// history-row click.
						MobclickAgent.onEvent(TYHSearchKeyWordActivity.this, "HomePageSearchBarSearch");
						Intent mIntent = new Intent(TYHSearchKeyWordActivity.this, BusinessListAct.class);
						// BusinessListAct receives ACTION = 1 together with the keyword string.
						mIntent.putExtra("ACTION", 1);
						mIntent.putExtra("keyword", keyword);
						startActivity(mIntent);
						
						// 500 ms later, on the UI thread, the clear button is shown, the list is
						// rebound to the updated history and the editor is emptied.
						mListView.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								mClearHistory.setVisibility(View.VISIBLE);
								mListViewAdapter.notifyDataSetChanged(mHisValues);
								mEditor.setText("");
							}
						}, 500);
						// Returning true consumes the Enter key once a search has started.
						result = true;
					}
				}
				return result;
			}
		});
		ArrayList<String> lis = new ArrayList<String>();
		lis.add("热门商圈");
		lis.add("热门商圈");
		lis.add("热门商圈");
		lis.add("热门商圈");
		lis.add("热门商圈");
		lis.add("热门商圈");
		
		// The hot-zone container is hidden here, so anything initZoneGridView adds to it stays out
		// of sight unless it is made visible again.
		act_searchkeyword_rl_zonegridview = (RelativeLayout) findViewById(R.id.act_searchkeyword_rl_zonegridview);
		
		
		//隐藏热门搜索
		act_searchkeyword_rl_zonegridview.setVisibility(View.GONE);
		
		mListView = (HTFillListView)super.findViewById(R.id.act_searchkeyword_lv_listview);
		mListView.setAdapter(mListViewAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's text is read from the adapter and then goes through the same
				// move-to-front and ten-entry cap as the Enter path.
				String keyword = parent.getAdapter().getItem(position).toString();
				if (!mHisValues.contains(keyword)) {
					mHisValues.add(0, keyword);
					if (mHisValues.size() > 10) {
						mHisValues.remove(10);
					}
					mManager.saveKeywordHistory(mHisValues);
				} else {
					mHisValues.remove(keyword);
					mHisValues.add(0, keyword);
					if (mHisValues.size() > 10) {
						mHisValues.remove(10);
					}
					mManager.saveKeywordHistory(mHisValues);
				}
				
				// The delayed refresh is posted before the business list is started, the reverse
				// of the order used in the Enter handler.
				mListView.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						mClearHistory.setVisibility(View.VISIBLE);
						mListViewAdapter.notifyDataSetChanged(mHisValues);
						mEditor.setText("");
					}
				}, 500);
				MobclickAgent.onEvent(TYHSearchKeyWordActivity.this, "HomePageSearchBarSearch");
				Intent mIntent = new Intent(TYHSearchKeyWordActivity.this, BusinessListAct.class);
				mIntent.putExtra("ACTION", 1);
				mIntent.putExtra("keyword", keyword);
				startActivity(mIntent);
			}
		});
		mClearHistory = (TextView)super.findViewById(R.id.act_searchkeyword_tv_clearhistory);
		mClearHistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The history is deleted only after the dialog's confirm callback runs.
				FreeDialog mDialog = new FreeDialog(TYHSearchKeyWordActivity.this);
				mDialog.setMessage("删除历史记录");
				mDialog.setConfirmCallBack(new FreeDialog.ConfirmCallBack() {
					@Override
					public void onCallBack() {
						// The shared list is cleared in place, the stored history is removed, the
						// adapter is rebound to the now-empty list and the clear button is hidden.
						ArrayList<String> al = mHisValues;
						if (al != null) {
							al.clear();
						}
						mManager.removeKeywordHistory();
						mListViewAdapter.notifyDataSetChanged(mHisValues);
						mClearHistory.setVisibility(View.GONE);
					}
				});
				mDialog.show();
			}
		});
		
		// spLis is registered on the default preferences through both mContext and the application
		// context; onDestroy unregisters both.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		sp.registerOnSharedPreferenceChangeListener(spLis);
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).registerOnSharedPreferenceChangeListener(spLis);
		
		// The stored history is loaded after the listeners are registered, and mManager is only
		// set from this point on.
		mManager = HTSharedPreferenceManager.getSharedPreferenceManagerInstance(this);
		mHisValues = mManager.getKeywordHistory();
		// A non-empty history shows the clear button and fills the list; a null or empty one hides
		// the button and starts an empty list so later adds work.
		if (mHisValues != null && mHisValues.isEmpty() == false) {
			mClearHistory.setVisibility(View.VISIBLE);
			mListViewAdapter.notifyDataSetChanged(mHisValues);
		} else {
			mClearHistory.setVisibility(View.GONE);
			mHisValues = new ArrayList<String>();
		}
	}
	
	@Override
	protected void onResume() {
		// The keyboard is requested for the editor on every resume, before the base onResume runs.
		super.showSoftInputMethod(mEditor);
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Both listener registrations made in onCreate are removed before the activity is
		// destroyed.
		PreferenceManager.getDefaultSharedPreferences(mContext).unregisterOnSharedPreferenceChangeListener(spLis);
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).unregisterOnSharedPreferenceChangeListener(spLis);
		super.onDestroy();
	}
	
	
	/**
	 * Posts "core.zone.attzone" expecting a SZHSiteListEntity; on success it only prints an empty
	 * line, and failures are ignored.
	 */
	private void reqeustquan() {
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("method", "core.zone.attzone");
		SZHTTPRequestTask task = new SZHTTPRequestTask(params, SZHSiteListEntity.class);
		SZHTTPRequestMethod request = new SZHTTPRequestMethod();
		request.sendHTPostRequest(task);
		request.setClientCallBack(new SZHHTTPRequestCallBack() {

			@Override
			public void onRequestSuccessed(HTBaseEntity resultEntity) {
				System.out.println();
			}

			@Override
			public void onRequestFailure(HTError error) {
				
			}
		});
	}
	
}
