/*
 * Shows a list of images full screen in a ViewPager of PhotoViews. onCreate reads the image list
 * and a start index from the Intent and clamps the index. It builds one dot per image, only when
 * there are several, sets the adapter, and calls onPageSelected itself to set the title and dots.
 * Each page change updates the title, or shows "n/total" when an image has none, and highlights
 * its dot. Saving decodes the loader's disc-cached file for the current page, writes it under the
 * external storage directory, and registers it with the media store.
 */
package com.mall.szhfree.business;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.leju.library.LibImageLoader;
import com.leju.library.LibViewFinder;
import com.leju.library.anonotation.ViewAnno;
import com.leju.library.imageloader.core.DisplayImageOptions;
import com.mall.szhfree.R;
import com.mall.szhfree.adapter.BusinessAdapter;
import com.mall.szhfree.bean.impl.SwitchImage;

import uk.co.senab.photoview.PhotoView;

/**
 * 全屏看图：左右滑动切换，双指或双击缩放；标题栏显示图片标题，底部圆点标出当前页，可保存到相册。
 * Extras: FOCUSES 图片列表 (ArrayList&lt;SwitchImage&gt;)，INDEX 起始位置。
 */
public class BusinessFocusImageAct extends Activity implements ViewPager.OnPageChangeListener {

	public static final String FOCUSES = "focuses";
	public static final String INDEX = "index";

	@ViewAnno(id = R.id.imagepager)
	public ViewPager mViewPager;
	@ViewAnno(id = R.id.btn_back, onClicK = "back")
	public Button btn_back;
	@ViewAnno(id = R.id.btn_save, onClicK = "save")
	public Button btn_save;
	@ViewAnno(id = R.id.title)
	public TextView mTitle;
	@ViewAnno(id = R.id.pointerlayout)
	public LinearLayout pointerLayout;

	private ArrayList<SwitchImage> mImages;
	private LibImageLoader mImageLoader = LibImageLoader.getInstance();
	private DisplayImageOptions mOptions = BusinessAdapter.getDisplayImageOptions();

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mImages = (ArrayList<SwitchImage>) getIntent().getSerializableExtra(FOCUSES);
		// With nothing to show, the screen closes before layout and view binding.
		if (mImages == null || mImages.isEmpty()) {
			finish();
			return;
		}
		setContentView(R.layout.act_business_focus);
		LibViewFinder.findView(this);

		int index = getIntent().getIntExtra(INDEX, 0);
		// An out-of-range index falls back to the first image; for example, index 5 with 3 images
		// becomes 0.
		if (index < 0 || index >= mImages.size()) {
			index = 0;
		}
		// 一张图时不显示圆点
		if (mImages.size() > 1) {
			// The dots start without a drawable; onPageSelected assigns white or gray.
			for (int i = 0; i < mImages.size(); i++) {
				ImageView mPoint = new ImageView(this);
				mPoint.setPadding(5, 0, 5, 0);
				pointerLayout.addView(mPoint);
			}
		}
		mViewPager.setAdapter(new FocusAdapter());
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setCurrentItem(index);
		// Called directly because setCurrentItem does not report a selection when the page stays
		// at 0.
		onPageSelected(index);
	}

	public void back() {
		finish();
	}

	/** 把当前图片（已缓存的原图文件）解码，写进 /taiyouhui/ 并存入相册 */
	public void save() {
		String url = mImages.get(mViewPager.getCurrentItem()).getImageUrl();
		// Only the loader's disc cache is read, so an image that has not been downloaded yet
		// cannot be saved.
		File file = TextUtils.isEmpty(url) ? null : mImageLoader.getDiscCache().get(url);
		Bitmap bitmap = file == null || !file.exists() ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bitmap == null) {
			Toast.makeText(this, "图片还没有加载完成", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			// The format follows the URL extension: "a.PNG" is saved as PNG, and anything else is
			// saved as JPEG at quality 100.
			boolean png = url.toLowerCase().endsWith(".png");
			File dir = new File(Environment.getExternalStorageDirectory(), "taiyouhui");
			// mkdir returns false when the directory already exists, which is ignored.
			dir.mkdir();
			// The file name is the cache file's name plus the chosen extension.
			File saved = new File(dir, file.getName() + (png ? ".png" : ".jpg"));
			FileOutputStream out = new FileOutputStream(saved);
			bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			// The bitmap is inserted into the media store, and the written file is also sent to
			// the media scanner.
			MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, saved.getName(), saved.getName());
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(saved)));
			Toast.makeText(this, "保存图片成功", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			// Any failure while writing or inserting shows the failure toast.
			Toast.makeText(this, "保存图片失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onPageSelected(int position) {
		String title = mImages.get(position).getImageTitle();
		if (TextUtils.isEmpty(title)) {
			// Without a title, position 1 of 3 shows "2/3".
			title = (position + 1) + "/" + mImages.size();
		}
		mTitle.setText(title);
		// With a single image no dots exist, so this loop does nothing.
		for (int i = 0; i < pointerLayout.getChildCount(); i++) {
			((ImageView) pointerLayout.getChildAt(i))
					.setImageResource(i == position ? R.drawable.white_point : R.drawable.gray_point);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	class FocusAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is the PhotoView itself.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new PhotoView is created for each page and removed again in destroyItem.
			PhotoView mPhotoView = new PhotoView(container.getContext());
			mImageLoader.displayImage(mImages.get(position).getImageUrl(), mPhotoView, mOptions);
			container.addView(mPhotoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return mPhotoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
