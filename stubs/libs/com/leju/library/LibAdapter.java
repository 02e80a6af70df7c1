// Stand-in for the in-house library's list adapter: a BaseAdapter over its own list; subclasses write getView.
package com.leju.library;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.widget.BaseAdapter;

public abstract class LibAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> list = new ArrayList<T>();

	public LibAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** Empties the list and redraws. */
	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}

	/** Appends the items (none when null) and redraws. */
	public void addAndUpdate(List<T> items) {
		if (items != null) {
			list.addAll(items);
		}
		notifyDataSetChanged();
	}

	/** Replaces the items with a copy of the given ones (none when null) and redraws. */
	public void update(List<T> items) {
		List<T> copy = new ArrayList<T>();
		if (items != null) {
			copy.addAll(items);
		}
		list.clear();
		list.addAll(copy);
		notifyDataSetChanged();
	}

	/** Removes the item and redraws. */
	public void removeItem(T item) {
		list.remove(item);
		notifyDataSetChanged();
	}
}
