/*
 * Shows the user's coupons with image, store, highlighted name, expiry date and a usage status.
 * The adapter-wide type decides both the placeholder images and how the status text is derived: a
 * positive type means usable coupons, and anything else means expired or used ones. setType
 * switches modes and rebuilds the image options. getView stores each row position in the icon's
 * tag, and the shared click listener passes it to the OnClickIconListener.
 */
package com.mall.szhfree.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.leju.library.LibAdapter;
import com.leju.library.LibImageLoader;
import com.leju.library.imageloader.core.DisplayImageOptions;
import com.mall.szhfree.R;
import com.mall.szhfree.bean.Goods;
import com.mall.szhfree.view.BackgroundImageSpan;

/** 我的优惠券列表  */
public class MineCouponAdapter extends LibAdapter<Goods>{
	
	LibImageLoader libImageLoader;
	DisplayImageOptions mImageCouponOptions;  // 优惠券square icon
	private OnClickIconListener mIconListener;
	
	public MineCouponAdapter(Context mContext,OnClickIconListener iconListener) {
		super(mContext);
		mIconListener = iconListener;
		libImageLoader = LibImageLoader.getInstance();
		// These options match the type>0 case of getCouponImageOptions(int), even though type
		// starts at -999.
		mImageCouponOptions = getCouponImageOptions();
	}
	
	/**
	 * -999 is not positive, so until setType is called, rows take the expired branch for their
	 * status text.
	 */
	private int type = -999;
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
		// Rows already on screen are not rebound here; they keep the old options until the list
		// redraws them.
		mImageCouponOptions = getCouponImageOptions(type);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.mine_goods_coupon, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon_for_icon);
			holder.title_for_status = (TextView)convertView.findViewById(R.id.title_for_status);
			holder.store_name = (TextView) convertView.findViewById(R.id.store_name);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.valid = (TextView) convertView.findViewById(R.id.valid);
			holder.use_state = (TextView) convertView.findViewById(R.id.use_state);
			holder.icon.setOnClickListener(mClickListener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		bindData(getItem(position), holder);
		// Set after bindData on every bind, so a recycled icon reports its current position.
		holder.icon.setTag(position);
		return convertView;
	}

	private void bindData(Goods goods, ViewHolder holder) {
        libImageLoader.displayImage(goods.pic_url, holder.icon, mImageCouponOptions);
        holder.store_name.setText(goods.store_name);
        String goods_name = goods.getGoodsName();
        if(goods.goods_name != null){
            SpannableString msp = new SpannableString(goods_name);
            int size = goods.goods_name.size();
            int start = 0;
            for(int i = 0; i< size;i++){
                int length = goods.goods_name.get(i).length();
                // Same highlighting as the goods list: non-empty odd-indexed segments get colour
                // and background spans, at offsets summed from the earlier segment lengths.
                if(i % 2 == 1 && length !=0){
                        msp.setSpan(new ForegroundColorSpan(0xFFFF00FF), start, start + length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        msp.setSpan(new BackgroundImageSpan(mContext,R.drawable.bg_goodsname_tip), start, start + length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                start = start + length;
            }
            holder.name.setText(msp);
        }else{
            holder.name.setText(goods_name);
        }
        // expire_end is formatted into the coupon_vaild string resource.
        String text = mContext.getString(R.string.coupon_vaild,goods.expire_end);
        holder.valid.setText(text);
        int use_num = 0;
        // A null or non-numeric use_num fails to parse and leaves use_num at 0, which the status
        // logic treats as unused.
        try {
            use_num = Integer.parseInt(goods.use_num);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String useState = null;
        // For usable coupons, an empty use_num or a count of 0 shows " 未使用", and use_num "3" shows
        // "已使用3次". The status title stays hidden.
        if(type>0){ //查询可使用type 未使用
			if(TextUtils.isEmpty(goods.use_num)){
				useState = " 未使用";
			}else {
				if(use_num>0){
		              useState = "已使用"+use_num+"次";
				}else{
					useState = " 未使用";
				}
			}
			holder.title_for_status.setVisibility(View.INVISIBLE);
       }else{  //已过期type
			// A failed parse leaves -999, which falls through to the use_num check like any other
			// non-positive is_multi.
			int ismulti = -999;
			try {
				ismulti = Integer.parseInt(goods.is_multi);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A positive is_multi reads as expired whatever the use count. Otherwise, one or more
			// uses reads 已使用 and none reads 已过期.
			if(ismulti>0){ //过期
				useState = "已过期";
			} else{
	           if(use_num>0){
	              useState = "已使用";
	           }else{
	              useState = "已过期";
	           }
			}
           holder.title_for_status.setVisibility(View.VISIBLE);
           holder.title_for_status.setText(useState);
        }
        // use_state gets the same text in both modes; in the second mode it is also shown in
        // title_for_status.
        holder.use_state.setText(useState);
    }
    
    public static DisplayImageOptions getCouponImageOptions(){
        return new DisplayImageOptions.Builder().cacheOnDisc(true)
        .showImageForEmptyUri(R.drawable.icon_default_coupon)
        .showImageOnFail(R.drawable.icon_default_coupon)
        .showImageOnLoading(R.drawable.icon_default_coupon).build();
    }
    
    /**
     * A positive type gets the regular coupon placeholder and anything else gets the expired
     * placeholder; each call builds a new object.
     */
    public static DisplayImageOptions getCouponImageOptions(int type){
    	if(type>0){  //可用
    		return new DisplayImageOptions.Builder().cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
            .showImageForEmptyUri(R.drawable.icon_default_coupon)  // 设置图片Uri为空或是错误的时候显示的图片
            .showImageOnFail(R.drawable.icon_default_coupon)       // 设置图片加载或解码过程中发生错误显示的图片
            .showImageOnLoading(R.drawable.icon_default_coupon).build();
    	}else{ //不可用（已过期、已经使用）
    		 return new DisplayImageOptions.Builder().cacheOnDisc(true)
    	     .showImageForEmptyUri(R.drawable.sz_mine_coupon_expire_default)
    	     .showImageOnFail(R.drawable.sz_mine_coupon_expire_default)
    	     .showImageOnLoading(R.drawable.sz_mine_coupon_expire_default).build();
    	}
    }
    
	class ViewHolder {
	    TextView title_for_status;
		ImageView icon;
		TextView store_name;
		TextView name;
		TextView valid;
		TextView use_state;
	}
	private View.OnClickListener mClickListener = new View.OnClickListener() {
	        @Override
	        public void onClick(View view) {
	            // With a null listener, icon clicks do nothing.
	            if (mIconListener != null) {
	                mIconListener.onClickIcon((Integer) view.getTag());
	            }
	        }
	    };
	    public interface OnClickIconListener {
	    	void onClickIcon(int position);
	    }

}
