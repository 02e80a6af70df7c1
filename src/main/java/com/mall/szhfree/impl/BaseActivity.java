/*
 * Base screen for the app. onCreate builds a shared frame: a title bar with three buttons, and
 * below it a content FrameLayout. Subclasses put their own layout into that frame with addView or
 * setContentView, and each of those calls then runs LibViewFinder.findView on this activity. The
 * title buttons call overridable hooks. The loading overlay and the no-result text are created
 * lazily as children of the content frame. Photo picking starts a gallery or camera activity with
 * one of four request codes, and onActivityResult turns the result into a file for one of the two
 * onPhotoPicked hooks, either as the file or as a downscaled, upright Bitmap.
 */
package com.mall.szhfree.impl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.leju.library.LibViewFinder;
import com.mall.szhfree.AppContext;
import com.mall.szhfree.R;
import com.mall.szhfree.usercenter.LoginUtil;
import com.mall.szhfree.view.LoadingView;
import com.mall.szhfree.view.TYHProgressDialog;

/**
 * 所有页面的基类：标题栏（返回、标题、右侧两个按钮）加内容区，内容里的 @ViewAnno 控件在 addView 之后绑定；
 * 另有提示、等待框、无结果提示、软键盘与取图等公共方法。
 */
public class BaseActivity extends FragmentActivity {

	/** 取图的请求码：相册/相机，得到 Bitmap 或文件 */
	private static final int REQUEST_GALLERY_BITMAP = 0x7101;
	private static final int REQUEST_CAMERA_BITMAP = 0x7102;
	/**
	 * The two *_FILE codes deliver to onPhotoPicked(File); the other two deliver a decoded Bitmap
	 * to onPhotoPicked(Bitmap).
	 */
	private static final int REQUEST_GALLERY_FILE = 0x7103;
	private static final int REQUEST_CAMERA_FILE = 0x7104;
	/** 打开定位设置，返回后由子类在 onActivityResult 中检查 */
	protected static final int REQUEST_GPS_SETTINGS = 0x9999;

	/**
	 * Always this activity itself, set in onCreate.
	 */
	protected Context mContext;
	protected AppContext mApplication;
	protected RelativeLayout rootLayout;
	protected Button btnLeft, btnRight1, btnRight2;
	protected TextView mTitleView;
	private RelativeLayout mTitleBar;
	/**
	 * Parent of all page content and of the lazily added loading and no-result views; it is
	 * created in onCreate, so addView and setContentView only work after super.onCreate has run.
	 */
	private FrameLayout mContentLayout;
	private LoadingView mLoadingView;
	private TextView mNoResultView;
	private TYHProgressDialog mLoadingDialog;
	private ProgressDialog mWaitingDialog;
	/**
	 * Output file of the latest camera request. It is set just before the camera starts and read
	 * back in onActivityResult, and kept in the saved state under "camera_file" so a recreated
	 * activity still finds it.
	 */
	private File mCameraFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored before anything else so that a camera result arriving after recreation still
		// points at the file the camera wrote.
		String cameraPath = savedInstanceState == null ? null : savedInstanceState.getString("camera_file");
		if (cameraPath != null) {
			mCameraFile = new File(cameraPath);
		}
		mContext = this;
		mApplication = (AppContext) getApplication();
		// Calls super directly because the override below hides the title bar and adds into
		// mContentLayout, and both of those are still null at this point.
		super.setContentView(R.layout.act_base);
		rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
		mTitleBar = (RelativeLayout) findViewById(R.id.titleBar);
		mTitleView = (TextView) findViewById(R.id.title);
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnRight1 = (Button) findViewById(R.id.btnRight1);
		btnRight2 = (Button) findViewById(R.id.btnRight2);

