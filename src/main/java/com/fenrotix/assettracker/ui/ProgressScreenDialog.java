/*
 * Shows a dialog with a title and a message line whose text is set up in the constructor, so both
 * can be updated right away. The two setters post their change to the activity's UI thread, so
 * other threads can call them. The Context passed in must be an Activity, or the cast throws.
 */
package com.fenrotix.assettracker.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.fenrotix.assettracker.R;

public class ProgressScreenDialog extends Dialog {
	private Activity _act;
	private TextView _tvMsgText;
	public ProgressScreenDialog(Context act,String title) {
		super(act);
		_act = (Activity)act;
		setTitle(title);
		setContentView(R.layout.progresspopup);
		_tvMsgText = (TextView) findViewById(R.id.TextView01);
	}
	
	
	public void setTitleMessage(String title){
		// Copied into a final local so the anonymous Runnable can capture it.
		final String tl = title;
		_act.runOnUiThread(new Runnable(){
		@Override
		public void run() {
			_tvMsgText.setText(tl);
		}}
		);
	}
	
	public void setTitleHeader(String title){
		final String tl = title;
		_act.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				setTitle(tl);
			}
		});
		
	}

}
