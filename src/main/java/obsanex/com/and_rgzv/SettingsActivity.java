/*
 * Lets the user turn image rotation on or off and pick 90, 180 or 270 degrees, writing each change
 * straight to the shared UserLocalStore.userLocalStore instance. onCreate loads the saved switch
 * state before attaching the switch listener, then attaches the radio listener, and only then
 * marks the saved degree. Because of that order, restoring the switch does not write back to the
 * store, but restoring the radio button does. The screen also shows today's date, and every menu
 * item acts as back.
 */
package obsanex.com.and_rgzv;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SettingsActivity extends AppCompatActivity {
    Switch rotationSwitcher;
    RadioButton degre90;
    RadioButton degre180;
    RadioButton degre270;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolBarMenu = findViewById(R.id.toolBarMenu);
        setSupportActionBar(toolBarMenu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Applied before the switch listener exists, so showing the saved state does not trigger a
        // write.
        Boolean rotate = UserLocalStore.userLocalStore.getRotation();
        rotationSwitcher = (Switch)findViewById(R.id.rotationSwitcher);
        rotationSwitcher.setChecked(rotate);
        degre90 = (RadioButton)findViewById(R.id.degre90);
        degre180 = (RadioButton)findViewById(R.id.degre180);
        degre270 = (RadioButton)findViewById(R.id.degre270);
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => "+c.getTime());
        // Abbreviated weekday, then day.month.year with two-digit day and month, in the device's
        // default locale.
        SimpleDateFormat df = new SimpleDateFormat("EEE, dd.MM.yyyy");
        String formattedDate = df.format(c.getTime());
        TextView tvDate = (TextView)findViewById(R.id.tvDate);
        tvDate.setText(formattedDate);
        rotationSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Each toggle is saved at once; there is no separate save step.
                UserLocalStore.userLocalStore.setRotation(isChecked);
            }
        });
        RadioGroup radioGroup = (RadioGroup)findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Unchecks every RadioButton child and then re-checks the chosen one, so exactly
                // one button stays marked.
                int count = group.getChildCount();
                for (int i = 0; i < count; ++i) {
                    View o = group.getChildAt(i);
                    if (o instanceof RadioButton) {
                        ((RadioButton) o).setChecked(false);
                    }
                }
                RadioButton checkedRb = (RadioButton) findViewById(checkedId);
                checkedRb.setChecked(true);
                // The degree is taken from the button's label text: "90" and "180" match exactly,
                // and any other label, including the 270 button's, stores 270.
                String answerRb = (String)checkedRb.getText();
                if(answerRb.equals("90")){
                    UserLocalStore.userLocalStore.setRotationDegree(90);
                }else if(answerRb.equals("180")){
                    UserLocalStore.userLocalStore.setRotationDegree(180);
                }else{
                    UserLocalStore.userLocalStore.setRotationDegree(270);
                }
            }
        });
        // Restored after the radio listener is attached, so checking the saved button runs that
        // listener and stores the same degree again. A value of zero or below, or one that is not
        // 90, 180 or 270, leaves every button as the layout sets it.
        int rotationDegree = UserLocalStore.userLocalStore.getRotationDegree();
        if(rotationDegree > 0) {
            if (rotationDegree == 90) {
                degre90.setChecked(true);
                degre180.setChecked(false);
                degre270.setChecked(false);
            } else if (rotationDegree == 180) {
                degre90.setChecked(false);
                degre180.setChecked(true);
                degre270.setChecked(false);
            } else if (rotationDegree == 270) {
                degre90.setChecked(false);
                degre180.setChecked(false);
                degre270.setChecked(true);
            }
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ignores which item was chosen, so the up arrow and any other menu item all act as back.
        super.onBackPressed();
        return true;
    }
}
