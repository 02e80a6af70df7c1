/*
 * Deprecated friend-list screen: it loads the user's friends from app.user.friends, groups them
 * under letter header items and shows them below a header view with rows for new friends and
 * followed merchants. getFriends uses this activity as its callback, and onSuccess stores the raw
 * list in freeFriends. sortFriends then builds the grouped list and fills map with each letter's
 * index, which the side LetterListView uses to scroll. Header items are FreeFriend objects with
 * type 0 and the letter in real_name, so item clicks skip them by type. A long press asks for
 * confirmation before delFreeFriend posts app.user.delfriends and removes the friend from the
 * adapter; any delivered activity result reloads the whole list.
 */
package com.mall.szhfree.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leju.library.anonotation.ViewAnno;
import com.mall.szhfree.AppContext;
import com.mall.szhfree.R;
import com.mall.szhfree.adapter.FreeFriendAdapter;
import com.mall.szhfree.bean.FreeFriend;
import com.mall.szhfree.http.HttpCallBack;
import com.mall.szhfree.http.HttpClent;
import com.mall.szhfree.http.HttpClientByLoction;
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.util.IntentUtility;
import com.mall.szhfree.view.FreeDialog;
import com.mall.szhfree.view.LetterListView;
import com.mall.szhfree.wode.activity.TYHAddNewHaoyouMenuActivity;
import com.mall.szhfree.wode.activity.TYHNewhaoyouActivity;
import com.mall.szhfree.wode.activity.TYHSearchFriendFromWebActivity;
import com.mall.szhfree.wode.activity.TYHWoguanzhudeshangjiaActivity;

import java.util.ArrayList;
import java.util.HashMap;

@Deprecated
public class MyFriendsListAct extends BaseActivity implements HttpCallBack<ArrayList<FreeFriend>>, LetterListView.OnTouchingLetterChangedListener, TextWatcher {
    @ViewAnno(onItemClicK = "gotoFriendDetail")
    public ListView friendListView;
    @ViewAnno
    public LetterListView letterView;

    /**
     * Maps each letter to the index of its header item in the list built by sortFriends; it is
     * cleared and refilled on every sort.
     */
    HashMap<String, Integer> map = new HashMap<String, Integer>();
    @ViewAnno
    public TextView keyWordEditText = null;
    /**
     * Holds the raw server list without header items; the keyword filter works on this list, not
     * on the adapter contents.
     */
    ArrayList<FreeFriend> freeFriends = new ArrayList<FreeFriend>();

    FreeFriendAdapter adapter = null;
    private RelativeLayout newhaoyou;
    private RelativeLayout newshangjia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addView(R.layout.act_frindlist);
        letterView.setOnTouchingLetterChangedListener(this);

