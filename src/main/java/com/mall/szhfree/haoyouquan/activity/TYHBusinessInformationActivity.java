/*
 * Shows a store's profile page. It reads a store id from the launching intent and fetches the
 * store's info with a "core.user.info" POST each time the page starts. From the reply it builds
 * the header, the fan counts, the follow state and the latest post. onCreate only resolves the id
 * and wires the two buttons, and onStart calls getBusinesInfo, whose success callback stores bData
 * and calls initView, so bData and mContext stay null until the first reply arrives. The follow
 * and unfollow requests update the shared guanZhuMark flag and fenSiNum counter, which keeps the
 * button and both fan labels in step without a reload. All clicks go through one onClick, which
 * opens goods details, chat or the store home page, or toggles following.
 */
package com.mall.szhfree.haoyouquan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.leju.library.LibImageLoader;
import com.leju.library.imageloader.core.DisplayImageOptions;
import com.mall.szhfree.AppContext;
import com.mall.szhfree.R;
import com.mall.szhfree.bean.Goods;
import com.mall.szhfree.goods.GoodsDetailAct;
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.refactor.entity.HTBaseEntity;
import com.mall.szhfree.refactor.entity.HTError;
import com.mall.szhfree.refactor.entity.TYHBusinessFriendInfoEntity;
import com.mall.szhfree.refactor.entity.TYHBusinessInfoEntity;
import com.mall.szhfree.refactor.entity.TYHShangjiadongtaiEntity;
import com.mall.szhfree.refactor.http.SZHHTTPRequestCallBack;
import com.mall.szhfree.refactor.http.SZHTTPRequestMethod;
import com.mall.szhfree.refactor.http.SZHTTPRequestTask;
import com.mall.szhfree.refactor.view.ImageShower;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Registers itself as the click listener for the buttons, the store row and the card area, and
 * tells them apart by view id in onClick.
 */
public class TYHBusinessInformationActivity extends BaseActivity implements View.OnClickListener{
	private LibImageLoader libImageLoaderStoreStatus;
    private DisplayImageOptions mImageOptionsStoreStatus;
	/**
	 * Assigned in getBusinesInfo rather than onCreate, so it is only set once onStart has run.
	 */
	private Context mContext;
	private RelativeLayout rl_business;
    private RelativeLayout cell_storestatus_rl_imagearea;
	private ImageView iv_head;
	private TextView tv_name,tv_desc,tv_top_fensinum,tem_tv_time,item_tv_content,tv_fensinum;
	/**
	 * Post entity handed over by the previous screen; only its uid is read here, as the store id.
	 */
	private TYHShangjiadongtaiEntity.TYHShangjiadongtaiDataEntity.TYHactlistEntity mTransEntity;
	private Button btn_guanzhu,btn_sendmessage;
	/**
	 * 0 means not followed and 1 means followed; initView sets it from bData.isfriend, and the
	 * follow callbacks flip it. onClick does nothing for any other value.
	 */
	private int guanZhuMark;//是否已关注
    /**
     * Copied from bData.attcount in initView, then moved by ±1 in the follow callbacks; it is
     * written back to attcount before the home page opens.
     */
    private int fenSiNum;//店铺粉丝数
    /**
     * Comes from the post's uid if a post was passed, otherwise from the "mStore_id" extra; if
     * neither is present it stays null.
     */
    private String mStore_id;//店铺id;
    
