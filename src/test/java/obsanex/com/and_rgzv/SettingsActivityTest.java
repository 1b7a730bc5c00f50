/*
 * Checks that turning rotation on and picking 180 degrees are written to UserLocalStore, and that
 * a second SettingsActivity shows both choices again.
 */
package obsanex.com.and_rgzv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class SettingsActivityTest {

    /** Rotation switched on and 180 picked are kept and shown again when the screen opens anew. */
    @Test
    public void rotationSettingsAreKeptAndShownAgain() {
        // The test relies on this constructor to set the static UserLocalStore.userLocalStore,
        // which the activity and the asserts below use.
        new UserLocalStore(RuntimeEnvironment.getApplication());
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        ((Switch) settings.findViewById(R.id.rotationSwitcher)).setChecked(true);
        ((RadioButton) settings.findViewById(R.id.degre180)).performClick();

        assertTrue(UserLocalStore.userLocalStore.getRotation());
        assertEquals(180, UserLocalStore.userLocalStore.getRotationDegree());

        // A new activity reads the stored values back, so the checks pass only if the choices were
        // kept rather than held in the first screen's views.
        SettingsActivity again = Robolectric.setupActivity(SettingsActivity.class);
        assertTrue(((Switch) again.findViewById(R.id.rotationSwitcher)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.degre180)).isChecked());
    }
}
