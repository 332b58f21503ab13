/*
 * Lists locally stored users in a UITableView and offers actions to download user data, change the
 * default location through a dialog, or go home. Intent extras set the back button label ("KEY")
 * and the task type ("TASK"); when the task is "OUT", the default-location link stays hidden.
 * onCreate reads the extras, inflates the layout, finds the views, attaches the shared click
 * listener and fills the list, in that order.
 */
package com.fenrotix.assettracker;

import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrotix.assettracker.beans.Users;
import com.fenrotix.assettracker.ui.DefaultLocationDialog;
import com.fenrotix.assettracker.ui.customview.UITableView;
import com.fenrotix.assettracker.ui.event.UserDataDownloadHandler;
import com.fenrotix.assettracker.util.Utils;
import com.fenrotix.assettracker.util.data.GenericDAO;
import com.fenrotix.assettracker.util.string.StringUtil;
import com.fenrotix.assettracker.windowmanager.WindowManager;

import java.util.ArrayList;

public class UserListActivity extends ListActivity {

	private UITableView mTableView;
	private ImageView _imgUserSearch;
	private ImageView _imgHomeControl;
	private TextView _defaultLocControl;
	private String _intentClass;
	private Button _btnBack;
	private String _key;
	private String _taskType;

	/**
	 * Any clicked view that is not the search icon, the default-location text or the home icon is
	 * treated as the back button.
	 */
	private View.OnClickListener OnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v == _imgUserSearch) {
				UserDataDownloadHandler mytask=new UserDataDownloadHandler(UserListActivity.this);
				mytask.execute(new String[] { "" });
			} else if (v == defaultLocationControl()) {
				showInputDialog(-1, false);
			} else if (v == homeControl()) {
				gotoHome();
			} else {
				goBack();
			}
		}

	};

	@Override
	public void onCreate(Bundle savedinstancestate) {
		super.onCreate(savedinstancestate);
		WindowManager.windowNoTitleFeature(UserListActivity.this);
		setIntentValue();
		setContentView(R.layout.activity_userlist);
		initialize();
		attachListener();
		createList();
	}

	/**
	 * Extras are read in order, so if "CLASS" is missing, the "KEY" and "TASK" values already read
	 * are kept; if there are no extras at all, all three fields stay null.
	 */
	private void setIntentValue() {
		try {
			_key = getIntent().getExtras().getString("KEY");
			_taskType = getIntent().getExtras().getString("TASK");

			_intentClass = getIntent().getExtras().getSerializable("CLASS")
					.toString();
		} catch (Throwable tr) {
			tr.printStackTrace();
		}

	}

	/**
	 * Each user adds one row holding the first name, franchise id and GUID with the tag "LOSS"; if
	 * getUserList returns null, commit is not called.
	 */
	public void createList() {
		if (mTableView.getChildCount() != 0) {
			mTableView.clear();
		}

		// set ClickListener handler from Custom Click Listener class.
		CustomClickListener listener = new CustomClickListener();
		mTableView.setClickListener(listener);

		ArrayList<Users> alUsers = GenericDAO.getUserList();
		if (alUsers != null) {
			for (Users user : alUsers) {
				mTableView.addBasicItem(user.getUserFName(),
						user.getFranId(), user.getUserGuId(), "LOSS");
			}
			mTableView.commit();
		}
	}

	/**
	 * Must run after initialize, which assigns _imgUserSearch and _btnBack directly instead of
	 * through lazy getters.
	 */
	private void attachListener() {
		_imgUserSearch.setOnClickListener(OnClick);
		_btnBack.setOnClickListener(OnClick);
		defaultLocationControl().setOnClickListener(OnClick);
		homeControl().setOnClickListener(OnClick);
	}

	protected void gotoHome() {
		Utils.changeActivity(UserListActivity.this,
				AssetTrackerHomeActivity.class);

	}

	private ImageView homeControl() {
		if (_imgHomeControl == null) {
			_imgHomeControl = (ImageView) findViewById(R.id.img_control);
		}
		return _imgHomeControl;
	}

	private void goBack() {
	}

	private void initialize() {
		homeControl();
		homeControl().setVisibility(View.VISIBLE);
		mTableView = (UITableView) findViewById(R.id.tableView1);
		_imgUserSearch = (ImageView) findViewById(R.id.img_loss_search);
		_btnBack = (Button) findViewById(R.id.btn_back);
		defaultLocationControl();
		// An empty or missing "KEY" extra falls back to the label "Back".
		if (!StringUtil.isEmpty(_key)) {
			_btnBack.setText(_key);
		} else {
			_btnBack.setText("Back");
		}
	}

	/**
	 * Each call hides the text again and recomputes it from the database, and this includes the
	 * call made in the click listener just to compare views. The text is shown only when the task
	 * is not "OUT" and a default-location barcode exists.
	 */
	public TextView defaultLocationControl() {
		if (_defaultLocControl == null) {
			_defaultLocControl = (TextView) findViewById(R.id.txtDefLoc);
		}
		_defaultLocControl.setVisibility(View.GONE);
		if (!"OUT".equalsIgnoreCase(_taskType)) {
			String defLocBarcode = GenericDAO.getDefaultLocationBarcode();
			if (!StringUtil.isEmpty(defLocBarcode)) {
				_defaultLocControl.setVisibility(View.VISIBLE);
			}
			// The barcode is queried a second time for the message, and Html.fromHtml renders the
			// bold "Change?" link.
			String Msg = "Default location "
					+ GenericDAO.getDefaultLocationBarcode()
					+ "  <a href='#'><b>Change?</b></a>";
			_defaultLocControl.setText(Html.fromHtml(Msg));
		}
		return _defaultLocControl;
	}

	private class CustomClickListener implements UITableView.ClickListener {

		public void onClick(int index) {
			if ("OUT".equalsIgnoreCase(_taskType)) {
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent ke) {
		boolean handled = false;
		// The back key is consumed here and routed to goBack, while every other key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			handled = true;
		}
		return handled;

	}

	private void showInputDialog(int index, boolean mode) {
		DefaultLocationDialog dt = new DefaultLocationDialog(
				UserListActivity.this, mode, index);
		dt.show();
	}

}
