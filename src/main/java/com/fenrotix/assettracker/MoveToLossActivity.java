/*
 * Resolves a job id into a loss record and passes it on to equipment scanning. The id can be typed
 * and confirmed with the enter image, returned by the camera scanner in onActivityResult, read
 * from the "BARCODES" shared preferences on resume, or pushed by the shared Bluetooth stream
 * processor through submitAction. Each path puts the text into the job id field and runs
 * barcodeEnterAction, which rejects empty input and calls handleEvent. handleEvent looks the loss
 * up by name and starts EquipmentScanActivity, except when the screen was opened with FROM set to
 * RECONCILE.
 */
package com.fenrotix.assettracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrotix.assettracker.beans.Loss;
import com.fenrotix.assettracker.util.CachedInfo;
import com.fenrotix.assettracker.util.Utils;
import com.fenrotix.assettracker.util.btutils.BTEventListener;
import com.fenrotix.assettracker.util.btutils.BTStreamProcessor;
import com.fenrotix.assettracker.util.data.GenericDAO;
import com.fenrotix.assettracker.util.string.StringUtil;
import com.fenrotix.assettracker.windowmanager.WindowManager;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.google.zxing.client.android.CaptureActivity;

import java.util.Set;

public class MoveToLossActivity extends Activity implements BTEventListener {
  private ImageView        _imgEnJobId, _imgCameraScanner;
  private EditText         _etJobId;
  private AlertDialog      _adlg;
  private Button           _btnBack, _btnJobList;
  /**
   * Starts true, but onCreate sets it false; only the camera image sets it true again, so onResume
   * reads stored barcodes only after a camera scan has been launched.
   */
  private boolean          isCapture = true;
  private Set<String>      _barcodes;
  private String           _from;

