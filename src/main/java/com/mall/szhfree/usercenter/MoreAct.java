/*
 * Settings screen of the user center: it shows and toggles the image-download and message
 * switches, the cache size, the app version and a new-version marker, and opens feedback, store
 * rating, phone and public-account dialogs. Each onClicK value in a ViewAnno names a public method
 * of this class. onCreate starts checkVersion, whose custom callback sets hasNewVersion and apkUrl
 * on success or versionCheckFailed on failure. downLoadApk later reads those flags to choose
 * between a download prompt, a retry and an up-to-date message. onResume measures the cache size
 * again each time the screen comes back to the front.
 */
package com.mall.szhfree.usercenter;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leju.library.LibImageLoader;
import com.leju.library.anonotation.ViewAnno;
import com.leju.library.imageloader.utils.StorageUtils;
import com.leju.library.util.ApkInfoUtils;
import com.mall.szhfree.R;
import com.mall.szhfree.http.HttpCallBack;
import com.mall.szhfree.http.HttpClent;
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.receiver.MessageManager;
import com.mall.szhfree.refactor.entity.TYHVersionEntity;
import com.mall.szhfree.refactor.manager.HTSharedPreferenceManager;
import com.mall.szhfree.refactor.util.HTUtils;
import com.mall.szhfree.util.ApkDownLoader;
import com.mall.szhfree.util.FileSizeUtil;
import com.mall.szhfree.util.ImageDownloadSwitch;
import com.mall.szhfree.util.IntentUtility;
import com.mall.szhfree.view.FreeDialog;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;

/***
 * 更多设置
 *
 */
public class MoreAct extends BaseActivity implements CompoundButton.OnCheckedChangeListener,HttpCallBack<Integer>{
	@ViewAnno(onClicK="clearCache")
	public RelativeLayout cachLayout;
	@ViewAnno(onClicK="callService")
	public RelativeLayout telLayout;
	@ViewAnno(onClicK="feedBack")
	public TextView feedBackLayout;
	@ViewAnno(onClicK="gotoMarket")
	public TextView commentLayout;
	@ViewAnno(onClicK="attentionWeixin")
	public TextView attentionWeixin;
	@ViewAnno
	public TextView cachSizeView;
	@ViewAnno
	public CheckBox imageControl;
	@ViewAnno
	public CheckBox messageControl;
	
