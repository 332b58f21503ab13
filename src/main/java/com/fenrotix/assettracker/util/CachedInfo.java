/*
 * Process-wide static holders shared between screens: cached reconciliation, user and loss lists,
 * the current loss and reconciliation ids, and one Bluetooth connection's socket, streams, stream
 * processor and connected flag. Each field starts as null or false until some caller assigns it.
 */
package com.fenrotix.assettracker.util;

import android.bluetooth.BluetoothSocket;

import com.fenrotix.assettracker.beans.Loss;
import com.fenrotix.assettracker.beans.ReconciliationDetails;
import com.fenrotix.assettracker.beans.Users;
import com.fenrotix.assettracker.util.btutils.BTStreamProcessor;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class CachedInfo{
	public static ArrayList<ReconciliationDetails> _vDetails;
	public static ArrayList<Users> _vUsers;
	public static ArrayList<Loss> _vLosses;
	public static String _lossId;
	public static String _recId;
	public static boolean _connected;
	public static BTStreamProcessor _btProcessor;
	public static OutputStream _ostream;
	public static InputStream _istream;
	public static BluetoothSocket _socket;
}
