/*
 * Checks ConnectivityChangeReceiver through real system broadcasts. A local receiver collects the
 * IS_NETWORK_AVAILABLE flag of each NETWORK_AVAILABLE_ACTION broadcast. The test sends
 * CONNECTIVITY_ACTION once with Robolectric's default active network and once after clearing it.
 * It then checks the two flags, in order, and the messages logged under the "Internet: " tag.
 */
package obsanex.com.and_rgzv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(AppTestRunner.class)
public class ConnectivityChangeReceiverTest {

    /** A connectivity change gives the local NetworkAvailable broadcast with the right flag, and is logged. */
    @Test
    public void connectivityChangeIsBroadcastLocallyWithTheFlag() {
        Context app = RuntimeEnvironment.getApplication();
        final List<Boolean> flags = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The default false means a missing extra would fail the first assertTrue instead
                // of passing silently.
                flags.add(intent.getBooleanExtra(ConnectivityChangeReceiver.IS_NETWORK_AVAILABLE, false));
            }
        }, new IntentFilter(ConnectivityChangeReceiver.NETWORK_AVAILABLE_ACTION));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the system broadcast and the receiver's local one before
        // the network state is changed.
        shadowOf(Looper.getMainLooper()).idle();
        // With no active NetworkInfo, the second broadcast must report no network.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one local broadcast per system broadcast; a duplicate or a lost one changes the
        // size.
        assertEquals(2, flags.size());
        assertTrue(flags.get(0));
        assertFalse(flags.get(1));
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Internet: ")) {
            logged.add(item.msg);
        }
        // The messages must match in order: the first for the connected broadcast, the second for
        // the disconnected one.
        assertEquals(List.of("Ima internet", "Nema internet"), logged);
    }
}
