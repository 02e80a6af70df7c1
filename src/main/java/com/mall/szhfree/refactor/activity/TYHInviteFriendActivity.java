/*
 * Shows an invite screen with an image loaded from the server and a set of share buttons. Sina
 * Weibo, QQ and QZone clicks go through OnekeyShare in showShare. The two WeChat clicks build a
 * web-page message and send it with the WeChat SDK client registered in onCreate. Both paths use
 * the same icon URL: showShare attaches the image loader's disk-cached copy when it exists, and
 * sendwxReq downloads the image again to make a thumbnail.
 */
package com.mall.szhfree.refactor.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.leju.library.LibImageLoader;
import com.leju.library.imageloader.core.DisplayImageOptions;
import com.mall.szhfree.Constants;
import com.mall.szhfree.R;
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.wode.activity.Util;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.File;
import java.net.URL;
import java.util.HashMap;

public class TYHInviteFriendActivity extends BaseActivity {
	/**
	 * Loaded into mErweima, and also used as the share image and as the source of the WeChat
	 * thumbnail.
	 */
	private static final String url = "http://" + Constants.SERVER + "/img/im_ico.png";
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private LibImageLoader libImageLoader;
	private DisplayImageOptions mImageOptions;
	private ImageView mErweima;
	private IWXAPI api;
	/**
	 * Edge length in pixels of the square WeChat thumbnail.
	 */
	private final static int THUMB_SIZE = 150;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addView(R.layout.act_invitefriend);
        setTitle("邀请好友使用泰优惠");
        mErweima = (ImageView) findViewById(R.id.actinvitefriend_iv_erweima);
        libImageLoader=LibImageLoader.getInstance();
		// The placeholder drawable shows while loading, on failure and for an empty URL; disk
		// caching lets showShare find the file later.
		mImageOptions = new DisplayImageOptions.Builder()
				.cacheOnDisc(true)
				.showImageForEmptyUri(
						R.drawable.sz_common_erweima)
				.showImageOnFail(R.drawable.sz_common_erweima)
				.showImageOnLoading(
						R.drawable.sz_common_erweima)
				.build();
        libImageLoader.displayImage(url, mErweima, mImageOptions);
        // sendwxReq relies on api being set here before any WeChat button is pressed.
        regToWx();
    }
	
	   public void onSinaweiboClicked(View view) {
	        showShare(SinaWeibo.NAME);
		}
	    
		public void onTencentWebchatFriendClicked (View view) {
			// 0 selects a chat session and 1 the timeline, as mapped in sendwxReq.
			sendwxReq(this, 0);
		}
		
		public void onTencentWebchatZoneClicked (View view) {
			sendwxReq(this, 1);
		}
		
		public void onTencentQQClicked (View view) {
			showShare(QQ.NAME);
		}
		
		public void onTencentQQZoneClicked (View view) {
			showShare(QZone.NAME);
		}

	
	public void showShare(String platname) {
		String title = getString(R.string.app_name);
		String content = getString(R.string.share_sms_text);
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.ic_launcher,
				mContext.getString(R.string.app_name));
		oks.setTitle(title);
		oks.setTitleUrl(mContext.getString(R.string.share_download_url));
		oks.setText(content);
		oks.setImageUrl(url);
		// Looks up the loader's disk cache under the same URL; the local path is set only when the
		// file exists, and otherwise the share carries just the image URL set above.
		File file=LibImageLoader.getInstance().getDiscCache().get(url);
		if (file.exists()) {
			String imagePath=file.getAbsolutePath();
			oks.setImagePath(imagePath);
		} 
		if(TextUtils.equals(platname, SinaWeibo.NAME)){
			if (file.exists()) {
				String imagePath=file.getAbsolutePath();
				oks.setImagePath(imagePath);
			} 
		}
		if(TextUtils.equals(platname, Wechat.NAME)){
			if (file.exists()) {
				String imagePath=file.getAbsolutePath();
				oks.setImagePath(imagePath);
			} 
		}
		if(TextUtils.equals(platname, WechatMoments.NAME)){
			if (file.exists()) {
				String imagePath=file.getAbsolutePath();
				oks.setImagePath(imagePath);
			} 
		}
		
		oks.setSite(mContext.getString(R.string.app_name));
		oks.setSilent(false);
		oks.setPlatform(platname);
		oks.setCallback(new PlatformActionListener() {
			
			@Override
			public void onError(Platform platform, int arg1, Throwable arg2) {
			}
			
			@Override
			public void onComplete(Platform platform, int arg1,
					HashMap<String, Object> values) {
				
			}
			
			@Override
			public void onCancel(Platform platform, int arg1) {
			
			}
		});
		// 启动分享GUI
		oks.show(mContext);
	}

	private void regToWx() {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, APP_ID, false);

		// 将该app注册到微信
		api.registerApp(APP_ID);
	}
	
	public void sendwxReq(final Context context, final int weixin) {
		
		final String title = getString(R.string.app_name);
		final String content = getString(R.string.share_sms_text);
		// The image download below runs on a worker thread, so a click leaves the UI thread free.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String downloadUrl = getString(R.string.share_download_url);
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = downloadUrl;
					WXMediaMessage msg = new WXMediaMessage(webpage);
					msg.title = title;
					msg.description = content;
					//使用网络图片
					Bitmap bmp = BitmapFactory.decodeStream(new URL(url).openStream());
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
					// The full-size bitmap is no longer needed once the 150x150 copy exists, so
					// its memory is released before encoding.
					bmp.recycle();
					msg.thumbData = Util.bmpToByteArray(thumbBmp, false);
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					// The current time in milliseconds gives each request its own transaction id.
					req.transaction = String.valueOf(System.currentTimeMillis());
					req.message = msg;
					// weixin == 1 targets the timeline; any other value, including 0, targets a
					// chat session.
					req.scene = weixin == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
					api.sendReq(req);

				} catch (Exception e) {
					e.printStackTrace();
					// This runs on the worker thread, so the toast is posted back to the UI
					// thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}
}
