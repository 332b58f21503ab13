package com.fenrotix.assettracker.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrotix.assettracker.R;
import com.fenrotix.assettracker.ui.model.BasicItem;

import java.util.ArrayList;

/**
 * Vertical list of rows. Items are only collected until commit(), which alone touches the views,
 * so they may be added off the UI thread.
 */
public class UITableView extends LinearLayout {

	public interface ClickListener {
		void onClick(int index);
	}

	/**
	 * Rows are built from this list only in commit(); clear() and the add methods leave the views
	 * already shown untouched.
	 */
	private final ArrayList<BasicItem> mItems = new ArrayList<BasicItem>();
	private ClickListener mClickListener;

	public UITableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setClickListener(ClickListener listener) {
		mClickListener = listener;
	}

	public void addBasicItem(String title, String subtitle, String guIdTx, String tableName) {
		mItems.add(new BasicItem(title, subtitle, guIdTx, tableName));
	}

	protected void addItem(BasicItem item) {
		mItems.add(item);
	}

	public void clear() {
		mItems.clear();
	}

	/**
	 * Replaces the rows with one per collected item; a tap reports the row's index.
	 */
	public void commit() {
		// Every row is rebuilt from the items, so items committed before appear once, not twice.
		// Call this on the UI thread.
		removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < mItems.size(); i++) {
			// Passing false keeps the inflated row detached, so it gets its layout params from
			// this view and addView below attaches it once.
			View row = inflater.inflate(rowLayout(), this, false);
			bind(row, mItems.get(i));
			// Copied into a final local for the anonymous listener; the index is the row's
			// position when commit() ran.
			final int index = i;
			row.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The listener is read at tap time, so one set after commit() still receives
					// taps.
					if (mClickListener != null)
						mClickListener.onClick(index);
				}
			});
			addView(row);
		}
	}

	protected int rowLayout() {
		return R.layout.list_item_single;
	}

	protected void bind(View row, BasicItem item) {
		((TextView) row.findViewById(R.id.title)).setText(item.getTitle());
		((TextView) row.findViewById(R.id.subtitle)).setText(item.getSubtitle());
	}
}
