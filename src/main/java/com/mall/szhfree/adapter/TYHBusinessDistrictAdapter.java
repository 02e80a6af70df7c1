/*
 * Binds a list of city entries to rows of tyh_item_businessdistrict, one row per city showing its
 * name and its areas on one line. getView inflates the layout only when no recycled view is passed
 * in, keeps the two TextViews in a ViewHolder stored as the view's tag, and then hands the item to
 * bindData.
 */
package com.mall.szhfree.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.leju.library.LibAdapter;
import com.mall.szhfree.R;
import com.mall.szhfree.refactor.entity.TYHZoneCityListEntity;

import java.util.ArrayList;

public class TYHBusinessDistrictAdapter extends LibAdapter<TYHZoneCityListEntity.TYHZoneCityListDataEntity.TYHCityAndAreaEntity> {

    public TYHBusinessDistrictAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.tyh_item_businessdistrict,
                    null);
            holder.item_bd_city = ((TextView) convertView.findViewById(R.id.item_bd_city));
            holder.item_bd_district = (TextView) convertView.findViewById(R.id.item_bd_district);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder = (ViewHolder) convertView.getTag();
        bindData(getItem(position), holder);
        return convertView;
    }



    /**
     * Writes the city name, then appends every entry of zlist followed by four spaces, so
     * ["A","B"] shows as "A    B    ". An empty list gives an empty line, and zlist must not be
     * null.
     */
    private void bindData(TYHZoneCityListEntity.TYHZoneCityListDataEntity.TYHCityAndAreaEntity item, ViewHolder holder) {
        holder.item_bd_city.setText(item.sname);

        ArrayList<String> marea = item.zlist;
        StringBuffer mSingBuffer = new StringBuffer();
        for (int i = 0; i < marea.size(); i++) {
            mSingBuffer.append(marea.get(i).toString() + "    ");
        }
        holder.item_bd_district.setText(mSingBuffer.toString());

    }




    class ViewHolder {
        TextView item_bd_city;
        TextView item_bd_district;

    }

}
