/*
 * Broadcast receiver that, on a connectivity-change broadcast, asks NetworkUtil for the connection
 * status and logs whether a connection exists. The only state it keeps is the last context it
 * received.
 */
package obsanex.com.and_rgzv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NetworkChangeReceiver extends BroadcastReceiver {
    Context cntx;
    boolean haveError = true;
    @Override
    public void onReceive(final Context context, final Intent intent) {
        cntx = context;
        // The status is fetched before the action is checked, so it is computed for every
        // broadcast the receiver gets.
        int status = NetworkUtil.getConnectivityStatus(context);
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
            // status 0 means no connection
            if (status == 0) {
                Log.e("Internet: ", "Nema internet");
            } else {
                Log.e("Internet: ", "Ima internet");
            }
        }
    }
}
