/*
 * Holds the display and record-reference data for one list entry: a title, up to three subtitles,
 * two drawable ids, a color, and the table name, GUID, parent id and reconciliation values of the
 * row it stands for. Each constructor fills one subset of the fields. Any int it skips stays -1
 * and any String it skips stays null, so readers should treat -1 or null as "not provided". The
 * clickable flag starts true and is the only state the IListItem contract touches.
 */
package com.fenrotix.assettracker.ui.model;

public class BasicItem implements IListItem {

	/**
	 * -1 marks "no drawable" and "no color" for any constructor that does not set them.
	 */
	private int mDrawable = -1, m2Drawable=-1;
	private int mColor = -1;
	/**
	 * mSubtitle2 and mSubtitle3 are only set by the six-argument constructor, so every other path
	 * leaves them null.
	 */
	private String mTitle, mSubtitle, mTableName, mGuIdTx, mParentId, mSubtitle2, mSubtitle3;
	private String mReconciled;
	/**
	 * mReconcile is a boolean flag while mReconciled is kept as a String; only the six-argument
	 * reconcile constructor sets either one.
	 */
	private boolean mReconcile;
	private boolean mClickable = true;

	public BasicItem(String title, String subtitle, String tableName) {
		mTitle = title;
		mSubtitle = subtitle;
		mTableName = tableName;
	}
	
	public BasicItem(String title, String subtitle, String subtitle2, String subtitle3, String guIdTx, String tableName) {
		mTitle = title;
		mSubtitle = subtitle;
		mSubtitle2 = subtitle2;
		mSubtitle3 = subtitle3;
		mGuIdTx = guIdTx;
		mTableName = tableName;
	}

	public BasicItem(int drawable, String title, String subtitle) {
		mDrawable = drawable;
		mTitle = title;
		mSubtitle = subtitle;
	}

	public BasicItem(int drawable, String title, String subtitle, int _color) {
		mDrawable = drawable;
		mTitle = title;
		mSubtitle = subtitle;
		mColor = _color;
	}

	public BasicItem(String title) {
		mTitle = title;
	}

	public BasicItem(String title, String subtitle, boolean clickable) {
		mTitle = title;
		mSubtitle = subtitle;
		mClickable = clickable;
	}

	public BasicItem(String title, String subtitle) {
		mTitle = title;
		mSubtitle = subtitle;
	}

	public BasicItem(String title, String subtitle, int _color) {
		mTitle = title;
		mSubtitle = subtitle;
		mColor = _color;
	}

	/**
	 * The int goes into the second drawable slot (getDrawable2), so getDrawable still returns -1
	 * for items built this way.
	 */
	public BasicItem(String title, String subtitle, int drawable,
			String tableName) {
		m2Drawable=drawable;
		mTitle = title;
		mSubtitle = subtitle;
		mTableName = tableName;
	}

	/**
	 * Overload resolution depends on the third argument's type: a String here selects this
	 * constructor, an int selects the drawable one above.
	 */
	public BasicItem(String title, String subtitle, String guIdTx,
			String tableName) {
		mTitle = title;
		mSubtitle = subtitle;
		mGuIdTx = guIdTx;
		mTableName = tableName;
	}
	
	public BasicItem(String title, String subtitle, String guIdTx, String parentId, String tableName){
		mTitle = title;
		mSubtitle = subtitle;
		mGuIdTx= guIdTx;
		mParentId = parentId;
	}

	/**
	 * This is the only constructor that fills both reconciliation fields; every other item reports
	 * false and null.
	 */
	public BasicItem(String title, String subtitle, String guIdTx,
			String tableName, boolean isReconcile, String isReconciled) {
		mTitle = title;
		mSubtitle = subtitle;
		mGuIdTx = guIdTx;
		mTableName = tableName;
		mReconcile = isReconcile;
		mReconciled = isReconciled;
	}	
	
	public int getDrawable2() {
		return m2Drawable;
	}

	public int getDrawable() {
		return mDrawable;
	}

	public void setDrawable(int drawable) {
		this.mDrawable = drawable;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getSubtitle2() {
		return mSubtitle2;
	}	
	
	public String getSubtitle3() {
		return mSubtitle3;
	}	 
	
	public String getSubtitle() {
		return mSubtitle;
	}
	
	public String getTableName() {
		return mTableName;
	}
	
	public String getGuIdTx() {
		return mGuIdTx;
	}
	
	public String getReconciled() {
		return mReconciled;
	}
	
	public boolean getReconcile() {
		return mReconcile;
	}

	public void setSubtitle(String summary) {
		this.mSubtitle = summary;
	}

	public int getColor() {
		return mColor;
	}
	
	public String getparentId()
	{
		return mParentId;
	}
	public void setColor(int mColor) {
		this.mColor = mColor;
	}

	@Override
	public boolean isClickable() {
		return mClickable;
	}

	@Override
	public void setClickable(boolean clickable) {
		mClickable = clickable;
	}
}
