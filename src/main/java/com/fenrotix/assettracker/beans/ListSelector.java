/*
 * One selectable list row: an id, a title returned by addInfo, and a selection flag that is the
 * only value changeable after construction.
 */
package com.fenrotix.assettracker.beans;

public class ListSelector {
    private String _id;
    private String _title;
    private boolean _isItemSelected;

    public ListSelector(String id, String title, boolean isItemSelected) {
        this._id = id;
        this._title = title;
        this._isItemSelected = isItemSelected;
    }

    public void setItemSelected(boolean val) {
        this._isItemSelected = val;
    }

    public String id() {
        return _id;
    }

    public String addInfo() {
        return _title;
    }

    public boolean isItemSel() {
        return _isItemSelected;
    }

}
