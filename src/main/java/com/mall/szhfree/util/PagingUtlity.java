/*
 * Tracks paged loading for a list. Callers request getRequestPage(), pass each received page to
 * addData or addData2 and set the total page count. The helper appends to its own copy and to the
 * adapter, advances the page counter and redraws the footer. Each constructor wires one trigger,
 * pull gestures or scrolling to the end, that calls PagingListener when hasMore allows. mLoading
 * stops the scroll trigger from asking twice for one page. After deserialisation the transient
 * view fields are null, and the methods that use them test for null first.
 */
package com.mall.szhfree.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.leju.library.LibAdapter;
import com.mall.szhfree.view.FootView;

/**
 * 分页列表助手：记下已载入的页数和总页数，把每页数据交给 adapter，并在需要下一页时通知 PagingListener。
 * <ul>
 * <li>下拉刷新列表：下拉调 onRefreshing，上拉调 onMore（没有下一页时调 noMore），列表尾显示"没有更多了"。</li>
 * <li>普通 ListView/GridView：滚到最后一项时自动调 onMore，ListView 尾部显示加载状态。</li>
 * </ul>
 * 可放进 Intent（Serializable），此时只带上已载入的数据和页码，界面部分不带。
 */
public class PagingUtlity<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 未给出每页条数时的默认值 */
	public static final int DEFAULT_PAGE_SIZE = 10;

	public interface PagingListener {
		/** 下拉刷新，应重新请求第一页 */
		void onRefreshing();

		/** 需要下一页，应请求 getRequestPage() 页 */
		void onMore();

		/** 要下一页但已经没有了 */
		void noMore();
	}

	/**
	 * Own copy of the loaded items, kept beside the adapter so getPageList and serialisation have
	 * them.
	 */
	private final ArrayList<T> mList = new ArrayList<T>();
	private final int mPageSize;
	/** 已载入的页数 */
	private int mCurrentPage;
	/**
	 * Total pages on the server. It stays 0 until setTotalPage, and until then hasMore is false.
	 */
	private int mTotalPage;
	/** 已经要了下一页，还没有收到 */
	private boolean mLoading;

	private transient LibAdapter<T> mAdapter;
	private transient PagingListener mListener;
	private transient PullToRefreshListView mPullListView;
	private transient FootView mFootView;

	/** 下拉刷新列表 */
	public PagingUtlity(Context context, PullToRefreshListView listView, LibAdapter<T> adapter,
			PagingListener listener, int pageSize) {
		mAdapter = adapter;
		mListener = listener;
		mPageSize = pageSize;
		mPullListView = listView;
		mFootView = new FootView(context);
		mFootView.noDate();
		listView.getRefreshableView().addFooterView(mFootView.getLayout(), null, false);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A refresh clears any pending next-page flag; the caller refetches page one and
				// can replace the data with addData2(data, false).
				mLoading = false;
				if (mListener != null) {
					mListener.onRefreshing();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (hasMore()) {
					mLoading = true;
					if (mListener != null) {
						mListener.onMore();
					}
				} else {
					// Posted, so onRefreshComplete runs after this refresh callback has returned.
					refreshView.post(new Runnable() {
						@Override
						public void run() {
							mPullListView.onRefreshComplete();
						}
					});
					if (mListener != null) {
						mListener.noMore();
					}
				}
			}
		});
	}

	/** 普通 ListView 或 GridView，每页 DEFAULT_PAGE_SIZE 条 */
	public PagingUtlity(Context context, AbsListView listView, LibAdapter<T> adapter, PagingListener listener) {
		mAdapter = adapter;
		mListener = listener;
		mPageSize = DEFAULT_PAGE_SIZE;
		if (listView instanceof ListView) {
			mFootView = new FootView(context);
			mFootView.noDate();
			((ListView) listView).addFooterView(mFootView.getLayout(), null, false);
		}
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires when the last item is visible, but only after the first page has arrived
				// (mCurrentPage > 0) and while no request is pending, so the caller must request
				// the first page itself.
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
						&& mCurrentPage > 0 && !mLoading && hasMore()) {
					doMoreManual();
				}
			}
		});
	}

	/** 回到初始状态：清空数据和页码 */
	public void init() {
		mList.clear();
		mCurrentPage = 0;
		mTotalPage = 0;
		mLoading = false;
		if (mAdapter != null) {
			mAdapter.clear();
		}
		updateFoot();
	}

	/** 加入收到的一页数据 */
	public void addData(List<T> data) {
		addData2(data, true);
	}

	/** 加入收到的一页数据：append 为 true 时接在已有数据后面，为 false 时替换已有数据 */
	public void addData2(List<T> data, boolean append) {
		// Replace mode resets the counter to 0, so the increment below makes this page 1.
		if (!append) {
			mList.clear();
			mCurrentPage = 0;
			if (mAdapter != null) {
				mAdapter.clear();
			}
		}
		if (data != null) {
			mList.addAll(data);
		}
		// A null page still advances the counter.
		mCurrentPage++;
		// Clearing the flag re-arms the scroll trigger for the next page.
		mLoading = false;
		if (mAdapter != null) {
			mAdapter.addAndUpdate(data);
		}
		updateFoot();
	}

	public void setTotalPage(int totalPage) {
		mTotalPage = totalPage;
		updateFoot();
	}

	/** 下一次要请求的页码（从 1 开始） */
	public int getRequestPage() {
		// Pages count from 1, so this is 1 before any data has arrived.
		return mCurrentPage + 1;
	}

	public int getPageSize() {
		return mPageSize;
	}

	/** 已载入的条数 */
	public int getCount() {
		return mList.size();
	}

	public List<T> getList() {
		return mList;
	}

	/** 已载入数据中第 page 页（从 1 开始，每页 size 条），超出时为空列表 */
	public ArrayList<T> getPageList(int page, int size) {
		// Slices the local copy: with 15 items, page 2 of size 10 is items 10 to 14, page 3 is
		// empty, and page 0 clamps to an empty range.
		int from = Math.max(0, (page - 1) * size);
		int to = Math.min(mList.size(), page * size);
		ArrayList<T> result = new ArrayList<T>();
		if (from < to) {
			result.addAll(mList.subList(from, to));
		}
		return result;
	}

	/** 不经过列表手势，直接要下一页 */
	public void doMoreManual() {
		if (mListener == null) {
			return;
		}
		if (hasMore()) {
			mLoading = true;
			// Only a plain list's footer switches to loading here; a pull list's footer is left
			// unchanged.
			if (mFootView != null && mPullListView == null) {
				mFootView.loadingData();
			}
			mListener.onMore();
		} else {
			mListener.noMore();
		}
	}

	private boolean hasMore() {
		return mCurrentPage < mTotalPage;
	}

	/** 列表尾：还有下一页时普通列表显示加载中，全部载入后显示没有更多 */
	private void updateFoot() {
		if (mFootView == null) {
			return;
		}
		if (mList.isEmpty()) {
			mFootView.noDate();
		} else if (hasMore()) {
			if (mPullListView == null) {
				mFootView.loadingData();
			} else {
				mFootView.noDate();
			}
		} else {
			mFootView.noMoreDate();
		}
	}
}
