/*
 * Hosts two child activities, the home screen and the mine screen, in one window and switches
 * between them with a bottom RadioGroup. Each child is started through the LocalActivityManager
 * under its class name. Its decor view is stored, with the activity, in a DecodeViewModel kept as
 * the radio button's tag. Checking a button reads that tag and swaps the decor view into the root
 * layout; the home view is shown first. Scroll-direction events from the home activity slide the
 * bottom bar out and back.
 */
package com.cyvirio.tyh.revision.activity;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.cyvirio.tyh.revision.activity.home.TYHActionCategoryListFragment;
import com.cyvirio.tyh.revision.activity.home.TYHHomeActivity;
import com.mall.szhfree.R;
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.usercenter.MineAct;
import com.mall.szhfree.view.FreeDialog;

public class TYHMainContainerActivity extends ActivityGroup {
    private Context mContext;

    private View mCurDisplayView;
    private RelativeLayout mRootlayout;
    private RadioGroup mRadioGroup;
    private RadioButton mRadioButton_Home, mRadioButton_Mine;
    /**
     * Reads the model that setRaidoButtonFields stored on the checked button, so the buttons must
     * be set up before a check change can fire.
     */
    private RadioGroup.OnCheckedChangeListener mChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            DecodeViewModel dvm = null;
            switch (checkedId) {
                case R.id.radio_mainmenu:
                    dvm = (DecodeViewModel) mRadioButton_Home.getTag();
                    break;
                case R.id.radio_more:
                    dvm = (DecodeViewModel) mRadioButton_Mine.getTag();
                    break;
            }
            switchdecorView(dvm);
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.act_new_main);
        mContext = this;

        mRootlayout = (RelativeLayout) super.findViewById(R.id.act_new_main_rootview);

        mRadioGroup = (RadioGroup) super.findViewById(R.id.act_new_main_bottom);
        mRadioGroup.setOnCheckedChangeListener(mChangeListener);

        mRadioButton_Home = (RadioButton)super.findViewById(R.id.radio_mainmenu);
        // Starting the home activity here must come before the lookup below, which finds it under
        // the same class name.
        setRaidoButtonFields(mRadioButton_Home,TYHHomeActivity.class);

        TYHHomeActivity act = (TYHHomeActivity) getLocalActivityManager().getActivity(TYHHomeActivity.class.getName());
        // Slides the bottom bar by its own height. On scrolldown it becomes VISIBLE and moves from
        // +1 height back to 0. On scrollup it moves from 0 to +1 height, then turns GONE at the
        // end.
        act.setDirectionListener(new TYHActionCategoryListFragment.onScrollDirectionListener() {
            @Override
            public void onScroll(TYHActionCategoryListFragment.ScrollDirction type) {
                TranslateAnimation anim = null;
                switch (type) {
                    case scrolldown:
                        // The visibility check makes repeated scrolldown events do nothing once
                        // the bar is shown.
                        if(mRadioGroup.getVisibility() != View.VISIBLE) {
                            anim = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,0,
                                    Animation.RELATIVE_TO_SELF,1,Animation.RELATIVE_TO_SELF,0);
                            mRadioGroup.setVisibility(View.VISIBLE);
                        }
                        break;
                    case scrollup:
                        // GONE is set only when the animation ends, so the bar stays visible while
                        // it slides out.
                        if(mRadioGroup.getVisibility() != View.GONE) {
                            anim = new TranslateAnimation(Animation.ABSOLUTE,0,Animation.ABSOLUTE,0,
                                    Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,1);
                            anim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    mRadioGroup.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        }
                        break;
                }
                // anim stays null when the bar is already in the requested state, so nothing is
                // started.
                if(anim == null) {
                    return;
                }
                anim.setDuration(250);
                // Keeps the bar at the animation's end position after the 250 ms run instead of
                // letting it snap back.
                anim.setFillAfter(true);
                mRadioGroup.startAnimation(anim);
            }
        });
        mRadioButton_Mine = (RadioButton)super.findViewById(R.id.radio_more);
        setRaidoButtonFields(mRadioButton_Mine,MineAct.class);

        // Shows the home screen at startup, where no check change event has happened.
        switchdecorView((DecodeViewModel)mRadioButton_Home.getTag());
    }

    private RelativeLayout.LayoutParams getLayoutParams() {
        // A new object on each call, because each decor view gets its own params.
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        rllp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        return rllp;
    }
    private void setRaidoButtonFields(RadioButton rb,Class<? extends BaseActivity> cls) {
        String id = cls.getName();
        DecodeViewModel dvm = new DecodeViewModel();
        dvm.activity = (BaseActivity) super.getLocalActivityManager().getActivity(id);
        // startActivity returns the child's Window, whose decor view is the view placed in the
        // root layout.
        dvm.decorView = super.getLocalActivityManager().startActivity(id,new Intent(this,cls)).getDecorView();
        dvm.decorView.setLayoutParams(getLayoutParams());
        rb.setTag(dvm);
    }
    private void switchdecorView(DecodeViewModel model) {
        // Only one child screen is attached at a time, so the previous one is detached before the
        // new one is added.
        if(mCurDisplayView != null) {
            mRootlayout.removeView(mCurDisplayView);
        }
        mCurDisplayView = model.decorView;
        // Index 0 puts the child screen first in the root, so the root's other children are drawn
        // over it.
        mRootlayout.addView(mCurDisplayView,0);
    }

    /**
     * Pairs a hosted activity with the view that shows it, stored as a radio button's tag.
     */
    private class DecodeViewModel {
        public BaseActivity activity;
        public View decorView;
    }

    private long exitTime = 0;
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The first back key-down builds and shows a dialog whose confirm finishes this activity.
        // Back key-downs, held repeats included, stop here, so only the confirm finishes it.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if(event.getRepeatCount() > 0) {
                return true;
            }
            FreeDialog fd = new FreeDialog(mContext);
            fd.setCancelable(false);
            fd.setTitle("温馨提示");
            fd.setMessage("您的用户身份已经发生变化，请重新登陆");
            fd.setConfirmCallBack(new FreeDialog.ConfirmCallBack() {
                @Override
                public void onCallBack() {
                    finish();
                }
            });
            fd.show();
            return true;
        }

        // Other keys and back key-ups go through normal dispatch.
        return super.dispatchKeyEvent(event);
    }
}
