/*
 * Shows picked bitmaps in a grid of three per row, where a null entry in dataList is drawn as an
 * add-photo cell, and uploads each added bitmap to collect the picture URLs the server returns.
 * addPicPath inserts a bitmap before the placeholder, reloadData rebuilds every cell from
 * dataList, and upLoadPic writes the bitmap to a JPEG file and posts it through HttpClent. A
 * successful response appends its URL to picupdatereturnurl, and a failure removes the bitmap
 * again and rebuilds the grid. Deleting a cell removes its bitmap and the URL at the same index,
 * so the two lists are matched by position.
 */
package com.mall.szhfree.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mall.szhfree.AppContext;
import com.mall.szhfree.R;
import com.mall.szhfree.bean.User;
import com.mall.szhfree.http.HttpCallBack;
import com.mall.szhfree.http.HttpClent;
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.refactor.entity.UpdatePublishPhotoResultEntitiy;
import com.mall.szhfree.refactor.view.ImageShower;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class TYHCustomPublishPhoto extends AbsoluteLayout {
	private final String TAG = "TYHCustomPublishPhoto";
	private Context mContext;
	private TYHCustomPublishPhotoListener listener;
	/**
	 * Grid model with one entry per cell in display order; a null entry marks the add-photo
	 * placeholder, and the add, delete and failure paths keep at most one.
	 */
	private ArrayList<Bitmap> dataList;
	/**
	 * Read by position: the delete handler and the image viewer both use a cell's index into this
	 * list.
	 */
	private ArrayList<String> picupdatereturnurl = new ArrayList<String>();
	private TYHCustomPublishPhoto instance;
	
	/**
	 * Index of the entry that is dropped once an insert grows dataList to seven entries.
	 */
	private int MAX = 6;
	private int cellStandardWidth = 0;
	private int gap = 0;
	private int screenWidth = 0;
	private int padding = 0;
	/**
	 * Total control height from the last reloadData, read by getCustomHeight; it stays 0 until the
	 * grid is first built.
	 */
	private int height = 0;
	
	public ArrayList<String> getPicupdatereturnurl() {
		return picupdatereturnurl;
	}

	public void setPicupdatereturnurl(ArrayList<String> picupdatereturnurl) {
		this.picupdatereturnurl = picupdatereturnurl;
	}
	
	/** 获取上传后的图片地址，以逗号分隔 */
	public String getUpdatePicUrls() {
		
		// With no cells built this returns null rather than an empty string; with cells but no
		// finished upload the result is empty, and the URLs "a.jpg" and "b.jpg" give
		// "a.jpg,b.jpg".
		if (super.getChildCount()<1) {
			return null;
		}else {
			
			StringBuffer sb = new StringBuffer();
			for (String strurl : picupdatereturnurl) {
				sb.append(strurl).append(",");
			}
			if (sb.length()>0) {
				sb.deleteCharAt(sb.length()-1);
			}
			
			return sb.toString();
		}
	}

	public TYHCustomPublishPhoto(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		dataList = new ArrayList<Bitmap>();
		instance = this;
		setup();
		this.requestLayout();
	}

	public TYHCustomPublishPhoto(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		dataList = new ArrayList<Bitmap>();
		instance = this;
		setup();
	}

	public TYHCustomPublishPhoto(Context context) {
		super(context);
		this.mContext = context;
		dataList = new ArrayList<Bitmap>();
		instance = this;
		
		int screenWidth = this.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = this.getResources().getDisplayMetrics().heightPixels;
		
		// 10 dp in pixels, used as the outer padding, the column gap and the row spacing.
		padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, this.getResources().getDisplayMetrics());
		
		cellStandardWidth = (int) Math.rint(TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, context.getResources().getDisplayMetrics()));

		// Three cells share the width left after four paddings (two outer, two between columns);
		// for example, 1080 px wide with 30 px padding gives (1080-120)/3 = 320 px cells.
		cellStandardWidth = (screenWidth-padding*4)/3;
		gap = padding;
		
		setup();
	}
	/** 初始化数据 */
	private void setup() {
		// The inner padding offsets every absolutely positioned cell, so the coordinates computed
		// in reloadData start at 0.
		super.setPadding(padding,padding,padding,padding);
		if (dataList!=null&&!dataList.isEmpty()) {
			reloadData();
		}
	}

	/**初始化控件*/
	private void reloadData() {
		
		// Cells are rebuilt from scratch each time, so the listeners and positions captured by the
		// old cells are discarded with them.
		if (super.getChildCount()>0) {
			super.removeAllViews();
		}
		
		final int datasize = dataList.size();
		for (int i = 0; i < datasize; i++) {
	        
	        final Bitmap picBitmap = dataList.get(i);
	        
	        final TYHCustomPublishPhotoCell cell = new TYHCustomPublishPhotoCell(mContext);
	        final int position = i;
	        // A null entry becomes the add button, with no delete icon; tapping the whole cell
	        // reports PublishPhotoCellAction_Add with this index, and picking the photo is left to
	        // the listener.
	        if (picBitmap==null) {
	        	cell.mPhoto.setImageResource(R.drawable.icon_tyhaddpic);
	        	cell.mDeleteBtn.setVisibility(View.INVISIBLE);
	        	cell.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						TYHCustomPublishPhotoListener listener = getPublishPhotoListener();
						if (listener!=null) {
							listener.onPublishPhotoCellClick(instance, position, cell, TYHCustomPublishPhotoCellAction.PublishPhotoCellAction_Add);
						}
					}
				});
	        }else {
	        	cell.mPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
	        	cell.mPhoto.setImageBitmap(picBitmap);
	        	
	        	// Opens the full-screen viewer on the uploaded URLs at this cell's index, so it
	        	// shows the URL stored at the same position as the tapped bitmap.
	        	cell.mPhoto.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						Intent nextActivity = new Intent(mContext, ImageShower.class);
						nextActivity.putExtra("picUrls", picupdatereturnurl);
						nextActivity.putExtra("selectpicindex", position);
						mContext.startActivity(nextActivity);
					}
				});
			
	        	cell.mDeleteBtn.setVisibility(View.VISIBLE);
	        	cell.mDeleteBtn.setOnClickListener(new OnClickListener() {
				
					@Override
					public void onClick(View v) {
						// Removes the bitmap by object, not by position, then recycles it only
						// after the ImageView has stopped referencing it.
						dataList.remove(picBitmap);
						cell.mPhoto.setImageDrawable(null);
						if (!picBitmap.isRecycled()) {
							Log.d("TAG", "recycle:"+picBitmap);
							picBitmap.recycle();
						}
						// Re-adds a placeholder unless the list is just the placeholder; for
						// example, deleting from six full cells [b1..b6] leaves five bitmaps and
						// appends null so the add cell reappears.
						boolean hasPlaceholder = false;;
						if (dataList.size()!=1||dataList.get(0)!=null) {
							for (Bitmap bitmap : dataList) {
								if (bitmap==null) {
									hasPlaceholder = true;
								}
							}
							if (!hasPlaceholder) {
								dataList.add(null);
							}
						}
						
						// A URL is dropped only if one exists at the deleted cell's index, so
						// deleting a photo with no stored URL there leaves the URL list unchanged.
						if (position < picupdatereturnurl.size() && !TextUtils.isEmpty(picupdatereturnurl.get(position))) {	//属于上传到服务器的图片删除
							picupdatereturnurl.remove(position);
						}
						
						// The rebuild runs 100 ms later through the view's message queue rather
						// than inside this click handler; the listener then receives the old index
						// and the now-detached cell.
						instance.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								reloadData();
								TYHCustomPublishPhotoListener listener = getPublishPhotoListener();
								if (listener!=null) {
									listener.onPublishPhotoCellClick(instance, position, cell, TYHCustomPublishPhotoCellAction.PublishPhotoCellAction_Delete);
								}
							}
						}, 100);
					
					}
				});
	        }
	        
	        // Column is i%3 and row is i/3; for example, i = 4 lands in column 1, row 1, at x =
	        // cell+gap and y = cell+padding.
	        int xForCell = (i%3)*(cellStandardWidth+ gap);
			int yForCell = (i/3)*(cellStandardWidth + padding);
			int widthForCell =  cellStandardWidth;
			int heightForCell = cellStandardWidth;
			
			LayoutParams allp = new LayoutParams(cellStandardWidth, cellStandardWidth, xForCell, yForCell);
			
			super.addView(cell, allp);
			
		}
		
		// Rows = (datasize-1)/3 + 1, each one cell tall, with padding between rows plus top and
		// bottom padding; for example, 4 entries give 2 rows, or 2*cell + 3*padding, and Java
		// integer division counts 0 entries as one row.
		height = ((datasize-1)/3)*(padding)+((datasize-1)/3)*cellStandardWidth+cellStandardWidth+padding*2;
		ViewGroup.LayoutParams vglp = super.getLayoutParams();
		// Only existing layout params are updated; before the view has a parent, just the height
		// field changes.
		if (vglp!=null) {
			vglp.height = height;
			super.setLayoutParams(vglp);
		}
		
	}
	
	/** 小类：控件对照 */
	public class TYHCustomPublishPhotoCell extends RelativeLayout{
		
		/** 图片 */
		public ImageView mPhoto;
		/** 删除按钮 */
		public ImageView mDeleteBtn;
		
		public ImageView getPhotoImageView() {
			return mPhoto;
		}


		public ImageView getDeleteBtn() {
			return mDeleteBtn;
		}
		
		public TYHCustomPublishPhotoCell(Context context, AttributeSet attrs,
				int defStyle) {
			super(context, attrs, defStyle);
			
		}

		public TYHCustomPublishPhotoCell(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public TYHCustomPublishPhotoCell(Context context) {
			super(context);
			
			View containerView = View.inflate(context, R.layout.cell_for_publishphoto, null);
			mPhoto = (ImageView) containerView.findViewById(R.id.cell_for_publishphoto_iv_photo);
			mDeleteBtn = (ImageView) containerView.findViewById(R.id.cell_for_publishphoto_iv_btnDelete);
			containerView.getLayoutParams();
			
			super.addView(containerView);
		}
		
	}
	
	/**
	 * Height computed by the last reloadData, useful for sizing a parent because reloadData only
	 * writes it into layout params that already exist.
	 */
	public int getCustomHeight()
	{
		return height;
	}

	/** CUSTOM DELEGATE */
	public enum TYHCustomPublishPhotoCellAction{
		PublishPhotoCellAction_Delete,	//删除
		PublishPhotoCellAction_Add	//点击按钮，添加	
	}
	public interface TYHCustomPublishPhotoListener{
		/** 点击单元格（添加或删除）
		 * @param custom
		 * @param index
		 * @param cell
		 * @param action
		 */
		public void onPublishPhotoCellClick(TYHCustomPublishPhoto custom, int index, TYHCustomPublishPhotoCell cell, TYHCustomPublishPhotoCellAction action);
		
		/**
		 * Called with true after a URL is stored, and with false after a failed upload has been
		 * rolled back.
		 */
		public void onPhotoUpdateFinish(boolean success);
	}
	
	private void addnull() {
		Bitmap pic = null;
		
		if (pic==null) {//添加一个放置按钮
			dataList.add(null);
		}else if (dataList.isEmpty()) {
			dataList.add(pic);
			dataList.add(null);
		}else if (dataList.size()<7&&dataList.lastIndexOf(null)>=0) {//控制不超出最大数，也存在最后一个占空控件位置,同时dataList中已经存在空数据时不再添加
			//插入法
			int index = dataList.indexOf(null);
			dataList.add(index,pic);	//动态添加
			
			if (dataList.size()>=7) {
				dataList.remove(MAX);
			}
		}
	}
	
	/**
	 * For example, [b1..b5, null] has size 6, so b6 goes in at the placeholder's index 5, giving
	 * seven entries, and remove(MAX) drops the trailing null, leaving six photos and no add cell.
	 * A null argument only appends a placeholder and starts no upload.
	 */
	public void addPicPath(Bitmap pic) {
		if (pic==null) {//添加一个放置按钮
			dataList.add(null);
		}else if (dataList.isEmpty()) {
			dataList.add(pic);
			dataList.add(null);
		}else {
			
			// A list that already holds seven entries is rejected with no rebuild and no upload.
			if (dataList.size()<7) {
				
				if (dataList.lastIndexOf(null)>=0) {//控制不超出最大数，也存在最后一个占空控件位置,同时dataList中已经存在空数据时不再添加
					//插入法
					int index = dataList.indexOf(null);
					dataList.add(index,pic);	//动态添加
					
					if (dataList.size()>=7) {
						dataList.remove(MAX);
					}
				}
				
			}else {//已经上限，不可以再添加了
				
				return;
			}
		}
		
		// The grid is rebuilt before the upload starts, so the new photo shows while the request
		// runs.
		reloadData();
		if (pic!=null) {
			upLoadPic(pic);
		}
	}

	private void upLoadPic(Bitmap pic) {
		
		try {
			showProgressBar();
			Log.d("TAG", "thread:"+Thread.currentThread().getId()+"  pic:"+pic);
			// Every upload writes to the same fixed file in external storage and deletes any
			// earlier one first, so the file holds only the latest bitmap.
			String dirPath = Environment
					.getExternalStorageDirectory().toString()
					+ "/taiyouhui/";

			File dir = new File(dirPath);
			if (!dir.exists()) {
				dir.mkdir();
			}
			String filaName = "publicphoto.jpg";

			String filePath = dirPath + filaName;
			
			File f = new File(filePath);
			if (f.exists()) {
				f.delete();
			}
			
			FileOutputStream out = new FileOutputStream(f);
			pic.compress(Bitmap.CompressFormat.JPEG, 100, out);
			
			out.flush();
			out.close();

			HttpClent<User> clent = new HttpClent<User>(mContext);		
			clent.setUrlPath("core.action.uploadpic");
			clent.addParam("pic", f);
			clent.setClsType(UpdatePublishPhotoResultEntitiy.class);
			clent.setCusCallback(new HttpCallBack<User>() {
				@Override
				public void onSuccess(User m, Object newParam, Object... object) {
					// Casts the parsed response to the type set with setClsType and stores its
					// data.pic URL; URLs accumulate in the order the success callbacks run.
					UpdatePublishPhotoResultEntitiy resultEntity = (UpdatePublishPhotoResultEntitiy) newParam;
					String updatepicurl = resultEntity.data.pic;
					picupdatereturnurl.add(updatepicurl);
					
					//回调
					TYHCustomPublishPhotoListener listener = getPublishPhotoListener();
					if (listener!=null) {
						listener.onPhotoUpdateFinish(true);
					}
				}

				@Override
				public void onFinish() {
					hideProgressBar();
				}
				@Override
				public void onFailure(Throwable arg0, String arg1) {
					// Rollback after 200 ms: the bitmap leaves the grid, a placeholder is ensured,
					// the grid is rebuilt, a toast is shown and the listener gets false.
					postDelayed(new Runnable() {
						
						@Override
						public void run() {
							//移除当前图片
							dataList.remove(pic);
							
							// If only the placeholder is left, the views are cleared first, and
							// reloadData below still rebuilds the single add cell.
							if (dataList.size()==1&&dataList.get(0)==null) {
								removeAllViews();
							}else {
								boolean hasPlaceholder = false;

								for (Bitmap bitmap : dataList) {
									if (bitmap==null) {
										hasPlaceholder = true;
									}
								}
								if (!hasPlaceholder) {
									dataList.add(null);
								}
							}
							
							reloadData();
							AppContext.showToast("上传图片失败");
							
							//回调
							TYHCustomPublishPhotoListener listener = getPublishPhotoListener();
							if (listener!=null) {
								listener.onPhotoUpdateFinish(false);
							}
						}
					}, 200);
					
				}
			});
			clent.sendPostRequest();

		} catch (Exception e) {
			e.printStackTrace();
			hideProgressBar();
			dataList.remove(pic);
			if (!dataList.contains(null)) {
				dataList.add(null);
			}
			reloadData();
			TYHCustomPublishPhotoListener listener = getPublishPhotoListener();
			if (listener!=null) {
				listener.onPhotoUpdateFinish(false);
			}
		}
		
		Log.d("TAG", "update pic thread finish");
	}
	
	class UploadPicRunnable implements Runnable{
		private Bitmap pic;
		public UploadPicRunnable(Bitmap pic) {
			this.pic = pic;
			
		}
		
		@Override
		public void run() {
			
			try {
				showProgressBar();
				Log.d("TAG", "thread:"+Thread.currentThread().getId()+"  pic:"+pic);
				String dirPath = Environment
						.getExternalStorageDirectory().toString()
						+ "/taiyouhui/";

				File dir = new File(dirPath);
				if (!dir.exists()) {
					dir.mkdir();
				}
				String filaName = "publicphoto.jpg";

				String filePath = dirPath + filaName;
				
				File f = new File(filePath);
				if (f.exists()) {
					f.delete();
				}
				
				FileOutputStream out = new FileOutputStream(f);
				pic.compress(Bitmap.CompressFormat.JPEG, 100, out);
				
				out.flush();
				out.close();

				HttpClent<User> clent = new HttpClent<User>(mContext);		
				clent.setUrlPath("core.action.uploadpic");
				clent.addParam("pic", f);
				clent.setClsType(UpdatePublishPhotoResultEntitiy.class);
				clent.setCusCallback(new HttpCallBack<User>() {
					@Override
					public void onSuccess(User m, Object newParam, Object... object) {
						UpdatePublishPhotoResultEntitiy resultEntity = (UpdatePublishPhotoResultEntitiy) newParam;
						String updatepicurl = resultEntity.data.pic;
						picupdatereturnurl.add(updatepicurl);
						
						//回调
						TYHCustomPublishPhotoListener listener = getPublishPhotoListener();
						if (listener!=null) {
							listener.onPhotoUpdateFinish(true);
						}
					}

					@Override
					public void onFinish() {
						hideProgressBar();
						pic = null;
					}
					@Override
					public void onFailure(Throwable arg0, String arg1) {
						postDelayed(new Runnable() {
							
							@Override
							public void run() {
								//移除当前图片
								dataList.remove(pic);
								
								if (dataList.size()==1&&dataList.get(0)==null) {
									removeAllViews();
								}else {
									boolean hasPlaceholder = false;

									for (Bitmap bitmap : dataList) {
										if (bitmap==null) {
											hasPlaceholder = true;
										}
									}
									if (!hasPlaceholder) {
										dataList.add(null);
									}
								}
								
								reloadData();
								
								AppContext.showToast("上传图片失败");
								
								//回调
								TYHCustomPublishPhotoListener listener = getPublishPhotoListener();
								if (listener!=null) {
									listener.onPhotoUpdateFinish(false);
								}
							}
						}, 200);
						
					}
				});
				clent.sendPostRequest();

			} catch (Exception e) {
				e.printStackTrace();
			}
			
			Log.d("TAG", "update pic thread finish");
		
		}
		
	}
	
	/**
	 * A dialog appears only when the context is a BaseActivity; posting through runOnUiThread lets
	 * this be called from any thread.
	 */
	private void showProgressBar() {
		if (mContext instanceof BaseActivity) {
			final BaseActivity activity = (BaseActivity) mContext;
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					activity.showProgressDialog("上传中...");
				}
			});
			
		}
	}
	/**
	 * The dialog closes one second after this call, posted to the UI thread and then to this
	 * view's handler.
	 */
	private void hideProgressBar() {
		if (mContext instanceof BaseActivity) {
			final BaseActivity activity = (BaseActivity) mContext;
			
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					postDelayed(new Runnable() {
						
						@Override
						public void run() {
							activity.stopProgressDialog();
						}
					}, 1000);
				}
			});
		}
	}
	
	public TYHCustomPublishPhotoListener getPublishPhotoListener() {
		return listener;
	}

	/**
	 * Holds a single listener; setting a new one replaces the old, and null turns off all
	 * callbacks.
	 */
	public void setPublishPhotoListener(TYHCustomPublishPhotoListener listener) {
		this.listener = listener;
	}
}
