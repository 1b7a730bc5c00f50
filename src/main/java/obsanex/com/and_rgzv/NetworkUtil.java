/*
 * Reports, as a number, whether the device has a connected active network.
 */
package obsanex.com.and_rgzv;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /**
     * 0 when there is no connection, 1 when there is one.
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A missing active network counts as 0, and so does one that exists but is not yet
        // connected.
        return activeNetwork != null && activeNetwork.isConnected() ? 1 : 0;
    }
}
