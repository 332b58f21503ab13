/*
 * Runs the download menu: the check boxes inside menuContainer choose what to fetch, the title-bar
 * image starts the download, and the back button or back key returns to the home screen. Controls
 * are looked up lazily through accessor methods and cached in fields. initialize calls these
 * accessors, attaches OnClick, and then collects the check boxes with extra horizontal padding.
 * When the download image is tapped and a connection is available, download() passes control of
 * both buttons to DownloadEventHandler. checkConfirm reports whether at least one box is checked.
 */
package com.fenrotix.assettracker;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrotix.assettracker.ui.event.DownloadEventHandler;
import com.fenrotix.assettracker.util.InetConnectionUtils;
import com.fenrotix.assettracker.util.Utils;
import com.fenrotix.assettracker.windowmanager.WindowManager;

import java.util.ArrayList;

public class DownloadMenuActivity extends Activity {
	private TextView  	 _tvTitleBar;
	private ImageView  	 _imgDownload;
	private Button	  	 _btnBack;
	private CheckBox 	 _chkEquipment;
	private LinearLayout _lnContainer;

	ArrayList<CheckBox>  boxes;
	
	@Override
	public void onCreate(Bundle b){
		super.onCreate(b);
		WindowManager.windowNoTitleFeature(this);
		setContentView(R.layout.activity_download);
		initialize();
	}
	
	private void initialize(){
		actionBackControl();
		actionDownloadControl();
		titleBarControl();
		chkEquipmentControl();
		attachListener();
		loadCheckBoxes();
	}
	
	/**
	 * Creates an empty list on first use, so callers get a non-null list even when loadCheckBoxes
	 * found no children.
	 */
	public  ArrayList<CheckBox>  boxes(){
		if(boxes == null){
			boxes = new ArrayList<CheckBox>(); 
		}
		return boxes;
	}
	
	private void loadCheckBoxes() {
		int totChks = containerControl().getChildCount();

		
		// The list is replaced only when the container has children; with zero children, any
		// existing list is kept unchanged.
		if(totChks > 0){
			boxes = new ArrayList<CheckBox>();
		}
		for (int i = 0; i < totChks; i++) {
			// The cast assumes every child of the container is a CheckBox; null children are
			// skipped.
			CheckBox chkItem = (CheckBox) containerControl().getChildAt(i);
			if (chkItem != null) {
				// Converts 10dp to pixels with rounding. For example, at density 1.5 the result is
				// (int)(15 + 0.5) = 15 px, which is added to both the left and right padding.
				float d = getResources().getDisplayMetrics().density;
				int widthPixel = (int)(10 * d + 0.5f); 
				chkItem.setPadding(chkItem.getPaddingLeft() + widthPixel, chkItem.getPaddingTop(), chkItem.getPaddingRight()+ widthPixel, chkItem.getPaddingBottom());				
				boxes.add(chkItem);
			}
		}
	}

	private void attachListener(){
		actionBackControl().setOnClickListener(OnClick);
		actionDownloadControl().setOnClickListener(OnClick);
	}
	
	private CheckBox chkEquipmentControl(){
		if(_chkEquipment == null) _chkEquipment = (CheckBox)findViewById(R.id.chkEquipment);return _chkEquipment;
	}
	
	protected void moveBack(){
		Utils.changeActivity(this, AssetTrackerHomeActivity.class);
	}
	
	/**
	 * Replaces this activity's listener on both controls with the handler, so OnClick no longer
	 * receives their later clicks, and hands it this tap so the download starts at once.
	 */
	protected void download(){
		DownloadEventHandler handler = new DownloadEventHandler(this);
		actionDownloadControl().setOnClickListener(handler);
		actionBackControl().setOnClickListener(handler);
		handler.onClick(actionDownloadControl());
	}
	
	private View.OnClickListener OnClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(v == actionBackControl()){
				moveBack();
			}else if(v== actionDownloadControl()){
				boolean result = InetConnectionUtils.isInetConnectionAvailable(DownloadMenuActivity.this);
				if(result){
					download();
				}else{
					InetConnectionUtils.showInetConnectionError(DownloadMenuActivity.this);
				}
			} 
		}
	};
	
	public LinearLayout containerControl(){if(_lnContainer == null) _lnContainer = (LinearLayout)findViewById(R.id.menuContainer);return _lnContainer;}
	private TextView titleBarControl(){if(_tvTitleBar == null) _tvTitleBar = (TextView)findViewById(R.id.textView1);return _tvTitleBar;}
	/**
	 * Sets the image and visibility on every call, not only on the first lookup, so each
	 * comparison in OnClick applies them again.
	 */
	public ImageView actionDownloadControl(){if(_imgDownload == null)_imgDownload = (ImageView)findViewById(R.id.img_control);_imgDownload.setImageResource(R.drawable.download223);_imgDownload.setVisibility(View.VISIBLE);return _imgDownload;}
	public Button actionBackControl(){if(_btnBack == null)	_btnBack = (Button)findViewById(R.id.btn_back);return _btnBack;}

	
	/**
	 * Reads the container directly instead of the boxes list and stops at the first checked box.
	 * It returns false when the container is empty.
	 */
	public boolean checkConfirm() {
		boolean chk = false;
		int totChks = containerControl().getChildCount();

		for (int i = 0; i < totChks; i++) {
			CheckBox chkItem = (CheckBox) containerControl().getChildAt(i);
			if (chkItem != null && chkItem.isChecked()) {
				chk = true;
				break;
			}
		}
		return chk;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent ke) {
		boolean result = false;
		// The back key goes through moveBack so it behaves like the back button. Other keys return
		// false and are treated as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveBack();
			result = true;
		}
		return result;
	}
}