		mContentLayout = new FrameLayout(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// The content frame fills the whole area below the title bar.
		lp.addRule(RelativeLayout.BELOW, R.id.titleBar);
		rootLayout.addView(mContentLayout, lp);

		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnLeftClick();
			}
		});
		btnRight1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnright1Click();
			}
		});
		btnRight2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnright2Click();
			}
		});
	}

	/** 把布局放进内容区，并绑定 @ViewAnno 控件 */
	public void addView(int layoutRes) {
		// With attachToRoot true, the XML root's layout params apply inside the FrameLayout. The
		// finder runs again after every addition, so fields from layouts added later are also
		// covered.
		LayoutInflater.from(this).inflate(layoutRes, mContentLayout, true);
		LibViewFinder.findView(this);
	}

	public void addView(View view) {
		// Later views stack above earlier ones, since this is a FrameLayout.
		mContentLayout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		LibViewFinder.findView(this);
	}

	/** 整页布局（没有标题栏）同样放进内容区，rootLayout 仍是界面的根，可以在它上面 post */
	@Override
	public void setContentView(int layoutResID) {
		// Pages that use setContentView lose the title bar, but the base frame built in onCreate
		// stays the window content.
		hideTitleBar();
		addView(layoutResID);
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		// Null until onCreate has found the view, so titles set earlier only reach the activity
		// title.
		if (mTitleView != null) {
			mTitleView.setText(title);
		}
	}

	@Override
	public void setTitle(int titleId) {
		setTitle(getText(titleId));
	}

	/** 标题栏中间换成自定义的 View */
	public void setTitle(View view, RelativeLayout.LayoutParams params) {
		mTitleView.setVisibility(View.GONE);
		// Mutates the caller's params. Each call adds another view to the bar, and nothing removes
		// the previous one.
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mTitleBar.addView(view, params);
	}

	public void hideTitleBar() {
		mTitleBar.setVisibility(View.GONE);
	}

	public void setButtonIcon(View button, int drawableRes) {
		// Clears the label so only the drawable shows; views that are not TextViews just get the
		// background.
		if (button instanceof TextView) {
			((TextView) button).setText("");
		}
		button.setBackgroundResource(drawableRes);
	}

	public void setButtonText(TextView button, String text) {
		// Also forces the button visible, so one call both shows and labels it.
		button.setVisibility(View.VISIBLE);
		button.setText(text);
	}

	/** 返回键默认关闭本页 */
	protected void btnLeftClick() {
		finish();
	}

	/**
	 * Both right-button hooks do nothing by default; subclasses override them.
	 */
	protected void btnright1Click() {
	}

	protected void btnright2Click() {
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showLoadingDialog() {
		showLoadingDialog("正在加载...");
	}

	public void showLoadingDialog(String text) {
		// One dialog is built on first use and reused; only its text changes on later calls.
		if (mLoadingDialog == null) {
			mLoadingDialog = TYHProgressDialog.createDialog(this);
		}
		// Skips showing while the activity is finishing, because showing a dialog on a window
		// being torn down fails.
		if (!isFinishing()) {
			mLoadingDialog.show(text);
		}
	}

	public void closeLoadingDialog() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	/**
	 * Alias for the loading dialog, as is stopProgressDialog.
	 */
	public void showProgressDialog(String text) {
		showLoadingDialog(text);
	}

	public void stopProgressDialog() {
		closeLoadingDialog();
	}

	public void showWaitingDialog(String text) {
		if (mWaitingDialog == null) {
			// A plain ProgressDialog that the back key can cancel; its message is replaced on
			// every call, even while it is showing.
			mWaitingDialog = new ProgressDialog(this);
			mWaitingDialog.setCancelable(true);
		}
		mWaitingDialog.setMessage(text);
		if (!isFinishing()) {
			mWaitingDialog.show();
		}
	}

	public void closeWaitingDialog() {
		if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
			mWaitingDialog.dismiss();
		}
	}

	/** 内容区上盖一层加载中 */
	public void showLoadingView() {
		if (mLoadingView == null) {
			mLoadingView = new LoadingView(this);
			// Added once as the last child of the content frame, so it covers content added before
			// it; content added afterwards draws above it.
			mContentLayout.addView(mLoadingView);
		}
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadingView.showLoadingView("正在加载...");
	}

	public void hideLoadingView() {
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.GONE);
		}
	}

	public void displayNoResultPromptView() {
		displayNoResultPromptView("暂无数据");
	}

	public void displayNoResultPromptView(String text) {
		if (mNoResultView == null) {
			mNoResultView = new TextView(this);
			mNoResultView.setGravity(Gravity.CENTER);
			mNoResultView.setTextColor(0xff666666);
			mNoResultView.setBackgroundColor(0xfff2f2f2);
			// Added without params, so the FrameLayout default MATCH_PARENT applies and the grey
			// text fills the whole content area, centred.
			mContentLayout.addView(mNoResultView);
		}
		mNoResultView.setText(text);
		mNoResultView.setVisibility(View.VISIBLE);
	}

	public void hideNoResultPromptView() {
		if (mNoResultView != null) {
			mNoResultView.setVisibility(View.GONE);
		}
	}

	public boolean checkIsLogin() {
		return LoginUtil.isLogin();
	}

	/** 提示打开 GPS，去设置页后由 onActivityResult 的 0x9999 再检查 */
	public void displayGPSSwitcherDialog() {
		new AlertDialog.Builder(this).setTitle("提示").setMessage("打开GPS可以更准确地定位，现在去设置吗？")
				.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The result returns with REQUEST_GPS_SETTINGS, which onActivityResult
						// here does not match, so subclasses must check for it themselves.
						startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_GPS_SETTINGS);
					}
				}).setNegativeButton("取消", null).show();
	}

	public void hideSoftInputMethod(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public void showSoftInputMethod(EditText editText) {
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	/** 按下的位置不在输入框上时返回 true，用来收起软键盘 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v instanceof EditText) {
			int[] location = new int[2];
			v.getLocationInWindow(location);
			// Strict bounds test in window coordinates, so a touch exactly on the edge counts as
			// outside. Example: EditText at (100,200) sized 300x80; a touch at (250,240) returns
			// false, a touch at (50,240) returns true. Views that are not EditTexts always return
			// false.
			return !(event.getX() > location[0] && event.getX() < location[0] + v.getWidth()
					&& event.getY() > location[1] && event.getY() < location[1] + v.getHeight());
		}
		return false;
	}

	/** 取一张图片，子类可改成先让用户选择来源 */
	public void takePhoto() {
		// Default source is the gallery, delivered as a Bitmap.
		takeOriginalPhotoByGallery();
	}

	public void takeOriginalPhotoByGallery() {
		pickFromGallery(REQUEST_GALLERY_BITMAP);
	}

	public void takeOriginalPhotoByCamera() {
		takeByCamera(REQUEST_CAMERA_BITMAP);
	}

	public void takeOriginalPhotoFileByGallery() {
		pickFromGallery(REQUEST_GALLERY_FILE);
	}

	public void takeOriginalPhotoFileByCamera() {
		takeByCamera(REQUEST_CAMERA_FILE);
	}

	private void pickFromGallery(int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		startActivityForResult(intent, requestCode);
	}

	private void takeByCamera(int requestCode) {
		// Uses the external cache dir when one is available, else internal cache, with a
		// millisecond-named file. The camera writes there via EXTRA_OUTPUT, so the result is read
		// from mCameraFile and not from the returned intent.
		mCameraFile = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(),
				"photo_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCameraFile));
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mCameraFile != null) {
			// Read back in onCreate.
			outState.putString("camera_file", mCameraFile.getAbsolutePath());
		}
	}

	/** 取到的图片（已按拍摄方向转正） */
	protected void onPhotoPicked(Bitmap pic) {
	}

	/** 取到的原图文件 */
	protected void onPhotoPicked(File photoFile) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK ends here, whatever the request code.
		if (resultCode != RESULT_OK) {
			return;
		}
		File file = null;
		if (requestCode == REQUEST_GALLERY_BITMAP || requestCode == REQUEST_GALLERY_FILE) {
			// A gallery result without an intent gives no file.
			file = data == null ? null : copyToFile(data.getData());
		} else if (requestCode == REQUEST_CAMERA_BITMAP || requestCode == REQUEST_CAMERA_FILE) {
			file = mCameraFile;
		}
		// A missing file, such as a failed copy or a camera that wrote nothing, means neither hook
		// is called.
		if (file == null || !file.exists()) {
			return;
		}
		if (requestCode == REQUEST_GALLERY_FILE || requestCode == REQUEST_CAMERA_FILE) {
			onPhotoPicked(file);
		} else {
			// Decoded at most about 1600 pixels on the long side, then turned upright by the EXIF
			// angle; a failed decode returns null and delivers nothing.
			Bitmap pic = composImage(file);
			if (pic != null) {
				onPhotoPicked(rotateBitmapByDegree(pic, getBitmapDegree(file.getAbsolutePath())));
			}
		}
	}

	/** 相册返回的图片复制成缓存文件 */
	private File copyToFile(Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return new File(uri.getPath());
		}
		// Content URIs are streamed into a new millisecond-named file in internal cache; nothing
		// here deletes these files.
		File out = new File(getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
		InputStream in = null;
		FileOutputStream os = null;
		try {
			in = getContentResolver().openInputStream(uri);
			os = new FileOutputStream(out);
			byte[] buf = new byte[8192];
			int n;
			// read returns -1 at end of stream, which stops the loop.
			while ((n = in.read(buf)) > 0) {
				os.write(buf, 0, n);
			}
			// Closing here lets a failure while closing land in the catch and return null; the
			// closes in finally cover the error path.
			os.close();
			in.close();
			return out;
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (Exception e) {
			}
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/** 长边缩到 1600 像素以内读入，避免大图占满内存 */
	public Bitmap composImage(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only the size is read and no pixels are decoded.
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		int size = Math.max(options.outWidth, options.outHeight);
		options.inSampleSize = 1;
		// Doubles the sample size until the long side divided by it is at most 1600. Example:
		// 4000x3000 gives 4000, then 2000, then 1000, so the sample is 4 and the decode is about
		// 1000x750. For an unreadable file outWidth is -1, the loop is skipped, and the decode
		// below returns null.
		while (size / options.inSampleSize > 1600) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	/** 照片的拍摄方向（度） */
	public int getBitmapDegree(String path) {
		try {
			// A missing tag counts as normal, which gives 0.
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			// Mirrored and transposed orientations also give 0.
			default:
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}

	public Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		if (degree == 0 || bm == null) {
			// Returns the same object when there is nothing to rotate. Otherwise the rotated copy
			// is new, the input is left as is, and for 90 or 270 degrees width and height swap.
			return bm;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
	}
}
