/*
 * Shows the merchant application web page inside the app and connects the page's file inputs to a
 * gallery/camera picker dialog. When the page asks for a file, MyWebChromeClient stores the
 * WebView's callback in mUploadMessage and shows cusdialog. Choosing gallery or camera hands over
 * to BaseActivity's photo helpers, whose result comes back through onPhotoPicked as a file Uri.
 * Cancelling in the dialog, the cancel button or the back key answers with null instead. Each of
 * these paths clears mUploadMessage after answering.
 */
package com.mall.szhfree.haoyouquan.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.huyi.zxing.EncUtil;
import com.mall.szhfree.AppContext;
import com.mall.szhfree.Constants;
import com.mall.szhfree.R;
import com.mall.szhfree.impl.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

public class TYHApplyBusiness2Activity extends BaseActivity {
	
	private String baseurl = "http://192.168.0.223:8080/tyh_wap/act/content/apply.jsp?pm=1";
	
	cusdialog cd = null;
	private boolean isPagedLoadFinished = false;
	WebView webview = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		super.setTitle("申请为商家");
		webview = new WebView(mContext);
		super.addView(webview);
		
		WebSettings webSettings = webview.getSettings();
		// 支持javaScript
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDomStorageEnabled(true);
		
		// The user id is passed through EncUtil.xor five times in a row, with 'y', 'a', 'A', '_'
		// and 'Q'. The result and the current city code fill the two arguments of
		// apply_business_url, and that string is appended to APPLY_BUSINESS_URL.
		String key = EncUtil.xor(EncUtil.xor(EncUtil.xor(EncUtil.xor(EncUtil.xor(AppContext.user.user_id, 'y'), 'a'), 'A'), '_'), 'Q');
		String site = AppContext.mCurrCity.code;
		String url = Constants.APPLY_BUSINESS_URL + this.getString(R.string.apply_business_url, key, site);
		
