/*
 * Lists pallets, which are equipment records of type CNTR read from GenericDAO, in a UITableView
 * so the user can pick one for loading. The caller supplies KEY, CLASS, SIMPLECLASS and FROM. A
 * row tap, acted on only when SIMPLECLASS is LoadtoPalletActivity, forwards the chosen pallet's
 * barcode, id and name to EquipmentScanActivity. The back button and the back key return to the
 * activity named by CLASS. The truck download image refreshes the equipment master through
 * EquipDownloadHandler when a connection is available, and the home image goes to the home screen.
 */
package com.fenrotix.assettracker;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrotix.assettracker.beans.EquipmentMaster;
import com.fenrotix.assettracker.ui.customview.UITableView;
import com.fenrotix.assettracker.ui.event.EquipDownloadHandler;
import com.fenrotix.assettracker.util.InetConnectionUtils;
import com.fenrotix.assettracker.util.Utils;
import com.fenrotix.assettracker.util.data.GenericDAO;
import com.fenrotix.assettracker.util.string.StringUtil;
import com.fenrotix.assettracker.windowmanager.WindowManager;

import java.util.ArrayList;

public class PalletListActivity extends ListActivity {

  private UITableView            mTableView;
  private Button                 _btnBack;
  private ImageView              _imgvDownTruck;
  private ImageView              _imgEditTruck;

  /**
   * Holds the last list read by palletList; each call replaces it with a fresh DAO result.
   */
  private ArrayList<EquipmentMaster> _alCHolder;

  private TextView               _headingTxtControl;
  private ImageView              _imgHomeControl;
  private String                 _intentClass, _key, _simpleClassName, _from;



  private android.view.View.OnClickListener Button_OnClick    = new android.view.View.OnClickListener() {

                                                              @Override
                                                              public void onClick(View v) {
                                                                goBack();
                                                              }

                                                            };

