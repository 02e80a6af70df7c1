/*
 * Full-screen image viewer. It reads a list of picture URLs or file paths, a default bitmap and a
 * start index from the launching Intent, builds one zoomable PhotoView per entry, and pages
 * through them with a row of indicator dots. The pager adapter loads each page's picture when that
 * page is instantiated, through the image loader for http URLs or by decoding a local file. It
 * caches the bitmap by page index in picBitmaps. A long press on a page whose bitmap is cached
 * offers to save it: a worker thread writes a PNG or JPEG to external storage, registers it with
 * MediaStore and posts the result toast back through mHandler.
 */
package com.mall.szhfree.refactor.view;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.leju.library.LibImageLoader;
import com.leju.library.imageloader.core.DisplayImageOptions;
import com.leju.library.imageloader.core.FailReason;
import com.leju.library.imageloader.core.ImageLoadingListener;
import com.mall.szhfree.AppContext;
import com.mall.szhfree.R;
import com.mall.szhfree.view.FreeDialog;
import com.mall.szhfree.view.LoadingView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import uk.co.senab.photoview.PhotoView;

public class ImageShower extends Activity {

	private ViewPager mViewPager;
	/**
	 * Pages shown by the pager, one per URL. onCreate replaces this list. With neither URLs nor a
	 * default bitmap it stays empty, so the pager has zero pages.
	 */
	private ArrayList<PhotoView> mviewarrayArrayList = new ArrayList<PhotoView>();
	private ArrayList<String> picUrls;
	private LinearLayout categorypointerlayout;
	private DisplayImageOptions mImageOptionsStoreStatus;
	private LibImageLoader libImageLoaderStoreStatus;
	private LoadingView mLoadingView;
	private RelativeLayout mRootlayout;
	private LinearLayout loaddingDialog;

	/**
	 * Adds the loading overlay as a full-size child of the root layout and raises it above the
	 * pager. The overlay is created once and reused, and it is removed first if the root already
	 * holds it at an index above 0.
	 */
	private void showLoadingView() {
		if (mLoadingView == null)
			mLoadingView = new LoadingView(this);
		if (mRootlayout.indexOfChild(mLoadingView) > 0)
			mRootlayout.removeView(mLoadingView);
		RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		mRootlayout.addView(mLoadingView, rllp);
		mLoadingView.bringToFront();
		mLoadingView
				.showLoadingView("\u52a0\u8f7d\u4e2d\u00b7\u00b7\u00b7");
	}

	/**
	 * Removes the overlay 100 ms later through a Runnable posted on the root layout, then calls
	 * showFinish on it. Nothing happens if the overlay was never created.
	 */
	private void hideLoadingView() {
		if (mLoadingView == null)
			return;
		if (mRootlayout.indexOfChild(mLoadingView) > 0) {
			mRootlayout.postDelayed(new Runnable() {

				@Override
				public void run() {
					mRootlayout.removeView(mLoadingView);
					mLoadingView.showFinish();
				}
			}, 100);
		}
	}

	/**
	 * Bitmaps keyed by page index. The adapter writes an entry when a page's picture loads, and
	 * the save thread reads it; both sides lock on this map. A position can be saved only once it
	 * holds a non-null bitmap.
	 */
	private HashMap<Integer, Bitmap> picBitmaps = new HashMap<Integer, Bitmap>();

	private MediaScannerConnection mScannerConnection;

