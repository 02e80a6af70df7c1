/*
 * Lets the user search for people and shops by keyword and shows the matches in one sectioned
 * list. Each non-empty edit of the search box, and each search or Enter action, calls
 * searchfriend, which posts a "core.user.search" request with the current user's id and the
 * keyword. The success callback drops replies for text no longer in the box, flattens the user
 * list and the shop list into header and item rows through sortFriends, and passes them to
 * mAdapter. mAdapter draws each row as a section label or a photo-and-name cell; tapping a cell
 * opens an information screen for that entry's uid.
 */
package com.mall.szhfree.wode.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leju.library.LibImageLoader;
import com.leju.library.imageloader.core.DisplayImageOptions;
import com.mall.szhfree.AppContext;
import com.mall.szhfree.R;
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.refactor.entity.HTBaseEntity;
import com.mall.szhfree.refactor.entity.HTError;
import com.mall.szhfree.refactor.entity.TYHUserSearchEntity;
import com.mall.szhfree.refactor.http.SZHHTTPRequestCallBack;
import com.mall.szhfree.refactor.http.SZHTTPRequestMethod;
import com.mall.szhfree.refactor.http.SZHTTPRequestTask;
import com.mall.szhfree.refactor.util.HTBaseAdapter;
import com.mall.szhfree.util.IntentUtility;
import com.mall.szhfree.view.TYHCricleImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class TYHSearchFriendFromWebActivity extends BaseActivity {

	private ImageView mBtnBack;
	private EditText mSearchBoxEditor;
	private ListView mSectionlListView;
	/**
	 * Shown in place of the list when a search returns no users and no shops.
	 */
	private TextView tv_searchfriend_tip;
	
	/**
	 * Loader and options are read by mAdapter.getView to fill each row's photo.
	 */
	private LibImageLoader mImageLoader;
	private DisplayImageOptions mDisplayImageOptions;

	private View.OnClickListener btnBackLis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Sends one request per edit, so typing "abc" posts "a", "ab" and "abc"; the keyword check in
	 * the success callback keeps slower, older replies from overwriting newer ones.
	 */
	private TextWatcher mSearchBoxEditorTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Clearing the box sends nothing, so the last results stay on screen; unlike the
			// editor action, this text is sent untrimmed.
			if (!TextUtils.isEmpty(s.toString()) && s.length() > 0) {
				searchfriend(s.toString());
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private TextView.OnEditorActionListener mSearchOnEditorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean flag = false;
			// When the action arrives without a KeyEvent, this returns false and no search is
			// made.
			if (event != null) {
				String keyword = v.getText().toString().trim();
				if (!TextUtils.isEmpty(keyword)) {
					// Searches the trimmed keyword and then hides the keyboard if the input method
					// is active.
					if (actionId == EditorInfo.IME_ACTION_SEARCH
							|| (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
						searchfriend(keyword);
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm.isActive()) {
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						}
					}
					// Set for any non-empty keyword, so even an action that is neither search nor
					// Enter is consumed.
					flag = true;
				}
			}
			return flag;
		}
	};
		
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		super.hideTitleBar();
		super.addView(R.layout.act_searchfriendfromweb);

		
		this.mBtnBack = (ImageView) this.findViewById(R.id.act_searchfriednfromweb_iv_backbtn);
		this.mBtnBack.setOnClickListener(btnBackLis);
		
		this.mSearchBoxEditor = (EditText) this.findViewById(R.id.act_searchfriednfromweb_et_searchbox);
		this.mSearchBoxEditor.addTextChangedListener(mSearchBoxEditorTextWatcher);
		this.mSearchBoxEditor.setOnEditorActionListener(mSearchOnEditorActionListener);
		this.mSectionlListView = (ListView) this.findViewById(R.id.act_searchfriednfromweb_lv_listview);
		this.tv_searchfriend_tip = (TextView) findViewById(R.id.tv_searchfriend_tip);
		
		// The adapter is attached while empty and gets rows only from the search callback.
		this.mSectionlListView.setAdapter(mAdapter);

		// Row taps are handled by the listener that getView sets on each row's layout, not here.
		this.mSectionlListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
	
		mImageLoader = LibImageLoader.getInstance();

		// Shows the mine_photo drawable while loading, on failure and for an empty URL; images are
		// cached on disk.
		mDisplayImageOptions = new DisplayImageOptions.Builder()
		.cacheOnDisc(true).showImageForEmptyUri(R.drawable.mine_photo)
		.showImageOnFail(R.drawable.mine_photo).showImageOnLoading(R.drawable.mine_photo).build();

		
		
		
		showSoftInputMethod(mSearchBoxEditor);
	}
	

	
	
	

	/**
	 * Result kind; desc is the text of that kind's section header.
	 */
	enum entityenum {
		coutomer("好友"), business("商家");

		private String desc;

		private entityenum(String desc) {
			this.desc = desc;
		}

		public String getDesc() {
			return desc;
		}
	}

	/**
	 * Whether a row is a section header or an entry cell.
	 */
	enum cellenum {
		header, cell;
	}
	
	private void searchfriend(final String keyword){

		HashMap<String, String> params=new HashMap<String, String>();
		params.put("method", "core.user.search");

		String uid = AppContext.user.user_id;
		// String concatenation turns a null user_id into the text "null".
		params.put("uid", "" + uid);
		params.put("keyword", keyword);
		
		SZHTTPRequestTask task = new SZHTTPRequestTask(params, TYHUserSearchEntity.class);
		SZHTTPRequestMethod request = new SZHTTPRequestMethod();
		request.sendHTPostRequest(task);
		request.setClientCallBack(new SZHHTTPRequestCallBack()  {

			@Override
			public void onRequestSuccessed(HTBaseEntity resultEntity) {
				
				// Ignores a response whose keyword no longer matches the text in the search box.
				if (!keyword.trim().equals(mSearchBoxEditor.getText().toString().trim())) {
					return;
				}
				TYHUserSearchEntity entity = (TYHUserSearchEntity)resultEntity;
				
				// Rows come out users first, then shops, each group led by its header.
				ArrayList<UorSentity> al = sortFriends(entity.data.ulist, entity.data.slist);

				// With no rows the adapter keeps its old data; the visibility switch below then
				// hides the list.
				if(al != null && !al.isEmpty()){
					mAdapter.notifyDataSetChanged(al);
				}
				
				if(entity.data.ulist.isEmpty() && entity.data.slist.isEmpty()  ){
					
					mSectionlListView.setVisibility(View.GONE);
					tv_searchfriend_tip.setVisibility(View.VISIBLE);
					
				}else{
					
					mSectionlListView.setVisibility(View.VISIBLE);
					tv_searchfriend_tip.setVisibility(View.GONE);
				}
				
	
				
			}

			@Override
			public void onRequestFailure(HTError error) {
				// Errors without a message produce no toast.
				if (error != null) {
					String em = error.message;
					if (!TextUtils.isEmpty(em)) {
						AppContext.showToast("" + em);
					}
				}
			}
		});
	}
	

	/**
	 * One list row; fentity is null for header rows and holds the search hit for cells.
	 */
	class UorSentity {
		public entityenum ee;
		public cellenum ce;

		public TYHUserSearchEntity.TYHUserSearchDataEntity.TYHFriendEntity fentity;

	}

	 /**
	  * Gets its rows through notifyDataSetChanged(al) in the search callback and reads them back
	  * with getItem.
	  */
	 private HTBaseAdapter<UorSentity> mAdapter = new HTBaseAdapter<UorSentity>() {
		
		// Caches the row's subviews and is kept in the view's tag so recycled views skip the
		// lookups.
		class viewholder{
			public TextView section;
			public RelativeLayout layout;
			public TYHCricleImageView photo;
			public TextView name;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
		
			if (convertView == null) {
				convertView = View.inflate(TYHSearchFriendFromWebActivity.this.mContext, R.layout.cell_for_searchfriendbykeyword, null);
				viewholder holder = new viewholder();
				holder.section = (TextView) convertView.findViewById(R.id.section);
				holder.layout =(RelativeLayout) convertView.findViewById(R.id.rl_layout);
				holder.photo = (TYHCricleImageView) convertView.findViewById(R.id.search_photo);
				holder.name = (TextView) convertView.findViewById(R.id.search_name);
				convertView.setTag(holder);
			}
			
			viewholder holder = (viewholder) convertView.getTag();
			
			final UorSentity entity = (UorSentity) getItem(position);
			String picurl = null;
			String name = null;

			// Both branches set the visibility of the label and the layout, because a recycled
			// view may last have shown the other row type.
			if(entity.ce==cellenum.header){
				
				holder.section.setVisibility(View.VISIBLE);
				holder.section.setText(entity.ee.getDesc());
				holder.layout.setVisibility(View.GONE);
				
			}else{
				
				holder.section.setVisibility(View.GONE);
				holder.layout.setVisibility(View.VISIBLE);
				
				// The same entity type carries user fields (upic, uname) and shop fields (logo,
				// sname); the kind selects which pair to show.
				if(entity.ee==entityenum.coutomer){
					
					picurl = entity.fentity.upic;
					name = entity.fentity.uname;
					
				}else if(entity.ee==entityenum.business){
					
					picurl = entity.fentity.logo;
					name = entity.fentity.sname;
				}
			
			
			// Set again on every bind so the listener captures this row's entity; both kinds open
			// the same screen with the entry's uid.
			holder.layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final String tmpuid = entity.fentity.uid;
					
					if(entity.ee==entityenum.coutomer){
					
				   //好友
						IntentUtility.toInformationActivity(TYHSearchFriendFromWebActivity.this, tmpuid);
				
					}else if(entity.ee==entityenum.business){
				
				 //商家
						IntentUtility.toInformationActivity(TYHSearchFriendFromWebActivity.this,tmpuid);
						
					}
				
				}
			});
			
			
			// A null picurl falls back to the mine_photo placeholder set in mDisplayImageOptions.
			TYHSearchFriendFromWebActivity.this.mImageLoader.displayImage(picurl, holder.photo,TYHSearchFriendFromWebActivity.this.mDisplayImageOptions);
			holder.name.setText(name);
		}
			return convertView;
		}
	
	};
	
	/**
	 * Null or empty lists add nothing, not even a header. Example: two users and one shop give
	 * five rows: user header, user, user, shop header, shop.
	 */
	private ArrayList<UorSentity> sortFriends(ArrayList<TYHUserSearchEntity.TYHUserSearchDataEntity.TYHFriendEntity> ulist,
			ArrayList<TYHUserSearchEntity.TYHUserSearchDataEntity.TYHFriendEntity> slist) {

		ArrayList<UorSentity> mUorSentityList = new ArrayList<UorSentity>();
		mUorSentityList.clear();

		if(ulist!=null&&!ulist.isEmpty()){
			UorSentity use = new UorSentity();
			use.ce = cellenum.header;
			use.ee = entityenum.coutomer;
			use.fentity = null;
			
			mUorSentityList.add(use);
			for(TYHUserSearchEntity.TYHUserSearchDataEntity.TYHFriendEntity fe : ulist){
				UorSentity use1 = new UorSentity();
				use1.ce = cellenum.cell;
				use1.ee = entityenum.coutomer;
				use1.fentity = fe;
				
				mUorSentityList.add(use1);
			}
		}
		
		if(slist!=null&&!slist.isEmpty()){
			UorSentity use = new UorSentity();
			use.ce = cellenum.header;
			use.ee = entityenum.business;
			use.fentity = null;
			
			mUorSentityList.add(use);
			for(TYHUserSearchEntity.TYHUserSearchDataEntity.TYHFriendEntity fe : slist){
				UorSentity use1 = new UorSentity();
				use1.ce = cellenum.cell;
				use1.ee = entityenum.business;
				use1.fentity = fe;
				
				mUorSentityList.add(use1);
			}
		}
		
		return mUorSentityList;
	}

}
