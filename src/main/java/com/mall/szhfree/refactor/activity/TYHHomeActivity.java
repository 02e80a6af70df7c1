/*
 * Builds the home screen: a pull-to-refresh list with a header and rows of store activity items,
 * plus a full-screen city picker popup. The header holds promotion images, two category button
 * grids and a hot-area view. Loading is a two-step chain. getData posts the index request and
 * keeps the result in mHomeIndexEntity, and only on success calls requestShangjiadongtai. That
 * request's success rebuilds the header from the stored entity and fills the list adapter. The
 * refreshView argument travels along the chain so the pull gesture and loading dialog end when the
 * second request finishes or the first fails, and picking a city reloads the page.
 */
package com.mall.szhfree.refactor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mall.szhfree.AppContext;
import com.mall.szhfree.R;
import com.mall.szhfree.bean.Activity;
import com.mall.szhfree.bean.City;
import com.mall.szhfree.bean.Goods;
import com.mall.szhfree.cell.TYHCellForActionStatusModel;
import com.mall.szhfree.http.HttpCallBack;
import com.mall.szhfree.http.HttpClientByLoction;
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.refactor.entity.SZHSiteListEntity;
import com.mall.szhfree.refactor.entity.TYHCategoryBtnInfo;
import com.mall.szhfree.refactor.entity.TYHHomeIndexEntity;
import com.mall.szhfree.refactor.entity.TYHShangjiadongtaiEntity;
import com.mall.szhfree.refactor.enums.TYHCategoryBtnInfoType;
import com.mall.szhfree.refactor.util.HTBaseAdapter;
import com.mall.szhfree.refactor.util.HTUtils;
import com.mall.szhfree.refactor.view.TYHBusinessPromotionView;
import com.mall.szhfree.refactor.view.TYHHomeCategoryLayout;
import com.mall.szhfree.refactor.view.TYHHotAreaView;
import com.mall.szhfree.util.BaiduUtility;

import java.util.ArrayList;

/**
 * onCreate must set up the header, footer and popup before calling getData, because the request
 * callbacks touch the header views, btnForMore and mListView that those steps create.
 */
public class TYHHomeActivity extends BaseActivity{
	//视图
	private PullToRefreshListView mListView;//列表
	/**
	 * Inflated once in initListViewHeaderView and attached to the inner ListView; later loads only
	 * update its child views.
	 */
	private View mListViewHeaderView;//列表头视图
	/**
	 * Anchor for the city popup, which drops down from this view and is lifted by 50dp.
	 */
	private View mSearchLayout;//搜索框
	private TextView mCityNameTextView;//标题
	/**
	 * Footer button built in code; setActionListFootView attaches it only when the activity list
	 * has entries.
	 */
	private Button btnForMore;//动态更多
	
	/**
	 * Created by initCitySelectPopView during onCreate, so it exists before any click on the city
	 * name can show it.
	 */
	private PopupWindow mCitySelectPopView;//城市选择视图
	private TextView mPopViewCancelBtn;
	private TextView mPopViewTitle;
	private TextView mPopViewCityLabel;
	private GridView mCityGridView;
	