	// 扫描 /taiyouhui/ 目录下的图片，扫描完成后断开连接
	private MediaScannerConnection.MediaScannerConnectionClient mScannerConnectionClient = new MediaScannerConnection.MediaScannerConnectionClient() {

		@Override
		public void onScanCompleted(String path, Uri uri) {
			mScannerConnection.disconnect();
		}

		@Override
		public void onMediaScannerConnected() {
			String dirPath = Environment.getExternalStorageDirectory()
					.toString() + "/taiyouhui/";
			File dir = new File(dirPath);
			if (dir.exists()) {
				for (File f : dir.listFiles()) {
					mScannerConnection.scanFile(f.getAbsolutePath(), "image/*");
				}
			}
		}
	};

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted from the
	 * save thread run there.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_imageshower);
		mRootlayout = (RelativeLayout) findViewById(R.id.imageshower_rootlayout);
		mViewPager = (ViewPager) findViewById(R.id.hackyViewPager1);

		findViewById(R.id.imageview1111111).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// Optional extras: picUrls is a list of http URLs or local file paths, and defaultImage is
		// used only when that list is null or empty.
		picUrls = (ArrayList<String>) getIntent().getSerializableExtra(
				"picUrls");
		Bitmap defImage = getIntent()
				.getParcelableExtra("defaultImage");
		categorypointerlayout = (LinearLayout) findViewById(R.id.category_pointerlayout);
		if (picUrls != null && picUrls.size() > 0) {

			mviewarrayArrayList = new ArrayList<PhotoView>(picUrls.size());
			// One PhotoView per URL, in the same order, so the page index, the URL index and the
			// picBitmaps key all agree. Each view shows the small placeholder icon until its
			// picture loads.
			for (int index = 0; index < picUrls.size(); index++) {
				PhotoView photoView = new PhotoView(this);
				// Copy of the loop index captured so the long-click and save callbacks know which
				// page they belong to.
				final int position = index;
				photoView.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {

						// The save dialog appears only once this page's bitmap has loaded as
						// non-null. Either way the long press is consumed by returning true.
						if (picBitmaps.containsKey(position)
								&& picBitmaps.get(position) != null) {
							final FreeDialog dialog = new FreeDialog(
									ImageShower.this);
							dialog.setTitle(null);
							dialog.message.setText("保存到相册");
							dialog.confim.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Compression and file writing run off the UI thread. The
									// dialog is dismissed right after the thread starts, without
									// waiting for it.
									new Thread(new Runnable() {

										@Override
										public void run() {
											boolean isSaved = false;
											try {
												Bitmap savebitmap;
												boolean hasPic;
												// Reads the bitmap under the same lock the adapter
												// uses when storing it.
												synchronized (picBitmaps) {
													hasPic = picBitmaps
															.containsKey(position);
													savebitmap = picBitmaps
															.get(position);
												}
												if (hasPic) {
													// The file name is the absolute value of a random
													// UUID's hash code, for example 123456789, plus the
													// extension chosen below, so repeated saves of one
													// picture create separate files.
													String uuid = UUID
															.randomUUID()
															.toString();
													String fn = ""
															+ Math.abs(uuid
																	.hashCode());
													String dirPath = Environment
															.getExternalStorageDirectory()
															.toString()
															+ "/taiyouhui/";
													File dir = new File(dirPath);
													// Creates only the last directory level. If the
													// folder still cannot be used, opening the stream
													// throws, which leaves isSaved false.
													if (!dir.exists()) {
														dir.mkdir();
													}
													String filaName = null;

													String picurl = picUrls
															.get(position);
													// The extension follows the URL suffix, compared
													// case-insensitively. Anything other than .png is
													// saved as .jpg.
													if (picurl.toLowerCase()
															.endsWith(".png"))
														filaName = fn + ".png";
													else
														filaName = fn + ".jpg";

													String filePath = dirPath
															+ filaName;// "/taiyouhui/"
													File file = new File(
															filePath);
													// Deletes any existing file with the generated name
													// before writing.
													if (file.exists()) {
														file.delete();
													}
													// Quality 100 is the maximum for JPEG, and PNG
													// ignores the quality value. Each stream is closed
													// in finally even if compress throws.
													if (picurl.toLowerCase()
															.endsWith(".png")) {
														FileOutputStream out = new FileOutputStream(
																file);
														try {
															savebitmap.compress(
																	Bitmap.CompressFormat.PNG,
																	100, out);
															out.flush();
														} finally {
															out.close();
														}
													} else {
														FileOutputStream out = new FileOutputStream(
																file);
														try {
															savebitmap
																	.compress(
																			Bitmap.CompressFormat.JPEG,
																			100,
																			out);
															out.flush();
														} finally {
															out.close();
														}

													}

													Log.i("ImageShower", "写图片");
													// Registers the picture with MediaStore, which keeps
													// its own copy (it takes no file path or wildcard
													// type), then requests a media scan so the gallery
													// lists the file.
													MediaStore.Images.Media.insertImage(
															ImageShower.this.getContentResolver(),
															savebitmap, filaName, filaName);

													ImageShower.this
															.sendBroadcast(new Intent(
																	Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
																	Uri.fromFile(file)));
													Log.i("ImageShower",
															"非小米插入相册");

													// Three device models get an extra MediaStore insert
													// from the file path. Two are matched by exact
													// lower-cased model name and the third by substring,
													// so any model containing it also matches. A failure
													// of that insert is caught and does not change the
													// save result.
													String model = Build.MODEL
															.toLowerCase();
													if (TextUtils.equals(model,
															"MI 2S".toLowerCase())
															|| TextUtils.equals(
																	model.toLowerCase(),
																	"MI 3W"
																			.toLowerCase())
															|| TextUtils.indexOf(
																	model,
																	"HM NOTE 1"
																			.toLowerCase()) >= 0) {// 小米2S、小米3W或红米Note

														ContentResolver cr = getContentResolver();
														Log.i("ImageShower",
																"手机型号为米3或者米2或者红米");
														String fileUri = "file:///"
																+ file.getAbsolutePath();
														File saveFile = new File(
																fileUri);
														if (saveFile != null
																&& saveFile
																		.exists()) {
														}

														try {
															MediaStore.Images.Media
																	.insertImage(
																			cr,
																			fileUri,
																			filaName,
																			"taiyouhui");
														} catch (Exception e) {
															e.printStackTrace();
															Log.i("ImageShower",
																	"手机型号为米3或者米2");
														}

													}
												} else {
													// No bitmap for this position: the failure toast is
													// shown here, and the method returns without posting
													// a result.
													AppContext
															.showToast("保存图片失败");
													return;
												}
												// Reached only when every step above finished
												// without an exception. Any exception skips this
												// line, so the save is reported as failed.
												isSaved = true;
											} catch (Exception e) {
												e.printStackTrace();
											}
											final boolean saveSucceeded = isSaved;
											// Posts the outcome through mHandler so the toast is
											// shown on the main thread.
											mHandler.post(new Runnable() {

												@Override
												public void run() {
													if (saveSucceeded) {
														AppContext
																.showToast("保存图片成功");
													} else {
														AppContext
																.showToast("保存图片失败");
													}
												}
											});

										}
									}).start();
									dialog.dismiss();
								}
							});
							dialog.cancle.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
							dialog.show();
						}

						return true;
					}
				});
				photoView.setImageResource(R.drawable.icon_pic_small);
				mviewarrayArrayList.add(photoView);
			}

			// Builds one indicator dot per page with 3 dp of padding converted to pixels, for
			// example 6 px at density 2.0. The first dot starts selected.
			for (int i = 0; i < mviewarrayArrayList.size(); i++) {
				ImageView mImageView = new ImageView(this);
				int padding = (int) TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
								getResources().getDisplayMetrics());
				mImageView.setPadding(padding, padding, padding, padding);
				if (i == 0) {
					mImageView
							.setImageResource(R.drawable.xmldrawable_indicator_sel);
				} else {
					mImageView
							.setImageResource(R.drawable.xmldrawable_indicator_def);
				}
				categorypointerlayout.addView(mImageView);
			}
			// With a single picture the dots are INVISIBLE rather than GONE, so they still keep
			// their space.
			if (picUrls.size() <= 1) {
				categorypointerlayout.setVisibility(View.INVISIBLE);
			} else {
				categorypointerlayout.setVisibility(View.VISIBLE);
			}
		} else if (defImage != null) {// 如果列表是空的，说明没有返回图片列表，那就吧默认的放置进去
			// The single default page gets no indicator dots and no long-press save.
			PhotoView photoView = new PhotoView(this);
			photoView.setImageBitmap(defImage);
			mviewarrayArrayList = new ArrayList<PhotoView>();
			mviewarrayArrayList.add(photoView);
		}

		mViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// Highlights the dot whose index equals the new page and resets all
						// others. Child order matches page order because the dots were added in
						// that order.
						for (int i = 0; i < categorypointerlayout
								.getChildCount(); i++) {
							ImageView mPoint = (ImageView) categorypointerlayout
									.getChildAt(i);
							if (position == i) {
								mPoint.setImageResource(R.drawable.xmldrawable_indicator_sel);
							} else {
								mPoint.setImageResource(R.drawable.xmldrawable_indicator_def);
							}
						}
					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
						System.out.println("onPageScrolled");
					}

					@Override
					public void onPageScrollStateChanged(int state) {
						System.out.println("onPageScrollStateChanged");
					}
				});

		// The adapter holds this same list object, so it sees whatever the list contains.
		SamplePagerAdapter spa = new SamplePagerAdapter(mviewarrayArrayList);
		mViewPager.setAdapter(spa);
		// Start page from the Intent, defaulting to 0. The dots are set here directly rather than
		// through the page listener, and an index beyond the dot count leaves no dot selected.
		int selectpicindex = getIntent().getIntExtra("selectpicindex", 0);
		mViewPager.setCurrentItem(selectpicindex);
		for (int i = 0; i < categorypointerlayout.getChildCount(); i++) {
			ImageView mPoint = (ImageView) categorypointerlayout.getChildAt(i);
			if (selectpicindex == i) {
				mPoint.setImageResource(R.drawable.xmldrawable_indicator_sel);
			} else {
				mPoint.setImageResource(R.drawable.xmldrawable_indicator_def);
			}
		}
		libImageLoaderStoreStatus = LibImageLoader.getInstance();
		// Display options with disk and memory caching, and the placeholder icon for empty, failed
		// and in-progress loads.
		mImageOptionsStoreStatus = new DisplayImageOptions.Builder()
				.cacheOnDisc(true).cacheInMemory(true)
				.showImageForEmptyUri(R.drawable.icon_pic_small)
				.showImageOnFail(R.drawable.icon_pic_small)
				.showImageOnLoading(R.drawable.icon_pic_small).build();

	}

	/**
	 * Adapter over a fixed list of PhotoViews whose pages reuse those same view objects. Pictures
	 * are loaded again each time a page is instantiated.
	 */
	class SamplePagerAdapter extends PagerAdapter {

		private ArrayList<PhotoView> mPhotoViews;

		public SamplePagerAdapter(ArrayList<PhotoView> mPhotoViews) {
			this.mPhotoViews = mPhotoViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view but keeps it in the list, so instantiateItem can add the same
			// PhotoView again later.
			container.removeView(this.mPhotoViews.get(position));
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
		public int getCount() {
			// One page per PhotoView; an empty list gives a pager with no pages.
			return mPhotoViews.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			final PhotoView photoView = mPhotoViews.get(position);
			// Without URLs, as in the default-bitmap case, the page shows whatever the PhotoView
			// already holds.
			if (picUrls != null && !picUrls.isEmpty()) {
				String picurl = picUrls.get(position);
				// Paths starting with /data/files/ get a fixed host prefixed, so they take the
				// http branch.
				if (picurl.startsWith("/data/files/"))
					picurl = "http://static.example/" + picurl;
				// For http URLs a thumbnail suffix is swapped for the full-size name, e.g.
				// .../p_s.jpg becomes .../p.jpg. The check needs the suffix to sit after index 0.
				if (picurl.startsWith("http://")) {
					if (picurl.toLowerCase().indexOf("_s.jpg") > 0) {
						picurl = picurl.replace("_s.jpg", ".jpg");
					}
					if (picurl.toLowerCase().indexOf("_s.png") > 0) {
						picurl = picurl.replace("_s.png", ".png");
					}

					// Loads asynchronously. On completion the bitmap replaces the placeholder and
					// is cached by position for saving. Failures and cancellations leave the
					// placeholder and add no cache entry.
					libImageLoaderStoreStatus.loadImage(picurl,
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									try {
										photoView.setImageBitmap(loadedImage);
										synchronized (picBitmaps) {
											picBitmaps.put(position, loadedImage);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
								}
							});

				} else {
					// Any other string is treated as a local file path and decoded synchronously
					// on the UI thread. A missing file leaves the placeholder with no cache entry,
					// and an undecodable one caches null, which the long-press check rejects.
					Bitmap bt;
					try {
						FileInputStream in = new FileInputStream(picurl);
						try {
							bt = BitmapFactory.decodeStream(in);
						} finally {
							try {
								in.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						photoView.setImageBitmap(bt);
						synchronized (picBitmaps) {
							picBitmaps.put(position, bt);
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}

				}
			}
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// Returns the PhotoView itself as the page key, which isViewFromObject compares by
			// identity.
			return this.mPhotoViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

}
