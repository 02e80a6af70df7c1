/*
 * A ViewPager that shows one full-size ImageView for each SwitchImage URL, loaded through
 * LibImageLoader, and reports the index of a tapped page to an onImageClickListener. The images
 * list is shared with the inner adapter. addImages appends to it and attaches the adapter, so it
 * must be called before updateImages, which replaces the list and only notifies the adapter.
 */
package com.mall.szhfree.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.leju.library.LibImageLoader;
import com.leju.library.imageloader.core.DisplayImageOptions;
import com.leju.library.util.Logger;
import com.mall.szhfree.adapter.BusinessAdapter;
import com.mall.szhfree.bean.impl.SwitchImage;

import java.util.ArrayList;

/**
 * 图片轮播
 */
public class ImagePager extends ViewPager{

	public ImagePager(Context context) {
		super(context);
	}
	public ImagePager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Backing list read by the adapter. getImages returns this same list, so edits made through it
	 * reach the pager only on a later notifyDataSetChanged or setAdapter.
	 */
	ArrayList<SwitchImage> images =new ArrayList<SwitchImage>();
	ViewAdpter adpter = new ViewAdpter();
	
	/**
	 * Read when a page is built, so a change applies only to pages created afterwards. True
	 * stretches images with FIT_XY.
	 */
	private boolean isFIT = true;
	public void setFIT(boolean isFIT){
		this.isFIT = isFIT;
	}
	
	public void setImageListener(onImageClickListener l){
		mListener = l;
	}
	public void addImages(ArrayList<SwitchImage> images){
		this.images.addAll(images);
		// The adapter is set again on every call, so each addImages rebuilds the pager from the
		// full list.
		setAdapter(adpter);
	}
	public void updateImages(ArrayList<SwitchImage> images){
		this.images.clear();
		this.images.addAll(images);
		adpter.notifyDataSetChanged();
	}
	public interface onImageClickListener{
		void onClick(int position);
	}
	onImageClickListener mListener;
	
	public ArrayList<SwitchImage> getImages(){
		return images;
	}
	
	class ViewAdpter extends PagerAdapter{
		LayoutParams mLayoutParams = new LayoutParams(); 
		public ViewAdpter(){
			mLayoutParams.width = LayoutParams.MATCH_PARENT;
			mLayoutParams.height = LayoutParams.MATCH_PARENT;
			libImageLoader = LibImageLoader.getInstance();
			mOptions = BusinessAdapter.getDisplayImageOptions();
		}
		LibImageLoader libImageLoader;
		DisplayImageOptions mOptions;
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
		@Override
		public int getCount() {
			return images.size();
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = new ImageView(getContext());
			if (isFIT) imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			libImageLoader.displayImage(images.get(position).getImageUrl(), imageView ,mOptions);
			container.addView(imageView);
			// mListener is read at click time, so a listener set after the pages exist still
			// works. position is the fixed index this page was built for.
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null)mListener.onClick(position);
				}
			});
			Log.v("lp", "instantiateItem "+images.get(position).getImageUrl());
			return imageView;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only ImageView pages are removed, and instantiateItem creates nothing else.
			if (object instanceof ImageView){
				Logger.i("ImageView");
				container.removeView((View) object);
			}
		}
	}
}
