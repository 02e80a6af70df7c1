/*
 * Wraps a footer view inflated from view_foot_loading, switching it between loading, hidden, error
 * and end-of-data states. Callers add getLayout() to their list, then call one state method per
 * load result.
 */
package com.mall.szhfree.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mall.szhfree.R;

public class FootView {
    private View footView;
    private TextView mActionText;
    private ProgressBar mProgressBar;
    private Context mContext;
    public FootView(Context context) {
        this.mContext = context;

        footView = LayoutInflater.from(context).inflate(R.layout.view_foot_loading, null);
        mActionText =(TextView) footView.findViewById(R.id.action_text);
        mProgressBar = (ProgressBar) footView.findViewById(R.id.progressBar2);
    }

    public View getLayout(){
        return footView;
    }

    public void loadingData(){
        // Also turns the spinner back on, since errorMsg and noMoreDate hide it.
        footView.setVisibility(View.VISIBLE);
        footView.findViewById(R.id.progressBar2).setVisibility(View.VISIBLE);
        TextView tx = (TextView) footView.findViewById(R.id.action_text);
        tx.setText(mContext.getString(R.string.hint_data_loading));
    }

    public void noDate(){
        // GONE removes the footer from layout entirely, unlike the other states, which all show
        // it.
        footView.setVisibility(View.GONE);
    }

    public void errorMsg(String msg){
        footView.setVisibility(View.VISIBLE);
        // Hides the spinner and shows msg as given in place of the loading text.
        mProgressBar.setVisibility(View.GONE);
        mActionText.setText(msg);
    }

    public void noMoreDate(){
        footView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        mActionText.setText(mContext.getString(R.string.hint_data_nomore));
    }
}
