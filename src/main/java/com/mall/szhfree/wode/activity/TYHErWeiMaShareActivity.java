/*
 * Share screen for the user's QR code image, whose address arrives in the "erweimapic" intent
 * extra and is kept in url. The Weibo, QQ and QZone buttons go through showShare, which hands a
 * title, text, image and link for one platform to the ShareSDK one-key share UI. The two WeChat
 * buttons go through sendwxReq, which builds a webpage message itself and sends it through the
 * WeChat API object. That object is created by regToWx in onCreate, which must run before any
 * WeChat button can work.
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

import com.mall.szhfree.AppContext;
import com.mall.szhfree.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.IOException;
import java.net.URL;

/**
 * 分享我得二维码选择平台
 */
public class TYHErWeiMaShareActivity extends Activity {

    /**
     * Address of the QR code image. showShare uses it as both the shared image and the shared
     * link, and sendwxReq uses it as the thumbnail source. It is null if the extra is missing.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tyh_erweima_share);
        url = getIntent().getStringExtra("erweimapic");
        setTitle("邀请好友使用泰优惠");
        // Creates and registers api here, so it is ready before the user can tap a WeChat button.
        regToWx();
    }


    //取消按钮点击事件
    public void quXiaoClicked(View view){
        finish();
    }

    //微博
    public void onSinaweiboClicked(View v){
        showShare(SinaWeibo.NAME);
    }

    //朋友
    public void onTencentWebchatFriendClicked(View v) throws IOException {
        // 0 selects a chat session as the WeChat scene.
        sendwxReq(this,0);
    }

    //朋友空间
    public void onTencentWebchatZoneClicked(View v) throws Exception {
        // 1 selects Moments as the WeChat scene.
        sendwxReq(this,1);
    }

    //QQ
    public void onTencentQQClicked(View v){
        showShare(QQ.NAME);
    }

    //腾讯空间
    public void onTencentQQZoneClicked(View v){
        showShare(QZone.NAME);
    }


    public void showShare(String platname) {
        String title = getString(R.string.app_name);
        String text = getString(R.string.share_minesms_text);

        OnekeyShare oks = new OnekeyShare();
        // The title is AppContext.user.real_name followed by 的名片, so AppContext.user must be set
        // when sharing.
        oks.setTitle(AppContext.user.real_name + "的名片");
        oks.setTitleUrl(getString(R.string.share_download_url));

        // Weibo gets its own text resource, and every other platform gets share_minesms_text.
        if (SinaWeibo.NAME.equals(platname)) {
            oks.setText(getString(R.string.share_weibo_text));
        } else {
            oks.setText(text);
        }

        oks.setImageUrl(url);
        oks.setUrl(url);
        oks.setSite(getString(R.string.app_name));
        oks.setSilent(false);

        oks.setPlatform(platname);
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                String name = platform.getName();
                // Only WechatMoments has its text replaced, with the app name; the other named
                // platforms keep the text set above.
                if ("WechatMoments".equals(name)) {
                    String text = platform.getContext().getString(R.string.app_name);
                    paramsToShare.setText(text);
                } else if ("QZone".equals(name)) {
                } else if ("Wechat".equals(name)) {
                    // 微信
                } else if ("WechatFavorite".equals(name)) {
                    // 微信
                } else if ("QQ".equals(name)){
                }
            }
        });
        oks.show(this);
    }

    /**
     * Edge length in pixels of the square WeChat thumbnail.
     */
    private static final int THUMB_SIZE = 150;
    private IWXAPI api;

    private void regToWx() {
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * weixin 1 posts to Moments; any other value sends to a chat. The thumbnail is downloaded on
     * a worker thread before sending.
     */
    public void sendwxReq(Context context,final int weixin) {
        // Runs on a worker thread because the image download is network I/O, which Android does
        // not allow on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String downloadUrl = getString(R.string.share_download_url);
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = downloadUrl;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = AppContext.user.real_name + "的名片";
                    msg.description = getString(R.string.share_minesms_text);
                    // Downloads the full image from url. Any failure ends in the catch below and
                    // nothing is sent, including a null or bad url, or an image that cannot be
                    // decoded and leaves bmp null.
                    Bitmap bmp = BitmapFactory.decodeStream(
                            new URL(url).openStream());
                    // Scales to exactly 150x150 whatever the aspect ratio, so a non-square image
                    // is stretched.
                    Bitmap thumb = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);

                    bmp.recycle();
                    msg.thumbData = com.tencent.mm.sdk.platformtools.Util.bmpToByteArray(thumb, false);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The current time in milliseconds gives each request a distinct transaction
                    // id.
                    req.transaction = "" + System.currentTimeMillis();
                    req.message = msg;
                    // 1: 朋友圈, 0: 会话
                    req.scene = weixin == 1 ? 1 : 0;
                    api.sendReq(req);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
