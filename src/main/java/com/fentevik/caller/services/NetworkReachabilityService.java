package com.fentevik.caller.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fentevik.caller.common.DeviceManager;

/**
 * Rebroadcasts connectivity changes app-wide as "ConnectivityChange" with a boolean
 * "isNetworkReachable" extra for local listeners.
 */
public class NetworkReachabilityService extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    boolean isDeviceOnline = DeviceManager.isDeviceOnline(context);
    Intent connectivityChange = new Intent("ConnectivityChange");
    connectivityChange.putExtra("isNetworkReachable", isDeviceOnline);
    LocalBroadcastManager.getInstance(context).sendBroadcast(connectivityChange);
  }

}
