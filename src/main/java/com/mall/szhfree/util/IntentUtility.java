package com.mall.szhfree.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.mall.szhfree.GoodsAct;
import com.mall.szhfree.activity.ActivityDetailAct;
import com.mall.szhfree.activity.ActivityStoreAct;
import com.mall.szhfree.bean.Activity;
import com.mall.szhfree.bean.Business;
import com.mall.szhfree.bean.Goods;
import com.mall.szhfree.bean.ShareMessage;
import com.mall.szhfree.business.BusinessDetailAct;
import com.mall.szhfree.business.BusinessListAct;
import com.mall.szhfree.goods.GoodsDetailAct;
import com.mall.szhfree.goods.GoodsPreviewAct;
import com.mall.szhfree.haoyouquan.activity.TYHFriendsHomeActivity;
import com.mall.szhfree.haoyouquan.activity.TYHInformationActivity;
import com.mall.szhfree.impl.WebViewActivity;
import com.mall.szhfree.refactor.activity.TYHMyMembershipCardActivity;
import com.mall.szhfree.refactor.view.ImageShower;
import com.mall.szhfree.usercenter.LoginUtil;
import com.mall.szhfree.usercenter.UserDynamicAct;
import com.mall.szhfree.wode.activity.TYHEditNoteName;
import com.mall.szhfree.wode.activity.TYHFansActivity;
import com.mall.szhfree.wode.activity.TYHShareActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/** 页面跳转工具类 */
public class IntentUtility {

    /**
     *  
     * @Title: toThirdPartyMap
     * @Description: 第三方地图应用
     * @return void  返回类型
     * @param @param mContext
     * @param @param lat 纬度值
     * @param @param lng 经度值
     * @param @param store_name 标注名称
     * @throws 
     *
     */
    public static void toThirdPartyMap(Context mContext,float lat, float lng,
            String store_name) {
        // The try turns a missing handler for the geo: URI into a toast instead of a crash. Floats
        // are written as text, so 22.5 and 114.05 give geo:22.5,114.05?q=name.
        try {
            Uri mUri = Uri.parse("geo:" + lat + "," + lng + "?q=" + store_name);
            Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
            mContext.startActivity(mIntent);
        } catch (Exception e) {
            Toast.makeText(mContext, "抱歉您尚未安装地图类应用,无法显示地图.",
                    Toast.LENGTH_SHORT).show();
        }
    }

       /**
     * 
     * @Title: toBusinessDetail
     * @Description: 门店详情界面跳转
     * @return void 返回类型
     * @param @param context
     * @param @param store_id
     * @return void
     * @throws
     *
     */
    public static void toBusinessDetail(Context context, int store_id) {
	// Store details go through LoginUtil.startActivityAfterLogin rather than a direct start, with
	// the store id in the "id" extra.
	LoginUtil.startActivityAfterLogin(context,
		new Intent(context, BusinessDetailAct.class)
			.putExtra("id", store_id));
    }

    /**
     * 
     * @Title: toBusinessListAct
     * @Description: 附近门店界面跳转
     * @return void 返回类型
     * @param @param mContext
     * @return void
     * @throws
     *
     */
    public static void toBusinessListAct(Context mContext) {
        // ACTION tells BusinessListAct which list to show. This class uses 0 for nearby, 1 for
        // keyword search, 2 for collected stores, 3 for region and 4 for category text.
        Intent mIntent = new Intent(mContext, BusinessListAct.class);
        mIntent.putExtra("ACTION", 0);
        mContext.startActivity(mIntent);
    }
    
    /**
     * 
     * @Title: toMyCollectsAct
     * @Description: 我收藏的门店界面跳转
     * @return void 返回类型
     * @param @param mContext
     * @return void
     * @throws
     *
     */
    public static void toMyCollectsAct(Context mContext) {
        Intent mIntent = new Intent(mContext, BusinessListAct.class);
        mIntent.putExtra("ACTION", 2);
        mContext.startActivity(mIntent);
    }

