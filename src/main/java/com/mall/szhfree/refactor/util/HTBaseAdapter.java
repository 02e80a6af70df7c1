/*
 * Base list adapter that keeps its data list by reference, so subclasses only write getView. The
 * count, item lookup and the replace and add helpers here all read or change that one list, and
 * each helper then calls notifyDataSetChanged so the attached view redraws.
 */
package com.mall.szhfree.refactor.util;

import java.util.ArrayList;
import java.util.List;

import android.widget.BaseAdapter;

/**
 * ClassName: HTBaseAdapter<br/>
 * Description: 列表 Adapter 基类，子类只写 getView。数据列表按引用保存，notifyDataSetChanged(List) 换成新的列表<br/>
 */
public abstract class HTBaseAdapter<T> extends BaseAdapter {

	private List<T> mDataList;

	public HTBaseAdapter() {
		this(new ArrayList<T>());
	}

	public HTBaseAdapter(List<T> dataList) {
		mDataList = dataList;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list instead of failing. It can become null through the
		// constructor or notifyDataSetChanged(List).
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public T getItem(int position) {
		return mDataList == null ? null : mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<T> getDataList() {
		return mDataList;
	}

	/** 换成新的数据并刷新 */
	public void notifyDataSetChanged(List<T> dataList) {
		mDataList = dataList;
		notifyDataSetChanged();
	}

	/** 在末尾加一条并刷新 */
	public void addNewData(T data) {
		if (mDataList == null) {
			mDataList = new ArrayList<T>();
		}
		mDataList.add(data);
		notifyDataSetChanged();
	}

	/** 在最前面插入一组并刷新 */
	public void addNewData2First(List<T> dataList) {
		if (mDataList == null) {
			mDataList = new ArrayList<T>();
		}
		if (dataList != null) {
			// Inserting at index 0 keeps the batch in its order: [c] plus [a, b] becomes [a, b,
			// c].
			mDataList.addAll(0, dataList);
		}
		notifyDataSetChanged();
	}
}