	private TYHBusinessPromotionView mBusinessPromotionView;//商圈头条
	private TYHHomeCategoryLayout mCategoryLayout;//首页商家分类
	private TYHHomeCategoryLayout mQuickCategoryLayout;//快捷分类
	private TYHHotAreaView mHotAreaView;//热区
	//Model
	private HTBaseAdapter<SZHSiteListEntity.SZHSiteListDataEntity.SZHSiteListDataSiteEntity> mGridViewAdapter=new HTBaseAdapter<SZHSiteListEntity.SZHSiteListDataEntity.SZHSiteListDataSiteEntity>(null) {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when no recycled view is offered; the holder is kept in the tag so
			// findViewById runs once per view.
			if(convertView==null){
				convertView=View.inflate(TYHHomeActivity.this.mContext, R.layout.cell_cityselectitem, null);
				CityGridViewHolder holder=new CityGridViewHolder();
				holder.label=(TextView)convertView.findViewById(R.id.cellcityselectitem_label);
				convertView.setTag(holder);
			}
			CityGridViewHolder holder=(CityGridViewHolder)convertView.getTag();
			SZHSiteListEntity.SZHSiteListDataEntity.SZHSiteListDataSiteEntity entity=(SZHSiteListEntity.SZHSiteListDataEntity.SZHSiteListDataSiteEntity)this.getItem(position);
			holder.label.setText(entity.name);
			
			return convertView;
		}
		class CityGridViewHolder{
			public TextView label;//城市名称
		}
    };
	private TYHHomeIndexEntity mHomeIndexEntity;  //首页请求返回值
    /**
     * Adapter for the activity rows; each row view carries its TYHCellForActionStatusModel in its
     * tag so recycled rows reuse the cell.
     */
    private HTBaseAdapter<TYHShangjiadongtaiEntity.TYHShangjiadongtaiDataEntity.TYHactlistEntity> maAdapter=new HTBaseAdapter<TYHShangjiadongtaiEntity.TYHShangjiadongtaiDataEntity.TYHactlistEntity>(null) {
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
		    TYHShangjiadongtaiEntity.TYHShangjiadongtaiDataEntity.TYHactlistEntity actEntity=(TYHShangjiadongtaiEntity.TYHShangjiadongtaiDataEntity.TYHactlistEntity)this.getItem(position);
		    
		    if(convertView==null){
		    	TYHCellForActionStatusModel cellModel=new TYHCellForActionStatusModel(TYHHomeActivity.this.mContext,null,null);
		    	convertView=cellModel.getContentView();
		    	convertView.setTag(cellModel);
		    }
		    
		    TYHCellForActionStatusModel cellModel=(TYHCellForActionStatusModel)convertView.getTag();
		    // A fresh wrapper entity is set on every bind, so a recycled cell always shows the
		    // item at the current position.
		    TYHCellForActionStatusModel.EntityForCellStandard cellentity=new TYHCellForActionStatusModel.EntityForCellStandard();
		    cellentity.homeActionEntity=actEntity;
		    cellModel.setCellEntity(cellentity);
		    // The distance label is hidden with INVISIBLE rather than GONE, so the row keeps the
		    // same layout whether or not BaiduUtility.IsMyTown() holds.
		    if(BaiduUtility.IsMyTown()){
		    cellModel.getViewHolder().storedistance.setVisibility(View.VISIBLE);
		    }else{
		    cellModel.getViewHolder().storedistance.setVisibility(View.INVISIBLE);
		    } 
		    // Reapplied on every bind: the description is capped at three lines and ends in an
		    // ellipsis.
		    cellModel.getViewHolder().storedescription.setIsEndEllipsable(true);
		    cellModel.getViewHolder().storedescription.setMaxLines(3);
		   
			return convertView;
	    }
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.addView(R.layout.act_tyh_home);
		super.hideTitleBar();
		//初始化视图
		mListView=(PullToRefreshListView)super.findViewById(R.id.act_home_listview);
		// Only a pull from the top starts a refresh; pulling at the bottom does nothing.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Passing the refresh view makes getData skip the modal dialog and end this pull
				// indicator when the chain completes.
				TYHHomeActivity.this.getData(refreshView);
			}
		});
		mListView.setAdapter(maAdapter);
		mSearchLayout=super.findViewById(R.id.act_home_searchlayout);
		mCityNameTextView=(TextView)super.findViewById(R.id.act_home_cityname);
		mCityNameTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//偏移量换算为像素
				int offset=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
				mCitySelectPopView.showAsDropDown(mSearchLayout,0,-offset);
			}
		});
		//初始化头视图
		initListViewHeaderView();
		//初始化ListView底视图
		initListViewFooterView();
		//初始化城市选择弹窗
		initCitySelectPopView();
		//获取首页数据
		getData(null);
	}
	//获取分类
	private ArrayList<TYHCategoryBtnInfo> initCategory(){
		// Each button takes the drawable, label and code at the same index, so the three arrays
		// must stay the same length; the loop is bounded by categorycode, and a shorter drawable
		// or label array would throw.
		ArrayList<TYHCategoryBtnInfo> cates=new ArrayList<TYHCategoryBtnInfo>();
		for(int i=0;i<categorycode.length;i++){
			TYHCategoryBtnInfo info=new TYHCategoryBtnInfo();
			info.srcPath=categorydrawable[i];
			info.label=categorylable[i];
			info.action=categorycode[i];
			info.type=TYHCategoryBtnInfoType.TYHCategoryBtnInfoTypeCate;
			cates.add(info);
		}
		return cates;
	}
	
	private ArrayList<TYHCategoryBtnInfo> initQuickCate(){
		ArrayList<TYHCategoryBtnInfo> quickcates = new ArrayList<TYHCategoryBtnInfo>();
		// Same index pairing as initCategory, bounded by ActionCategoryBtn and tagged as quick
		// categories.
		for(int i=0;i<ActionCategoryBtn.length;i++){
			TYHCategoryBtnInfo info=new TYHCategoryBtnInfo();
			info.srcPath=SrcPathCategoryBtn[i];
			info.label=LabelCategoryBtn[i];
			info.action=ActionCategoryBtn[i];
			info.type=TYHCategoryBtnInfoType.TYHCategoryBtnInfoTypeCateQuick;
			quickcates.add(info);
		}
		return quickcates;
	}
	/**
	 * 初始化ListViewHeaderView
	 */
	private void initListViewHeaderView(){
		mListViewHeaderView=LayoutInflater.from(mContext).inflate(R.layout.headerview_act_home_listview, null);
		mBusinessPromotionView=(TYHBusinessPromotionView)mListViewHeaderView.findViewById(R.id.view_act_home_listview_headerview_promotionimagelayout);
		mCategoryLayout =(TYHHomeCategoryLayout)mListViewHeaderView.findViewById(R.id.view_act_home_listview_headerview_categorylayout);
		mQuickCategoryLayout=(TYHHomeCategoryLayout)mListViewHeaderView.findViewById(R.id.view_act_home_listview_headerview_quickcategorylayout);
		mHotAreaView=(TYHHotAreaView)mListViewHeaderView.findViewById(R.id.view_hotarea_hotview);
		// Needs mListView from onCreate; the header is added once here, and the data arrives
		// later.
		mListView.getRefreshableView().addHeaderView(mListViewHeaderView);
	}
	/**
	 * 刷新ListViewHeaderView
	 */
	private void refreshHeaderView(){
		// Reads mHomeIndexEntity, so it may only run after the index request has succeeded; both
		// category grids are rebuilt from the fixed arrays each time.
		mBusinessPromotionView.setDatalist(mHomeIndexEntity.data.focus);
		mCategoryLayout.setup(this.initCategory());
		mQuickCategoryLayout.setup(this.initQuickCate());
		mHotAreaView.setDatalisList(mHomeIndexEntity.data.quan);
		
	}
	
	private void getData(final PullToRefreshBase<ListView> refreshView){
		// A null refreshView means a programmatic load (first start or city change), which shows
		// the modal dialog; a pull refresh relies on the pull indicator instead.
		if(refreshView==null){
			super.showLoadingDialog("正在加载数据，请稍候...");
		}
		HttpClientByLoction<TYHHomeIndexEntity> client = new HttpClientByLoction<TYHHomeIndexEntity>(getApplicationContext());
		client.setLogTag("lp");
		client.setGenericClass(Activity.class);
		client.setUrlPath("app.indexApi.index");
		client.addNode("activity_list", Activity.class);
		client.addNode("goods_list", Goods.class);
		client.setClsType(TYHHomeIndexEntity.class);
		client.setCusCallback(new HttpCallBack<TYHHomeIndexEntity>() {

			@Override
			public void onSuccess(TYHHomeIndexEntity model, Object entity,
					Object... objects) {
				// The parsed result arrives in the entity argument and is kept in a field because
				// the header is only rebuilt once the second request succeeds.
				mHomeIndexEntity=(TYHHomeIndexEntity) entity;

				// Chaining here means the header and list change only after both requests succeed.
				requestShangjiadongtai(refreshView);
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(Throwable error, String msg) {
				// The second request never starts on this path, so the loading dialog and the pull
				// indicator have to be closed here.
				showToast("网络不给力，请稍后重试");
				TYHHomeActivity.this.closeLoadingDialog();
				if(refreshView!=null)
					refreshView.onRefreshComplete();
			}
		});
		client.sendPostRequest();
	}
	
	private void requestShangjiadongtai(final PullToRefreshBase<ListView> refreshView){
		HttpClientByLoction<TYHShangjiadongtaiEntity> client=new HttpClientByLoction<TYHShangjiadongtaiEntity>(this.mContext);
		client.setUrlPath("core.action.storelist");
		// Asks for up to 20 activity entries in one request.
		client.addParam("pagesize", "20");
		client.setClsType(TYHShangjiadongtaiEntity.class);
		client.setCusCallback(new HttpCallBack<TYHShangjiadongtaiEntity>() {
			@Override
			public void onSuccess(TYHShangjiadongtaiEntity model,
					Object entity, Object... objects) {
				// The header is rebuilt even when the activity list comes back empty.
				refreshHeaderView();
				TYHShangjiadongtaiEntity resultEntity=(TYHShangjiadongtaiEntity)entity;
				// If any level is null or the list is empty, the footer is removed and the adapter
				// is cleared.
				if(resultEntity==null||resultEntity.data==null||resultEntity.data.actlist==null||resultEntity.data.actlist.isEmpty()){
					setActionListFootView(true);
					maAdapter.notifyDataSetChanged(null);
				}else{
					setActionListFootView(false);
					maAdapter.notifyDataSetChanged(resultEntity.data.actlist);
					}
				}
			@Override
			public void onFinish() {
				// The dialog and pull indicator for the whole chain are closed here; this
				// request's onFailure only shows a toast.
				TYHHomeActivity.this.closeLoadingDialog();
				if(refreshView!=null)
					refreshView.onRefreshComplete();
			}
			@Override
			public void onFailure(Throwable error, String msg) {
				showToast("网络不给力，请稍后重试");
			}
		});
		// The same IsMyTown flag is sent with the request and decides whether each row shows its
		// distance label.
		client.sendPostRequest(BaiduUtility.IsMyTown());
	}
	private void initListViewFooterView(){
		// One instance is built with the activity context and reused; setActionListFootView
		// removes and re-adds this same button.
		btnForMore=new Button(mContext);
		btnForMore.setText("更多动态");
		btnForMore.setTextColor(Color.rgb(51, 51, 51));
		btnForMore.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		btnForMore.setBackgroundResource(R.drawable.selector_list_item_bg);
	}
	/**
	 * 设置脚视图
	 * @param isEmpty 是否没有数据
	 */
	private void setActionListFootView(boolean isEmpty){
		// Removing first keeps at most one copy of the footer attached across repeated loads.
		mListView.getRefreshableView().removeFooterView(btnForMore);
		if(!isEmpty)
			mListView.getRefreshableView().addFooterView(btnForMore);
	}
	/**
	 * 初始化城市选择窗体
	 */
	private void initCitySelectPopView(){
		View containerView=View.inflate(this, R.layout.popupview_homeact_cityselect, null);
		// The content view must be focusable in touch mode to receive key events, so the back key
		// reaches the listener below.
		containerView.setFocusable(true);
		containerView.setFocusableInTouchMode(true);
		containerView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean consumed=false;
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					// Back is swallowed only while the popup is showing and no city has been
					// chosen; in every other case the event is passed on.
					if(null!=mCitySelectPopView && mCitySelectPopView.isShowing() && AppContext.mCurrCity==null){
						showToast("请选择一个开通泰优惠的城市");
						consumed=true;
					}
				}
				return consumed;
			}
		});
		mCitySelectPopView=new PopupWindow(containerView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		// The popup takes key focus, and with outside touches off, taps elsewhere do not dismiss
		// it.
		mCitySelectPopView.setFocusable(true);
		mCitySelectPopView.setOutsideTouchable(false);
		//取消位置选择
		mPopViewCancelBtn=(TextView)containerView.findViewById(R.id.popupview_homeact_cityselect_cancelbtn);
		mPopViewCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel refuses to close the picker until AppContext.mCurrCity has been set.
				if(AppContext.mCurrCity==null){
					showToast("请选择一个开通泰优惠的城市");
				}else{
					mCitySelectPopView.dismiss();
				}
			}
		});
		//标题
		mPopViewTitle=(TextView)containerView.findViewById(R.id.popupview_homeact_cityselect_tv_title);
		//显示城市名称
		mPopViewCityLabel=(TextView)containerView.findViewById(R.id.popupview_homeact_cityselect_tv_citylabel);
		mPopViewCityLabel.setText("获取定位信息...");
		//城市选择
		mCityGridView=(GridView)containerView.findViewById(R.id.popupview_homeact_cityselect_gridview);
		mCityGridView.setAdapter(mGridViewAdapter);
		mCityGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With no network, the pick is refused and the popup stays open.
				if(!HTUtils.HTNetwork.isNetworkConnected(TYHHomeActivity.this.mContext)){
					TYHHomeActivity.this.showToast("请连接网络后重试");
				}else{
					// The site is read from the application's site list at the clicked position,
					// which is the same list the grid adapter was filled with.
					SZHSiteListEntity.SZHSiteListDataEntity.SZHSiteListDataSiteEntity entity=mApplication.mSiteListEntity.data.site.get(position);
					City city=new City();
					city.name=entity.name;
					// The site's sname becomes the city code.
					city.code=entity.sname;
					mApplication.setCurrentSelectCity(city);
					// The choice is stored through the application and in the static
					// AppContext.mCurrCity, which the back and cancel checks read.
					AppContext.mCurrCity=city;
					mApplication.requestSettingZoneList();
					mCityNameTextView.setText(AppContext.mCurrCity.name);
					mApplication.requestBusinessSiteCategoryList();
					// Reloads home data with the modal dialog for the new city, closes the picker,
					// then sends two broadcasts so other receivers can react.
					TYHHomeActivity.this.getData(null);
					mCitySelectPopView.dismiss();
					TYHHomeActivity.this.sendBroadcast(new Intent("com.mall.szhfree.cityhaschange"));
					TYHHomeActivity.this.sendBroadcast(new Intent("com.mall.szhfree.SelectTYHCityChanged"));
				}
			}
		});
		// The grid is filled only if the application already holds the site list when the popup is
		// built.
		if(mApplication.mSiteListEntity!=null){
			mGridViewAdapter.notifyDataSetChanged(mApplication.mSiteListEntity.data.site);
		}
	}
	
	
	//分类数据源
	private int[] categorydrawable=new int[]{R.drawable.ic_quickcategory_food,R.drawable.ic_quickcategory_entertainment,R.drawable.ic_quickcategory_life,R.drawable.ic_quickcategory_more};
	/**
	 * Parallel arrays: index i of the drawable, label and code arrays forms one button, in display
	 * order.
	 */
	private String[] categorylable=new String[]{"美食","休闲娱乐","生活服务","更多"};
	private String[] categorycode=new String[]{"11","1","2","-1"};
	/**
	 * The quick-category arrays use the same index pairing, with seven entries each.
	 */
	private int[] SrcPathCategoryBtn = new int[]{
			R.drawable.ic_quickcategory_material,R.drawable.ic_quickcategory_car,R.drawable.ic_quickcategory_wujin,R.drawable.ic_quickcategory_baihuo,R.drawable.ic_quickcategory_huagong,R.drawable.ic_quickcategory_wenti,R.drawable.ic_quickcategory_nongji
	};
	private String[] LabelCategoryBtn = new String[]{
			"建材家居","汽摩配","五金机电","服装百货","产品化工","文体用品","农机农贸"
	};
	private String[] ActionCategoryBtn = new String[]{
			"47","50","48","51","52","53","49"
	};

}
