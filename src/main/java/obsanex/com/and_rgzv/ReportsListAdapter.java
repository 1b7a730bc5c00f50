/*
 * Shows a list made only of QuestionnaireAnswers, each in a list_reports_db row with a cover
 * image, name, date and an address read from the local database. Each getView call starts its own
 * DownloadImageTask, which fetches the image over HTTPS with the supplied socket factory and fills
 * the view once it arrives. The left button writes the answer's id, name, address_data and hash to
 * the "AnswersId" preferences and then opens ShowAnswersActivity. addListItemToAdapter extends the
 * caller's list in place.
 */
package obsanex.com.and_rgzv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class ReportsListAdapter extends BaseAdapter {

    private Context mContext;
    private List<QuestionnaireAnswers> mQuestionnaireList;
    /**
     * Applied to every connection that DownloadImageTask opens.
     */
    private SSLSocketFactory sslSocketFactory;
    public ReportsListAdapter(Context mContext, List<QuestionnaireAnswers> mQuestionnaireList, SSLSocketFactory sslSocketFactory) {
        this.mContext = mContext;
        this.mQuestionnaireList = mQuestionnaireList;
        this.sslSocketFactory = sslSocketFactory;
    }

    /**
     * Appends at the end and redraws, leaving the positions of existing rows unchanged.
     */
    public void addListItemToAdapter(List<QuestionnaireAnswers> list){
        mQuestionnaireList.addAll(list);
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return mQuestionnaireList.size();
    }

    @Override
    public Object getItem(int position) {
        return mQuestionnaireList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        // A new row is inflated on every call and the recycled view is ignored, so every call,
        // including scrolling back to a row, starts another download task.
        View v = View.inflate(mContext, R.layout.list_reports_db, null);
        final QuestionnaireAnswers questionnaireAnswers = mQuestionnaireList.get(position);
        ImageView imageView = (ImageView) v.findViewById(R.id.imageReport);
        String fileName = questionnaireAnswers.getFilename();
        final int id = questionnaireAnswers.getId();
        final String hash = questionnaireAnswers.getHash();
        String imgUrl;
        // Cover images live in the QuestionnaireNaslovne folder, keyed by the hash unless it is
        // the literal "null": id 7 with file c.jpg gives .../QuestionnaireNaslovne/7/c.jpg. The
        // download is asynchronous, so the image view shows the layout's content until it
        // finishes.
        if(hash.equals("null")){
            imgUrl = "https://reports.example/assets/img/uploads/QuestionnaireNaslovne/" + id + "/" + fileName;
        }else {
            imgUrl = "https://reports.example/assets/img/uploads/QuestionnaireNaslovne/" + hash + "/" + fileName;
        }
        (new DownloadImageTask(imageView)).execute(imgUrl);
        TextView textName = (TextView) v.findViewById(R.id.questionnaireName);
        textName.setText(questionnaireAnswers.getName());
        // The query runs on the thread calling getView and shows only the first match; with no
        // match the address view is left as the layout sets it.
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
        Button btnLeft = (Button) v.findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // commit() stores the values synchronously before ShowAnswersActivity starts.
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
        // Tags the row with the answer id, read again from the list at the same position.
        v.setTag(mQuestionnaireList.get(position).getId());


        return v;
    }
    /**
     * Background image fetch; onPostExecute runs on the UI thread and sets the bitmap only when
     * one was decoded.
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
                // Any status other than 200, or any exception, returns null, and the view is left
                // unchanged.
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