  private View.OnClickListener  Image_OnClick  = new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                              if (view == _imgEnJobId) {
                                                barcodeEnterAction();
                                              }
                                              else if (view == _imgCameraScanner) {
                                                isCapture = true;
                                                Intent intent = new Intent(MoveToLossActivity.this,
                                                                           CaptureActivity.class);
                                                // The result comes back through onActivityResult,
                                                // which does not check request code 0.
                                                intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
                                                intent.putExtra("ISMULTIPLE", false);
                                                startActivityForResult(intent, 0);
                                              }
                                            }
                                          };
  private View.OnClickListener  Button_OnClick = new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                              // The job list opens with KEY LOSS and the current
                                              // FROM, and this screen closes. Every other button
                                              // wired to this listener, which here is only the
                                              // back button, returns home.
                                              if (v == _btnJobList) {
                                                Intent intent = new Intent(MoveToLossActivity.this,
                                                                           JobListActivity.class);
                                                intent.putExtra("KEY", "LOSS");
                                                intent.putExtra("FROM", _from);
                                                startActivity(intent);
                                                finish();
                                              }
                                              else {
                                                goBack();
                                              }
                                            }
                                          };

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    WindowManager.windowNoTitleFeature(this);
    // Barcodes left from an earlier scan session are discarded before anything can read them.
    SharedPreferences prefs = getSharedPreferences("BARCODES", MODE_PRIVATE);
    prefs.edit().clear().commit();
    isCapture = false;
    setContentView(R.layout.activity_movetoloss);
    // Order matters: FROM must be read before setLayoutParams picks the heading, and the views
    // must be found before listeners are attached.
    setIntentValue();
    initialize();
    setLayoutParams();
    attachListener();
    setBlueToothInitializer();
  }

  public void onResume() {
    super.onResume();
    if (isCapture) {
      receiveSharePref();
    }
  }

  /**
   * Submits each stored barcode through the same path as a typed id, then clears the store so
   * those values are not submitted again on the next resume.
   */
  private void receiveSharePref() {
    SharedPreferences prefs = getSharedPreferences("BARCODES", MODE_PRIVATE);
    _barcodes = prefs.getStringSet("BARCODES", null);
    if (_barcodes != null && _barcodes.size() > 0) {
      for (String data : _barcodes) {
        submitAction(data);
      }
      prefs.edit().clear().commit();
    }
  }

  /**
   * The stream reader starts only when a Bluetooth socket is cached. The processor and its thread
   * are created once and kept in CachedInfo, and each time this screen is created it registers
   * itself as the listener, so the processor's events go to this activity's BTEventListener
   * methods.
   */
  private void setBlueToothInitializer() {
    if (CachedInfo._socket != null) {
      if (CachedInfo._btProcessor == null) {
        CachedInfo._btProcessor = new BTStreamProcessor(this);
        Thread stream = new Thread(CachedInfo._btProcessor);
        stream.start();
      }
      CachedInfo._btProcessor.setEventListener(this);
    }
  }

  private void setIntentValue() {
    // If the intent has no extras, the exception is swallowed and _from stays null, which
    // setLayoutParams and handleEvent treat as the move-to-loss case.
    try {
      _from = getIntent().getExtras().getString("FROM");
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void attachListener() {
    _btnJobList.setOnClickListener(Button_OnClick);
    _btnBack.setOnClickListener(Button_OnClick);
    _imgEnJobId.setOnClickListener(Image_OnClick);
    _imgCameraScanner.setOnClickListener(Image_OnClick);
  }

  private void setLayoutParams() {
    if ("RECONCILE".equalsIgnoreCase(_from)) {
      ((TextView) findViewById(R.id.txt_heading)).setText(getString(R.string.reconcile_job));
      ((ImageView) findViewById(R.id.imgIcon)).setImageResource(R.drawable.rec_loss);
    }
    else {
      ((TextView) findViewById(R.id.txt_heading)).setText(getString(R.string.moveloss_txt));
      ((ImageView) findViewById(R.id.imgIcon)).setImageResource(R.drawable.house32);
    }
  }

  private void initialize() {
    _btnBack = (Button) findViewById(R.id.btn_back);
    _btnJobList = (Button) findViewById(R.id.btn_jobList);
    _imgEnJobId = (ImageView) findViewById(R.id.img_en_jobid);
    _imgCameraScanner = (ImageView) findViewById(R.id.imgCamera);
  }

  /**
   * Looks the loss up by the field text rather than by val. Both hold the same value here because
   * barcodeEnterAction clears the field only after this returns, and calling jobIdControl first
   * has already set _etJobId. With FROM set to RECONCILE nothing happens. On a match the id goes
   * on as BARCODE together with the loss guid and contact name, and this screen finishes.
   */
  protected void handleEvent(String val) {
    if (!"RECONCILE".equalsIgnoreCase(_from)) {
      Loss loss = GenericDAO.getLossByLossName(_etJobId.getText().toString());
      if (loss != null) {
        String loss_guid = loss._guid_tx;
        String contact_nm = loss._contact_nm;
        Intent intent = new Intent(MoveToLossActivity.this, EquipmentScanActivity.class);
        intent.putExtra("KEY", "LOSS");
        intent.putExtra("FROM", _from);
        intent.putExtra("BARCODE", val);
        intent.putExtra("REFGUID", loss_guid);
        intent.putExtra("NAME", contact_nm);
        intent.putExtra("TYPE", "LOS");
        intent.putExtra("STATUSCODE", "ONSITE");
        intent.putExtra("CLASS", getClass().getName());
        startActivity(intent);
        finish();
      }
      else {
        Utils.showToast(this, "No loss is available under the job id!");
        jobIdControl().setText("");
      }
    }
  }

  private void goBack() {
    Utils.changeActivity(this, AssetTrackerHomeActivity.class);
  }

  /**
   * Back is consumed and routed home; any other key returns false without calling the superclass.
   */
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean manageKey = false;
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      goBack();
      manageKey = true;
    }
    return manageKey;
  }

  @Override
  public void submitAction(String data) {
    jobIdControl().setText(data);
    barcodeEnterAction();
  }

  /**
   * Finds the field on first use and caches it; handleEvent reads _etJobId directly and relies on
   * this having run.
   */
  private EditText jobIdControl() {
    if (_etJobId == null) {
      _etJobId = (EditText) findViewById(R.id.et_jobid);
    }
    return _etJobId;
  }

  @Override
  public void barcodeEnterAction() {
    // An empty field only shows a prompt. Otherwise the field is cleared after handleEvent,
    // whether or not a loss was found.
    if (!StringUtil.isEmpty(StringUtil.toString(jobIdControl().getText()))) {
      String val = jobIdControl().getText().toString();
      handleEvent(val);
      jobIdControl().setText("");
    }
    else
      Utils.showToast(this, "Please enter job Id");
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    // A scanner result is used only while _adlg is null and its contents are non-empty; it then
    // goes through submitAction, just like a Bluetooth scan.
    IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
    if (_adlg == null && scanningResult != null) {
      String barcode = scanningResult.getContents();
      if (barcode != null && barcode.length() > 0) {
        submitAction(barcode);
      }
    }
  }
}
