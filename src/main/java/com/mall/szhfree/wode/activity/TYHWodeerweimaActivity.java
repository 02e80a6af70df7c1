/*
 * Shows the current user's avatar, name and a gender label, all taken from AppContext.user, and
 * fetches the user's QR code image from the server. A successful fetch stores the image URL in
 * picurl and draws the bitmap into mErweima. The right title button shares that URL through
 * IntentUtility, so sharing only works after the fetch has succeeded. Long-pressing the QR image
 * offers to save the bitmap it is currently showing as a PNG on external storage. A static
 * showShare helper separately builds and opens a one-key share dialog for any title, text and
 * image.
 */
package com.mall.szhfree.wode.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.leju.library.LibImageLoader;
import com.leju.library.imageloader.core.DisplayImageOptions;
import com.leju.library.imageloader.core.FailReason;
import com.leju.library.imageloader.core.ImageLoadingListener;
import com.mall.szhfree.AppContext;
import com.mall.szhfree.R;
import com.mall.szhfree.bean.ShareMessage;
import com.mall.szhfree.bean.User;
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.refactor.entity.HTBaseEntity;
import com.mall.szhfree.refactor.entity.HTError;
import com.mall.szhfree.refactor.http.SZHHTTPRequestCallBack;
import com.mall.szhfree.refactor.http.SZHTTPRequestMethod;
import com.mall.szhfree.refactor.http.SZHTTPRequestTask;
import com.mall.szhfree.util.IntentUtility;
import com.mall.szhfree.view.TYHCricleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * 我的二维码
 */
public class TYHWodeerweimaActivity extends BaseActivity {
    /**
     * Filled from the portrait URL in AppContext.user; the mine_photo drawable stands in while
     * loading, on an empty URL and on failure.
     */
    private TYHCricleImageView act_wodeerweima_iv_haoyouicon;// 头像
    private TextView act_wodeerweima_tv_haoyouname;// 名字
    /**
     * Holds a label derived from the numeric gender, or empty text when the gender matches neither
     * known constant.
     */
    private TextView act_wodeerweima_tv_haoyousignature;// 性别标签

