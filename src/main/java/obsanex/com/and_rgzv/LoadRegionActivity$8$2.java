package obsanex.com.and_rgzv;

import android.content.DialogInterface;

import java.io.File;

class LoadRegionActivity$8$2 implements DialogInterface.OnClickListener {
    final  LoadRegionActivity$8 parent;
    LoadRegionActivity$8$2(LoadRegionActivity$8 parent) {
        this.parent = parent;
    }
    @Override
    public void onClick(DialogInterface dialog,int id) {
        // delete saved map file and its db entry
        if (parent.activity.mapOfflineInDb.size() > 0) {
            // The path comes from the first stored map row only.
            File fileMap = new File(parent.activity.mapOfflineInDb.get(0).getPath());
            if (fileMap.exists()) {
                fileMap.delete();
            }
            MapOffline mapOffline = new MapOffline();
            // Room's @Delete matches on the primary key: the map is always saved with id 1.
            mapOffline.setId(1);
            MyAppDatabase.getInstance(parent.activity.getApplicationContext()).myDao().deleteMapOffline(mapOffline);
        }
        // load data for the settlement
        parent.activity.getData(parent.activity.maticni_broj_naselja);

        // getData is started before the dialog is shown. The dialog then stays up while the data
        // loads.
        parent.activity.progress.show();
        parent.activity.progress.setMessage("Učitavanje podataka...");

        dialog.cancel();
    }
}