    /**
     * 
     * @Title: toBusinessListAct
     * @Description: 首页按钮点击
     * @return void 返回类型
     * @param @param mContext
     * @param @param cateid
     * @return void
     * @throws
     *
     */
    public static void toBusinessListAct(Context mContext, int cateid) {
	// Only cateid 1, 2, 11 and -1 get an analytics event and a display name. Any other value still
	// opens the list, with an empty event and entity.name unset.
	String event = "";
	AppConstant.HTTransEntityProtocol entity = new AppConstant.HTTransEntityProtocol();
	switch (cateid) {
	case 1:// 休闲娱乐
	    event = "HomePagePlayClick";
	    entity.name = "休闲娱乐";
	    break;
	case 2:// 生活服务
	    event = "HomePageLifeClick";
	    entity.name = "生活服务";
	    break;
	case 11:// 美食
	    event = "HomePageFoodClick";
	    entity.name = "美食";
	    break;
	case -1:// 更多
	    event = "HomePageMoreClick";
	    entity.name = "更多";
	    break;
	}
	// id is always the cateid as text, even for unlisted values; 11 becomes "11".
	entity.id = cateid + "";
	MobclickAgent.onEvent(mContext, event);
	Intent mIntent = new Intent(mContext, BusinessListAct.class);
	mIntent.putExtra("ACTION", 0);
	// Here "cate" is an int, while toBusinessListActCate sends a String under the same key with
	// ACTION 4.
	mIntent.putExtra("cate", cateid);
	mIntent.putExtra("ExtrasEntity", entity);
	mContext.startActivity(mIntent);
    }

    /**
     * 
     * @Title: toBusinessListActRegion
     * @Description: 区域筛选
     * @return void 返回类型
     * @param @param mContext
     * @param @param region
     * @return void
     * @throws
     *
     */
    public static void toBusinessListActRegion(Context mContext, String region) {
        // region must be non-null, since toString() dereferences it before the intent is built.
        Intent mIntent = new Intent(mContext, BusinessListAct.class);
        mIntent.putExtra("ACTION", 3);
        mIntent.putExtra("region", region.toString());
        mContext.startActivity(mIntent);
    }

    /**
     * 
     * @Title: toBusinessListActCate
     * @Description: 附近门店分页界面跳转(分类筛选)
     * @return void 返回类型
     * @param @param mContext
     * @param @param cate
     * @return void
     * @throws
     *
     */
    public static void toBusinessListActCate(Context mContext, String cate) {
        // cate must be non-null, and here it is sent as a String.
        Intent mIntent = new Intent(mContext, BusinessListAct.class);
        mIntent.putExtra("ACTION", 4);
        mIntent.putExtra("cate", cate.toString());
        mContext.startActivity(mIntent);
    }

    /**
     * 
     * @Title: toBusinessListAct
     * @Description: 附近门店列表界面跳转（搜索）
     * @return void 返回类型
     * @param @param mContext
     * @param @param keyword
     * @return void
     * @throws
     *
     */
    public static void toBusinessListAct(Context mContext, String keyword) {
	// The search event is logged before navigation, even for an empty keyword.
	MobclickAgent.onEvent(mContext, "HomePageSearchBarSearch");
        Intent mIntent = new Intent(mContext, BusinessListAct.class);
        mIntent.putExtra("ACTION", 1);
        mIntent.putExtra("keyword", keyword);
        mContext.startActivity(mIntent);
    }

    /**
     * 
     * @Title: toActivityDetail
     * @Description: 活动跳转详情通用
     * @return void 返回类型
     * @param @param mContext
     * @param @param activity
     * @return void
     * @throws
     *
     */
    public static void toActivityDetail(Context mContext, Activity activity) {
	// This overload counts a focus-picture click. The aac_id overload opens the same screen
	// without any event.
	MobclickAgent.onEvent(mContext, "HomePageFocusPicClick");
	Intent mIntent = new Intent(mContext, ActivityDetailAct.class);
	mIntent.putExtra("aac_id", activity.aac_id);
	mContext.startActivity(mIntent);
    }

    /**
     * Plain navigation to activity details with no analytics.
     */
    public static void toActivityDetail(Context mContext, int aac_id) {
	Intent mIntent = new Intent(mContext, ActivityDetailAct.class);
	mIntent.putExtra("aac_id", aac_id);
	mContext.startActivity(mIntent);
    }

    /**
     * 
     * @Title: toActivityStore
     * @Description: 活动关联门店通用
     * @return void
     * @param @param mContext
     * @param @param aac_id
     * @return void
     * @throws
     *
     */
    public static void toActivityStore(Context mContext, int aac_id) {
	Intent mIntent = new Intent(mContext, ActivityStoreAct.class);
	mIntent.putExtra("aac_id", aac_id);
	mContext.startActivity(mIntent);
    }

    /**
     * 
     * @Title: toGoodsList
     * @Description: 优惠券列表跳转
     * @return void 返回类型
     * @param @param mContext
     * @return void
     * @throws
     *
     */
    public static void toGoodsList(Context mContext, boolean istab) {
	// Logs HomePageMoreClick, the same event as cateid -1 in toBusinessListAct, so both taps add
	// to one count.
	MobclickAgent.onEvent(mContext, "HomePageMoreClick");
	Intent mIntent = new Intent(mContext, GoodsAct.class);
	mIntent.putExtra("istab", istab);
	mContext.startActivity(mIntent);
    }