    /**
     * Replaced with the newest reply on each successful info request; initView and onClick both
     * read it.
     */
    protected TYHBusinessInfoEntity.TYHBusinessInfoDataEntity bData; //商家信息实体集合
    private DisplayImageOptions mDisplayImageOptions4Card;
	private LibImageLoader mImageLoader4Card;
    private DisplayImageOptions mDisplayImageOptions4Coupon;
	private LibImageLoader mImageLoader4Coupon;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.addView(R.layout.tyh_business_information);
		this.setTitle("商家资料");
		// The serialized post extra takes precedence over a plain store id extra when both are
		// present.
		mTransEntity = (TYHShangjiadongtaiEntity.TYHShangjiadongtaiDataEntity.TYHactlistEntity)super.getIntent().getSerializableExtra("switch2FriendPage");
		String bid = super.getIntent().getStringExtra("mStore_id");
		if (mTransEntity != null) {//传入了动态实体，取其uid作为店铺id
			
			String actid = mTransEntity.uid.toString();
			mStore_id = actid;
		}else if (!TextUtils.isEmpty(bid)) {//直接传入了店铺id
			mStore_id = bid;
		}
		btn_guanzhu=(Button) findViewById(R.id.btn_guanzhu);
		btn_sendmessage=(Button) findViewById(R.id.btn_sendmessage);
		btn_guanzhu.setOnClickListener(this);
		btn_sendmessage.setOnClickListener(this);
		
