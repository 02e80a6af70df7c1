/*
 * An overlay that covers its parent while a request runs. It starts hidden; the show methods make
 * it visible with a centered tip of text, with or without a spinner, and showFinish hides it
 * again. mCurrStatus records which method ran last. Only in the error state does a tap on the tip
 * call the OnTouchTipListener, so a caller can retry from there. While visible, the overlay
 * consumes touches on its background so the views beneath it cannot be used.
 */
package com.mall.szhfree.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mall.szhfree.R;

/**
 * 网络请求中等待时显示的View
 */
public class LoadingView extends RelativeLayout {
	
	private Context mContext;
	
	/** 轻提示View */
	private ViewGroup mTipView;
	/** 轻提示中正在获取网络的进度条 */
	private ProgressBar mTipProgress;
	/** 轻提示中的图片 */
	private ImageView mTipIcon;
	/** 轻提示中的文本 */
	private TextView mTipText;
	/** 触摸轻提示事件监听器 */
	private OnTouchTipListener mTouchTipListener;
	
	public static final int STATUS_LOADING = 0;// 加载中
	public static final int STATUS_ERROR = 1;// 请求数据过程中发生异常
	public static final int STATUS_MESSAGE = 2;// 显示提示消息
	public static final int STATUS_FNISH = 3;// 全部成功
	// 用与标记以区别,不同的情况下作不同的处理.
	

	public LoadingView(Context context) {
		this(context, null);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}
	
	private void init() {
		LayoutInflater.from(mContext).inflate(R.layout.layout_loading, this, true);
		// 轻提示
		mTipView = (ViewGroup) findViewById(R.id.tip_layout);
		// The tip is centered in code, which overrides any position the layout gave it.
		RelativeLayout.LayoutParams params=(LayoutParams) mTipView.getLayoutParams();
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		mTipView.setLayoutParams(params);
		mTipProgress = (ProgressBar) mTipView.findViewById(R.id.tip_progress);
		mTipIcon = (ImageView) mTipView.findViewById(R.id.tip_icon);
		mTipText = (TextView) mTipView.findViewById(R.id.tip_text);
		setVisibility(View.GONE);
		
		// 拦截背景上的触摸事件
		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		mTipView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mCurrStatus == STATUS_ERROR && mTouchTipListener != null){
					mTouchTipListener.onTouchTip();
				}
			}
		});

		this.setBackgroundColor(mContext.getResources().getColor(R.color.app_backgroud) );
	}
	/**
	 * 错误状态下点击提示时回调
	 */
	public interface OnTouchTipListener {
		void onTouchTip();
	}

	public void setTouchTipListener(OnTouchTipListener touchTipListener) {
		this.mTouchTipListener = touchTipListener;
	}
	
	/**
	 * Starts as STATUS_LOADING even though the view stays hidden until a show method runs.
	 */
	public int mCurrStatus = STATUS_LOADING;
	

	/**
	 * This is the only state that shows the spinner. The other show methods hide it, so it has to
	 * be switched back on here.
	 */
	public void showLoadingView(String loadingText) {
		mCurrStatus = STATUS_LOADING;
		this.setVisibility(View.VISIBLE);
		mTipProgress.setVisibility(View.VISIBLE);
		mTipText.setText(loadingText);
	}

	/**
	 * Sets the same error state as showErrorView, so a tap on this tip also fires the retry
	 * listener.
	 */
	public void showTipView(String loadingText) {
		mCurrStatus = STATUS_ERROR;
		this.setVisibility(View.VISIBLE);
		mTipProgress.setVisibility(View.GONE);
		mTipText.setText(loadingText);
	}
	
	public void showErrorView(String loadingText) {
		mCurrStatus = STATUS_ERROR;
		this.setVisibility(View.VISIBLE);
		mTipProgress.setVisibility(View.GONE);
		mTipText.setText(loadingText);
	}
	
	/**
	 * In the message state, a tap on the tip does nothing, because the click handler checks for
	 * STATUS_ERROR only.
	 */
	public void showMessageView(String loadingText) {
		mCurrStatus = STATUS_MESSAGE;
		this.setVisibility(View.VISIBLE);
		mTipProgress.setVisibility(View.GONE);
		mTipText.setText(loadingText);
	}
	
	/**
	 * Hides the whole overlay but leaves the text in place, and the next show call overwrites it.
	 */
	public void showFinish() {
		mCurrStatus = STATUS_FNISH;
		this.setVisibility(View.GONE);
	}

}
