/*
 * Runs the home screen, which shows a list of four asset tasks in a fragment and a navigation
 * drawer with settings, download, about, credentials and support entries. onCreate colours the
 * action bar, loads the drawer labels and wires their adapter and the ActionBarDrawerToggle. It
 * then places TaskListFragment in the content frame, starts ServiceRecordProcessor unless its
 * static flag says it is already running, and offers to open downloads when no equipment master
 * data exists. A task tap is turned into its label through the static items array, and handleEvent
 * matches that label to an activity. A drawer tap is routed by position in handleDrawerEvent. The
 * toggle must be synced in onPostCreate and onConfigurationChanged, and the back key shows a
 * confirm prompt instead of closing the screen.
 */
package com.fenrotix.assettracker;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotix.assettracker.ui.CustomizeMenuDialog;
import com.fenrotix.assettracker.util.ServiceRecordProcessor;
import com.fenrotix.assettracker.util.Utils;
import com.fenrotix.assettracker.util.data.GenericDAO;

public class AssetTrackerHomeActivity extends Activity {
    /**
     * Shared by position between IconicAdapter (labels and icons) and the fragment's click
     * handler, and matched by text in handleEvent. Renaming or reordering an entry here needs the
     * same change in handleEvent and setIcon, or the tap does nothing or shows the wrong icon.
     */
    static String[] items = new String[] { "Load To Truck", "Move to loss", "Return To Inventory", "Load To Pallet" };
    private Button _btnLoadTruck;
    private Button _btnCheckInOut;
    private Button _btnMoveLoss;
    private Button _btnPallet;
    private Button _btnRetInven;
    private Button _btnRecon;
    private ImageView _btnMenu;
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    private String[] mDrawerItems;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    DrawerIconicAdapter dic;


    /**
     * Reassigned by TaskListFragment every time its view is created, so it always refers to the
     * adapter of the latest list.
     */
    IconicAdapter adap = null;