		// Hides the chat button when the viewer is looking at their own store page; equals returns
		// false when mStore_id is null, so the button stays visible then.
		if (AppContext.user.user_id.equals(mStore_id)) {//自己的页面，去掉聊天键
			btn_sendmessage.setVisibility(View.GONE);
		}
		

	}
	@Override
	protected void onStart() {
		super.onStart();
		// Refetches on every start, so returning from chat, the home page or goods detail reloads
		// the follow state and counts from the server.
		getBusinesInfo(this);
		
	}
	
	/**
	 * Null views are ignored, and null or empty strings clear the text instead of leaving the old
	 * value.
	 */
	private void setTextView(TextView mTextView,String mString){
		if (null!=mTextView) {
			if (TextUtils.isEmpty(mString)) {
				mTextView.setText("");
			}else {
				mTextView.setText(mString);
			}
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cell_storestatus_rl_imagearea://switch to cardorCoupon page
			// Maps the post type to a goods type: 2 stays 2 and 3 becomes 1; any other type leaves
			// Goods.type at its default. The id goes through Integer.parseInt, so a non-numeric id
			// throws NumberFormatException.
			if (bData.act!=null && bData.act.good != null) {
				Goods good = new Goods();
				good.goods_id = Integer.parseInt(bData.act.good.id);
				if (bData.act.type == 2) {
					good.type = 2;
				}else if (bData.act.type == 3){
					good.type = 1;
				}
				Intent mgdIntent;
				mgdIntent = new Intent(mContext, GoodsDetailAct.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("goods", good);
				mgdIntent.putExtras(bundle);
				mContext.startActivity(mgdIntent);
			}
			break;
		case R.id.btn_guanzhu:
			/**
			 * ０表示未关注，点击后关注；１表示已关注，点击后取消关注
			 */
			if (guanZhuMark == 0) {
				guanZhuShangjia();
			}else if (guanZhuMark == 1) {
				quXiaoGuanZhu();
			}
			
			break;
		case R.id.btn_sendmessage:
			if (bData!=null && bData.user!=null) {
				Intent nextActivity = new Intent(mContext,TYHIMChatActivity.class);
				// Chats with the post author's uid when there is a post, otherwise with the store
				// id.
				String fid = bData.act != null ? bData.act.uid + "" : mStore_id + "";
				String fname = bData.user.name;
				String fpic = bData.user.pic;
				nextActivity.putExtra("friendid",fid + "");
				nextActivity.putExtra("friendname", fname + "");
				nextActivity.putExtra("friendavatar", fpic + "");
				nextActivity.putExtra("type4", "haoyou");
				nextActivity.putExtra("isBusinessOrCustomer", true);
				
				startActivity(nextActivity);
				
			}
			break;
		case R.id.rl_business:
			// Copies the locally adjusted fan count into bData so the home page shows counts
			// changed by follow taps made here.
			bData.attcount = fenSiNum;
			Intent mIntent = new Intent(this, TYHBusinessHomeActivity.class);
			Bundle mBundle = new Bundle();
			// 商家首页读 TYHInformationActivity 交的资料：同一份 core.user.info 换成它读的类型
			TYHBusinessFriendInfoEntity.TYHBusinessFriendInfoDataEntity businessInfo = new Gson().fromJson(
					new Gson().toJson(bData), TYHBusinessFriendInfoEntity.TYHBusinessFriendInfoDataEntity.class);
			// The JSON round-trip copies only fields whose names match in the target class; when
			// the store has no post, the store id is passed separately as friend_id.
			if (businessInfo.act == null) {
				mBundle.putSerializable("friend_id", mStore_id);
			}
			mBundle.putSerializable("businessfriendInfo", businessInfo);
			mIntent.putExtras(mBundle);
			startActivity(mIntent);
			break;
		}
	}
	
	/**
	 * Rebuilds the whole page from one info reply and is called again on every successful fetch,
	 * so each step must replace what the previous run drew.
	 */
	private void initView(Context context,final TYHBusinessInfoEntity.TYHBusinessInfoDataEntity bData){
		//加载图片
		libImageLoaderStoreStatus = LibImageLoader.getInstance();
        // Each of the three option sets uses one placeholder for an empty URI, a failed load and
        // loading; the card and coupon sets also cache in memory.
        mImageOptionsStoreStatus = new DisplayImageOptions.Builder().cacheOnDisc(true)
                .showImageForEmptyUri(R.drawable.icon_pic_small)
                .showImageOnFail(R.drawable.icon_pic_small)
                .showImageOnLoading(R.drawable.icon_pic_small).build();
        
		mImageLoader4Card = LibImageLoader.getInstance();
	    mDisplayImageOptions4Card = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true)
	            .showImageForEmptyUri(R.drawable.icon_default_card)
	            .showImageOnFail(R.drawable.icon_default_card)
	            .showImageOnLoading(R.drawable.icon_default_card).build();

	    mImageLoader4Coupon = LibImageLoader.getInstance();
	    mDisplayImageOptions4Coupon= new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true)
	            .showImageForEmptyUri(R.drawable.icon_default_coupon)
	            .showImageOnFail(R.drawable.icon_default_coupon)
	            .showImageOnLoading(R.drawable.icon_default_coupon).build();
	    
		iv_head=(ImageView) findViewById(R.id.iv_head);
		tv_name=(TextView) findViewById(R.id.tv_name);
		tv_desc=(TextView) findViewById(R.id.tv_desc);
		tv_top_fensinum=(TextView) findViewById(R.id.tv_top_fensinum);
		item_tv_content=(TextView) findViewById(R.id.item_tv_content);
		tem_tv_time=(TextView) findViewById(R.id.tem_tv_time);
		tv_fensinum=(TextView) findViewById(R.id.tv_fensinum);

		cell_storestatus_rl_imagearea=(RelativeLayout) findViewById(R.id.cell_storestatus_rl_imagearea);
		rl_business=(RelativeLayout) findViewById(R.id.rl_business);
		LinearLayout ll_act=(LinearLayout) findViewById(R.id.ll_act);
		rl_business.setOnClickListener(this);
		item_tv_content.setOnClickListener(this);
		if (bData.user!=null) {
			// The avatar is only requested for a non-empty URL; otherwise the layout's default
			// image stays.
			if (bData.user.pic != null && !bData.user.pic.isEmpty()) {
				LibImageLoader imageLoader = LibImageLoader.getInstance();
				imageLoader.displayImage(bData.user.pic, iv_head);
			}
			setTextView(tv_name, bData.user.name);
			setTextView(tv_desc, bData.user.desc);;
		}
		//商店的粉丝数目
		fenSiNum = bData.attcount;
		setTextView(tv_top_fensinum, fenSiNum+"");
		setTextView(tv_fensinum, fenSiNum+"");
		
		if (bData.act != null) {
			setTextView(item_tv_content, bData.act.content);
			setTextView(tem_tv_time, bData.act.ctime);
		}
		
		/**
		 * 关注状态
		 */
		if (bData.isfriend == 1) {//已关注
			guanZhuMark = 1;
			btn_guanzhu.setBackgroundResource(R.drawable.icon_yiweiguanzhu);
			btn_sendmessage.setText("发送消息");
		}else {
			guanZhuMark = 0;
			findViewById(R.id.btn_guanzhu).setBackgroundResource(R.drawable.btn_guanzhu_selector);
		}
		
		
		cell_storestatus_rl_imagearea.setOnClickListener(this);//设置跳转监听
		// Clears the cells added by an earlier initView run; without this, each onStart refetch
		// would stack another copy of the card or picture grid.
		if (cell_storestatus_rl_imagearea != null && cell_storestatus_rl_imagearea.getChildCount() > 0) {
			cell_storestatus_rl_imagearea.removeAllViews();//移除所有子视图
		}
		
		if (bData.act != null) { //如果有动态
			final ArrayList<String> piclist = bData.act.piclist;
			final boolean ispiclistempty = piclist == null || piclist.isEmpty();

			//１表示图文，２表示会员卡，３表示优惠卡
			if (bData.act.type == 2 || bData.act.type == 3) {//2表示会员卡、３表示优惠卡
				if (bData.act.good == null) { //good为空时隐藏卡券视图
					cell_storestatus_rl_imagearea.setVisibility(View.GONE);
				}else {
					cell_storestatus_rl_imagearea.setVisibility(View.VISIBLE);
					// For types 2 and 3, createCellContainerView returns the inflated card or
					// coupon layout that the views below are looked up in.
					View containerView = createCellContainerView( bData.act.type);
					ImageView cell_fujinshangjiadongtai_iv_img = (ImageView) containerView.findViewById(R.id.cell_fujinshangjiadongtai_iv_img);
				    TextView model_fujinshangjiadongtai_tv_label = (TextView) containerView.findViewById(R.id.model_fujinshangjiadongtai_tv_label);
					TextView model_fujinshangjiadongtai_tv_content = (TextView) containerView.findViewById(R.id.model_fujinshangjiadongtai_tv_content);
					TextView model_fujinshangjiadongtai_tv_desc = (TextView) containerView.findViewById(R.id.model_fujinshangjiadongtai_tv_desc);
					ImageView model_fujinshangjiadongtai_iv_cardorcoupon = (ImageView) containerView.findViewById(R.id.model_fujinshangjiadongtai_iv_cardorcoupon);
					RelativeLayout layout = (RelativeLayout) containerView.findViewById(R.id.model_fujinshangjiadongtai_rl_textarea);
					
					
					String pic = bData.act.good.pic;
					String goodname = bData.act.good.title;
					model_fujinshangjiadongtai_tv_content.setText(goodname);
					String actName = bData.act.name;
					model_fujinshangjiadongtai_tv_label.setText(actName);
					model_fujinshangjiadongtai_tv_desc.setText("");
					int drawableId;
					if (bData.act.type == 2) {//会员卡
						// For card and coupon posts, the generated "published ..." text replaces
						// the post content set earlier.
						String actionContent = "发布了会员卡\"" + bData.act.good.title + "\"";
						setTextView(item_tv_content, actionContent);
						
						drawableId = R.drawable.card;
						model_fujinshangjiadongtai_iv_cardorcoupon.setBackgroundResource(drawableId );
						if (!TextUtils.isEmpty(pic)) {
							 LibImageLoader.getInstance();
							 mImageLoader4Card.displayImage(pic, cell_fujinshangjiadongtai_iv_img, mDisplayImageOptions4Card);
						}else {
							cell_fujinshangjiadongtai_iv_img.setBackgroundResource(R.drawable.icon_default_card);
						}
					}else if (bData.act.type == 3) {//优惠劵
						String actionContent = "发布了优惠劵" + "\"" + goodname + "\"";
						setTextView(item_tv_content, actionContent);
						
						drawableId = R.drawable.coupons;
						model_fujinshangjiadongtai_iv_cardorcoupon.setBackgroundResource(drawableId );
						if (!TextUtils.isEmpty(pic)) {
							LibImageLoader.getInstance();
							mImageLoader4Coupon.displayImage(pic, cell_fujinshangjiadongtai_iv_img, mDisplayImageOptions4Coupon);
						}else {
							cell_fujinshangjiadongtai_iv_img.setBackgroundResource(R.drawable.icon_default_coupon);
						}
					}else {
						model_fujinshangjiadongtai_iv_cardorcoupon.setVisibility(View.INVISIBLE);
					}
					//将卡或劵信息添加到父视图
					 float rowHeight = (float)Math.rint(TypedValue.applyDimension(
				                TypedValue.COMPLEX_UNIT_DIP, 72, context.getResources()
				                        .getDisplayMetrics()));
					 cell_storestatus_rl_imagearea.addView(containerView, new RelativeLayout.LayoutParams(
						        RelativeLayout.LayoutParams.MATCH_PARENT, (int) rowHeight));
				}
			}
			else if (bData.act.type==1) {//有图有字
				if (ispiclistempty){//没有配图，隐藏父视图
					cell_storestatus_rl_imagearea.setVisibility(View.GONE);
				}else {
					cell_storestatus_rl_imagearea.setVisibility(View.VISIBLE);
					//图片间隔
			        float padding = (float) Math.rint(TypedValue.applyDimension(
			                TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources()
			                        .getDisplayMetrics()));
			        
			        float imageWidth = 0;
			        float imageHeight = 0;
			        
			        // The grid width is the screen width minus 78dp; for example 1080 − 234 = 846
			        // px at a density of 3.
			        float DeviceWidth = (float) (mContext.getResources().getDisplayMetrics().widthPixels - TypedValue
			        			.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 78, context.getResources()
			                            .getDisplayMetrics()));
			        
			        int size = piclist.size() ;// 计算总共有多少张图
			        
			        // With 846 px of width and a 15 px gap: 3 or 6 pictures give three columns of
			        // (846 − 30) / 3 = 272; a single picture is 846 / 2 = 423; two pictures are
			        // (846 − 15) / 2 = 415.5; four pictures span two rows of 272-wide cells.
			        int quyu = size%3;//求余数
			        int shang = quyu>0?1:0;
			        int rows = size/3 + shang;//总行数，余数大于０时为商+１；每行最多放3格
			        if (quyu == 0) {//整除，刚好放下
			        	//图片width
						imageWidth = (DeviceWidth-padding*2)/3; 
						imageHeight = imageWidth;
					}else if (quyu==1) {
						if (rows==1) {//只有一行的时候1格
							imageWidth = DeviceWidth/2; 
							imageHeight = imageWidth;
						}else {//多行时按３格计算
							imageWidth = (DeviceWidth-padding*2)/3; 
							imageHeight = imageWidth;
						}
					}else if (quyu==2) {
						if (rows==1) {//只有1行的时候两格
							imageWidth = (DeviceWidth-padding)/2; 
							imageHeight = imageWidth;
						}else {//多行时按３格计算
							imageWidth = (DeviceWidth-padding*2)/3; 
							imageHeight = imageWidth;
						}
					}

			        // The gap term is at least one gap, even for a single row: one picture gives
			        // 423 + 15 = 438, and four give 272 × 2 + 15 = 559.
			        float totalHeight = imageHeight * rows + padding * Math.max(rows - 1, 1); // 总共的高度
			        AbsoluteLayout containerView = new AbsoluteLayout(context);
			        // Pictures are placed by hand inside an AbsoluteLayout at computed pixel
			        // offsets instead of in a grid view.
			        for (int i = 0; i < size; i++) {
				    	String picUrl;
			    		// If reading an entry throws, a fixed fallback URL is used so the cell is
			    		// still drawn.
			    		try {
							picUrl = piclist.get(i);
						} catch (Exception e) {
							e.printStackTrace();
							picUrl = "http://img2.imgtn.bdimg.com/it/u=2702188507,3473415149&fm=116&gp=0.jpg";//崩了返回一个默认的图片的url
						}
			    		
		    			ImageView img = new ImageView(context);
						img.setBackgroundResource(R.drawable.icon_pic_small);
		    			// Entries with an empty URL get no view at all, but later pictures keep
		    			// their index-based cell, so a gap remains.
		    			if (!TextUtils.isEmpty(picUrl)) {
							libImageLoaderStoreStatus.displayImage(picUrl, img,
							        mImageOptionsStoreStatus);
							
							// Copies the index into a final local so that each anonymous listener
							// opens the viewer at its own picture.
							final int selectpicindex = i;
							View.OnClickListener switch2ImageShower = new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									Intent nextActivity = new Intent(mContext,ImageShower.class);
									// Reads the list from bData when the click happens and passes
									// it to ImageShower together with the start index.
									ArrayList<String> picUrls = bData.act.piclist;
									nextActivity.putExtra("picUrls", picUrls);
									nextActivity.putExtra("selectpicindex", selectpicindex);
									mContext.startActivity(nextActivity);
									
								}
							};
							img.setOnClickListener(switch2ImageShower);
			        	
				        	// All three branches compute the same thing, x = column × (width +
				        	// gap) and y = row × (height + gap); for i = 4 with 272 px cells and a
				        	// 15 px gap this gives column 1 and row 1, so x = y = 287.
				        	int x = 0,y = 0;
							if (quyu == 0) {//整除
								x = (int) ((i%3) * (imageWidth + padding));
								if (rows==1) {
									
								}else{
									if (i/3 >0) {
										y = (int) ((i/3) * (imageHeight + padding));
									}
									
								}
							}else if (quyu == 1) {
								x = (int) ((i%3) * (imageWidth + padding));
								if (rows==1) {
									
								}else{
									if (i/3 >0) {
										y = (int) ((i/3) * (imageHeight + padding));
									}
									
								}
							} else if (quyu == 2) {
								x = (int) ((i%3) * (imageWidth + padding));
								if (rows==1) {
									
								}else{
									if (i/3 >0) {
										y = (int) ((i/3) * (imageHeight + padding));
									}
									
								}
							}
					        // Casting the float sizes to int truncates them, so 415.5 becomes 415.
					        AbsoluteLayout.LayoutParams al = new AbsoluteLayout.LayoutParams((int) imageWidth, (int) imageHeight, x,y);
							img.setLayoutParams(al);
							containerView.addView(img);
						}
			        }
			        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,(int) totalHeight);
			        cell_storestatus_rl_imagearea.addView(containerView, rllp);
				}
			}else {
				cell_storestatus_rl_imagearea.setVisibility(View.GONE);
			}
		}else {//没有动态，，，隐藏
			// INVISIBLE rather than GONE, so the empty post section still takes up its space.
			ll_act.setVisibility(View.INVISIBLE);
		}
	}
	
	
	
	
    
	/**
     * 关注商家
     */
    protected void guanZhuShangjia() {
		// Sends a "core.user.offstore" POST with the current user as uid and the store as sid;
		// this is the follow request.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "core.user.offstore");
		{
			String oid = AppContext.user.user_id;
			params.put("uid", oid+"");
		}
		{
			String sid = mStore_id;//--店铺id
			params.put("sid", sid+"");
		}
		SZHTTPRequestTask task = new SZHTTPRequestTask(params, TYHBusinessInfoEntity.class);
		final SZHTTPRequestMethod request = new  SZHTTPRequestMethod();
		request.sendHTPostRequest(task);
		request.setClientCallBack(new SZHHTTPRequestCallBack() {
			@Override
			public void onRequestSuccessed(HTBaseEntity resultEntity) {
				// On success it marks the store as followed and adds one fan locally; failures are
				// ignored, so the button and counts stay unchanged.
				showToast("关注成功");
				if (bData != null) {
					bData.isfriend = 1;
				}
				guanZhuMark = 1;
				btn_guanzhu.setBackgroundResource(R.drawable.icon_yiweiguanzhu);
				
				fenSiNum = fenSiNum + 1;
				setTextView(tv_top_fensinum, fenSiNum+"");
				setTextView(tv_fensinum, fenSiNum+"");
             }
			@Override
			public void onRequestFailure(HTError error) {
			}
		});
	}
    
    /**
     * Unfollows with a "core.user.delstorefriend" POST using the same uid and sid parameters, and
     * on success mirrors the follow callback by resetting the mark and subtracting one fan.
     */
    protected void quXiaoGuanZhu() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "core.user.delstorefriend");
		{
			String oid = AppContext.user.user_id;
			params.put("uid", oid+"");
		}
		{
			params.put("sid", mStore_id+"");//--店铺id
		}
		SZHTTPRequestTask task = new SZHTTPRequestTask(params, TYHBusinessInfoEntity.class);
		final SZHTTPRequestMethod request = new  SZHTTPRequestMethod();
		request.sendHTPostRequest(task);
		request.setClientCallBack(new SZHHTTPRequestCallBack() {
			@Override
			public void onRequestSuccessed(HTBaseEntity resultEntity) {
				// Passing 0 as the duration is the value of Toast.LENGTH_SHORT.
				Toast.makeText(getApplicationContext(), "取消关注成功", 0).show();
				bData.isfriend = 0;
				guanZhuMark = 0;
				btn_guanzhu.setBackgroundResource(R.drawable.btn_guanzhu_selector);
				
				fenSiNum = fenSiNum - 1;
				setTextView(tv_top_fensinum, fenSiNum+"");
				setTextView(tv_fensinum, fenSiNum+"");
             }
			@Override
			public void onRequestFailure(HTError error) {
			}
		});
	}
    
    /**
     * Stores the context used later by initView and the click handlers, then requests the store's
     * info with oid as the viewer and uid as the store.
     */
    private void getBusinesInfo(Context context){
    	mContext = context;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "core.user.info");
		{
			String oid = AppContext.user.user_id;//--自己的id
			params.put("oid", oid+"");
		}
		{
			String uid = mStore_id+"";
			params.put("uid", uid);
		}
		SZHTTPRequestTask task = new SZHTTPRequestTask(params, TYHBusinessInfoEntity.class);
		final SZHTTPRequestMethod request = new  SZHTTPRequestMethod();
		request.sendHTPostRequest(task);
		request.setClientCallBack(new SZHHTTPRequestCallBack() {
			@Override
			public void onRequestSuccessed(HTBaseEntity resultEntity) {
				TYHBusinessInfoEntity temp = (TYHBusinessInfoEntity)resultEntity;
				// A reply without data is dropped, which leaves the previous bData and views in
				// place.
				if (temp != null && temp.data!=null ) {//数据不能为空
					bData = temp.data;
					initView(mContext,bData);
				}
			}
			@Override
			public void onRequestFailure(HTError error) {
			}
		});
		
    }
    /**
     * 按动态类型创建父视图
     * 
     * @param type 动态类型
     * @return 父视图，类型未知时为null
     */
    private View createCellContainerView( int type) {
        // Types 2, 3 and 22 share the card or coupon layout; type 1 gets a bare AbsoluteLayout
        // sized to match the parent's width and wrap its content.
        View containerView = null;
        switch (type) {
        case 1:
			containerView = new AbsoluteLayout(mContext);
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			containerView.setLayoutParams(rl);
			break;
        case 2://会员卡
        case 3://优惠劵
        case 22://优惠券
            containerView = View.inflate(mContext, R.layout.model_fujinshangjiadongtai_cardorcoupon, null);
            break;
		default:
			break;
        }
        return containerView;
    }
	
	/**
	 * 
	 * @param mContext 当前的用户界面的上下文
	 * @param mGoods 要查看的商品
	 */
	public static void toGoodsDetail(Context mContext,Goods mGoods){
		// Builds the same intent and "goods" bundle key as the card-area click does in onClick.
		Intent mIntent = new Intent(mContext, GoodsDetailAct.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("goods", mGoods);
		mIntent.putExtras(bundle);
		mContext.startActivity(mIntent);
	}
	
}
