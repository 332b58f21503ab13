/*
 * Gives the collect-then-commit table a four-text row layout and binds two more subtitles, while
 * keeping the parent's flow in which each tap reports the row index.
 */
package com.fenrotix.assettracker.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.fenrotix.assettracker.R;
import com.fenrotix.assettracker.ui.model.BasicItem;

/**
 * UITableView whose rows show four texts.
 */
public class UIVTableView extends UITableView {

	public interface ClickListener1 {
		void onClick(int index);
	}

	public UIVTableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Wraps the listener in the parent's ClickListener, so a tap reaches it through commit() with
	 * the row index; this is an overload beside the inherited setter, chosen by argument type.
	 */
	public void setClickListener(final ClickListener1 listener) {
		setClickListener(new ClickListener() {
			public void onClick(int index) {
				listener.onClick(index);
			}
		});
	}

	public void addBasicItem(String title, String subtitle, String subtitle2, String subtitle3, String guIdTx, String tableName) {
		addItem(new BasicItem(title, subtitle, subtitle2, subtitle3, guIdTx, tableName));
	}

	@Override
	protected int rowLayout() {
		return R.layout.list_mul_single;
	}

	@Override
	protected void bind(View row, BasicItem item) {
		// The parent sets title and subtitle, so list_mul_single must also hold those ids.
		super.bind(row, item);
		((TextView) row.findViewById(R.id.subtitle2)).setText(item.getSubtitle2());
		((TextView) row.findViewById(R.id.subtitle3)).setText(item.getSubtitle3());
	}
}
