/*
 * Shows the user's membership cards. Each row has a background image loaded from cate_ico, the
 * store name, the goods name text, and an icon whose click reports the row position to the
 * OnClickIconListener passed in. When a row view is first inflated, a global-layout listener sizes
 * its background to the screen width at a 320:65 aspect ratio. getView keeps the row position in
 * the icon's tag, and the shared click listener reads it back.
 */
package com.mall.szhfree.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leju.library.LibAdapter;
import com.leju.library.LibImageLoader;
import com.leju.library.imageloader.core.DisplayImageOptions;
import com.mall.szhfree.R;
import com.mall.szhfree.bean.Goods;
import com.mall.szhfree.view.BackgroundImageSpan;

/** 我的会员卡列表  */
public class MineCardAdapter extends LibAdapter<Goods>{
	
	LibImageLoader libImageLoader;
	DisplayImageOptions mImageCardOptions;    // 会员卡rect icon
	private OnClickIconListener mIconListener;

    public MineCardAdapter(Context mContext,OnClickIconListener iconListener) {
		super(mContext);
		mIconListener = iconListener;
		libImageLoader = LibImageLoader.getInstance();
		// Built once so every row shares the same options; sz_detault_cardlist shows while
		// loading, on failure and for an empty URL.
		mImageCardOptions = getCardImageOptions();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {

			convertView =  View.inflate(mContext, R.layout.cell_mymembershipcard, null);
	 
			ViewHolder holder = new ViewHolder();
			holder.bg = (ImageView) convertView.findViewById(R.id.cellmymembershipcard_bg);
			holder.store_name = (TextView) convertView.findViewById(R.id.cellmymembershipcard_tv_storename);
			holder.preferentialdesc = (TextView) convertView.findViewById(R.id.cellmymembershipcard_tv_preferentialdesc);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon_for_icon);
			// One listener object serves every icon; it tells rows apart only by the position tag
			// that getView sets below.
			holder.icon.setOnClickListener(mClickListener);
			convertView.setTag(holder);
			
			final View v = holder.bg;
			  ViewTreeObserver vto2 = convertView.getViewTreeObserver(); 
			  // Registered once per inflated row and never removed, so it runs on every layout
			  // pass of that row.
			  vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 

			        @Override 
			        public void onGlobalLayout() { 
			        	
			        	DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

			        	int width = dm.widthPixels;
			        	int height = dm.heightPixels;
			        	
			        	// Both reference sizes use the same density, so only their ratio matters.
			        	// For example, on a 1080 px wide screen at density 3, sw is 960 and sh is
			        	// 195, so x = 1080*195/960 = 219 after integer division. Multiplying
			        	// before dividing keeps that precision.
			        	int sw = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, dm);
						int sh = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, dm);
			            
			        	// 按320x65dp的比例缩放背景到屏幕宽度
			        	int x = width*sh/sw;
			        	
			        	  // The cast requires the background's parent to be a RelativeLayout.
			        	  RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams(); 
			        	  // Set only when the size changes: setting it asks for another layout pass.
			        	  if (lp.width == width && lp.height == x) return;
			        	  lp.width = width;
			        	  lp.height = x;
			        	  
			        	  v.setLayoutParams(lp); 
			         
			        } 
			    }); 
			
		}
		// Read from the tag in both cases, whether the view was just inflated or recycled.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		
		Goods entity = getItem(position);
		libImageLoader.displayImage(entity.cate_ico, holder.bg, mImageCardOptions);
		holder.store_name.setText(entity.store_name);
		
        String preferentialdesc = entity.getGoodsName();
		holder.preferentialdesc.setText(preferentialdesc);
		// Stored as an Integer because the click listener casts the tag back to Integer.
		holder.icon.setTag(position);
		
		return convertView;
	}

	private void bindData(Goods goods, ViewHolder holder) {
        libImageLoader.displayImage(goods.pic_url, holder.icon, mImageCardOptions);
        String goods_name = goods.getGoodsName();
        if(goods.goods_name != null){
            SpannableString msp = new SpannableString(goods_name);
            int size = goods.goods_name.size();
            int start = 0;
            for(int i = 0; i< size;i++){
                int length = goods.goods_name.get(i).length();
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
        holder.store_name.setText(goods.store_name);
    }
    
    /**
     * Each call builds a new options object with disc caching and one placeholder for all three
     * cases.
     */
    public static DisplayImageOptions getCardImageOptions(){
        return new DisplayImageOptions.Builder().cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
        .showImageForEmptyUri(R.drawable.sz_detault_cardlist)  // 设置图片Uri为空或是错误的时候显示的图片
        .showImageOnFail(R.drawable.sz_detault_cardlist)       // 设置图片加载或解码过程中发生错误显示的图片
        .showImageOnLoading(R.drawable.sz_detault_cardlist).build();
    }
    
	class ViewHolder {
	    ImageView icon;
		
		ImageView bg;
		TextView store_name;
		TextView name;
		TextView preferentialdesc;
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
	    
	    /**
	     * Receives the adapter position of the tapped icon, as taken from its tag.
	     */
	    public interface OnClickIconListener {
	    	void onClickIcon(int position);
	    }

}