    /**
     * 
     * @Title: toGoodsDetail
     * @Description: 商品详情跳转
     * @return void 返回类型
     * @param @param mContext
     * @param @param goods_id
     * @param @param type 标识优惠券或者抵用券，为实现方法重载
     * @return void
     * @throws
     *
     */
    public static void toGoodsDetail(Context mContext, int goods_id, int type) {
	// Unlike toGoodsDetail(Context, Goods), this skips the login-gated start and passes only the
	// id and type.
	Intent mIntent = new Intent(mContext, GoodsDetailAct.class);
	mIntent.putExtra("goods_id", goods_id);
	mIntent.putExtra("type", type);
	mContext.startActivity(mIntent);
    }

    /**
     * 
     * @Title: toGoodsDetailFromHome
     * @Description: 首页推荐的活动或优惠券跳转（含统计）
     * @return void 返回类型
     * @param @param mContext
     * @param @param goods
     * @return void
     * @throws
     *
     */
    public static void toGoodsDetailFromHome(Context mContext, Goods goods) {
	// The event is logged before toGoodsDetail runs its login-gated start.
	MobclickAgent.onEvent(mContext, "HomePageActivityClick");
	toGoodsDetail(mContext, goods);
    }

    /**
     * 
     * @Title: toGoodsDetail
     * @Description: 优惠券列表单个优惠券详情跳转
     * @return void 返回类型
     * @param @param context
     * @param @param goods
     * @return void
     * @throws
     *
     */
    public static void toGoodsDetail(Context context, Goods goods) {
	// The whole Goods object travels as a Serializable, so Goods and its fields must stay
	// serializable.
	Bundle bundle = new Bundle();
	bundle.putSerializable("goods", goods);
	LoginUtil.startActivityAfterLogin(context,
		new Intent(context, GoodsDetailAct.class).putExtras(bundle));
    }

    /**
     * 
     * @Title: toMyMembershipCardDetail
     * @Description: 会员卡详情
     * @return void 返回类型
     * @param @param mContext
     * @param @param goods
     * @return void
     * @throws
     *
     */
    public static void toMyMembershipCardDetail(Context mContext, Goods goods) {
	Intent mIntent = new Intent(mContext, TYHMyMembershipCardActivity.class);
	Bundle bundle = new Bundle();
	bundle.putSerializable("goods", goods);
	mIntent.putExtras(bundle);
	mContext.startActivity(mIntent);
    }

    /**
     * @Title: toGoodsPreview
     * @Description: 预览界面跳转（传递goods对象）
     * @return void 返回类型
     * @throws
     */
    public static void toGoodsPreview(Context mContext, Goods goods) {
	// Only types 1 and 2 are counted. Other types open the preview with no event.
	if (goods.type == 1) {// 统计优惠券预览
	    MobclickAgent.onEvent(mContext, "DiscountLoading");
	} else if (goods.type == 2) {// 统计会员卡预览
	    MobclickAgent.onEvent(mContext, "MemberShipCardLoading");
	}
	Intent mIntent = new Intent(mContext, GoodsPreviewAct.class);
	Bundle bundle = new Bundle();
	bundle.putSerializable("goods", goods);
	mIntent.putExtras(bundle);
	mContext.startActivity(mIntent);
    }

    /**
     * Id-only preview with no event, for callers without a full Goods.
     */
    public static void toGoodsPreview(Context mContext, int goods_id, int type) {
	Intent mIntent = new Intent(mContext, GoodsPreviewAct.class);
	mIntent.putExtra("goods_id", goods_id);
	mIntent.putExtra("type", type);
	mContext.startActivity(mIntent);
    }

    /**
     * 
     * @Title: toCallPhoneFromGoods
     * @Description: 从优惠列表中拨打电话跳转
     * @return void 返回类型
     * @param @param context
     * @param @param goods
     * @param @param business
     * @return void
     * @throws
     *
     */
    public static void toCallPhoneFromGoods(Context context, Goods goods,
	    Business business) {
	// Same type split as the preview. business supplies the number and must be non-null.
	if (goods.type == 1) {// 优惠劵统计点击拨打电话
	    MobclickAgent.onEvent(context, "DiscountCallPhone");
	} else if (goods.type == 2) {// 会员卡统计点击拨打电话
	    MobclickAgent.onEvent(context, "MemberShipCardCallPhone");
	}
	IntentUtility.toCallPhone(context, business.tel);
    }
    
