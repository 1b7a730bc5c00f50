/*
 * Fills a list with one row per ReportAdapterItem and picks between two row layouts. An item that
 * carries QuestionnaireAnswers is shown as a server report: Picasso loads its image from a URL
 * built from the hash or the id, the address comes from the local database, and clicks store the
 * answer's fields in the "AnswersId" preferences before opening ShowAnswersActivity. An item
 * without answers is a local report: its image is decoded from the first stored file path, its
 * address is parsed from the report's JSON, and its delete and sync buttons start tasks on the
 * hosting SearchActivity. Those buttons therefore need the adapter's context to be a
 * SearchActivity. The adapter edits the caller's list in place when rows are added or deleted.
 */
package obsanex.com.and_rgzv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportsAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The caller's own list, not a copy, so additions and removals made here also change it for
     * the caller.
     */
    private List<ReportAdapterItem> mReportItems;
    /**
     * Used only by DownloadImageTask, for its HTTPS connections.
     */
    private SSLSocketFactory sslSocketFactory;
    public ReportsAdapter(Context mContext, List<ReportAdapterItem> mReportItems, SSLSocketFactory sslSocketFactory) {
        this.mContext = mContext;
        this.mReportItems = mReportItems;
        this.sslSocketFactory = sslSocketFactory;
    }

    /**
     * Appends at the end and redraws, so the rows already on screen keep their positions.
     */
    public void addListItemToAdapter(List<ReportAdapterItem> list){
        mReportItems.addAll(list);
        notifyDataSetChanged();

    }

    /**
     * Lets the click listeners created in getView request a redraw after they remove an item.
     */
    public void notifyChange(){
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mReportItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mReportItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever an earlier item is removed.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        // A fresh row is inflated on every call and the recycled view is ignored, so no listener
        // or text carries over from another row; list_reports is the local-report layout, and
        // server rows swap it for list_reports_db.
        View v = View.inflate(mContext, R.layout.list_reports, null);
        final Report reportItem;
        try{
            ReportAdapterItem reportAdapterItem = mReportItems.get(position);
            // Having answers is what marks a server report; getReport() may still return null
            // here, and that decides only whether the sync button gets wired.
            if(reportAdapterItem.getQuestionnaireAnswers() != null) {
                v = View.inflate(mContext, R.layout.list_reports_db, null);
                final QuestionnaireAnswers questionnaireAnswers = reportAdapterItem.getQuestionnaireAnswers();
                reportItem = reportAdapterItem.getReport();
                ImageView imageView = (ImageView) v.findViewById(R.id.imageReport);
                String fileName = questionnaireAnswers.getFilename();
                final int id = questionnaireAnswers.getId();
                final String hash = questionnaireAnswers.getHash();
                String imgUrl;
                // The server folder is keyed by the hash, unless the hash is the literal text
                // "null", in which case the id is used: id 42 with file a.jpg gives
                // .../Questionnaire/42/a.jpg.
                if(hash.equals("null")){
                    imgUrl = "https://reports.example/assets/img/uploads/Questionnaire/" + id + "/" + fileName;
                }else {
                    imgUrl = "https://reports.example/assets/img/uploads/Questionnaire/" + hash + "/" + fileName;
                }
                imageView.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View view) {
                        // commit() writes the id, name, address_data and hash synchronously, so
                        // they are already stored when ShowAnswersActivity is started.
                        SharedPreferences sharedPref = mContext.getSharedPreferences("AnswersId", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putInt("id", id);
                        editor.putString("title", questionnaireAnswers.getName());
                        editor.putInt("address_data", questionnaireAnswers.getAddress_data());
                        editor.putString("hash", hash);
                        editor.commit();
                        Intent intent = new Intent(mContext, ShowAnswersActivity.class);
                        mContext.startActivity(intent);
                    }
                });
                // Picasso loads in the background and scales the image to the view's size,
                // cropping around the centre.
                Picasso.with(mContext).load(imgUrl).fit().centerCrop().into(imageView);
                TextView textName = (TextView) v.findViewById(R.id.questionnaireName);
                textName.setText(questionnaireAnswers.getName());
                // The query runs on the thread calling getView, and only the first match is shown;
                // with no match the address view keeps the layout's text.
                List<Address> addressInDb = MyAppDatabase.getInstance(mContext.getApplicationContext()).myDao().loadAddressByReportsId(questionnaireAnswers.getId());
                if(addressInDb != null && addressInDb.size() > 0){
                    Address address = addressInDb.get(0);
                    String ime_naselja = address.getNaselje_ime();
                    String ime_ulice = address.getUlica_ime();
                    String kucni_broj = address.getBroj();
                    String text = ime_naselja + ", " + ime_ulice + " " + kucni_broj;
                    TextView addressText = (TextView) v.findViewById(R.id.addressText);
                    addressText.setText(text);
                }
                TextView textDate = (TextView) v.findViewById(R.id.dateText);
                textDate.setText(questionnaireAnswers.getTime());
                TextView textType = (TextView) v.findViewById(R.id.type);
                // The type label records the row's source: "db" here, "phone" for local reports.
                textType.setText("db");
                Button btnLeft = (Button) v.findViewById(R.id.btnLeft);
                btnLeft.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View view) {
                        // Performs the same preference write and launch as the image click, so the
                        // image and the left button open the same answers.
                        SharedPreferences sharedPref = mContext.getSharedPreferences("AnswersId", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putInt("id", questionnaireAnswers.getId());
                        editor.putString("title", questionnaireAnswers.getName());
                        editor.putInt("address_data", questionnaireAnswers.getAddress_data());
                        editor.putString("hash", questionnaireAnswers.getHash());
                        editor.commit();
                        Intent intent = new Intent(mContext, ShowAnswersActivity.class);
                        mContext.startActivity(intent);
                    }
                });
                Button btnRight = (Button) v.findViewById(R.id.btnRight);
                // The sync button is made visible and wired only when a local Report accompanies
                // the answers; otherwise its visibility stays as the layout sets it.
                if(reportItem != null){
                    btnRight.setVisibility(View.VISIBLE);
                    // The cast to SearchActivity fails for any other context; SyncTask receives
                    // the local report's id.
                    btnRight.setOnClickListener(new View.OnClickListener(){

                        @Override
                        public void onClick(View view) {
                            (((SearchActivity) mContext).new SyncTask(reportItem.getId())).execute();
                        }
                    });
                }

                // The tag is the answer id here, but the local report id in the other branch.
                v.setTag(questionnaireAnswers.getId());
            }else{
                // A local row needs a non-null Report, because its getters are called without a
                // check.
                reportItem = reportAdapterItem.getReport();
                ImageView imageView = (ImageView) v.findViewById(R.id.imageReport);
                String images = reportItem.getJsonImages();
                String time = reportItem.getTime();
                String address = reportItem.getJsonAddress();
                final int report_id = reportItem.getReport_id();
                String imagename = "";
                // images must be non-empty, because charAt(0) throws on an empty string and that
                // exception is not caught below. Only the first array element's image_name is
                // used; an empty array (a report saved without photos) shows the sync image.
                if(images.charAt(0) == '[' && images.length() > 2){
                    // Only the first element's "image_name" is read; a missing key throws
                    // JSONException, which is caught below, and the partly filled row is still
                    // returned.
                    JSONArray jsonImages = new JSONArray(images);
                    JSONObject jsonImagesObject = jsonImages.getJSONObject(0);
                    imagename = jsonImagesObject.getString("image_name");
                }
                if(!imagename.isEmpty()) {
                    // load image
                    File file = new File(imagename);
                    BitmapFactory.Options options=new BitmapFactory.Options();
                    // A sample size of 8 decodes at one eighth of the width and height, so a
                    // 4000x3000 photo becomes 500x375, about 1/64 of the pixels; a missing file
                    // throws FileNotFoundException, which is caught below.
                    options.inSampleSize = 8;
                    Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(file), null, options);
                    imageView.setImageBitmap(bitmap);
                }else{
                    imageView.setImageResource(R.drawable.sync);
                }
                // Opens EditOfflineReportActivity with the local id, the questionnaire id, and
                // report_id passed as the "update" extra.
                imageView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        Intent myIntent = new Intent(mContext, EditOfflineReportActivity.class);
                        myIntent.putExtra("id", reportItem.getId());
                        myIntent.putExtra("id_questionnaire", reportItem.getIdQuestionnaire());
                        myIntent.putExtra("update", report_id);
                        mContext.startActivity(myIntent);
                    }
                });
                TextView textName = (TextView) v.findViewById(R.id.questionnaireName);
                textName.setText("Neuspešno slanje podataka!");
                TextView textType = (TextView) v.findViewById(R.id.type);
                textType.setText("phone");
                String text = "";
                // A null address JSON leaves the text empty, and a string that is not a JSON array
                // throws JSONException.
                if(address != null ){
                    JSONArray jsonAddressArray = new JSONArray(address);
                    if(jsonAddressArray.length() > 0){
                        JSONObject addressObject = jsonAddressArray.getJSONObject(0);
                        String naselje_ime = "";
                        if(addressObject.has("naselje_ime")){
                            naselje_ime = addressObject.getString("naselje_ime");
                        }
                        String ulica_ime = "";
                        if(addressObject.has("ulica_ime")){
                            ulica_ime = addressObject.getString("ulica_ime");
                        }
                        String broj = "";
                        if(addressObject.has("broj") && !addressObject.getString("broj").equals("nema")){
                            broj = addressObject.getString("broj");
                        }
                        // JSON parts are used if any one of the three is non-empty, with a "broj"
                        // of exactly "nema" counted as empty: naselje "A", ulica "" and broj
                        // "nema" give "A,  ". Only when all three are empty is the database
                        // queried by report_id.
                        if(!naselje_ime.equals("") || !ulica_ime.equals("") || !broj.equals("")){
                            text =  naselje_ime + ", " + ulica_ime + " " + broj;
                        }else{
                            // This branch passes mContext directly, while the server branch passes
                            // the application context.
                            List<Address> addressInDb = MyAppDatabase.getInstance(mContext).myDao().loadAddressByReportsId(report_id);
                            if(addressInDb != null && addressInDb.size() > 0){
                                Address addressDb = addressInDb.get(0);
                                String ime_naselja = addressDb.getNaselje_ime();
                                String ime_ulice = addressDb.getUlica_ime();
                                String kucni_broj = addressDb.getBroj();
                                text = ime_naselja + ", " + ime_ulice + " " + kucni_broj;
                            }
                        }
                    }
                }
                TextView addressText = (TextView) v.findViewById(R.id.addressText);
                addressText.setText(text);
                TextView textDate = (TextView) v.findViewById(R.id.dateText);
                textDate.setText(time);
                Button btnLeft = (Button) v.findViewById(R.id.btnLeft);
                // Local rows turn the left button into a red-on-white delete button.
                btnLeft.setText("OBRIŠI");
                btnLeft.setTextColor(Color.RED);
                btnLeft.setBackgroundColor(Color.parseColor("#FFFFFF"));
                btnLeft.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        (((SearchActivity) mContext).new DeleteSyncTask(reportItem.getId())).execute();
                        // The row leaves the shared list as soon as the delete task is started,
                        // without waiting for it to finish; notifyChange rebuilds every row, so
                        // each listener captures its new position.
                        mReportItems.remove(position);
                        notifyChange();
                    }
                });
                Button btnRight = (Button) v.findViewById(R.id.btnRight);
                // Sync for a local report, with the same SearchActivity requirement as the sync
                // button above.
                btnRight.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View view) {
                        (((SearchActivity) mContext).new SyncTask(reportItem.getId())).execute();
                    }
                });

                v.setTag(reportItem.getId());
            }
        }catch(JSONException e){
            e.printStackTrace();
        }catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return v;
    }

    /**
     * Downloads a bitmap over HTTPS with the adapter's socket factory on a background thread and
     * sets it on the view only when decoding produced one; a non-200 status or any exception
     * leaves the view unchanged.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        Bitmap mIcon = null;
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            try {
                URL url = new URL(urldisplay);
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setUseCaches(true);
                connection.setSSLSocketFactory(sslSocketFactory);
                // Only a 200 response is decoded; any other status leaves mIcon null.
                if(connection.getResponseCode() == 200){
                    InputStream input = connection.getInputStream();
                    mIcon = BitmapFactory.decodeStream(input);
                }
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return mIcon;
        }

        protected void onPostExecute(Bitmap result) {
            if(result != null){
                bmImage.setImageBitmap(result);
            }
        }
    }
}
