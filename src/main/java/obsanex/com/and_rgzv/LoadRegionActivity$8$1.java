package obsanex.com.and_rgzv;

import android.content.DialogInterface;
import android.widget.Toast;

class LoadRegionActivity$8$1 implements DialogInterface.OnClickListener {
    final  LoadRegionActivity$8 parent;
    LoadRegionActivity$8$1(LoadRegionActivity$8 parent) {
        this.parent = parent;
    }
    @Override
    public void onClick(DialogInterface dialog,int id) {
        // The offline map is built only when it has not been created yet. Encode_image runs after
        // a successful build or when the map already exists.
        if (!parent.activity.createdofflineMap) {
            if (parent.activity.createOfflineMap()) {
                parent.activity.new Encode_image().execute();
            } else {
                Toast.makeText(parent.activity.getApplicationContext(), "Greska prilikom kreiranja mape, pokusajte kasnije!", Toast.LENGTH_SHORT).show();
                dialog.cancel();
                return;
            }
        } else {
            parent.activity.new Encode_image().execute();
        }
        // execute returns at once, so the progress dialog is shown before the task finishes its
        // work. A failed build returns above and shows no progress dialog.
        parent.activity.progress.show();
        parent.activity.progress.setMessage("Učitavanje mape...");
        dialog.cancel();
    }
}