    /**
     * Both loader fields come from LibImageLoader.getInstance(); what separates them is the
     * options paired with each, which choose different placeholders.
     */
    private LibImageLoader libImageLoader;
    private DisplayImageOptions mImageOptions;
    private LibImageLoader libImageLoaderForUserIcon;
    private DisplayImageOptions mImageOptionsForUserIcon;
    private ImageView mErweima;
    public OnekeyShare mOnekeyShare;
    /**
     * Stays null until the QR request succeeds with result 1, and btnright2Click refuses to share
     * while it is empty.
     */
    protected String picurl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The findViewById lookups below rely on the act_wodeerweima views being added here, so
        // this call comes first.
        addView(R.layout.act_wodeerweima);
        setTitle("我的二维码");
        // 右按钮用于分享
        btnRight2.setVisibility(View.VISIBLE);
        btnRight2.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);// 宽度是自适应的
        Drawable rightDrawable = getResources().getDrawable(R.drawable.sz_share_def);
        // 设置Drawable在组件中的位置,0左, 1上 ,2 右,3下
        btnRight2.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
        libImageLoader = LibImageLoader.getInstance();
        // The same QR placeholder drawable is shown for an empty URI, a failed load and while
        // loading, and images are cached on disc.
        mImageOptions = new DisplayImageOptions.Builder().cacheOnDisc(true).showImageForEmptyUri(R.drawable.sz_common_erweima)
                .showImageOnFail(R.drawable.sz_common_erweima).showImageOnLoading(R.drawable.sz_common_erweima).build();
        libImageLoaderForUserIcon = LibImageLoader.getInstance();
        mImageOptionsForUserIcon = new DisplayImageOptions.Builder().cacheOnDisc(true).showImageForEmptyUri(R.drawable.mine_photo)
                .showImageOnFail(R.drawable.mine_photo).showImageOnLoading(R.drawable.mine_photo).build();

        // Reads AppContext.user directly, so a logged-in user object must already be set when this
        // screen opens.
        String iconurl = AppContext.user.portrait;
        act_wodeerweima_iv_haoyouicon = (TYHCricleImageView) findViewById(R.id.act_wodeerweima_iv_haoyouicon);
        libImageLoaderForUserIcon.displayImage(iconurl, act_wodeerweima_iv_haoyouicon, mImageOptionsForUserIcon);
        String real_name = AppContext.user.real_name;
        act_wodeerweima_tv_haoyouname = (TextView) findViewById(R.id.act_wodeerweima_tv_haoyouname);
        act_wodeerweima_tv_haoyouname.setText(real_name);
        act_wodeerweima_tv_haoyousignature = (TextView) findViewById(R.id.act_wodeerweima_tv_haoyousignature);
        int gender = AppContext.user.gender;// 性别,1为高富帅，2为白富美
        String sex = null;
        // Any gender value other than the two User constants leaves sex null; for example, a
        // gender of 0 yields null and the label is cleared below.
        if (gender == User.genter_man) {
            sex = "高富帅";
        } else if (gender == User.genter_woman) {
            sex = "白富美";
        }

        // A null sex counts as empty, so unknown genders show blank text instead of the string
        // "null".
        if (TextUtils.isEmpty(sex) || TextUtils.equals(sex, "保密")) {
            act_wodeerweima_tv_haoyousignature.setText("");
        } else {
            act_wodeerweima_tv_haoyousignature.setText(sex);
        }

        mErweima = (ImageView) findViewById(R.id.act_wodeerweima_iv_erweima);
        // The request is asynchronous, so mErweima has to be assigned before this call because the
        // success callback writes into it.
        requestErweima();
        mErweima.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(TYHWodeerweimaActivity.this);

                // 判断sd卡存在
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Toast.makeText(TYHWodeerweimaActivity.this, "没有检测到内存卡", Toast.LENGTH_LONG).show();
                } else {
                    builder.setTitle("存储二维码");
                    builder.setNegativeButton("取消", null);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 创建文件夹
                            File appdir = new File(Environment.getExternalStorageDirectory(), "ErWeiCode");
                            if (!appdir.exists()) {// 如果这个文件夹不存在
                                appdir.mkdirs();// 创建文件夹
                            }

                            File outFile = new File(appdir, "二维码.png");// 创建文件

                            FileOutputStream fops = null;
                            try {
                                // createNewFile just returns false when the file already exists;
                                // the FileOutputStream opened next truncates it either way.
                                outFile.createNewFile();
                                fops = new FileOutputStream(outFile);
                                // 通过绘图缓存取得二维码控件当前显示的图片
                                mErweima.setDrawingCacheEnabled(true);
                                // Bitmap.createBitmap copies the drawing-cache bitmap, so the copy
                                // stays usable after the cache is switched off below.
                                Bitmap obmp = Bitmap.createBitmap(mErweima.getDrawingCache());
                                // 关闭绘图缓存，否则再次保存时取到的仍是旧图
                                mErweima.setDrawingCacheEnabled(false);

                                // PNG is lossless, so the quality argument of 100 has no effect on
                                // the output.
                                obmp.compress(Bitmap.CompressFormat.PNG, 100, fops);// 压缩(格式，质量，输出流)
                                fops.flush();
                                fops.close();
                                // The toast shows the full path of the saved file, using File's
                                // string form.
                                Toast.makeText(TYHWodeerweimaActivity.this, "图片已经保存至" + outFile, Toast.LENGTH_LONG).show();
                                Log.i("1", "meicuo");
                            } catch (IOException e) {
                                Log.i("1", "catch");
                                e.printStackTrace();
                                Toast.makeText(TYHWodeerweimaActivity.this, "图片保存失败", Toast.LENGTH_LONG).show();
                            } finally {
                                if (fops != null) {
                                    try {
                                        fops.close();
                                    } catch (IOException ignored) {
                                    }
                                }
                            }
                        }

                    });
                    builder.show();
                }
                return false;
            }
        });
    }
    /**
     * 调用一键分享
     * @param title
     * @param content
     * @param imagePath
     * @param imageUrl
     * @param mContext
     */
    public static void showShare(String title, String content, String imagePath, String imageUrl,Context mContext) {
        // Builds a fresh OnekeyShare on each call. The title link and site name come from string
        // resources, and a default image URL is used when imageUrl is empty.
        OnekeyShare oks = new OnekeyShare();
        oks.setNotification(R.drawable.ic_launcher, mContext.getString(R.string.app_name));

        // title标题，在印象笔记、邮箱、信息、微信（包括好友、朋友圈和收藏）和人人网和QQ空间使用
        oks.setTitle(title);
        // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
        oks.setTitleUrl(mContext.getString(R.string.share_download_url));
        // text是分享文本，所有平台都需要这个字段
        oks.setText(content);
        // imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-In支持此字段
        oks.setImageUrl(TextUtils.isEmpty(imageUrl) ? "http://static.shop.example/public/common/im_ico.png" : imageUrl);
        // A local image path is set only when one is given, so callers may pass null or an empty
        // string to share by URL alone.
        if (!TextUtils.isEmpty(imagePath)) {
            oks.setImagePath(imagePath);
        }

        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite(mContext.getString(R.string.app_name));

        oks.setSilent(false);

        // The callback only writes empty log lines, so the caller learns nothing about completion,
        // error or cancel.
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int arg1, Throwable arg2) {

                Log.i("", "");
            }

            @Override
            public void onComplete(Platform platform, int arg1, HashMap<String, Object> arg2) {
                Log.i("", "");
                return;
            }

            @Override
            public void onCancel(Platform platform, int arg1) {

                Log.i("", "");
            }
        });
        // 启动分享GUI
        oks.show(mContext);
    }

    @Override
    protected void btnright2Click() {
        super.btnright2Click();
        if (!TextUtils.isEmpty(picurl)) {
            ShareMessage mShareMessage = new ShareMessage();
            mShareMessage.title = AppContext.user.real_name + "的名片";
            mShareMessage.description = getString(R.string.share_minesms_text);
            mShareMessage.picurl = picurl;
            IntentUtility.toShare(this, mShareMessage);
        } else {
            showToast("没有获取到本用户的二维码");
        }
    }

    /**
     * Posts method core.user.twod with the user id and parses the reply into
     * UpdatePublishPhotoResultEntitiy. The "" + uid concatenation sends the text "null" when
     * user_id is null.
     */
    private void requestErweima() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "core.user.twod");
        String uid = AppContext.user.user_id;
        params.put("uid", "" + uid);
        SZHTTPRequestTask task = new SZHTTPRequestTask(params, UpdatePublishPhotoResultEntitiy.class);
        SZHTTPRequestMethod request = new SZHTTPRequestMethod();
        request.sendHTPostRequest(task);
        request.setClientCallBack(new SZHHTTPRequestCallBack() {

            @Override
            public void onRequestSuccessed(HTBaseEntity resultEntity) {
                UpdatePublishPhotoResultEntitiy entity = (UpdatePublishPhotoResultEntitiy) resultEntity;
                // The null check on the boxed result comes before the comparison, which unboxes
                // it, and only a result of exactly 1 counts as success.
                if (entity != null && entity.result != null && entity.result == 1) {
                    // picurl is stored before the emptiness check, so an empty pic still leaves
                    // sharing disabled.
                    picurl = entity.data.pic;
                    if (!TextUtils.isEmpty(picurl)) {
                        // loadImage only fetches the bitmap, without binding it to a view, so the
                        // image is set by hand in onLoadingComplete; on a failed or cancelled load
                        // the ImageView keeps what it already shows.
                        libImageLoader.loadImage(picurl, new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                                // Wrapping the bitmap with getResources() lets the drawable use
                                // the screen density.
                                mErweima.setImageDrawable(new BitmapDrawable(getResources(), loadedImage));

                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                            }
                        });
                    }
                }
            }

            // On failure, picurl stays null, so the share button keeps showing its toast.
            @Override
            public void onRequestFailure(HTError error) {

            }
        });
    }

    /**
     * Response shape: the result code comes from HTBaseEntity and the image URL from data.pic.
     */
    private class UpdatePublishPhotoResultEntitiy extends HTBaseEntity {
        public UpdatePublishPhotoResultDataEntitiy data;

        public class UpdatePublishPhotoResultDataEntitiy extends HTBaseEntity {
            public String pic;
        }
    }

}
