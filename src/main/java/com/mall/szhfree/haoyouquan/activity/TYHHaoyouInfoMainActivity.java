/*
 * Builds a profile-style screen with an icon, name and signature header above a pull-to-refresh
 * list, with the title bar hidden. onCreate inflates the layout into the base activity, looks up
 * the header views and the list, and attaches mAdapter. The adapter's getView builds store-status
 * rows without reading item data. Each row gets one block of pictures whose height is kept in
 * proportion to its width.
 */
package com.mall.szhfree.haoyouquan.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mall.szhfree.R;
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.refactor.util.HTBaseAdapter;

public class TYHHaoyouInfoMainActivity extends BaseActivity {

	/**
	 * Header views and the list are looked up in onCreate and stay null until it runs.
	 */
	private ImageView mIVHaoyouIcon;
	private TextView mTVHaoyouName,mTVHaoyouSignature,mTVNoResult;
	private PullToRefreshListView mPTRLListview;
	
	/**
	 * getView ignores position and item data; it only builds or recycles the row layout and its
	 * picture block.
	 */
	private HTBaseAdapter<String> mAdapter=new HTBaseAdapter<String>(){
		// Caches the views found once per inflated row, so a recycled row skips the findViewById
		// lookups.
		class StoreStatusViewHolder{
			public ImageView storeicon;
			public TextView storelabel;
			public TextView storepublishtime;
			public TextView storedistance;
			public TextView storelocation;
			public TextView storelike;
			public TextView storecommens;
			public RelativeLayout imagearea;
			public RelativeLayout commensarea;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only a newly inflated row gets a holder as its tag; a recycled convertView already
			// carries one, which is read back just below.
			if(convertView==null){
				convertView=View.inflate(TYHHaoyouInfoMainActivity.this.mContext, R.layout.cell_storestatus_1, null);
				StoreStatusViewHolder holder=new StoreStatusViewHolder();
				holder.storeicon=(ImageView) convertView.findViewById(R.id.cell_storestatus_iv_storeicon);
				holder.storelabel=(TextView) convertView.findViewById(R.id.cell_storestatus_tv_storename);
				holder.storepublishtime=(TextView) convertView.findViewById(R.id.cell_storestatus_tv_publishtime);
				holder.storedistance=(TextView) convertView.findViewById(R.id.cell_storestatus_tv_storedistance);
				holder.storelocation=(TextView) convertView.findViewById(R.id.cell_storestatus_tv_storelocation);
				holder.storelike=(TextView) convertView.findViewById(R.id.cell_storestatus_tv_storelike);
				holder.storecommens=(TextView) convertView.findViewById(R.id.cell_storestatus_tv_storecommons);
				holder.imagearea=(RelativeLayout) convertView.findViewById(R.id.cell_storestatus_rl_imagearea);
				holder.commensarea=(RelativeLayout) convertView.findViewById(R.id.cell_storestatus_rl_commensarea);
				convertView.setTag(holder);
			}
			StoreStatusViewHolder holder=(StoreStatusViewHolder) convertView.getTag();
			
			// A recycled row already holds the picture block, so checking the child count keeps
			// the block from being added a second time.
			if(holder.imagearea.getChildCount()<=0){
				LinearLayout ia=(LinearLayout) View.inflate(TYHHaoyouInfoMainActivity.this.mContext, R.layout.model_storestatus_sixpics, null);
				int iacc=ia.getChildCount();
				// The inflated block must be LinearLayout rows that contain only ImageViews; any
				// other child makes these casts throw ClassCastException.
				for(int i=0;i<iacc;i++){
					LinearLayout c=(LinearLayout) ia.getChildAt(i);
					int cc=c.getChildCount();
					for(int p=0;p<cc;p++){
						final ImageView iv=(ImageView) c.getChildAt(p);
						// Runs after each layout pass, once the width is known, and sets the
						// height to 172/242 of it; for example, width 242 gives 172 and width 300
						// gives 51600/242 = 213, because integer division truncates.
						ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener=new ViewTreeObserver.OnGlobalLayoutListener() {
							 @Override
							public void onGlobalLayout() {
								 	int w=iv.getWidth();
									iv.getHeight();
									int ch=w*172/242;
									LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) iv.getLayoutParams();
									// Without params yet, new ones take the measured width;
									// otherwise only the height is replaced and the existing width
									// and weights are kept.
									if(lp==null){
										lp= new LinearLayout.LayoutParams(w, ch);
									}else{
										lp.height=ch;
									}
									iv.setLayoutParams(lp);
							}
						};
						
						iv.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
					}
				}
				holder.imagearea.addView(ia);
			}
			return convertView;
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.hideTitleBar();
		super.addView(R.layout.act_haoyouinfomain);
		
		mIVHaoyouIcon=(ImageView) super.findViewById(R.id.act_haoyouinfomain_iv_haoyouicon);
		mTVHaoyouName=(TextView) super.findViewById(R.id.act_haoyouinfomain_tv_haoyouname);
		mTVHaoyouSignature=(TextView) super.findViewById(R.id.act_haoyouinfomain_tv_haoyousignature);
		mTVNoResult=(TextView) super.findViewById(R.id.act_haoyouinfomain_tv_noresult);
		mPTRLListview=(PullToRefreshListView) super.findViewById(R.id.act_haoyouinfomain_ptrl_listview);
		mPTRLListview.setAdapter(mAdapter);
	}
	
}
