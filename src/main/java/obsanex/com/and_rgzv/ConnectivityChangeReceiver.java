/*
 * Broadcast receiver that turns each system connectivity change into an app-local broadcast
 * carrying a single boolean. The boolean comes from isConnectedToInternet, which reads the active
 * network. Components registered with LocalBroadcastManager for NETWORK_AVAILABLE_ACTION read it
 * under IS_NETWORK_AVAILABLE.
 */
package obsanex.com.and_rgzv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

/**
 * Broadcasts locally whether the device is connected to a network
 * whenever connectivity changes.
 */

public class  ConnectivityChangeReceiver extends BroadcastReceiver {
    /**
     * Action that local listeners must register for; the extra key below carries the true/false
     * result.
     */
    public static final String NETWORK_AVAILABLE_ACTION = "obsanex.com.and_rgzv.NetworkAvailable";
    public static final String IS_NETWORK_AVAILABLE = "isNetworkAvailable";
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent networkStateIntent = new Intent(NETWORK_AVAILABLE_ACTION);
        networkStateIntent.putExtra(IS_NETWORK_AVAILABLE, isConnectedToInternet(context));
        LocalBroadcastManager.getInstance(context).sendBroadcast(networkStateIntent);
    }

    /**
     * Returns false when context is null, when the service lookup or query throws (the error is
     * logged), or when there is no active or connected network.
     */
    private boolean isConnectedToInternet(Context context) {
        boolean connected = false;
        if (context != null) {
            try {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                // getActiveNetworkInfo returns null with no active network, so the null check
                // comes before isConnected.
                connected = info != null && info.isConnected();
            } catch (Exception e) {
                Log.e(ConnectivityChangeReceiver.class.getName(), e.getMessage());
            }
        }

        return connected;
    }
}
