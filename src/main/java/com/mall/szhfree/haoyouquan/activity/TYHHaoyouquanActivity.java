/*
 * Runs a three-tab feed screen in which a ViewPager pages between three pull-to-refresh lists
 * built in code, switched by three segment buttons. Tapping the middle segment also opens a popup
 * for picking one zone from the application's quanlist. onCreate creates the lists before the
 * pager adapter captures them in vpviews. It then builds the popup and requests the first page of
 * nearby items. The request's custom callback hands the returned actlist to mNearbyAdapter, which
 * binds each item through a reusable cell model. While the popup is open, the back key closes it
 * instead of reaching the base activity.
 */
package com.mall.szhfree.haoyouquan.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mall.szhfree.AppContext;
import com.mall.szhfree.R;
import com.mall.szhfree.cell.TYHCellForActionStatusModel;
import com.mall.szhfree.http.HttpCallBack;
import com.mall.szhfree.http.HttpClientByLoction;
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.refactor.entity.TYHHomeIndexEntity;
import com.mall.szhfree.refactor.entity.TYHShangjiadongtaiEntity;
import com.mall.szhfree.refactor.util.HTBaseAdapter;
import com.mall.szhfree.refactor.view.HTFillGridView;
import com.mall.szhfree.view.TYHCustomTextRect;

import java.util.ArrayList;

/**
 * 好友圈主页，上面有3个按钮，分别对应附近，商圈，好友。
 */
public class TYHHaoyouquanActivity extends BaseActivity {

	/**
	 * One list per pager page; their order in vpviews gives page indexes 0, 1 and 2.
	 */
	private PullToRefreshListView mListviewNearby,mListviewBusinessQuan,mListviewHaoyou;
	private ViewPager mViewPager;
	/**
	 * Each segment's content description must hold the index of its page, as parsed in
	 * mSegmentLis.
	 */
	private RelativeLayout mSegmentNearby,mSegmentBusinessquan,mSegmentHaoyou;
	
	private PopupWindow mPopupWindow;
	private TextView mPopupWindowTextView;
	private LinearLayout act_hayouquan_rl_segment;
	private HTFillGridView mPopupWindowFillGridView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setTitle("全部动态");
		super.addView(R.layout.act_haoyouquan);
		// INVISIBLE rather than GONE, so the hidden button still takes up its space in the title
		// bar.
		btnLeft.setVisibility(View.INVISIBLE);
		super.setButtonIcon(btnRight2, R.drawable.btn_addfried);
		
		initSegmentFields();
		mViewPager=(ViewPager) super.findViewById(R.id.act_hayouquan_vp_viewpager);
		initNearbyFields();
		initBusinessQuanFields();
		initHaoyouFields();
		
