/*
 * Contract for list entries whose clickability can be read and changed.
 */
package com.fenrotix.assettracker.ui.model;

public interface IListItem {
	
	public boolean isClickable();
	
	public void setClickable(boolean clickable);

}