  /**
   * Any view other than the download and home images falls through to editTruck, so the edit image
   * takes that branch.
   */
  private android.view.View.OnClickListener ImageView_OnClick = new android.view.View.OnClickListener() {

                                                                @Override
                                                                public void onClick(View v) {
                                                                  if (v == _imgvDownTruck) {
                                                                    if (InetConnectionUtils.isInetConnectionAvailable(PalletListActivity.this)) {
                                                                      _alCHolder = null;
                                                                      downloadEquipmentMaster();
                                                                    }
                                                                    else
                                                                      InetConnectionUtils.showInetConnectionError(PalletListActivity.this);
                                                                  }
                                                                  else if (v == homeControl()) {
                                                                    gotoHome();
                                                                  }
                                                                  else {
                                                                    editTruck();
                                                                  }
                                                                }

                                                              };

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    WindowManager.windowNoTitleFeature(this);
    setContentView(R.layout.activity_trucklist);
    // Views must be found in initialize before attachListener wires them and before createList
    // fills mTableView.
    setIntentValue();
    initialize();
    attachListener();
    createList();
  }

  private void setIntentValue() {
    try {
      _key = this.getIntent().getExtras().getString("KEY");
      // CLASS is converted with toString, so a missing CLASS throws here, and the catch then skips
      // SIMPLECLASS and FROM, leaving both null.
      _intentClass = this.getIntent().getExtras().getSerializable("CLASS").toString();
      _simpleClassName = this.getIntent().getExtras().getString("SIMPLECLASS");
      _from = this.getIntent().getExtras().getString("FROM");
    }
    catch (Throwable e) {
      e.printStackTrace();
    }
  }

  private void attachListener() {
    homeControl().setOnClickListener(ImageView_OnClick);
    _imgvDownTruck.setOnClickListener(ImageView_OnClick);
    _imgEditTruck.setOnClickListener(ImageView_OnClick);
    _btnBack.setOnClickListener(Button_OnClick);
  }

  protected void gotoHome() {
    Utils.changeActivity(this, AssetTrackerHomeActivity.class);
  }

  /**
   * Queries the DAO on every call, so each use sees the current database. A null result becomes an
   * empty list, so callers can always take size() and iterate.
   */
  private ArrayList<EquipmentMaster> palletList() {
    _alCHolder = GenericDAO.getEquipmentList("CNTR");

    if (_alCHolder == null) {
      _alCHolder = new ArrayList<EquipmentMaster>();
    }
    return _alCHolder;
  }

  private class CustomClickListener implements UITableView.ClickListener {

    @Override
    public void onClick(int index) {
      // The caller name is compared without case; for any other caller the tap does nothing. index
      // is the row position, which matches the order createList used as long as the DAO returns
      // the same order. Each palletList call here reloads the list, three times per tap.
      if (_simpleClassName.equalsIgnoreCase("LoadtoPalletActivity")) {
        Intent intent = new Intent(PalletListActivity.this, EquipmentScanActivity.class);
        intent.putExtra("KEY", _key);
        intent.putExtra("FROM", _from);
        intent.putExtra("BARCODE", palletList().get(index).barcode());
        intent.putExtra("REFGUID", palletList().get(index).id());
        intent.putExtra("NAME", palletList().get(index).equipName());
        intent.putExtra("TYPE", "CNTR");
        intent.putExtra("STATUSCODE", "CONTAINED");
        intent.putExtra("CLASS", _intentClass);
        startActivity(intent);
        finish();
      }
    }

  }

  /**
   * Returns to the activity whose class name came in CLASS and passes FROM back; the table is
   * emptied first when it has rows.
   */
  protected void goBack() {
    Class<?> _class = null;
    try {
      _class = Class.forName(_intentClass);
      if (mTableView.getChildCount() != 0)
        mTableView.clear();
    }
    catch (ClassNotFoundException e) {
      e.printStackTrace();
    }
    Intent intent = new Intent(PalletListActivity.this, _class);
    intent.putExtra("FROM", _from);
    startActivity(intent);
    finish();
  }

  /**
   * Clearing first keeps repeated calls from stacking duplicate rows. Each row shows the equipment
   * name, or the barcode when the name is empty, and carries the record id. commit runs once after
   * all rows are added, even when the list is empty.
   */
  public void createList() {
    if (mTableView.getChildCount() != 0)
      mTableView.clear();
    CustomClickListener listener = new CustomClickListener();
    mTableView.setClickListener(listener);

    if (palletList().size() > 0) {
      for (EquipmentMaster holder : palletList()) {
        if (StringUtil.isEmpty(holder.equipName())) {
          mTableView.addBasicItem(holder.barcode(), "", holder.id(), "EQUIPMENTMASTER");
        }
        else
          mTableView.addBasicItem(holder.equipName(), "", holder.id(), "EQUIPMENTMASTER");
      }
    }

    mTableView.commit();
  }

  protected void editTruck() {
    // no code implemented
  }



  /**
   * Hands the refresh to EquipDownloadHandler, built with this activity, with an empty string as
   * its argument.
   */
  protected void downloadEquipmentMaster() {
    EquipDownloadHandler handler = new EquipDownloadHandler(this);
    handler.execute("");
  }

  private ImageView homeControl() {
    if (_imgHomeControl == null) {
      _imgHomeControl = (ImageView) findViewById(R.id.img_control);
    }
    return _imgHomeControl;
  }

  /**
   * The home image is looked up and made visible, and headingTextControl sets the fixed heading
   * before the remaining views are found.
   */
  private void initialize() {
    homeControl();
    homeControl().setVisibility(View.VISIBLE);
    headingTextControl();
    _btnBack = (Button) this.findViewById(R.id.btn_back);
    mTableView = (UITableView) findViewById(R.id.tableView1);
    _imgvDownTruck = (ImageView) this.findViewById(R.id.img_down_truck);
    _imgEditTruck = (ImageView) this.findViewById(R.id.img_edit_truck);
  }

  private void headingTextControl() {
    if (_headingTxtControl == null) {
      _headingTxtControl = (TextView) findViewById(R.id.txtHeading);
    }
    _headingTxtControl.setText("Select a pallet from the list");
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean manageKey = false;
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      goBack();
      manageKey = true;
    }
    return manageKey;
  }


}
