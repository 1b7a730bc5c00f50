/*
 * Opens a date picker set to today's date and passes the chosen date to the hosting activity.
 */
package obsanex.com.and_rgzv;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

/**
 * The date picker of a date question. The chosen date reaches the activity's onDateSet.
 */
public class DataPickerFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        // The host activity must implement OnDateSetListener or this cast throws; Calendar months
        // count from 0, which is what the dialog expects.
        return new DatePickerDialog(getActivity(), (DatePickerDialog.OnDateSetListener) getActivity(),
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }
}