		// The order here fixes the page indexes: 0 nearby, 1 business, 2 haoyou.
		final ArrayList<View> vpviews=new ArrayList<View>();
		vpviews.add(mListviewNearby);
		vpviews.add(mListviewBusinessQuan);
		vpviews.add(mListviewHaoyou);
		mViewPager.setAdapter(new PagerAdapter() {
			
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
			
			@Override
			public int getCount() {
				
				return vpviews.size();
			}
			
			// Removes the same view that instantiateItem added, so it can be added again when the
			// pager returns to that page; a view may have only one parent.
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				
				container.removeView(vpviews.get(position));
			}
			
			@Override
			public int getItemPosition(Object object) {
				return super.getItemPosition(object);
			}
			
			@Override
			public CharSequence getPageTitle(int position) {
				return "";
			}
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page=vpviews.get(position);
				container.addView(page);
				return vpviews.get(position);
			}
		});
		
		// false switches without a scroll animation.
		mViewPager.setCurrentItem(0, false);
		initPopupWindow();
		
		requestNearList();
	}

	
	@Override
	protected void btnright2Click() {
		startActivity(new Intent(mContext,TYHPublishStatusActivity.class));
	}
	
	//初始化顶部控制viewpager滚动的切换按钮部分
	private void initSegmentFields(){
		mSegmentNearby=(RelativeLayout) super.findViewById(R.id.act_hayouquan_rl_segment_nearby);
		mSegmentBusinessquan=(RelativeLayout) super.findViewById(R.id.act_hayouquan_rl_segment_businessquan);
		mSegmentHaoyou=(RelativeLayout) super.findViewById(R.id.act_hayouquan_rl_segment_haoyou);
		mSegmentNearby.setOnClickListener(mSegmentLis);
		mSegmentBusinessquan.setOnClickListener(mSegmentLis);
		mSegmentHaoyou.setOnClickListener(mSegmentLis);
	}
	
	//segment的点击方法
	private android.view.View.OnClickListener mSegmentLis=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// All three backgrounds are cleared and then only the tapped segment gets one, so
			// exactly one segment is highlighted.
			mSegmentNearby.setBackgroundDrawable(null);
			mSegmentBusinessquan.setBackgroundDrawable(null);
			mSegmentHaoyou.setBackgroundDrawable(null);
			
			if(v.equals(mSegmentNearby)){
				
			}else if(v.equals(mSegmentBusinessquan)){
				// The business segment opens the zone popup as well as switching pages.
				showQuanSelectPopup();
			}else if(v.equals(mSegmentHaoyou)){
				
			}
			v.setBackgroundResource(R.drawable.bg_segment_haoyouquan);
			
			// For a description of "2" the pager moves to the third page; a non-numeric one falls
			// back to page 0. A null description throws before the try, so each segment needs one.
			int index=0;
			String deString=v.getContentDescription().toString();
			try{
				index=Integer.parseInt(deString);
			}catch(Exception e){
				e.printStackTrace();
			}
			mViewPager.setCurrentItem(index, false);
		}
	};
	
	//初始化附近动态滚动区域的内容
	private void initNearbyFields(){
		// BOTH allows pulling from the top and from the bottom.
		mListviewNearby=new PullToRefreshListView(mContext,PullToRefreshBase.Mode.BOTH);
		mListviewNearby.setVerticalScrollBarEnabled(true);
		mListviewNearby.setAdapter(mNearbyAdapter);
		mListviewNearby.setHeaderLayoutPullLabel("PullLabel");
		mListviewNearby.setHeaderLayoutReleaseLabel("ReleaseLabel");
		mListviewNearby.setHeaderLayoutRefreshingLabel("RefreshingLabel");
		mListviewNearby.setFooterLayoutRefreshingLabel("FooterLayoutRefreshingLabel");
		mListviewNearby.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Only ends the refreshing indicator after 2500 ms.
				refreshView.postDelayed(new Runnable() {
					public void run() {
						mListviewNearby.onRefreshComplete();
					}
				}, 2500);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.postDelayed(new Runnable() {
					public void run() {
						mListviewNearby.onRefreshComplete();
						// After the first pull from the bottom completes, the mode drops to
						// PULL_FROM_START, so from then on only pulling down is possible.
						mListviewNearby.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
				}, 2500);
			}
		});
	}
	
	//初始化商圈动态滚动区域的内容
	private void initBusinessQuanFields(){
		// Unlike the nearby list, this list and the haoyou list get only header and footer labels
		// here.
		mListviewBusinessQuan=new PullToRefreshListView(mContext,PullToRefreshBase.Mode.BOTH);
		mListviewBusinessQuan.setHeaderLayoutPullLabel("PullLabel");
		mListviewBusinessQuan.setHeaderLayoutReleaseLabel("ReleaseLabel");
		mListviewBusinessQuan.setHeaderLayoutRefreshingLabel("RefreshingLabel");
		mListviewBusinessQuan.setFooterLayoutPullLabel("FooterLayoutPullLabel");
		mListviewBusinessQuan.setFooterLayoutReleaseLabel("FooterLayoutReleaseLabel");
		mListviewBusinessQuan.setFooterLayoutRefreshingLabel("FooterLayoutRefreshingLabel");
	}
	
	//初始化好友动态滚动区域的内容
	private void initHaoyouFields(){
		mListviewHaoyou=new PullToRefreshListView(mContext,PullToRefreshBase.Mode.BOTH);
		mListviewHaoyou.setHeaderLayoutPullLabel("PullLabel");
		mListviewHaoyou.setHeaderLayoutReleaseLabel("ReleaseLabel");
		mListviewHaoyou.setHeaderLayoutRefreshingLabel("RefreshingLabel");
		mListviewHaoyou.setFooterLayoutPullLabel("FooterLayoutPullLabel");
		mListviewHaoyou.setFooterLayoutReleaseLabel("FooterLayoutReleaseLabel");
		mListviewHaoyou.setFooterLayoutRefreshingLabel("FooterLayoutRefreshingLabel");
	}
	
	//附近动态的浏览列表适配器
	private HTBaseAdapter<TYHShangjiadongtaiEntity.TYHShangjiadongtaiDataEntity.TYHactlistEntity> mNearbyAdapter=new HTBaseAdapter<TYHShangjiadongtaiEntity.TYHShangjiadongtaiDataEntity.TYHactlistEntity>(){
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
			TYHCellForActionStatusModel cellModel = null;
			// A new row creates its cell model and uses that model's content view. A recycled row
			// gets its model back from the tag, so every row view is paired with exactly one
			// model.
			if(convertView==null){
				cellModel=new TYHCellForActionStatusModel(TYHHaoyouquanActivity.this.mContext,null,null);
				convertView = cellModel .getContentView();
				//复用时通过tag取回对应的cellModel
				convertView.setTag(cellModel);
			}else{
				cellModel=(TYHCellForActionStatusModel) convertView.getTag();
			}
			TYHShangjiadongtaiEntity.TYHShangjiadongtaiDataEntity.TYHactlistEntity entity=(TYHShangjiadongtaiEntity.TYHShangjiadongtaiDataEntity.TYHactlistEntity) getItem(position);
			
			// A fresh EntityForCellStandard wraps the item on every bind, so a reused model always
			// shows the current position's data.
			TYHCellForActionStatusModel.EntityForCellStandard  cellentity=new TYHCellForActionStatusModel.EntityForCellStandard();
			cellentity.homeActionEntity=entity;
			cellModel.setCellEntity(cellentity);
			return convertView;
		}
	};
	
	//商圈名称网格的适配器
	private HTBaseAdapter<TYHHomeIndexEntity.TYHHomeIndexDataEntity.TYHHomeIndexQuanEntity> mGridViewAdapter=new HTBaseAdapter<TYHHomeIndexEntity.TYHHomeIndexDataEntity.TYHHomeIndexQuanEntity>(null){
		class BusinessDistGridViewHolder{
			public TextView label;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView=View.inflate(TYHHaoyouquanActivity.this.mContext, R.layout.cell_cityselectitem, null);
				BusinessDistGridViewHolder holder=new BusinessDistGridViewHolder();
				holder.label=(TextView) convertView.findViewById(R.id.cellcityselectitem_label);
				convertView.setTag(holder);
			}
			BusinessDistGridViewHolder holder=(BusinessDistGridViewHolder) convertView.getTag();
			final TYHHomeIndexEntity.TYHHomeIndexDataEntity.TYHHomeIndexQuanEntity entity=(TYHHomeIndexEntity.TYHHomeIndexDataEntity.TYHHomeIndexQuanEntity) getItem(position);
			
			// The background is reset and the label is fixed at two lines, so every grid cell has
			// the same height whatever the length of the name.
			holder.label.setBackgroundColor(Color.TRANSPARENT);
			holder.label.setText(entity.name);
			
			holder.label.setLines(2);
			holder.label.setMaxLines(2);
			return convertView;
		}
	};
	
	
	/**
	 * Position in quanlist of the highlighted zone; 0 means the first zone is shown as selected
	 * when the popup first appears.
	 */
	private int mIndexForCurSelectedZone=0;
	/**
	 * Assigned in initPopupWindow; the zone click handler calls reloadData on it, so it must
	 * already be set when a zone is tapped.
	 */
	private TYHCustomTextRect<TYHHomeIndexEntity.TYHHomeIndexDataEntity.TYHHomeIndexQuanEntity> ctr=null;
	
	//初始化商圈选择框的内容
	private void initPopupWindow(){
		act_hayouquan_rl_segment=(LinearLayout) findViewById(R.id.act_hayouquan_rl_segment);
		View contentView=View.inflate(mContext, R.layout.popupwindow_wodeguanzhushangquan, null);
		mPopupWindowTextView=(TextView) contentView.findViewById(R.id.textview);
		
		RelativeLayout rl=(RelativeLayout) contentView.findViewById(R.id.rl_RelativeLayout);
		// The override is given each zone with its position, and it styles that zone's text view
		// and wires its click handler.
		ctr=new TYHCustomTextRect<TYHHomeIndexEntity.TYHHomeIndexDataEntity.TYHHomeIndexQuanEntity>(mContext,mApplication.quanlist){
			@Override
			public void setTextFields(TYHCustomTextRect<TYHHomeIndexEntity.TYHHomeIndexDataEntity.TYHHomeIndexQuanEntity>.CusTextView textview, final TYHHomeIndexEntity.TYHHomeIndexDataEntity.TYHHomeIndexQuanEntity t, final int position) {
				String text=t.name;
				textview.setText(text);
				textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				textview.setGravity(Gravity.CENTER);
				
				textview.setBackgroundResource(R.drawable.drawable_shangquan_guanzhu);
				
				// The selected zone gets white text and the others get dark gray (34, 34, 34),
				// together with the selected state for the background drawable.
				if(position==mIndexForCurSelectedZone){
					textview.setSelected(true);
					textview.setTextColor(Color.rgb(255, 255, 255));
				}else{
					textview.setSelected(false);
					textview.setTextColor(Color.rgb(34, 34, 34));
				}
				textview.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Tapping the third zone stores 2, and reloadData restyles the views so
						// the highlight moves to it.
						mIndexForCurSelectedZone=position;
						ctr.reloadData();
					}
				});
			}
		};
		// Full width, with the height the rect reports for its own content.
		rl.addView(ctr.getContentView(), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ctr.getRectHeight()));
		
		// Fills the screen. A background drawable is set because PopupWindow needs one to close on
		// outside touches.
		mPopupWindow=new PopupWindow(contentView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
	}
	
	
	/**
	 * Shows nothing if the popup was never built or is already open, so repeated taps don't show
	 * it again.
	 */
	private void showQuanSelectPopup(){
		if(mPopupWindow!=null){
			if(!mPopupWindow.isShowing()){
				// The title is rebuilt on each show from the current city, so it follows city
				// changes; AppContext.mCurrCity must be non-null here.
				String text="我关注的"+AppContext.mCurrCity.name+"商圈";
				mPopupWindowTextView.setText(text);
				// Drops down below the segment bar.
				mPopupWindow.showAsDropDown(act_hayouquan_rl_segment);
			}
		}
	}
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean rs=false;
		// While the popup is showing, back only dismisses it, and returning true keeps the
		// activity from handling that event. Other keys, and back with no popup, go to the base
		// activity.
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK&&mPopupWindow!=null&&mPopupWindow.isShowing()){
			mPopupWindow.dismiss();
			rs=true;
		}else{
			rs=super.dispatchKeyEvent(event);
		}
		return rs;
	}
	
	/**
	 * Paging state for the nearby request, sent as the strings "1" and "20".
	 */
	private int countsPerPage=20;
	private int curRequestPage=1;
	
	private void requestNearList(){
		HttpClientByLoction<TYHShangjiadongtaiEntity> client=new HttpClientByLoction<TYHShangjiadongtaiEntity>(mContext);
		client.setUrlPath("core.action.nearlist");
		client.addParam("curpage", ""+curRequestPage);
		client.addParam("pagesize", ""+countsPerPage);
		
		// These callback bodies are empty; the list is updated from the custom callback below.
		client.setHttpCallBack(new HttpCallBack<TYHShangjiadongtaiEntity>() {
			@Override
			public void onSuccess(TYHShangjiadongtaiEntity m, Object newParam,Object... objects) {
				
			}
			@Override
			public void onFinish() {
				
			}
			@Override
			public void onFailure(Throwable e, String failureInfo) {
				
			}
		});
		// Tells the client which entity type to build from the response.
		client.setClsType(TYHShangjiadongtaiEntity.class);
		client.setCusCallback(new HttpCallBack<TYHShangjiadongtaiEntity>() {
			
			@Override
			public void onSuccess(TYHShangjiadongtaiEntity m, Object newParam,Object... objects) {
				// The parsed entity is read from newParam rather than m. Its data must be
				// non-null, or this line throws.
				TYHShangjiadongtaiEntity resultEntity=(TYHShangjiadongtaiEntity) newParam;
				mNearbyAdapter.notifyDataSetChanged(resultEntity.data.actlist);
			}
			
			@Override
			public void onFinish() {
			}
			
			@Override
			public void onFailure(Throwable e, String failureInfo) {
			}
		});
		client.sendPostRequest();
	}
	
	
}
