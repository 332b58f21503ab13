/*
 * Runs the login screen: it inflates the form, wires the login button, and then skips straight to
 * the home screen when GenericDAO reports stored user info. A tap validates the fields, checks for
 * a network connection, and hands the user name, password and account code text to a new
 * LoginServiceHandler. Without a connection, a connectivity error is shown instead.
 */
package com.fenrotix.assettracker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenrotix.assettracker.ui.event.LoginServiceHandler;
import com.fenrotix.assettracker.util.InetConnectionUtils;
import com.fenrotix.assettracker.util.Utils;
import com.fenrotix.assettracker.util.data.DBInitializer;
import com.fenrotix.assettracker.util.data.GenericDAO;
import com.fenrotix.assettracker.util.string.StringUtil;
import com.fenrotix.assettracker.windowmanager.WindowManager;

public class AssetTrackerLoginActivity extends Activity {
	public  EditText	_etUid;
	public  EditText	_etPwd;
	public  EditText	_etAccCode;
	
	public Button	_btnLogIn;
	
	private LoginServiceHandler _handler;
	
	@Override
	public void onCreate(Bundle b){
		super.onCreate(b);
		WindowManager.windowNoTitleFeature(this);
		setContentView(R.layout.activity_assettracker_login);
		initialize();
		attachListener();
		// Runs after the form and listener are set up, so the login screen stays usable when no
		// stored user exists.
		goToHomeScreen();
		
	}

	private void goToHomeScreen(){
		boolean result = GenericDAO.isUserInfoAvailable();
		if(result) 
			Utils.changeActivity(this, AssetTrackerHomeActivity.class);
	}
	
	private void initialize(){
		_etUid 		= (EditText)findViewById(R.id.editUid);
		_etPwd 		= (EditText)findViewById(R.id.editPwd);
		_etAccCode	= (EditText)findViewById(R.id.editAccCode);
		_btnLogIn   = (Button)findViewById(R.id.btnLogIn);
	}
	
	private void attachListener(){
		_btnLogIn.setOnClickListener(Button_OnClick);
	}
	
	
	private View.OnClickListener Button_OnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(enterCreds()){
				boolean result = InetConnectionUtils.isInetConnectionAvailable(AssetTrackerLoginActivity.this);
				if(result){
					// A new handler is created on every tap that passes validation.
					_handler = new LoginServiceHandler(AssetTrackerLoginActivity.this);
					_handler.doLogin(_etUid.getText().toString(), _etPwd.getText().toString(), _etAccCode.getText().toString());
				}else{
					InetConnectionUtils.showInetConnectionError(AssetTrackerLoginActivity.this);
				}
			}
		}
	};
	
	
	/**
	 * Checks the user name before the password and shows only the first failure; with both fields
	 * empty, only "User name is required" appears. The account code is not checked, so an empty
	 * code still reaches doLogin.
	 */
	protected boolean enterCreds(){
		boolean result = false;
		if(StringUtil.isEmpty(_etUid.getText().toString())){
			showMessage("User name is required");
		}else if(StringUtil.isEmpty(_etPwd.getText().toString())){
			showMessage("Password is required");
		}else{
			result = true;
		}
		return result;
	}
	
	
	
	private void showMessage(String msg){
		 Utils.showToast(this, msg, Toast.LENGTH_LONG);
	}
	
	
	private void createDataBase(){
		boolean result = Utils.checkDataBase(this);
		if(!result){
			DBInitializer initDB = new DBInitializer(this);
			initDB.initializeDatabase();
		}
	}
	
}
