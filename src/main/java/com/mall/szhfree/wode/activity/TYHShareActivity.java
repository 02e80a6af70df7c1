/*
 * Shares the app's download link to a chosen platform from the share screen. onCreate first
 * registers with WeChat, then reads a ShareMessage from the "sharemessage" intent extra and keeps
 * its title, description and picture URL. The Sina Weibo, QQ and QZone handlers go through
 * OnekeyShare in showShare. The two WeChat handlers call sendwxReq, which builds and sends a
 * WeChat webpage message itself, so the registration in onCreate has to come before any WeChat
 * tap.
 */
package com.mall.szhfree.wode.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.mall.szhfree.R;
import com.mall.szhfree.bean.ShareMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.IOException;
import java.net.URL;

/**
 * 分享界面
 */
public class TYHShareActivity extends Activity {

	/**
	 * Side in pixels of the square thumbnail sent with WeChat messages.
	 */
	private static final int THUMB_SIZE = 90;
	private String site;

	/**
	 * Used as the link target on every platform: titleUrl for OnekeyShare and webpageUrl for
	 * WeChat.
	 */
	private String downloadUrl;// ：下载地址
	/**
	 * 微信API
	 */
	private IWXAPI api;
	/**
	 * 标题
	 */
	private String mTitle;
	/**
	 * 描述
	 */
	private String mDescription;
	/**
	 * 图标url
	 */
	private String mPicUrl;

	private ShareMessage mShareMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tyh_erweima_share);
		regToWx();
		site = getString(R.string.app_name);
		
		downloadUrl = getString(R.string.share_download_url);
		// The extra must be present, since its fields are read right away; they are copied once
		// and reused by every handler.
		mShareMessage = (ShareMessage) getIntent().getSerializableExtra(
				"sharemessage");
		mTitle = mShareMessage.title;
		mDescription = mShareMessage.description;
		mPicUrl = mShareMessage.picurl;
	}

	public void onSinaweiboClicked(View view) {
		showShare(SinaWeibo.NAME, mTitle, downloadUrl, mDescription, mPicUrl,
				site);
	}

	public void onTencentWebchatFriendClicked(View view) throws IOException {
		// Scene 0 sends to a WeChat chat.
		sendwxReq(this, 0, downloadUrl, mTitle, mDescription, mPicUrl);
	}

	public void onTencentWebchatZoneClicked(View view) throws Exception {
		// Scene 1 posts to WeChat Moments.
		sendwxReq(this, 1, downloadUrl, mTitle, mDescription, mPicUrl);
	}

	public void onTencentQQClicked(View view) {
		showShare(QQ.NAME, mTitle, downloadUrl, mDescription, mPicUrl, site);
	}

	public void onTencentQQZoneClicked(View view) {
		showShare(QZone.NAME, mTitle, downloadUrl, mDescription, mPicUrl, site);
	}

	/**
	 * 
	 * @param platname
	 *            分享的平台
	 * @param title
	 *            标题
	 * @param titleUrl
	 *            标题网络地址
	 * @param description
	 *            描述
	 * @param picUrl
	 *            图标网络地址
	 * @param site
	 *            应用名
	 */
	public void showShare(String platname, String title, String titleUrl,
			String description, String picUrl, String site) {
		final OnekeyShare oks = new OnekeyShare();
		// title标题
		oks.setTitle(title);
		// titleUrl是标题的网络链接
		oks.setTitleUrl(titleUrl);
		// text是分享文本
		oks.setText(description);
		// imageUrl是图片的网络路径
		oks.setImageUrl(picUrl);
		// The content URL is set to the picture URL, not to titleUrl.
		oks.setUrl(picUrl);
		// site是分享此内容的网站名称
		oks.setSite(site);
		oks.setSilent(false);
		// Limits the share to the one named platform instead of offering a platform list.
		oks.setPlatform(platname);
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform,
					Platform.ShareParams paramsToShare) {

				// Only WechatMoments changes the params, replacing the text with the app name; the
				// other branches leave them as set above. The three callers here pass Sina Weibo,
				// QQ and QZone.
				String platformName = platform.getName();
				// 微信朋友圈
				if ("WechatMoments".equals(platformName)) {
					String text = platform.getContext().getString(
							R.string.app_name);
					paramsToShare.setText(text);

				} else if ("QZone".equals(platformName)) {
				} else if ("Wechat".equals(platformName)) {
				} else if ("WechatFavorite".equals(platformName)) {
				} else if ("QQ".equals(platformName)) {
				}
			}
		});
		oks.show(this);
	}

	/**
	 * Any failure is only printed and nothing is sent, with no message to the user; this includes
	 * a bad URL, a network error, or a picture that cannot be decoded, since createScaledBitmap
	 * then gets null.
	 */
	public void sendwxReq(Context context, final int weixin, final String downloadUrl,
			final String title, final String description, final String picUrl) {
		// The thumbnail below is downloaded on a worker thread, so a click leaves the UI thread
		// free.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					WXWebpageObject localWXWebpageObject = new WXWebpageObject();
					localWXWebpageObject.webpageUrl = downloadUrl;
					WXMediaMessage localWXMediaMessage = new WXMediaMessage(
							localWXWebpageObject);
					localWXMediaMessage.title = title;
					localWXMediaMessage.description = description;
					Bitmap bmp = BitmapFactory.decodeStream(new URL(picUrl)
							.openStream());
					// The picture is stretched to exactly 90 by 90, whatever its aspect ratio.
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
							THUMB_SIZE, true);
					// Only the thumbnail is needed after scaling, so the full picture is freed.
					bmp.recycle();
					localWXMediaMessage.thumbData = Util.bmpToByteArray(thumbBmp, false);
					SendMessageToWX.Req localReq = new SendMessageToWX.Req();
					// The current time in milliseconds labels this request.
					localReq.transaction = String.valueOf(System.currentTimeMillis());
					localReq.message = localWXMediaMessage;
					// Any value other than 1 falls back to a chat session.
					localReq.scene = weixin == 1 ? SendMessageToWX.Req.WXSceneTimeline
							: SendMessageToWX.Req.WXSceneSession;
					api.sendReq(localReq);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * 注册微信
	 */
	private void regToWx() {
		// The api field used by sendwxReq is created and registered here, with the same app id
		// passed to both calls.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");
	}

	/**
	 * 取消 finish
	 * 
	 * @param view
	 */
	public void quXiaoClicked(View view) {
		finish();
	}
}