        View headerview = View.inflate(mContext, R.layout.act_friendlist_headerview, null);
        newhaoyou = (RelativeLayout) headerview.findViewById(R.id.act_friendlist_headerview_rl_newhaoyou);
        newhaoyou.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, TYHNewhaoyouActivity.class));
            }
        });
        newshangjia = (RelativeLayout) headerview.findViewById(R.id.act_friendlist_headerview_rl_newshangjia);
        newshangjia.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, TYHWoguanzhudeshangjiaActivity.class));
            }
        });
        // The header view takes ListView position 0, so list positions are reduced by
        // getHeaderViewsCount before being used as adapter indexes. On older Android versions
        // addHeaderView must come before setAdapter, which is the order kept here.
        friendListView.addHeaderView(headerview);

        adapter = new FreeFriendAdapter(
                getApplicationContext());
        friendListView.setAdapter(adapter);
        friendListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // With one header view, a long press on list position 3 reads adapter item 2.
                final FreeFriend friend = adapter.getItem(position - friendListView.getHeaderViewsCount());
                FreeDialog mDialog = new FreeDialog(MyFriendsListAct.this);
                mDialog.setMessage(getString(R.string.hint_are_you_sure_delete));
                mDialog.setConfirmCallBack(new FreeDialog.ConfirmCallBack() {
                    @Override
                    public void onCallBack() {
                        delFreeFriend(friend);
                    }
                });
                mDialog.show();
                // Returning true consumes the long press, so the item click handler does not also
                // fire.
                return true;
            }
        });
        getFriends();

        // The loading dialog opens after the request is started; onFinish closes it together with
        // the waiting dialog that getFriends opens.
        showLoadingDialog();

        keyWordEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, TYHSearchFriendFromWebActivity.class));
            }
        });
        setButtonIcon(btnRight2, R.drawable.sz_mine_add_friends);
        setTitle("我的好友");
    }

    private void getFriends() {
        showWaitingDialog("正在加载...");
        HttpClent<ArrayList<FreeFriend>> clent = new HttpClientByLoction<ArrayList<FreeFriend>>(
                getApplicationContext(), this, FreeFriend.class, "app.user.friends");
        clent.setLogTag("lp");
        // The uid is read from AppContext.user, so a user must already be set there before this
        // screen loads.
        clent.addParam("uid", "" + AppContext.user.user_id);
        clent.addNode("list", FreeFriend.class);
        clent.addNode("totalnum", Integer.class);
        clent.sendPostRequest();
    }

    private void delFreeFriend(final FreeFriend freeFriend) {
        showWaitingDialog("正在删除好友...");
        HttpClent<Object> clent = new HttpClent<Object>(
                getApplicationContext());
        clent.setLogTag("lp");
        clent.setGenericClass(FreeFriend.class);
        clent.setUrlPath("app.user.delfriends");
        clent.setHttpCallBack(new HttpCallBack<Object>() {
            @Override
            public void onSuccess(Object m, Object newParam, Object... objects) {
                showToast("删除成功");
                adapter.removeItem(freeFriend);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                closeWaitingDialog();
            }

            @Override
            public void onFailure(Throwable e, String failureInfo) {
                showToast(failureInfo);
            }
        });
        clent.setMode(0);
        clent.addParam("user_id", AppContext.user.user_id);
        // The friend's mobile number is sent as friends_name; on success the matching item is
        // removed from the adapter and the list redrawn.
        clent.addParam("friends_name", freeFriend.mobile);
        clent.sendPostRequest();
    }

    private ArrayList<FreeFriend> filterFriendList(String keyword) {
        ArrayList<FreeFriend> result = null;
        // An empty or null keyword returns freeFriends itself; otherwise the result is a new list
        // of type 1 friends whose real_name contains the keyword (case-sensitive), or null when
        // freeFriends is null.
        if (TextUtils.isEmpty(keyword)) {
            result = freeFriends;
        } else {
            if (freeFriends == null)
                return null;
            result = new ArrayList<FreeFriend>();
            for (FreeFriend freeFriend : freeFriends) {
                if (freeFriend.type == 1 && freeFriend.real_name.contains(keyword)) {
                    result.add(freeFriend);
                }
            }
        }
        return result;
    }

    /**
     * 按首字母分组，并在每组前插入字母标题项
     */
    private ArrayList<FreeFriend> sortFriends(ArrayList<FreeFriend> list) {
        // Only neighbouring first_letter values are compared, so the input must already be ordered
        // by first letter, or a letter forms several groups and map keeps the last one. For
        // example, letters A, A, B give [A header, friend 1, friend 2, B header, friend 3] with
        // A→0 and B→3. Null or empty input returns null.
        ArrayList<FreeFriend> result = null;
        if (list != null && list.size() != 0) {
            map.clear();
            int length = list.size();
            if (list.size() > 0) {
                if (list.get(0).first_letter.equals("#")) {
                    FreeFriend friend = new FreeFriend();
                    friend.real_name = "#";
                    friend.type = 0;
                    map.put("#", 0);
                }
            }
            result = new ArrayList<FreeFriend>();
            for (int i = 0; i < length; i++) {
                // A header is added for the first item and whenever first_letter differs from the
                // item before it.
                if (i == 0 || (!list.get(i).first_letter.equals(list.get(i - 1).first_letter))) {
                    FreeFriend friend = new FreeFriend();
                    friend.real_name = list.get(i).first_letter;
                    friend.type = 0;
                    result.add(friend);
                    // result.size() - 1, taken right after the add, is the header's own position
                    // in result.
                    map.put(friend.real_name, result.size() - 1);
                }
                result.add(list.get(i));
            }
        }
        return result;
    }

    @Override
    protected void btnright2Click() {
        // Handler for the right title button, whose icon onCreate sets.
        Intent intent = new Intent(getApplicationContext(), TYHAddNewHaoyouMenuActivity.class);
        startActivity(intent);
    }

    @Override
    public void onFinish() {
        // Both dialogs are closed because onCreate opens the loading dialog and getFriends opens
        // the waiting dialog.
        closeLoadingDialog();
        closeWaitingDialog();
    }

    @Override
    public void onFailure(Throwable e, String failureInfo) {
        showToast(failureInfo);
    }

    @Override
    public void onSuccess(ArrayList<FreeFriend> list, Object newParam, Object... objects) {
        freeFriends = list;
        // The count in the title comes from the first extra object; a null list still replaces
        // freeFriends but skips the adapter update.
        setTitle("我的好友(" + objects[0] + ")");
        if (freeFriends != null) {
            adapter.update(sortFriends(freeFriends));
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads for any delivered result, ignoring both requestCode and resultCode.
        getFriends();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        // map holds positions in the sorted list; a letter with no group gives null and causes no
        // scroll.
        Integer position = map.get(s);
        if (position != null) {
            friendListView.smoothScrollToPosition(position);
        }
    }

    public void gotoFriendDetail(View view, int position) {
        FreeFriend freeFriend = adapter.getItem(position - friendListView.getHeaderViewsCount());
        if (freeFriend != null) {
            // Letter headers have type 0 and are not opened; any other type opens that user's
            // dynamic page.
            if (freeFriend.type != 0) {
                IntentUtility.toUserDynamic02(this, freeFriend.user_id);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The adapter is emptied and refilled with the filtered list, regrouped; with an empty
        // keyword this regroups the full list.
        adapter.clear();
        adapter.addAndUpdate(sortFriends(filterFriendList(s.toString())));
    }
}