    /**
     * Compares the clicked view by identity with the button fields. Any view that is not one of
     * the four matched buttons, including _btnCheckInOut and _btnRecon, falls through to the
     * customize-menu dialog. Each activity launch here adds FROM=RETURN and finishes this
     * activity.
     */
    private View.OnClickListener Button_OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == _btnLoadTruck) {
                Intent intent = new Intent(AssetTrackerHomeActivity.this, LoadToTruckActivity.class);
                intent.putExtra("FROM", "RETURN");
                startActivity(intent);
                finish();
            } else if (v == _btnMoveLoss) {
                Intent intent = new Intent(AssetTrackerHomeActivity.this, MoveToLossActivity.class);
                intent.putExtra("FROM", "RETURN");
                startActivity(intent);
                finish();
            } else if (v == _btnRetInven) {
                Intent intent = new Intent(AssetTrackerHomeActivity.this, ReturnToInventoryActivity.class);
                intent.putExtra("FROM", "RETURN");
                startActivity(intent);
                finish();
            } else if (v == _btnPallet) {
                loadToPallet();
            } else {
                CustomizeMenuDialog opt_dialog = new CustomizeMenuDialog(AssetTrackerHomeActivity.this);
                opt_dialog.show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView; the framework refuses
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);

        final ActionBar actionBar = getActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.royal)));

        setContentView(R.layout.homedrawer);
        // Both titles start as the activity title. The drawer callbacks swap between them, and
        // setTitle later changes only mTitle.
        mTitle = mDrawerTitle = getTitle();
        mDrawerItems = getResources().getStringArray(R.array.planets_array);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // Relies on mDrawerItems being loaded above, since the adapter is backed by that array.
        dic = new DrawerIconicAdapter();
        mDrawerList.setAdapter(dic);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        getActionBar().setDisplayHomeAsUpEnabled(true);

        getActionBar().setHomeButtonEnabled(true);

        // The two string resources are the toggle's open and close content descriptions. Each
        // callback resets the title and invalidates the menu so that onPrepareOptionsMenu runs
        // again.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.menu32,
                R.string.acccode, R.string.access_sd_fail) {

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                getActionBar().setTitle(mTitle);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                getActionBar().setTitle(mDrawerTitle);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }


        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        populateFragment();

        // Checking the static flag keeps a recreated home screen from starting a second processing
        // run while one is in progress.
        if (!ServiceRecordProcessor.isProcessing) {
            ServiceRecordProcessor.processServiceRecord();
        }

        // Called after the fragment is committed, so the dialog appears over the task list.
        showEquipmentDownloadPrompt();
    }

    private void showEquipmentDownloadPrompt() {
        boolean result = GenericDAO.isEuipmentMasterDataExist();
        if (!result) {
            showPrompToDownload();
        }
    }

    /**
     * The dialog is not cancelable, so it can only be closed with one of its two buttons. Ok opens
     * DownloadMenuActivity, while Cancel only dismisses it and leaves the home screen running
     * without the master data.
     */
    private void showPrompToDownload() {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle("Information");
        dlg.setMessage("Equipment master records not found. These records are requiered for proper functionality of the application. Press Ok to go to downloads or Cancel to abort");
        dlg.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Utils.changeActivity(AssetTrackerHomeActivity.this, DownloadMenuActivity.class);
            }
        });

        dlg.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                /// leave blank
            }
        });

        dlg.setCancelable(false);
        dlg.show();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.drawermenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /* * Called whenever we call invalidateOptionsMenu() */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The search action is always hidden
        mDrawerLayout.isDrawerOpen(mDrawerList);
        menu.findItem(R.id.action_websearch).setVisible(false);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // The toggle gets the first chance and consumes the home/up tap that opens or closes the
        // drawer. The search item starts a web search for the current action bar title, or shows a
        // toast when no activity can take the intent. Every other item goes to the superclass.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            handled = true;
        } else {
            switch (item.getItemId()) {
                case R.id.action_websearch:
                    Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
                    intent.putExtra(SearchManager.QUERY, getActionBar().getTitle());
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        Toast.makeText(this, "Not available", Toast.LENGTH_LONG).show();
                    }

                    handled = true;
                    break;

            }

            if (!handled)
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Positions follow the order of the drawer string array, which is the same order
     * DrawerIconicAdapter uses for its icons. Positions 0 to 3 are handled explicitly, and any
     * higher position opens SupportActivity; for example, the fifth row (position 4) opens
     * support.
     */
    private void handleDrawerEvent(int position) {
        switch (position) {
            case 0:
                Utils.changeActivity(AssetTrackerHomeActivity.this, AppSettingsActivity.class);
                break;
            case 1:
                Utils.changeActivity(AssetTrackerHomeActivity.this, DownloadMenuActivity.class);
                break;
            case 2:
                Utils.changeActivity(AssetTrackerHomeActivity.this, AppAboutActivity.class);
                break;
            case 3:
                deleteCredentials();
                break;
            default:
                Utils.changeActivity(AssetTrackerHomeActivity.this, SupportActivity.class);
                break;
        }
    }

    /* The click listener for ListView in the navigation drawer */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            handleDrawerEvent(position);
            mDrawerLayout.closeDrawer(mDrawerList); /* Close the drawer after handling the selection */
        }
    }


    private void cancel() {
        goBack();
    }

    private void download() {
    }

    private void goBack() {
        Intent intent = new Intent(this, AssetTrackerHomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Passes true to the shared confirm prompt, while the back key passes false; what the flag
     * changes is decided inside Utils.
     */
    private void deleteCredentials() {
        Utils.showConfirmPrompt(this, true);
    }

    private void goToNextActivity(Class<?> activity) {
        Intent intent = new Intent(this, activity);
        startActivity(intent);
        finish();
    }

    protected void loadToPallet() {
        Intent intent = new Intent(this, LoadToPalletActivity.class);
        intent.putExtra("FROM", "RETURN");
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent ke) {
        boolean result = false;
        // Only the back key is consumed. Other keys return false, so they are treated as unhandled
        // and the superclass is never consulted.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Utils.showConfirmPrompt(this, false);
            result = true;
        }

        return result;
    }

    /**
     * replace keeps a single TaskListFragment in content_frame; the drawer is closed so the screen
     * starts with it shut.
     */
    private void populateFragment() {
        Fragment fragment = new TaskListFragment();
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * Static, as the framework requires of a fragment; it reaches the activity's adapter, list and
     * handleEvent through its activity.
     */
    @SuppressLint("validFragment")
    public static class TaskListFragment extends Fragment {
        public static final String ARG_PLANET_NUMBER = "planet_number";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The cast assumes the fragment is hosted by this activity. The adapter is created
            // with home.new because IconicAdapter is an inner class and needs the activity
            // instance.
            View rootView = inflater.inflate(R.layout.fragment_planet, container, false);
            ListView _lvOptions = (ListView) rootView.findViewById(R.id.listView1);
            final AssetTrackerHomeActivity home = (AssetTrackerHomeActivity) getActivity();
            home.adap = home.new IconicAdapter();
            _lvOptions.setAdapter(home.adap);
            _lvOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                    // pos indexes items directly; this works because the adapter is backed by that
                    // same array, so a row's position and its label always match.
                    home.handleEvent(AssetTrackerHomeActivity.items[pos]);
                }

            });

            return rootView;
        }

    }

    @Override
    public void setTitle(CharSequence title) {
        // Storing the title in mTitle lets onDrawerClosed restore it after the drawer has shown
        // mDrawerTitle.
        mTitle = title;
        getActionBar().setTitle(mTitle);
    }

	/* When using the ActionBarDrawerToggle, you must call it during
     * onPostCreate() and onConfigurationChanged()...*/

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState(); // Sync the toggle state after onRestoreInstanceState has occurred.
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig); // Pass any configuration change to the drawer toggls
    }

    /**
     * Matching ignores case, and a name that matches none of the four does nothing. Unlike the
     * button listener, these launches add no FROM extra and leave any closing of this activity to
     * Utils.changeActivity.
     */
    private void handleEvent(String taskName) {
        if ("Load To Truck".equalsIgnoreCase(taskName)) {
            Utils.changeActivity(this, LoadToTruckActivity.class);
        } else if ("Move to loss".equalsIgnoreCase(taskName)) {
            Utils.changeActivity(this, MoveToLossActivity.class);
        } else if ("Return To Inventory".equalsIgnoreCase(taskName)) {
            Utils.changeActivity(this, ReturnToInventoryActivity.class);
        } else if ("Load To Pallet".equalsIgnoreCase(taskName)) {
            Utils.changeActivity(this, LoadToPalletActivity.class);
        }

    }

    /**
     * Inflates a fresh row on every call and ignores convertView. It hides the lnrSpace spacer and
     * picks the icon by position. Positions 0 and 3 share the truck image, and any position past 3
     * keeps the layout's default image.
     */
    class IconicAdapter extends ArrayAdapter {
        IconicAdapter() {
            super(AssetTrackerHomeActivity.this, R.layout.row, items);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.row, parent, false);
            TextView label = (TextView) row.findViewById(R.id.label);
            label.setText(items[position]);
            label.setTextColor(Color.BLACK);
            ImageView icon = (ImageView) row.findViewById(R.id.icon);
            setIcon(icon, position);
            LinearLayout lnrSpace = (LinearLayout) row.findViewById(R.id.lnrSpace);
            lnrSpace.setVisibility(View.GONE);
            return row;
        }

        private void setIcon(ImageView icon, int position) {
            switch (position) {
                case 0:
                    icon.setImageResource(R.drawable.imgv_loadtruck);
                    break;
                case 1:
                    icon.setImageResource(R.drawable.house32);
                    break;
                case 2:
                    icon.setImageResource(R.drawable.packing32);
                    break;
                case 3:
                    icon.setImageResource(R.drawable.imgv_loadtruck);
                    break;
            }
        }

    }

    /**
     * Backed by mDrawerItems, so the number of rows is the length of the string array. Unlike task
     * rows, the lnrSpace spacer stays visible. Icons are assigned for positions 0 to 4, matching
     * the cases in handleDrawerEvent.
     */
    class DrawerIconicAdapter extends ArrayAdapter {
        DrawerIconicAdapter() {
            super(AssetTrackerHomeActivity.this, R.layout.row, mDrawerItems);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.row, parent, false);
            TextView label = (TextView) row.findViewById(R.id.label);
            label.setText(mDrawerItems[position]);
            label.setTextColor(Color.BLACK);
            ImageView icon = (ImageView) row.findViewById(R.id.icon);
            setIcon(icon, position);
            return row;
        }

        private void setIcon(ImageView icon, int position) {
            switch (position) {
                case 0:
                    icon.setImageResource(R.drawable.bluetooth332);
                    break;
                case 1:
                    icon.setImageResource(R.drawable.download332);
                    break;
                case 2:
                    icon.setImageResource(R.drawable.information332);
                    break;
                case 3:
                    icon.setImageResource(R.drawable.remove); // logout
                    break;
                case 4:
                    icon.setImageResource(R.drawable.email); // support
                    break;
            }
        }

    }

}