	@ViewAnno(onClicK="downLoadApk")
	public TextView checkVersion=null;
	@ViewAnno
	public TextView versionView;
	@ViewAnno
	public TextView newVersionTagView;
	
	
	/**是否有新版本*/
	boolean hasNewVersion=false;
	/**apk升级文件下载路径*/
	String apkUrl=null;
	/**版本检查是否失败*/
	boolean versionCheckFailed=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(R.layout.act_more);
		setTitle("更多");
		imageControl.setChecked(ImageDownloadSwitch.getInstance(
				getApplicationContext()).getEnble());
		messageControl.setChecked(MessageManager.getInstance(
				getApplicationContext()).getEnble());
		// The listeners are attached only after the saved states are applied, so the initial
		// setChecked calls do not fire onCheckedChanged and write the same values straight back.
		imageControl.setOnCheckedChangeListener(this);
		messageControl.setOnCheckedChangeListener(this);
		versionView.setText("v " + ApkInfoUtils.getVersion(getApplicationContext()));
		checkVersion();
	}
	
	public void feedBack() {
		startActivity(new Intent(getApplicationContext(), FeedbackAct.class));
	}

	/** 关注微信：告诉公众号名称，确定后复制它，到微信里粘贴搜索即可 */
	public void attentionWeixin() {
		// Declared final so the anonymous confirm callback can read it; the same text serves as
		// both the clip label and the clip content.
		final String name = getString(R.string.app_name);
		FreeDialog mDialog = new FreeDialog(this);
		mDialog.setTitle("关注微信");
		mDialog.setMessage("在微信中搜索公众号“" + name + "”即可关注我们");
		mDialog.setConfirmCallBack(new FreeDialog.ConfirmCallBack() {
			@Override
			public void onCallBack() {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				clipboard.setPrimaryClip(ClipData.newPlainText(name, name));
				showToast("公众号名称已复制");
			}
		});
		mDialog.show();
	}
	
	
	
	
	
	
	public void checkVersion(){
		// Each call builds a new client for the version query (plat set to 2, nodes version and
		// url), so a retry from downLoadApk sends a fresh request.
		HttpClent<Integer>clent=new HttpClent<Integer>(getApplicationContext());
		clent.setUrlPath("app.index.ver");
		clent.addParam("plat", "2");
		clent.setGenericClass(Integer.class);
		clent.addNode("version", Integer.class);
		clent.addNode("url", String.class);
		clent.setClsType(TYHVersionEntity.class);
		// Left empty; the version handling lives in the custom callback set below.
		clent.setHttpCallBack(new HttpCallBack<Integer>() {
			
			@Override
			public void onSuccess(Integer m, Object newParam, Object... objects) {
			}
			
			@Override
			public void onFinish() {
				
			}
			
			@Override
			public void onFailure(Throwable e, String failureInfo) {
				
			}
		});
		clent.setCusCallback(new HttpCallBack<Integer>() {

			@Override
			public void onSuccess(Integer m, Object newParam, Object... objects) {
				// newParam is cast to TYHVersionEntity, the class given to setClsType; a null
				// entity leaves all three flags unchanged.
				TYHVersionEntity entity = (TYHVersionEntity) newParam;
				if (entity != null) {
					String curVer = ApkInfoUtils.getVersion(getApplicationContext());
					String reqVer = entity.data.version;
					String downloadurl = entity.data.url;

					// The server version is passed first and the installed version second; only
					// when isNewVersion returns true is the marker shown and the download URL kept
					// for downLoadApk.
					if (HTUtils.HTCheckAPPVersion.isNewVersion(reqVer, curVer)) {
						newVersionTagView.setVisibility(View.VISIBLE);
						hasNewVersion = true;
						apkUrl = downloadurl;
					}
				}
		
			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onFailure(Throwable e, String failureInfo) {
				// Only the flag is set here; downLoadApk sees it on the next tap and starts a new
				// check.
				versionCheckFailed = true;
			}
		});
		clent.setLogTag("leju");
		clent.sendPostRequest();
	}
	
	public void gotoMarket(){
		Intent intent = new Intent(Intent.ACTION_VIEW);  
        // A market: URI carrying this app's package name; when no installed app handles it,
        // startActivity throws ActivityNotFoundException, which is caught below.
        intent.setData(Uri.parse("market://details?id=" + getPackageName()));  
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast("未找到应用市场");
        }

	}
	@Override
	protected void onResume() {
		// This is done on every resume rather than once in onCreate, so the label follows changes
		// made while another screen was in front.
		cachSizeView.setText(FileSizeUtil.getAutoFileOrFilesSize(StorageUtils.getCacheDirectory(this, true).getAbsolutePath()));
		super.onResume();
	}
	public void downLoadApk(){
		if (hasNewVersion) {
			final FreeDialog dialog=new FreeDialog(this);
			dialog.message.setText("有新版本的应用程序，是否更新？");
			dialog.confim.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// apkUrl is read when the confirm button is pressed, not when the dialog is
					// built.
					final String url=apkUrl;
					ApkDownLoader downLoader = new ApkDownLoader(getApplicationContext(),url);	
					downLoader.startDownload();
					dialog.dismiss();
				}
			});
			dialog.show();
		}else if (versionCheckFailed) {
			// The flag is cleared before retrying, so a new failure sets it again and a success
			// leaves it false.
			versionCheckFailed=false;
			checkVersion();
			showToast("检查更新失败，请稍后重试");
		}else {
			showToast("您安装的已经是最新版本啦");
		}
		
		
	}
	/**
	 * 清除图片缓存
	 */
	public void clearCache(){
		LibImageLoader imageLoader=LibImageLoader.getInstance();
		imageLoader.clearDiscCache();
		// The label is set to "0 M" directly rather than by measuring the directory again.
		cachSizeView.setText("0 M");
		
		//清除数据接收
		HTSharedPreferenceManager ht = HTSharedPreferenceManager.getSharedPreferenceManagerInstance(mContext);
		// Clearing the cache also drops the stored received-message user ids and all chat
		// histories.
		ht.removeReceiveMessageUseridsAndChatHistory();
		ht.removeAllIMChatMessageHistory();
		
		
	}
	
	public void callService() {
		FreeDialog mDialog = new FreeDialog(this);
		mDialog.setTitle("客服电话");
		mDialog.setMessage("呼叫电话:" + getString(R.string.service_phone));
		mDialog.setConfirmCallBack(new FreeDialog.ConfirmCallBack() {
			@Override
			public void onCallBack() {
				IntentUtility.toCallPhone(MoreAct.this,
						getString(R.string.service_phone));
			}
		});
		mDialog.show();
	}
	private String getCatchSize() {
		// Returns the size in megabytes rounded to two places, or null when no cache directory is
		// returned; e.g. 1,572,864 bytes gives 1572864 / 1024 / 1024 = 1.5, setScale(2,
		// ROUND_HALF_UP) keeps 1.5, and String.valueOf yields "1.5".
		double f;
		String catchSize = null;
		File reserveCacheDir = StorageUtils.getCacheDirectory(getApplicationContext(), true);
		if (reserveCacheDir != null)
		{
			f = reserveCacheDir.length() / 1024.0 / 1024.0;
			new DecimalFormat("######.00");
			f = new BigDecimal(f).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			catchSize = String.valueOf(f);
		}
		return catchSize;
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The two boxes are told apart by identity, and each passes the new state to its own
		// singleton as soon as it is ticked.
		if (buttonView == imageControl) {
			ImageDownloadSwitch.getInstance(getApplicationContext()).setEnble(isChecked);
		} else if(buttonView==messageControl){
			MessageManager.getInstance(getApplicationContext()).setEnable(isChecked);
		}
	}

	@Override
	public void onFinish() {
		
	}

	@Override
	public void onFailure(Throwable e, String failureInfo) {
		showToast(failureInfo);
	}

	@Override
	public void onSuccess(Integer m, Object newParam, Object... objects) {
		// This integer variant compares the returned version code with ApkInfoUtils.getVersionCode
		// and takes the download URL from the first extra object; e.g. 12 against 11 shows the
		// marker, while 11 against 11 changes nothing.
		int requestVersion=m;
		int currentVersion=ApkInfoUtils.getVersionCode(getApplicationContext());
		if (requestVersion>currentVersion) {
			newVersionTagView.setVisibility(View.VISIBLE);
			hasNewVersion=true;
			apkUrl=(String) objects[0];
		}
	}
}
