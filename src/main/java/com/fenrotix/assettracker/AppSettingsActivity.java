/*
 * Runs a Bluetooth settings screen. A switch turns the default adapter on or off and shows or
 * hides a scan button. Bonded devices fill one list, and a scan on a background thread feeds a
 * second list through buildDeviceAdapter. Tapping an unpaired device starts bonding. Tapping a
 * paired device offers Connect or Unpair. Connect shows a progress dialog and starts run() on a
 * worker thread, which tries four socket strategies in turn. The winning socket goes into
 * CachedInfo's static fields for the rest of the app, and mHandler dismisses the dialog on the
 * main thread.
 */
package com.fenrotix.assettracker;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.Toast;

import com.fenrotix.assettracker.beans.BluetoothDevHolder;
import com.fenrotix.assettracker.ui.customview.CustomListTwolineAdapter;
import com.fenrotix.assettracker.ui.customview.CustomListviewAdapter;
import com.fenrotix.assettracker.ui.event.SrchBlueToothDevice;
import com.fenrotix.assettracker.util.CachedInfo;
import com.fenrotix.assettracker.util.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

public class AppSettingsActivity extends ListActivity implements Runnable {

    public ListView _lvOptions;
    public ProgressBar pgBar;
    BluetoothAdapter blAdapter;
    Switch _switchView;
    Button btnScan;
    private ArrayList<BluetoothDevHolder> alBlHolder, alBlUnHolder;
    private BluetoothDevHolder blHolder;

    public ArrayList<BluetoothDevice> arrayListBluetoothDevices;

    /**
     * This is the standard Serial Port Profile UUID, used by both SDP-based connect attempts.
     */
    private static final UUID UUID_RFCOMM_GENERIC = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    BluetoothAdapter mBluetoothAdapter;
    private BluetoothSocket mBluetoothSocket;
    BluetoothDevice mBluetoothDevice;
    private Set<BluetoothDevice> pairDevices;

