/*
 * Shows a user's fan list with pull-down reload and pull-up paging, and on one's own list lets the
 * owner pick fans for a group message, remove fans or edit their notes. onCreate chooses between
 * viewing another user's fans and managing one's own. onStart and pull-down call getFansData,
 * which fetches page 1 sized to cover every page loaded so far. pullUpToRefreshData fetches the
 * next page of 10 and appends it to mAllFansList. Selection mode is shared state: changeCheckBox
 * writes each entity's checkBoxState, the adapter draws checkboxes from it, and
 * checkBoxSelectedState keeps selectedFansList and the confirm button in step until
 * confirmSelected or selectAllFans opens TYHIMGroupSendActivity.
 */
package com.mall.szhfree.wode.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.leju.library.LibImageLoader;
import com.leju.library.anonotation.ViewAnno;
import com.leju.library.imageloader.core.DisplayImageOptions;
import com.mall.szhfree.AppContext;
import com.mall.szhfree.R;
import com.mall.szhfree.haoyouquan.activity.TYHIMChatActivity;
import com.mall.szhfree.haoyouquan.activity.TYHIMGroupSendActivity;
import com.mall.szhfree.http.HttpCallBack;
import com.mall.szhfree.http.HttpClientByLoction;
import com.mall.szhfree.impl.BaseActivity;
import com.mall.szhfree.refactor.entity.HTBaseEntity;
import com.mall.szhfree.refactor.entity.HTError;
import com.mall.szhfree.refactor.entity.TYHFansListEntity;
import com.mall.szhfree.refactor.entity.TYHFansListEntity.TYHFansListEntityData.TYHFansEntity;
import com.mall.szhfree.refactor.entity.TYHFansSendMessageEntity;
import com.mall.szhfree.refactor.http.SZHHTTPRequestCallBack;
import com.mall.szhfree.refactor.http.SZHTTPRequestMethod;
import com.mall.szhfree.refactor.http.SZHTTPRequestTask;
import com.mall.szhfree.refactor.util.HTBaseAdapter;
import com.mall.szhfree.refactor.util.HTUtils;
import com.mall.szhfree.socket.TYHIMChatSocketManager;
import com.mall.szhfree.util.IntentUtility;
import com.mall.szhfree.view.FreeDialog;
import com.mall.szhfree.view.TYHCricleImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class TYHFansActivity extends BaseActivity {
    @ViewAnno
    public PullToRefreshListView list_fans;
    /**
     * This activity itself, passed as the context for the HttpClientByLoction requests.
     */
    private TYHFansActivity mContent;
    /**
     * List from the last full reload in getFansData; pull-up only merges a new page while this is
     * non-null and non-empty.
     */
    protected ArrayList<TYHFansEntity> mFansList;
    /**
     * List the adapter actually shows: the last reload plus any pages appended by pull-up.
     * deleteFans removes from it by row position.
     */
    protected ArrayList<TYHFansEntity> mAllFansList;
    /**
     * Last page fetched by pull-up; pre-incremented before each pull-up request, decremented again
     * on failure, reset to 1 by pull-down.
     */
    private int curRequestPage = 1;
    /**
     * Rows per page; getFansData multiplies it by the page count to reload several pages in one
     * request.
     */
    private int countsPerPage = 10;
    /**
     * Id of the user whose fans are listed: the passed businessUserId, or the logged-in user's own
     * id.
     */
    private String bUserId;
    LibImageLoader libImageLoader;
    DisplayImageOptions mImageOptions;
    /**
     * True in normal mode, where checkboxes and the selection bar are hidden and a row click opens
     * the fan's profile; false in group-send selection mode.
     */
    boolean isShowRoot = true;
    boolean isAllSelected = true;

    @ViewAnno
    public RelativeLayout myfans_root;

    /**
     * Fans ticked in selection mode. checkBoxSelectedState adds and removes entries;
     * changeCheckBox with state 0 empties it.
     */
    protected ArrayList<TYHFansEntity> selectedFansList = new ArrayList<TYHFansEntity>();

    /**
     * Server-side total of fans, not the loaded row count; shown in the title, lowered by one per
     * removal and passed on by selectAllFans.
     */
    protected int tmpFansListCount;
    /**
     * Buffer for the pipe-joined ids built in confirmSelected; bindData replaces it with a new
     * empty buffer after binding each row.
     */
    private StringBuffer fansIds;
    /**
     * Mirrors curRequestPage and is the page count onStart reloads, so returning to the screen
     * keeps every page that pull-up had shown.
     */
    private int currentRequestPage = 1;
    /**
     * True only for one's own list; it enables the long-press menu and hides the per-row button
     * while selecting.
     */
    private boolean isFansManage;
    /**
     * Title prefix; getFansData appends the total in full-width brackets.
     */
    private String fansText;

    @ViewAnno(onClicK = "selectAllFans")
    public TextView all_fans;

    @ViewAnno(onClicK = "confirmSelected")
    public Button confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContent = this;

        // When offline only a toast is shown: the layout is not added and the list gets no adapter
        // or refresh listener.
        if (!HTUtils.HTNetwork.isNetworkConnected(this)) {
            AppContext.showToast("网络异常，请稍后重试");
        } else {
            addView(R.layout.tyh_mine_fans);
            Intent intent = getIntent();
            String businessUserId = intent.getStringExtra("businessUserId");

            // A non-empty id that differs from the logged-in user selects read-only viewing with
            // the group-send button hidden. An empty or missing id, or one's own id, selects
            // management mode.
            if (!TextUtils.isEmpty(businessUserId)&&!businessUserId.equals(AppContext.user.user_id)) {
                isFansManage = false;
                bUserId = businessUserId;
                btnRight2.setVisibility(View.GONE);
                fansText = "粉丝";
            } else {
                isFansManage = true;
                fansText = "我的粉丝";
                bUserId = AppContext.user.user_id;
                setButtonText(btnRight2, "群发消息");
            }

            libImageLoader = LibImageLoader.getInstance();
            mImageOptions = getDisplayImageOptions();

            // BOTH enables both gestures: pull-down does a full reload, pull-up loads the next
            // page.
            list_fans.setMode(PullToRefreshBase.Mode.BOTH);
            list_fans.setAdapter(mFansAdapter);
            list_fans.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    pullDownToRefreshData(refreshView);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    pullUpToRefreshData(refreshView);
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads as many rows as were loaded before. currentRequestPage moves forward on pull-up
        // and goes back to 1 on pull-down.
        getFansData(null, currentRequestPage);

        // Each return to the screen leaves selection mode and drops all ticks. This acts on the
        // list from the previous load, because the reply to the request above arrives later.
        if(mAllFansList!=null){
            changeCheckBox(mAllFansList, 0);
        }
    }

    @Override
    protected void btnright2Click() {
        super.btnright2Click();
        // The same button toggles: in normal mode it first asks the server whether a group send is
        // allowed, in selection mode it cancels selection.
        if (isShowRoot) {
            isCanSendMessage();
        } else {
            changeCheckBox(mAllFansList, 0);
        }
    }

    private void isCanSendMessage() {
        HashMap<String, String> params = new HashMap<String, String>();
        // Asks the server whether the logged-in user may group-send now.
        params.put("method", "core.counter.iscansend");
        params.put("sid", AppContext.user.user_id);
        SZHTTPRequestTask task = new SZHTTPRequestTask(params, TYHFansSendMessageEntity.class);
        SZHTTPRequestMethod request = new SZHTTPRequestMethod();
        request.sendHTPostRequest(task);
        request.setClientCallBack(new SZHHTTPRequestCallBack() {
            @Override
            public void onRequestSuccessed(final HTBaseEntity resultEntity) {
                TYHFansSendMessageEntity fansSendMessageData = (TYHFansSendMessageEntity) resultEntity;
                Integer isSend = fansSendMessageData.data.iscansend;
                // A value of 1 enters selection mode with every checkbox shown and unticked. Any
                // other value only shows the once-per-day toast.
                if (isSend == 1) {
                    changeCheckBox(mAllFansList, 1);
                } else {
                    showToast("每日只能群发一次信息");
                }
            }

            @Override
            public void onRequestFailure(HTError error) {
                if (null != error && !TextUtils.isEmpty(error.message)) {
                    showToast(error.message);
                }
            }
        });
    }

    public void selectAllFans(){
        // Passes "-1" in place of an id list, together with the server total and no name, whereas
        // confirmSelected passes the ticked ids.
        Intent i = TYHIMGroupSendActivity.createIntent("-1", tmpFansListCount,null);
        if (null!=i) {
            startActivity(i);
        }
    }

    public void confirmSelected() {
        // With nothing ticked this returns at once; checkBoxSelectedState also makes the confirm
        // button unclickable in that case.
        if (selectedFansList.isEmpty()) {
            return;
        }
        // Joins uids with "|" and no trailing separator. For example, selected uids 12, 34 and 56
        // give "12|34|56".
        for (int i = 0; i < selectedFansList.size(); i++) {
            if (i != selectedFansList.size() - 1) {
                fansIds.append(selectedFansList.get(i).uid + "|");
            } else {
                fansIds.append(selectedFansList.get(i).uid);
            }
        }
        // The name of the last ticked fan is sent along with the count of selected fans.
        TYHFansEntity lastFans = selectedFansList.get(selectedFansList.size() - 1);
        Intent i = TYHIMGroupSendActivity.createIntent(fansIds.toString(), selectedFansList.size(),lastFans.uname);
        if (null!=i) {
            startActivity(i);
        }
    }

    // cbState: 0 = checkbox hidden, 1 = shown unchecked, 2 = shown checked
    private void changeCheckBox(ArrayList<TYHFansEntity> fansList, int cbState) {
        // States 1 and 2 enter selection mode: they show the bottom bar and relabel the title
        // button as cancel.
        if (cbState == 1 || cbState == 2) {
            myfans_root.setVisibility(View.VISIBLE);
            isShowRoot = false;
            btnRight2.setText("取消群发");
        } else if (cbState == 0) {
            // State 0 leaves selection mode and forgets every tick, so entering it again starts
            // from none.
            selectedFansList.clear();
            isShowRoot = true;
            btnRight2.setText("群发消息");
            myfans_root.setVisibility(View.GONE);
        }
        // A null list only switches the mode widgets, as deleteFans does once the last fan is
        // gone.
        if (fansList != null) {
            for (int i = 0; i < fansList.size(); i++) {
                fansList.get(i).checkBoxState = cbState;
            }
            if (selectedFansList != null) {
                // Re-marks any row whose uid matches a ticked fan as 2, so ticks survive a reload
                // or an appended page. For example, with uid 34 ticked, changeCheckBox(list, 1)
                // leaves row 34 at 2 and every other row at 1.
                for (int i = 0; i < fansList.size(); i++) {
                    for (int j = 0; j < selectedFansList.size(); j++) {
                        if (selectedFansList.get(j).uid == fansList.get(i).uid) {
                            fansList.get(i).checkBoxState = 2;
                        }
                    }
                }
            }
            mFansAdapter.notifyDataSetChanged(fansList);
        }
    }

    private void getFansData(final PullToRefreshBase<ListView> refreshView, int pagecount) {
        // Only warns when offline; the request below is still sent.
        handleNetEx();
        HttpClientByLoction<TYHFansListEntity> client = new HttpClientByLoction<TYHFansListEntity>(mContent);
        client.setUrlPath("core.user.fanslist");
        client.addParam("userid", bUserId);
        client.addParam("ownerid", "" + AppContext.user.user_id);
        // Roles 2 and -1 send type 2, every other role type 1.
        if (AppContext.user.role == 2 || AppContext.user.role == -1) {
            client.addParam("type", "2");
        } else {
            client.addParam("type", "1");
        }
        // Always asks for page 1 with a page size of 10 × pagecount. For example, pagecount 3
        // requests 30 rows, covering the first three pages in one reply.
        client.addParam("curpage", "1");
        client.addParam("pagesize", "" + countsPerPage * pagecount);
        // This primary callback does nothing; results are handled in the custom callback below,
        // which reads the parsed entity from newParam.
        client.setHttpCallBack(new HttpCallBack<TYHFansListEntity>() {
            @Override
            public void onSuccess(TYHFansListEntity m, Object newParam, Object... objects) {
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFailure(Throwable e, String failureInfo) {

            }
        });
        client.setClsType(TYHFansListEntity.class);
        client.setCusCallback(new HttpCallBack<TYHFansListEntity>() {
            @Override
            public void onSuccess(TYHFansListEntity m, Object newParam, Object... objects) {
                TYHFansListEntity tmpFansListEntity = (TYHFansListEntity) newParam;
                if (tmpFansListEntity != null && tmpFansListEntity.data != null && tmpFansListEntity.data.list != null && !tmpFansListEntity.data.list.isEmpty()) {
                    tmpFansListCount = tmpFansListEntity.data.count;

                    mFansList = tmpFansListEntity.data.list;
                    setTitle(fansText + "（" + tmpFansListCount + "）");
                    // After a pull-down in selection mode, checkboxes are redrawn and earlier
                    // ticks are reapplied. onStart passes a null refreshView, so it only redraws.
                    if (refreshView != null && !isShowRoot) {
                        changeCheckBox(mFansList, 1);
                    } else {
                        mFansAdapter.notifyDataSetChanged(mFansList);
                    }
                    // Replaces the accumulated list, so pages appended by pull-up are superseded
                    // by this larger reply.
                    mAllFansList=mFansList;
                    if (refreshView != null) {
                        // The refresh indicator closes after a 1000 ms delay rather than at once.
                        refreshView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshView.onRefreshComplete();
                            }
                        }, 1000);
                    } else {
                        hideLoadingView();
                    }
                } else {
                    // A missing or empty list shows the empty prompt and a title without a count,
                    // and disables and greys the group-send button.
                    if (refreshView != null) {
                        refreshView.onRefreshComplete();
                    }
                    displayNoResultPromptView("暂无粉丝");
                    setTitle(fansText);
                    btnRight2.setClickable(false);
                    btnRight2.setTextColor(getResources().getColor(R.color.textcolor_dark_gray));
                }
            }

            @Override
            public void onFinish() {
                // The loading view is hidden here as well as in the success and failure branches.
                hideLoadingView();
            }

            @Override
            public void onFailure(Throwable e, String failureInfo) {
                if (refreshView != null) {
                    refreshView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshView.onRefreshComplete();
                        }
                    }, 1000);
                } else {
                    hideLoadingView();
                }
            }
        });
        client.sendPostRequest(false);
    }

    public DisplayImageOptions getDisplayImageOptions() {
        // Caches avatars on disk and in memory, and shows the personal drawable while loading, on
        // failure and for an empty URL.
        return new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).showImageForEmptyUri(R.drawable.personal)
                .showImageOnFail(R.drawable.personal).showImageOnLoading(R.drawable.personal).build();
    }

    /**
     * Rows are drawn from the entity list handed over by notifyDataSetChanged(list); each row's
     * checkbox follows that entity's checkBoxState.
     */
    private HTBaseAdapter<TYHFansEntity> mFansAdapter = new HTBaseAdapter<TYHFansEntity>() {

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewFansHolder holder;
            // Holder pattern: views are found once per inflated row and kept in its tag, which the
            // long-press handler also reads back.
            if (convertView == null) {
                holder = new ViewFansHolder();
                convertView = View.inflate(mContext, R.layout.item_mine_fans, null);
                convertView.setTag(holder);

                holder.checkBox1 = (CheckBox) convertView.findViewById(R.id.checkBox1);
                holder.fans_photo = (TYHCricleImageView) convertView.findViewById(R.id.photo);
                holder.fans_name = (TextView) convertView.findViewById(R.id.name);
                holder.fans_desc = (TextView) convertView.findViewById(R.id.desc);
                holder.sendOrAdd = (TextView) convertView.findViewById(R.id.sendOrAdd);
                holder.ll_remarkdel = (LinearLayout) convertView.findViewById(R.id.ll_remarkdel);
            } else {
                holder = (ViewFansHolder) convertView.getTag();
            }

            // Only rows of one's own list respond to a long press.
            convertView.setLongClickable(isFansManage);

            bindData(position, holder, convertView);

            return convertView;
        }

        private void bindData(final int position, final ViewFansHolder holder, View convertView) {

            // Every listener below captures this row's entity. Because views are recycled, all of
            // them are set again on each bind.
            final TYHFansEntity fans = (TYHFansEntity) getItem(position);

            libImageLoader.displayImage(fans.ulogo, holder.fans_photo, mImageOptions);
            holder.fans_name.setText(fans.uname);
            holder.fans_desc.setText(fans.desc);
            // Normal mode: a row click opens the profile of this fan's uid.
            if (isShowRoot) {
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentUtility.toInformationActivity(TYHFansActivity.this,""+fans.uid);
                    }
                });
            } else {
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selection mode: a row click flips the checkbox. setChecked fires the
                        // change listener, so the selection list and the confirm button follow.
                        fans.tag = !holder.checkBox1.isChecked();
                        if (fans.tag) {
                            holder.checkBox1.setChecked(true);
                        } else {
                            holder.checkBox1.setChecked(false);
                        }
                    }
                });
            }
            // The listener is installed before the checkbox state below is applied. Any change
            // fired by those setChecked calls is therefore credited to this row's fan, not to the
            // fan the recycled view showed before.
            holder.checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checkBoxSelectedState(isChecked, buttonView, fans);
                }
            });
            if (fans.checkBoxState == 1) {
                holder.checkBox1.setVisibility(View.VISIBLE);
                holder.checkBox1.setChecked(false);
            } else if (fans.checkBoxState == 2) {
                holder.checkBox1.setVisibility(View.VISIBLE);
                holder.checkBox1.setChecked(true);
            } else if (fans.checkBoxState == 0) {
                holder.checkBox1.setVisibility(View.GONE);
            }

            // For roles 1 and 3, type 1 with rel 1 and type 2 get a blue send-message button, and
            // type 1 with rel 0 gets a green add button. Every other role always gets
            // send-message.
            if (AppContext.user.role == 1 || AppContext.user.role == 3) {
                if (fans.type == 1 && fans.rel == 1) {
                    setSendMessageView(holder.sendOrAdd);
                } else if (fans.type == 1 && fans.rel == 0) {
                    holder.sendOrAdd.setVisibility(View.VISIBLE);
                    holder.sendOrAdd.setText("添加");
                    holder.sendOrAdd.setBackgroundResource(R.drawable.btn_green_normal);
                } else if (fans.type == 2) {
                    setSendMessageView(holder.sendOrAdd);
                }
            } else {
                setSendMessageView(holder.sendOrAdd);
            }

            // These checks run after the setup above and override it: the button is hidden while
            // selecting in one's own list, on the row of the logged-in user, and when rel is 2.
            if (isFansManage&&!isShowRoot) {
                holder.sendOrAdd.setVisibility(View.GONE);
            }
            if (fans.uid == Integer.parseInt(AppContext.user.user_id)) {
                holder.sendOrAdd.setVisibility(View.GONE);
            }
            if (fans.rel == 2) {
                holder.sendOrAdd.setVisibility(View.GONE);
            }

            // The click repeats the choice made above: only roles 1 and 3 with type 1 and rel 0
            // send a friend request; every other case opens a chat.
            holder.sendOrAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppContext.user.role == 1 || AppContext.user.role == 3) {
                        if (fans.type == 1 && fans.rel == 0) {
                            addFriend(v, "" + fans.uid);
                        } else {
                            sendMessage(fans);
                        }
                    } else {
                        sendMessage(fans);
                    }
                }
            });

            if (isFansManage) {
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The holder comes from the long-pressed view's tag and reveals its
                        // ll_remarkdel area before the dialog opens.
                        ViewFansHolder mHolder = (ViewFansHolder) v.getTag();
                        mHolder.ll_remarkdel.setVisibility(View.VISIBLE);
                        FreeDialog mDialog = new FreeDialog(mContext);
                        mDialog.setTitle("");
                        mDialog.setMessage(fans.uname);
                        // The left button reads as the note action for type 1 and is blank for
                        // type 2; other types keep the dialog's default text.
                        if (fans.type == 1) {
                            mDialog.setLeftBtnText("备注");
                        } else if (fans.type == 2) {
                            mDialog.setLeftBtnText("");
                        }
                        mDialog.setRightBtnText("移除");

                        // The confirm callback opens TYHEditNoteName for a result with request
                        // code 10, passing the fan's uid and name.
                        mDialog.setConfirmCallBack(new FreeDialog.ConfirmCallBack() {

                            @Override
                            public void onCallBack() {
                                Intent mIntent = new Intent(TYHFansActivity.this, TYHEditNoteName.class);
                                mIntent.putExtra("NoteUserId", fans.uid + "");
                                mIntent.putExtra("FName", fans.uname);
                                startActivityForResult(mIntent, 10);
                            }
                        });

                        // The cancel callback removes the fan, using the row position captured
                        // when this row was bound.
                        mDialog.setCancelCallBack(new FreeDialog.CancelCallBack() {

                            @Override
                            public void onCancelBack() {
                                deleteFans(fans.uid, position);
                            }
                        });

                        mDialog.show();

                        // Returning true consumes the long press, so the row's click
                        // listener does not run when the finger lifts.
                        return true;
                    }

                });
            }
            fansIds = new StringBuffer();
        }
    };

    private void checkBoxSelectedState(boolean isChecked, CompoundButton buttonView, TYHFansEntity fans) {
        // Checking adds the fan at most once and sets state 2. Unchecking removes it and sets
        // state 1, so a redraw keeps the box shown but unticked.
        if (isChecked) {
            buttonView.setChecked(true);
            if (!selectedFansList.contains(fans)) {
                selectedFansList.remove(fans);
                selectedFansList.add(fans);
            }
            fans.checkBoxState = 2;
        } else {
            buttonView.setChecked(false);
            if (selectedFansList.contains(fans)) {
                selectedFansList.remove(fans);
            }
            selectedFansList.remove(fans);
            fans.checkBoxState = 1;
        }
        // For example, three ticks give a green, clickable "确定（3）"; zero ticks give a grey,
        // unclickable "确定".
        if (selectedFansList.size() > 0) {
            confirm.setBackgroundResource(R.drawable.btn_green_normal);
            setButtonText(confirm, "确定（" + selectedFansList.size() + "）");
            confirm.setClickable(true);
        } else {
            confirm.setBackgroundResource(R.drawable.btn_gray);
            confirm.setClickable(false);
            setButtonText(confirm, "确定");
        }
    }

    private void sendMessage(TYHFansEntity fans) {
        // Opens a chat with this fan, passing its uid, name and avatar URL as strings.
        Intent nextActivity = new Intent(mContext, TYHIMChatActivity.class);
        nextActivity.putExtra("friendid", "" + fans.uid);
        nextActivity.putExtra("friendname", "" + fans.uname);
        nextActivity.putExtra("friendavatar", "" + fans.ulogo);
        nextActivity.putExtra("isBusinessOrCustomer", true);
        nextActivity.putExtra("type4", "haoyou");
        startActivity(nextActivity);
    }

    /**
     * Caches one row's child views so that getView looks them up only when a row is first
     * inflated.
     */
    class ViewFansHolder {
        CheckBox checkBox1;
        TYHCricleImageView fans_photo;
        TextView fans_name;
        TextView fans_desc;
        TextView sendOrAdd;
        LinearLayout ll_remarkdel;
        TextView remark, delete;
    }

    protected void addFriend(View sendOrAdd, String id) {
        HashMap<String, String> params;
        SZHTTPRequestTask task;
        params = new HashMap<String, String>();
        // Sends a friend request from the logged-in user (uid) to the fan (fid).
        params.put("method", "core.user.offfriend");
        String oid = AppContext.user.user_id;
        params.put("uid", "" + oid);
        params.put("fid", id);
        task = new SZHTTPRequestTask(params, HTBaseEntity.class);
        SZHTTPRequestMethod request = new SZHTTPRequestMethod();
        request.sendHTPostRequest(task);
        request.setClientCallBack(new SZHHTTPRequestCallBack() {

            @Override
            public void onRequestSuccessed(HTBaseEntity resultEntity) {
                // On success, after the toast and a redraw, the socket manager also sends an
                // add-friend request for the same id.
                showToast("已发送添加好友邀请");
                mFansAdapter.notifyDataSetChanged();
                TYHIMChatSocketManager.getIMChatSocketManagerInstance(mContext)
                        .sendAddFriendRequest(id);
            }

            @Override
            public void onRequestFailure(HTError error) {
                if (null != error && !TextUtils.isEmpty(error.message)) {
                    showToast(error.message);
                }
            }
        });
    }

    protected void setSendMessageView(TextView sendOrAdd) {
        sendOrAdd.setVisibility(View.VISIBLE);
        sendOrAdd.setText("发消息");
        sendOrAdd.setBackgroundResource(R.drawable.btn_bule_normal);
    }

    private void deleteFans(final int fansId, final int position) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Asks the server to drop the fan (userid) from the logged-in user's fans (ownerid).
        params.put("method", "core.user.cancelfans");
        params.put("ownerid", "" + AppContext.user.user_id);
        params.put("userid", "" + fansId);
        SZHTTPRequestTask task = new SZHTTPRequestTask(params, HTBaseEntity.class);
        SZHTTPRequestMethod request = new SZHTTPRequestMethod();
        request.sendHTPostRequest(task);
        request.setClientCallBack(new SZHHTTPRequestCallBack() {

            @Override
            public void onRequestSuccessed(HTBaseEntity resultEntity) {
                showToast("移除成功");
                // Removes the row by its bound position and lowers the total. For example, the
                // title "我的粉丝（25）" becomes "我的粉丝（24）".
                mAllFansList.remove(position);
                mFansAdapter.notifyDataSetChanged(mAllFansList);
                tmpFansListCount = tmpFansListCount - 1;
                setTitle(fansText + "（" + tmpFansListCount + "）");
                // When the last fan is gone, this leaves selection mode, shows the empty prompt
                // and disables the group-send button.
                if (mAllFansList.isEmpty()) {
                    changeCheckBox(null, 0);
                    displayNoResultPromptView("暂无粉丝");
                    btnRight2.setClickable(false);
                    btnRight2.setTextColor(getResources().getColor(R.color.textcolor_dark_gray));
                }
            }

            @Override
            public void onRequestFailure(HTError error) {
                if (error != null) {
                    // Shows the error object's string form, or a network message when no error
                    // object is given.
                    showToast(error + "");
                } else {
                    showToast("网络异常，请检查网络后重试");
                }
            }
        });
    }

    private void pullDownToRefreshData(final PullToRefreshBase<ListView> refreshView) {
        // Resets both counters so that the next pull-up asks for page 2. The reload itself asks for
        // one page, which is 10 rows.
        currentRequestPage = curRequestPage = 1;
        // Passing refreshView lets the reply close the indicator and keep the checkboxes if
        // selection mode is on.
        getFansData(refreshView, 1);
    }

    protected void pullUpToRefreshData(final PullToRefreshBase<ListView> refreshView) {
        handleNetEx();
        HttpClientByLoction<TYHFansListEntity> client = new HttpClientByLoction<TYHFansListEntity>(mContent);
        client.setUrlPath("core.user.fanslist");
        client.addParam("userid", bUserId);
        client.addParam("ownerid", "" + AppContext.user.user_id);
        if (AppContext.user.role == 2 || AppContext.user.role == -1) {
            client.addParam("type", "2");
        } else {
            client.addParam("type", "1");
        }
        // Pre-increment: from 1, both counters become 2, so this requests page 2 of 10 rows, and a
        // later onStart reloads 20 rows.
        currentRequestPage = ++curRequestPage;
        client.addParam("curpage", "" + currentRequestPage);
        client.addParam("pagesize", "" + countsPerPage);
        client.setHttpCallBack(new HttpCallBack<TYHFansListEntity>() {
            @Override
            public void onSuccess(TYHFansListEntity m, Object newParam, Object... objects) {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFailure(Throwable e, String failureInfo) {

            }
        });
        client.setClsType(TYHFansListEntity.class);
        // As in getFansData, the real handling is in this custom callback, with the parsed entity
        // in newParam.
        client.setCusCallback(new HttpCallBack<TYHFansListEntity>() {
            @Override
            public void onSuccess(TYHFansListEntity m, Object newParam, Object... objects) {
                TYHFansListEntity tmpUpFansListEntity = (TYHFansListEntity) newParam;
                if (tmpUpFansListEntity != null && tmpUpFansListEntity.data != null && tmpUpFansListEntity.data.list != null && mFansList != null
                        && !mFansList.isEmpty()) {
                    // The shown list becomes mAllFansList, everything loaded so far, followed by
                    // this page.
                    // If mFansList is null or empty, nothing is merged and the "all loaded" toast
                    // is shown instead.
                    tmpUpFansListEntity.data.list.addAll(0, mAllFansList);
                    mAllFansList = tmpUpFansListEntity.data.list;
                    // In selection mode the whole merged list is redrawn with checkboxes, and
                    // existing ticks are reapplied by changeCheckBox.
                    if (!isShowRoot) {
                        changeCheckBox(mAllFansList, 1);
                    } else {
                        mFansAdapter.notifyDataSetChanged(mAllFansList);
                    }
                } else {
                    AppContext.showToast("已加载全部粉丝");
                }
                // On success the indicator closes after 500 ms, whether or not a page was merged.
                if (refreshView != null) {
                    refreshView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshView.onRefreshComplete();
                        }
                    }, 500);
                }
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFailure(Throwable e, String failureInfo) {
                // Rolls both counters back on failure so that the next pull-up asks for the same
                // page again.
                currentRequestPage = --curRequestPage;
                if (refreshView != null) {
                    refreshView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshView.onRefreshComplete();
                        }
                    }, 1000);
                } else {
                    hideLoadingView();
                }
            }
        });
        client.sendPostRequest(false);
    }

    private void handleNetEx() {
        // Only warns when offline and closes the refresh indicator after 500 ms; callers go on to
        // send their request anyway.
        if (!HTUtils.HTNetwork.isNetworkConnected(mContext)) {
            AppContext.showToast("网络异常，请稍后重试");
            if (list_fans != null) {
                list_fans.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        list_fans.onRefreshComplete();
                    }
                }, 500);
            }
        }
    }
}