		webview.loadUrl(url);
		// The "tyh" JavaScript bridge is only registered on API 17 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webview.addJavascriptInterface(this, "tyh");	// 注册JS桥梁
		}
		webview.setWebViewClient(new myWebClient());
		webview.setWebChromeClient(new MyWebChromeClient());	//webview支持选择图片

		// One dialog is created here and reused for every file request.
		cd = new cusdialog(this.mContext);
	}

	protected void btnLeftClick() {
		// The keyboard is hidden at once and again 50 ms later through rootLayout, before
		// BaseActivity handles the left button; flag 2 is HIDE_NOT_ALWAYS.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(webview.getWindowToken(), 0);
		rootLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				imm.hideSoftInputFromWindow(webview.getWindowToken(), 2);
			}
		}, 50);
		super.btnLeftClick();
	}

	/**
	 * The WebView's pending file-input callback. It is set when a chooser opens and set back to
	 * null once a Uri or null has been delivered, so each request is answered at most once.
	 */
	private ValueCallback<Uri> mUploadMessage;

	final class MyWebChromeClient extends WebChromeClient {

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			
			mUploadMessage = uploadMsg;
			// 相册、拍照
			cd.show();
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFileChooser(uploadMsg, "");
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			openFileChooser(uploadMsg, acceptType);
		}

		// Android 5 起 WebView 只调这个：同一个选图框，选到的图片或取消照旧经 mUploadMessage 交回
		@Override
		public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			// Adapts the array callback to the single-Uri path: a picked Uri becomes a one-element
			// array, and null stays null so the request ends. Returning true tells the WebView the
			// app will answer.
			openFileChooser(new ValueCallback<Uri>() {
				@Override
				public void onReceiveValue(Uri uri) {
					filePathCallback.onReceiveValue(uri == null ? null : new Uri[] { uri });
				}
			});
			return true;
		}
	}

	// 注入js函数
	private void addImageClickListener() {
		webview.loadUrl("javascript:(function(){alert(6666)})()");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While the picker is showing, back answers any pending request with null and closes
			// the dialog instead of passing the key on to BaseActivity.
			if (cd != null && cd.isShowing())
			{
				if (mUploadMessage != null) {				
					mUploadMessage.onReceiveValue(null);
				}
				mUploadMessage = null;
				cd.dismiss();
				return false;
			}	
		}
		return super.onKeyDown(keyCode, event);
	}

	
	public class myWebClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// A loading dialog covers each page load from start to finish.
			showLoadingDialog("加载中...");
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			closeLoadingDialog();
			// Set here and nowhere else in this class.
			isPagedLoadFinished = true;
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}

	public void showJsPrompt() {
		AppContext.showToast("showJsPrompt");
	}

	private class JavaScriptInterface {
		public void openImage(String imgUrl) {
		}
	}
	
	public void finish()
	{
		super.finish();
	}

	/**
	 * Inner, not static, so its buttons and cancel() read and clear the activity's mUploadMessage.
	 */
	public class cusdialog extends Dialog {

		private TextView mGallery;
		private TextView mCamera;
		private TextView mCamcel;

		public cusdialog(Context context) {
			super(context, R.style.Style_ProgressDialog);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			super.setCancelable(true);
			super.setCanceledOnTouchOutside(true);
			super.setContentView(R.layout.dialog_for_pickpic);
			mGallery = (TextView) findViewById(R.id.dialog_for_pick_photo_gallery);
			mGallery.setOnClickListener(lis);
			mCamera = (TextView) findViewById(R.id.dialog_for_pick_photo_camera);
			mCamera.setOnClickListener(lis);
			mCamcel = (TextView) findViewById(R.id.dialog_for_pick_photo_cancel);
			mCamcel.setOnClickListener(lis);
		}
		
		@Override
		public void cancel() {
			// Cancelling the dialog (outside touch or back) answers null, because dismiss() alone
			// does not. This lets the gallery and camera paths dismiss while the callback stays
			// pending for onPhotoPicked.
			if (mUploadMessage != null) {				
				mUploadMessage.onReceiveValue(null);
			}
			mUploadMessage = null;
			super.cancel();
		}

		@Override
		public void dismiss() {
			super.dismiss();
		}

		private View.OnClickListener lis = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled while handling to ignore repeated taps, then re-enabled before dismiss
				// so the reused dialog works next time.
				v.setEnabled(false);
				v.setClickable(false);
				switch (v.getId()) {
				case R.id.dialog_for_pick_photo_gallery:
					takeOriginalPhotoFileByGallery();
					break;
				case R.id.dialog_for_pick_photo_camera:
					takeOriginalPhotoFileByCamera();
					break;
				case R.id.dialog_for_pick_photo_cancel:

					// The cancel button goes through dismiss(), not cancel(), so it must answer
					// null here itself.
					if (mUploadMessage != null) {				
						mUploadMessage.onReceiveValue(null);
					}
					mUploadMessage = null;
					break;
				}
				v.setEnabled(true);
				v.setClickable(true);
				dismiss();
			}
		};
	}
	
	
	@Override
	public void onPhotoPicked(File photoFile) {
		// A null file means no photo came back. The WebView still gets null so the file input is
		// released.
		if (photoFile == null) {
			if (mUploadMessage != null) {				
				mUploadMessage.onReceiveValue(null);
			}
			mUploadMessage = null;
		} else {
			mUploadMessage.onReceiveValue(Uri.fromFile(photoFile));
			mUploadMessage = null;
		}
	}
	
	/**
	 * 保存更新图片到磁盘
	 */
	private File saveUpdatePicToSDDisk(Bitmap pic) {
		// Writes the bitmap as a quality-100 JPEG under external storage taiyouhui/applybusiness/,
		// creating each folder with mkdir. The name is the absolute hash of a random UUID plus
		// ".jpg". The bitmap is recycled afterwards, so callers must not use it again. Any
		// exception makes this return null.
		File file = null;
		try {
			// 文件目录-创建
			String path = Environment.getExternalStorageDirectory().toString() + "/taiyouhui/";
			File taiyouhui = new File(path);
			if (!taiyouhui.exists()) {
				taiyouhui.mkdir();
			}
			// 文件目录-创建
			path = path + "/applybusiness/";
			File applybusiness = new File(path);
			if (!applybusiness.exists()) {
				applybusiness.mkdir();
			}
			// 图片名称
			String name = UUID.randomUUID().toString();
			String filaFullName = Math.abs(name.hashCode()) + ".jpg";
			// 保存图片文件
			path = path + filaFullName;
			file = new File(path);
			if (file.exists()) {
				// A file left with the same hash name is deleted first so the new image replaces
				// it.
				file.delete();
			}
			FileOutputStream out = new FileOutputStream(file);
			pic.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
			pic.recycle();
		} catch (Exception e) {
			e.printStackTrace();
			file = null;
		}

		return file;
	}
}