    /**
     * Forwards every toggle to setEnableBlueTooth, which acts only when the switch and the adapter
     * state disagree.
     */
    private CompoundButton.OnCheckedChangeListener Switch_OnChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            setEnableBlueTooth(isChecked);
        }
    };

    private ProgressDialog mBluetoothConnectProgressDialog;
    private ListView _lvPairedDevices;
    private ListView _lvUnPairedDevices;
    /**
     * -1 means the list height has not been computed yet. heightControl overwrites it, and the
     * list getters size their lists only once it is set.
     */
    private int _height = -1;
    /**
     * pos indexes alBlUnHolder, so the adapter rows must stay in the same order as that list built
     * in buildDeviceAdapter.
     */
    private AdapterView.OnItemClickListener LisView_UnOnItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View v, int pos, long id) {
            pairDevice(alBlUnHolder.get(pos).getDevice());
        }
    };

    private AdapterView.OnItemClickListener LisView_OnItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View v, int pos, long id) {
           chooseOption(pos);
        }
    };
    private View.OnClickListener Button_OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            findDevices();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.settings_bluetooth);
        // initialize must come first because setListAdapter and attachListener use the views it
        // finds. setBlueToothButton calls setChecked before attachListener runs, so that initial
        // sync does not fire the switch listener.
        initialize();
        setListAdapter();
        attachListener();
        buildPairedDevices();
    }

    public void setListAdapter() {
        String values[] = {"Bluetooth"};
        _lvOptions.setAdapter(new CustomListviewAdapter(this, values));
    }

    private void setIntentvalue() {

    }

    /**
     * Rebuilds the paired list from the adapter's bonded devices. With no adapter, nothing
     * changes. With no bonded devices, the list is made INVISIBLE, so it still keeps its layout
     * space.
     */
    private void buildPairedDevices() {
        blAdapter = BluetoothAdapter.getDefaultAdapter();
        if (blAdapter != null) {
            Set<BluetoothDevice> pairedDevices = blAdapter.getBondedDevices();
            if (pairedDevices != null && pairedDevices.size() > 0) {
                pairedListControl().setVisibility(View.VISIBLE);
                alBlHolder = new ArrayList<BluetoothDevHolder>();
                for (BluetoothDevice device : pairedDevices) {
                    blHolder = new BluetoothDevHolder(device, "Paired");
                    alBlHolder.add(blHolder);
                }
                try {
                    pairedListControl().setAdapter(new CustomListTwolineAdapter(this, alBlHolder));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                pairedListControl().setVisibility(View.INVISIBLE);
            }
        }
    }


    private void attachListener() {
        btnScan.setOnClickListener(Button_OnClick);
        _switchView.setOnCheckedChangeListener(Switch_OnChange);
    }

    /**
     * enable() and disable() return before the radio actually changes state, so the scan button's
     * visibility follows the switch, not the confirmed adapter state.
     */
    protected void setEnableBlueTooth(boolean isChecked) {
        BluetoothAdapter mBlAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBlAdapter == null) {
            Utils.showToast(this, "Bluetooth is not available");
        } else {
            boolean status = mBlAdapter.isEnabled();
            if (isChecked && !status) {
                mBlAdapter.enable();
                btnScan.setVisibility(View.VISIBLE);
            } else if (isChecked == false && status) {
                mBlAdapter.disable();
                btnScan.setVisibility(View.GONE);
            }
        }
    }

    /**
     * heightControl runs first so that _height is already set when pairedListControl and
     * unPairedListControl decide whether to apply layout params.
     */
    private void initialize() {
        heightControl();
        _lvOptions = (ListView) findViewById(R.id.lv_options);
        pairedListControl();
        unPairedListControl();
        pairedListControl().setOnItemClickListener(LisView_OnItemClick);
        unPairedListControl().setOnItemClickListener(LisView_UnOnItemClick);
        pgBar = (ProgressBar) findViewById(R.id.progress);
        btnScan = (Button) findViewById(R.id.btnListScan);
        _switchView = (Switch) findViewById(R.id.switchView);
        setBlueToothButton();

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    }

    /**
     * Finds the view once and caches it. Only that first lookup applies a height, which is
     * heightControl recomputed at that moment.
     */
    private ListView pairedListControl() {
        if (_lvPairedDevices == null) {
            _lvPairedDevices = (ListView) findViewById(R.id.lv_paired);
            if (_height != -1) {
                _lvPairedDevices.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.heightControl()));
            }
        }
        return _lvPairedDevices;
    }

    private ListView unPairedListControl() {
        if (_lvUnPairedDevices == null) {
            _lvUnPairedDevices = (ListView) findViewById(R.id.lv_unpaired);
            if (_height != -1) {
                // The unpaired list gets full width and height, not the computed half-height the
                // paired list gets.
                _lvUnPairedDevices.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }
        return _lvUnPairedDevices;
    }

    /**
     * Splits the screen height, minus 200dp of other content, between two lists. For example,
     * 1280px tall with 200dp equal to 400px gives (1280 - 400) / 2 = 440px. If no metrics are
     * available, _height keeps its previous value.
     */
    private int heightControl() {
        DisplayMetrics dm = Utils.getDisplayMetrics(this);
        if (dm != null) {
            _height = (dm.heightPixels - Utils.getConvertDpToPx(this, 200)) /2;
        }
        return _height;
    }

    /**
     * Sets the switch and the scan button to match the adapter's current state when the screen
     * opens.
     */
    private void setBlueToothButton() {
        BluetoothAdapter mBlAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBlAdapter == null) {
            Utils.showToast(this, "Bluetooth is not available");
        } else {
            boolean status = mBlAdapter.isEnabled();
            if (status == true) {
                mBlAdapter.enable();
                _switchView.setChecked(true);
                btnScan.setVisibility(View.VISIBLE);
            } else {
                mBlAdapter.disable();
                _switchView.setChecked(false);
                btnScan.setVisibility(View.GONE);
            }
        }
    }


    /**
     * position indexes alBlHolder, the paired list shown in _lvPairedDevices.
     */
    private void chooseOption(final int position){
        final CharSequence[] items = {"Connect", "Unpair"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Pick a color");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 is Connect. Any other choice unpairs.
                switch(which){
                    case 0: connectToBt(position,alBlHolder);
                        break;
                    default:
                        unpairDevice(alBlHolder.get(position).getDevice());
                        break;
                }
            }
        });
        builder.show();
    }

        @Override
        public boolean onKeyDown ( int keyCode, KeyEvent event){
            boolean handled = false;
            if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                Utils.changeActivity(this, AssetTrackerHomeActivity.class);
                handled = true;
            }
            return handled;
        }

        @Override
        public void buildDeviceAdapter (ArrayList < BluetoothDevice > alDevices){
            if (alDevices != null) {
                alBlUnHolder = new ArrayList<BluetoothDevHolder>();
                for (BluetoothDevice devices : alDevices) {
                    blHolder = new BluetoothDevHolder(devices, "UnPaired");
                    alBlUnHolder.add(blHolder);
                }
                unPairedListControl().setAdapter(new CustomListTwolineAdapter(this, alBlUnHolder));
            }
        }

        /**
         * Connects synchronously on the calling thread, so connect() blocks it until the link
         * opens or fails. Any failure clears CachedInfo._connected and shows the exception text in
         * a toast.
         */
        protected void connectToRemote1 ( int pos, ArrayList < BluetoothDevHolder > holder){
            try {
                CachedInfo._socket = holder.get(pos).getDevice().createRfcommSocketToServiceRecord(UUID_RFCOMM_GENERIC);
                if (CachedInfo._socket != null) {
                    CachedInfo._socket.connect();
                    CachedInfo._connected = true;
                }
            } catch (Throwable e) {
            try {
                    CachedInfo._connected = false;
                    Utils.showToast(this, "Throwable caugh in connectingt::" + e.toString(), Toast.LENGTH_LONG);
                    e.printStackTrace();
                } catch (Throwable e1) {
                    e1.printStackTrace();
                }
            }
        }

        /**
         * Calls removeBond by reflection and then refreshes the lists. Whether or not that
         * succeeds, the activity then switches to a fresh AppSettingsActivity.
         */
        private void unpairDevice (BluetoothDevice device){
            try {
                Method m = device.getClass().getMethod("removeBond", (Class[]) null);
                m.invoke(device, (Object[]) null);
                resetListViewAdapter();
                findDevices();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Utils.changeActivity(this, AppSettingsActivity.class);
        }

        private void resetListViewAdapter () {
            buildPairedDevices();
        }

        /**
         * Calls createBond by reflection and then reloads this screen. Bonding itself continues
         * asynchronously, so the new screen may not list the device as paired yet.
         */
        private void pairDevice (BluetoothDevice device){
            try {
                Method method = device.getClass().getMethod("createBond", (Class[]) null);
                method.invoke(device, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Utils.changeActivity(this, AppSettingsActivity.class);
        }

        /**
         * Clears the shared connected flag before trying. It stores the chosen device in
         * mBluetoothDevice for run() to read, and shows a cancelable progress dialog that only
         * mHandler dismisses.
         */
        protected void connectToBt ( int pos, ArrayList < BluetoothDevHolder > holder){
            CachedInfo._connected = false;
            mBluetoothDevice = holder.get(pos).getDevice();
            mBluetoothConnectProgressDialog = ProgressDialog.show(this, "Connecting...", mBluetoothDevice.getName() + " : " + mBluetoothDevice.getAddress(), true, true);
            Thread mBlutoothConnectThread = new Thread(this);
            mBlutoothConnectThread.start();
        }

        /**
         * Like connectToRemote1, but connect() is skipped when the new socket already reports
         * connected.
         */
        protected void connectToRemote ( int pos, ArrayList < BluetoothDevHolder > holder){
            try {
                CachedInfo._socket = holder.get(pos).getDevice().createRfcommSocketToServiceRecord(UUID_RFCOMM_GENERIC);
                if (CachedInfo._socket != null) {
                    if (CachedInfo._socket.isConnected() == false) {
                        CachedInfo._socket.connect();
                    }
                    CachedInfo._connected = true;
                }
            } catch (Throwable e) {
            try {
                    CachedInfo._connected = false;
                    Utils.showToast(this, "Throwable caugh in connectingt::" + e.toString(), Toast.LENGTH_LONG);
                    e.printStackTrace();
                } catch (Throwable e1) {
                    e1.printStackTrace();
                }
            }
        }

        /**
         * Each scan gets a fresh result list. SrchBlueToothDevice runs on its own thread with this
         * activity, the adapter and that list.
         */
        public void findDevices () {
            BluetoothAdapter blAdapter = BluetoothAdapter.getDefaultAdapter();
            arrayListBluetoothDevices = new ArrayList<BluetoothDevice>();
            SrchBlueToothDevice sbtd = new SrchBlueToothDevice(this, blAdapter, arrayListBluetoothDevices);
            Thread th = new Thread(sbtd);
            th.start();
        }


    // Tries the connection methods in turn until one succeeds
    @Override
    public void run() {
        // Secure SDP lookup comes first, then insecure SDP, then insecure and secure sockets on
        // fixed channel 1. If all four fail, nothing is reported and the dialog stays up until the
        // user cancels it.
        boolean connected = this.connectRfcomm();
        if (!connected) {
            connected = this.connectInsecureRfcomm();
        }
        if (!connected) {
            connected = this.connectInsecureRfcommChannel();
        }
        if (!connected) {
            connected = this.connectRfcommChannel();
        }
        if (connected) {
            System.out.println("connected=" + connected);
        }
    }

    /**
     * Returns true only after connect() succeeds. Discovery is cancelled first because an active
     * scan slows connection attempts. Any exception closes the socket and returns false.
     */
    private boolean connectRfcomm() {
        boolean connected = false;
        try {
            mBluetoothSocket = mBluetoothDevice
                    .createRfcommSocketToServiceRecord(UUID_RFCOMM_GENERIC);
            if (!mBluetoothSocket.isConnected()) {
                mBluetoothAdapter.cancelDiscovery();
                mBluetoothSocket.connect();
                // Runs on the worker thread, so the dialog is dismissed by posting to mHandler,
                // which belongs to the main thread.
                mHandler.sendEmptyMessage(0);
                System.out.println("connected");
                connected = true;
                // Publishes the open socket and the connected flag in CachedInfo's static fields
                // for other screens to use.
                CachedInfo._socket=mBluetoothSocket;
                CachedInfo._connected=true;
            }
        } catch (Exception e) {
            closeSocket(mBluetoothSocket);
        }
        return connected;
    }

    private boolean connectInsecureRfcomm() {
        boolean connected = false;
        try {
            mBluetoothSocket = mBluetoothDevice
                    .createInsecureRfcommSocketToServiceRecord(UUID_RFCOMM_GENERIC);
            if (!mBluetoothSocket.isConnected()) {
                mBluetoothAdapter.cancelDiscovery();
                mBluetoothSocket.connect();
                mHandler.sendEmptyMessage(0);
                System.out.println("connected");
                connected = true;
                CachedInfo._socket=mBluetoothSocket;
                CachedInfo._connected=true;
            }
        } catch (Exception e) {
            closeSocket(mBluetoothSocket);
        }
        return connected;
    }

    /**
     * Uses the createInsecureRfcommSocket method, found by reflection, to open a socket on fixed
     * channel 1 without an SDP lookup. Unlike the first two strategies, it does not check
     * isConnected first.
     */
    private boolean connectInsecureRfcommChannel() {
        boolean connected = false;
        try {
            Method m = mBluetoothDevice.getClass().getMethod(
                    "createInsecureRfcommSocket", new Class[]{int.class});

            mBluetoothSocket = (BluetoothSocket) m.invoke(mBluetoothDevice,
                    new Object[]{1});

            mBluetoothAdapter.cancelDiscovery();
            mBluetoothSocket.connect();
            mHandler.sendEmptyMessage(0);
            System.out.println("connected1");
            connected = true;
            CachedInfo._socket=mBluetoothSocket;
            CachedInfo._connected=true;
        } catch (Exception e) {
            closeSocket(mBluetoothSocket);
        }
        return connected;
    }

    private boolean connectRfcommChannel() {
        boolean connected = false;
        try {
            Method m = mBluetoothDevice.getClass().getMethod("createRfcommSocket",
                    new Class[]{int.class});
            // Here discovery is cancelled before the socket is created, which has the same effect
            // as the other order.
            mBluetoothAdapter.cancelDiscovery();
            mBluetoothSocket = (BluetoothSocket) m.invoke(mBluetoothDevice,
                    new Object[]{1});
            mBluetoothSocket.connect();
            mHandler.sendEmptyMessage(0);
            System.out.println("connected1");
            connected = true;
            CachedInfo._socket=mBluetoothSocket;
            CachedInfo._connected=true;
        } catch (Exception e) {
            closeSocket(mBluetoothSocket);
        }
        return connected;
    }

    /**
     * A failed close is only logged. If the socket is null, the resulting exception is caught and
     * logged the same way.
     */
    private void closeSocket(BluetoothSocket nOpenSocket) {
        try {
            nOpenSocket.close();
            Log.d("A", "SocketClosed");
        } catch (Exception ex1) {
            Log.d("A", "CouldNotCloseSocket");
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch the dialog.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            mBluetoothConnectProgressDialog.dismiss();
        }
    };

    /**
     * Bonds a device by reflection off the UI thread. isPaired means the call returned without
     * throwing. The boolean that createBond returns is ignored.
     */
    class PairingThread extends Thread {
        private final BluetoothDevice mmDevice;

        PairingThread(BluetoothDevice device) {
            mmDevice = device;
        }

        public void run() {
            boolean isPaired = false;
            try {
                Method method = mmDevice.getClass().getMethod("createBond",
                        (Class[]) null);
                method.invoke(mmDevice, (Object[]) null);
                isPaired = true;
            } catch (Exception e) {
                isPaired = false;
                e.printStackTrace();
            }
            if (isPaired) {
                mHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Unbonds by reflection. When that call does not throw, it signals processHandler and rebuilds
     * the paired list.
     */
    class UnPairingThread extends Thread {
        private final BluetoothDevice mmDevice;

        UnPairingThread(BluetoothDevice device) {
            mmDevice = device;
        }

        public void run() {
            boolean isUnPaired = false;
            try {
                Method method = mmDevice.getClass().getMethod("removeBond",
                        (Class[]) null);
                method.invoke(mmDevice, (Object[]) null);
                isUnPaired = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isUnPaired) {
                processHandler.sendEmptyMessage(0);
                resetListViewAdapter();
            }
        }
    }

    /**
     * Dismisses mBluetoothConnectProgressDialog, so that dialog must already exist. Only
     * connectToBt creates it.
     */
    private Handler processHandler = new Handler() {

        public void handleMessage(Message msg) {
            mBluetoothConnectProgressDialog.dismiss();
            Toast.makeText(AppSettingsActivity.this, "Device Unpaired...",
                    Toast.LENGTH_LONG).show();
        }
    };
}