    /**
	 * 
	 * @Title: toCallPhone
	 * @Description: 拨打电话界面跳转
	 * @param @param context
	 * @param @param phoneno
	 * @return void 返回类型
	 * @throws
	 */
    public static void toCallPhone(Context context, String phoneno) {
	// ACTION_CALL dials at once and needs the CALL_PHONE permission. There is no try/catch, so a
	// failure to start reaches the caller.
	Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ phoneno));  
	context.startActivity(intent);  
    }
    
    /** 个人信息界面跳转（需登录） */
    public static void toInformationActivity(Context context,String businessFriendId) {
	Intent intent = new Intent(context, TYHInformationActivity.class);
	// An empty id leaves friend_id out entirely rather than sending "".
	if(!TextUtils.isEmpty(businessFriendId)) {
		intent.putExtra("friend_id", businessFriendId);
	}
	LoginUtil.startActivityAfterLogin(context, intent);
    }
    
    /**
     * @Title: toUserDynamic
     * @Description: 查看用户的动态详情
     * @param @param context
     * @return void 返回类型
     * @throws
     */
    public static void toUserDynamic(Context context, String friendId, String name) {
    	Intent intent = new Intent(context, UserDynamicAct.class);
    	if(!TextUtils.isEmpty(friendId)) {
            intent.putExtra("friend_id", friendId);
        }
        // title is put even when name is null.
        intent.putExtra("title", name);// 采集的是name
        context.startActivity(intent);  
        }
    
    
    
    /** 我的好友的资料 */
    
    public static void toUserinfor(Context context,String friendId, String name){  
    	
    	Intent intent = new Intent(context, TYHFriendsHomeActivity.class);
    	if(!TextUtils.isEmpty(friendId)) {
            intent.putExtra("friend_id", friendId);
        }
        intent.putExtra("title", name);// 采集的是name
        context.startActivity(intent);  
    }
    
    /**
     * @Title: toUserDynamic02
     * @Description: 跳去个人中心的信息界面
     * @param @param context
     * @param @param friendId
     * @return void 返回类型
     * @throws
     */
    public static void toUserDynamic02(Context context,String friendId) {
    	// Alias for toInformationActivity, so it also goes through the login-gated start.
    	toInformationActivity(context,friendId);
     }
    
    
    /**
     * @Title: toWebView
     * @Description: 通用WebView跳转
     * @throws
     */
    public static void toWebView(Context context, String title, String url) {
    	Intent mIntent = new Intent(context, WebViewActivity.class);
    	mIntent.putExtra("title", title);
    	mIntent.putExtra("url", url);
    	context.startActivity(mIntent);
    }
    
    /**
     * @Title: toShare
     * @Description: 分享侧边栏
     * @throws
     */
    public static void toShare(Context context, ShareMessage mShareMessage) {
    	Intent mIntent = new Intent(context, TYHShareActivity.class);
    	Bundle mBundle = new Bundle();
    	mBundle.putSerializable("sharemessage", mShareMessage);
    	mIntent.putExtras(mBundle);
    	context.startActivity(mIntent);
    }

    /**
     * @Title: toImageShower
     * @Description: 图片查看界面跳转
     * @param @param context
     * @param @param picUrl 网络图片的路径
     * @param @param bitmap 本地view创建的bitmap
     * @return void 返回类型
     * @throws
     */
    public static void toImageShower(Context context, String picUrl, Bitmap bitmap) {
    	Intent nextActivity=new Intent(context, ImageShower.class);
    	// A URL wins over the bitmap, and the bitmap is sent only when the URL is empty. With
    	// neither, the viewer gets just the index.
    	if(!TextUtils.isEmpty(picUrl)) {
    		ArrayList<String> picUrls = new ArrayList<String>();
	    	picUrls.add(picUrl);
	    	nextActivity.putExtra("picUrls", picUrls);
    	} else if(TextUtils.isEmpty(picUrl) && bitmap != null) {
    		// A Bitmap sent as an extra counts against the binder transaction size, so keep it
    		// small.
    		nextActivity.putExtra("defaultImage", bitmap);
    	}
    	// Always starts at the first image, since at most one is passed.
    	nextActivity.putExtra("selectpicindex", 0);
    	context.startActivity(nextActivity);
    }
    
    /**
     * @Title: toFansActivity
     * @Description: 粉丝界面
     * @param @param context
     * @return void 返回类型
     * @throws
     */
    public static void toFansActivity(Context context, String bUserId) {
    	Intent mIntent = new Intent(context, TYHFansActivity.class);
    	mIntent.putExtra("businessUserId", bUserId);
    	context.startActivity(mIntent);
    }
    
    /** 跳转修改名称 */
    public static void toEditNoteName(Context context, String id, String fname) {
		Intent mIntent = new Intent(context, TYHEditNoteName.class);
		// Concatenation makes a null id arrive as the text "null".
		mIntent.putExtra("NoteUserId", "" + id);
		mIntent.putExtra("FName", fname);
		// Editing a note name goes through the login-gated start.
		LoginUtil.startActivityAfterLogin(context, mIntent);
    }
}
