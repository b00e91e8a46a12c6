/*
 * Feeds the bookmark rows to the dialog's list from a list that the adapter keeps by reference.
 * Both click listeners are attached again on every getView and capture that row's bookmark, so a
 * recycled row never acts on an earlier bookmark.
 */
package com.cytera.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytera.CyteRaMockUpActivity;
import com.cytera.R;
import com.cytera.model.CyteRaBookmark;
import com.cytera.util.CyteRaConstants;

import java.util.List;

/**
 * Rows of the bookmarks dialog. A row handles its own taps: its delete control hands the bookmark
 * to the callback, and the rest of the row opens the bookmarked chapter.
 */
public class CyteRaBookmarkAdapter extends BaseAdapter {

	public interface BookmarkCallback {
		void deleteBookmark(CyteRaBookmark bookmark);
	}

	private Context mContext;
	private Activity mActivity;
	private List<CyteRaBookmark> mBookmarkList;
	private BookmarkCallback mBookmarkCallback;

	public CyteRaBookmarkAdapter(Context context, Activity activity, List<CyteRaBookmark> bookmarkList, BookmarkCallback bookmarkCallback) {
		mContext = context;
		mActivity = activity;
		mBookmarkList = bookmarkList;
		mBookmarkCallback = bookmarkCallback;
	}

	/**
	 * Only the reference is replaced; from then on, getCount and getItem read the new list.
	 */
	public void setBookmarkList(List<CyteRaBookmark> bookmarkList) {
		mBookmarkList = bookmarkList;
	}

	public int getCount() {
		return mBookmarkList.size();
	}

	public CyteRaBookmark getItem(int position) {
		return mBookmarkList.get(position);
	}

	public long getItemId(int position) {
		// Positions serve as ids, so an id names a row and not a stored bookmark.
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row is reused as it is; its label and listeners are all set again below.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.bookmarkrow, null);
		}
		// The label adds one to the stored chapter id, so id 0 shows as the header string followed
		// by 1.
		final CyteRaBookmark bookmark = getItem(position);
		((TextView) view.findViewById(R.id.bookmark_name)).setText(mContext.getResources()
				.getString(R.string.mock_up_header_string) + (bookmark.getmActivityId() + 1));
		view.findViewById(R.id.bookmark_delete).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mBookmarkCallback.deleteBookmark(bookmark);
			}
		});
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The chapter screen reads its chapter from the shared statics, as after a tap in
				// the lesson grid.
				CyteRaConstants.selectedChapter = CyteRaConstants.mActivityContentMap.get(bookmark.getmActivityName());
				CyteRaConstants.selectChapterId = bookmark.getmActivityId();
				mActivity.startActivity(new Intent(mActivity, CyteRaMockUpActivity.class));
				// Finishing the hosting screen keeps it off the back stack once the chapter opens.
				mActivity.finish();
			}
		});
		return view;
	}
}
