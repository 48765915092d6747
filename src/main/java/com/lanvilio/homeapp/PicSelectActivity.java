/*
 * Shows the photos of one album as a grid of small web views. onCreate reads the album passed in
 * the intent, shows its title in red and starts AlbumController. That task fetches the photo list
 * over HTTP in doInBackground, then parses it on the UI thread in onPostExecute and installs a
 * PicSelectArrayAdapter on the grid. Each cell draws its photo through an inline HTML page.
 * Releasing a touch on a cell opens ViewImage with the whole list and that cell's position. The
 * adapter and the task share the activity's fields, including the album title, the grid and the
 * scratch strings WebURL and data.
 */
package com.lanvilio.homeapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvilio.project.DataWrapper;
import com.lanvilio.project.PhotoAlbum;
import com.lanvilio.util.PdfLinkingWebViewClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PicSelectActivity extends BaseActivity {

    /**
     * WebURL and data are scratch strings shared by every getView call; each call overwrites both
     * before it uses them.
     */
    private String WebURL;
    private String data;
    private PicSelectArrayAdapter adapter;
    private GridView list;
    private TextView head;
    /**
     * Set from the album in onCreate, then replaced in doInBackground by its URL-encoded form, so
     * after the task runs it no longer holds the display text.
     */
    private String title;
    private PhotoAlbum pa;
    private Drawable drawable;
    private ImageView webview;
    private String header;
    private String desc;
    private String thumb;
    private String gallery;
    private String yearID;
    private String termID;
    private String pathToPicture;
    private final int PICKER = 1;
    private ImageView picView;
    private int currentPic = 0;
    private Gallery picGallery;
    private String personName;
    private String studentID;
    private String staffID;
    private String group;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picselectactivity);

        userID = MyApplication.getPersonID();
        userType = MyApplication.getLoginType();
        schoolCode = MyApplication.getSelectedSchoolCode();
        district = MyApplication.getDcode();
        studentID = MyApplication.getSelectedStudentID();

        // The caller must put a PhotoAlbum under "selectedImage", and its title, description and
        // thumbnail must be non-null, or the lines below throw before the layout is filled.
        pa = (PhotoAlbum) getIntent().getSerializableExtra("selectedImage");
        title = pa.getTitle().toString();
        desc = pa.getDesc().toString();
       	thumb = pa.getThumb().toString();

        head = (TextView) findViewById(R.id.widget35);
        head.setText(title);
        head.setTextColor(Color.RED);

        list = (GridView) findViewById(R.id.gridView);

        // Started last because doInBackground reads title and the session fields set above.
        AlbumController controller = new AlbumController(this);
        controller.execute("");

    }


    /**
     * Grid adapter over the parsed photo list; each cell is a WebView that shows one photo and
     * opens the full viewer when a touch is released.
     */
    public class PicSelectArrayAdapter extends ArrayAdapter<PhotoAlbum> {

        private Bitmap mIcon_val;
        private Bitmap bitmap;
        private final Context context;
        private final ArrayList<PhotoAlbum> values;

        /**
         * The list is handed to super and also kept in values, which getCount and getView read
         * directly.
         */
        public PicSelectArrayAdapter(final PicSelectActivity context, int textViewResourceId, ArrayList<PhotoAlbum> values) {
            super(context, textViewResourceId, values);
            this.context = context;
            this.values = values;
        }

        @Override
        public int getCount() {
            return values.size();
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // convertView is not reused, so every call inflates a fresh row and configures a new
            // WebView.
            final View rowView = inflater.inflate(R.layout.picselectarrayadapter, parent, false);
            final WebView view = (WebView) rowView.findViewById(R.id.img);
            view.getSettings().setJavaScriptEnabled(true);
		    view.setWebViewClient(new PdfLinkingWebViewClient());
            view.getSettings().setLoadWithOverviewMode(true);
            view.getSettings().setUseWideViewPort(true);

            // Show the picture scaled to the cell through a small HTML page
            WebURL = values.get(position).getSource().toString();
            // Spaces become %20 so the address survives inside the page, e.g. "my pic.jpg" becomes
            // "my%20pic.jpg"; htmlEncode then escapes characters such as & and quotes so the URL
            // can sit inside the quoted src attribute.
            WebURL = WebURL.replace(" ","%20");
            data = "<html><head><title>Example</title><meta name=\"viewport\"\"content=\"width=100%, initial-scale=0.65 \" /></head>";
            data += "<body><center><img width=\"100%\" src=\"" + TextUtils.htmlEncode(WebURL) + "\" /></center></body></html>";
            // A null encoding passes no charset for the inline page.
            view.loadData(data, "text/html",null);

            // The touch listener fires on every touch event; the photo opens on the release
            // only. Returning false leaves the event to the WebView.
            view.setOnTouchListener(new View.OnTouchListener() {


                @Override
                public boolean onTouch(View touchedView, MotionEvent event) {
                    if (event.getAction() != MotionEvent.ACTION_UP) {
                        return false;
                    }
                    // ViewImage receives this photo's source and caption, the album, the full list
                    // wrapped in DataWrapper and the position, so it can page through the album
                    // starting from the tapped photo.
                    Intent intent = new Intent(rowView.getContext(), ViewImage.class);
                    intent.putExtra("selectedImage", values.get(position).getSource().toString());
                    intent.putExtra("Title", values.get(position).getCaption().toString());
                    intent.putExtra("selectedAlbum", pa);
                    intent.putExtra("Gallery", new DataWrapper(values));
                    intent.putExtra("position", position);
                    context.startActivity(intent);
                    return false;
                }
            });

            return rowView;
        }


        @Override
        public long getItemId(int position) {
            // The item id is simply the position in the list.
            return position;
        }


        private class ViewHolder {

            public String imageURL;
            ImageView imageView;
            public Bitmap bitmap;

        }
    }



    /**
     * Fetches the album's photo list. doInBackground stores the whole reply in page and returns an
     * empty string; onPostExecute ignores its argument and reads page instead.
     */
    public class AlbumController extends AsyncTask<String, Void, String> {

        /**
         * Starts empty, so a request that fails before reading anything leaves "" and lands in the
         * final "Server Error" branch.
         */
        private String page = "";
        private Context mContext;
        private ArrayList<PhotoAlbum> photoalbumlist = new ArrayList<PhotoAlbum>();
        
        public AlbumController(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected String doInBackground(String... params) {
            loginTime.replace(" ", "%20");

            try {
                // URLEncoder turns spaces into '+' and reserved characters into %XX, e.g. "Spring
                // Fair & Fun" becomes "Spring+Fair+%26+Fun", so the title can be the last query
                // value.
                title = URLEncoder.encode(title.toString(), "utf-8");
            } catch (UnsupportedEncodingException e2) {
                e2.printStackTrace();
            }


            // The host is chosen by district code; the other values are appended as they stand,
            // without encoding.
            String url = "https://" + district + ".client.lanvilio.com/parentswebjsonwebservice/SchoolData.ashx?";
            url += "Request=getphotolistforgallery&";
            url += "UserID=" + userID + "&";
            url += "UserType=" + userType + "&";
            url += "SchoolCode=" + schoolCode + "&";
            url += "District=" + district + "&";
            url += "StudentID=" + studentID + "&";
            url += "ClassID=0&";
            url += "Group=" + group + "&";
            url += "Gallery=" + title;


            try {
                URL address = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) address.openConnection();

                InputStream in = conn.getInputStream();
                BufferedReader r = new BufferedReader(new InputStreamReader(in));
                String line = r.readLine();

                while(line != null) {
                    // Lines are joined without separators, which does not matter for a JSON reply.
                    page += line;
                    line = r.readLine();
                }

                r.close();
            }catch (IOException e) {
                // On a failed read, page keeps whatever text arrived before the error.
                e.printStackTrace();
            }

            // The real result travels through the page field.
            return "";

        }



        @Override
        protected void onPostExecute(String result) {

            // The check is a plain substring match on the raw text, not a parsed key; a reply
            // holding "Success" is a list even when a caption in it says "Error".
            if(page.contains("Error") && !page.contains("Success")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PicSelectActivity.this);
                builder.setCancelable(true);
                JSONObject jsonObject = new JSONObject();
                try {
                    // If the reply is not valid JSON, jsonObject stays empty and the lookup below
                    // throws, so the default "Server Error" text is shown.
                    jsonObject = new JSONObject(page);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                String errorMessage = "Server Error";
                try {
                    errorMessage = jsonObject.getString("Error Message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                builder.setMessage(errorMessage);
                builder.setInverseBackgroundForced(true);
                // This button only closes the dialog; the activity stays with an empty grid.
                builder.setNeutralButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                builder.show();
            } else if (page.contains("Success")) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject = new JSONObject(page);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    jsonObject.getString("Success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                try {
                    // If "Data1" is missing or an entry lacks a field, the exception stops the
                    // loop. photoalbumlist then keeps the entries read so far, or stays empty if
                    // the array itself was missing.
                    JSONArray array = jsonObject.getJSONArray("Data1");

                    len = array.length();
                    // A fresh list replaces the one created with the task, sized to the number of
                    // entries.
                    photoalbumlist = new ArrayList<PhotoAlbum>(len);
                    for (int i = 0; i < len; i++) {
                        String id = array.getJSONObject(i).getString("ID").toString();
                        String itemTitle = array.getJSONObject(i).getString("Title").toString();
                        String itemCaption = array.getJSONObject(i).getString("Caption").toString();
                        String itemSource = array.getJSONObject(i).getString("Source").toString();
                        String itemURL = array.getJSONObject(i).getString("URL").toString();
                        // Entries arrive in order, so inserting at index i appends.
                        photoalbumlist.add(i,new PhotoAlbum(id, itemTitle, itemCaption, itemSource, itemURL));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // getView inflates its own row layout, so the resource id given here reaches only
                // the ArrayAdapter superclass.
                adapter = new PicSelectArrayAdapter(PicSelectActivity.this, R.layout.photoalbumarrayadapter, photoalbumlist);
                list.setAdapter(adapter);


            }  else {


                // Also reached when the request failed and page is empty.
                AlertDialog.Builder builder = new AlertDialog.Builder(PicSelectActivity.this);
                builder.setCancelable(true);
                builder.setMessage("Server Error");
                builder.setInverseBackgroundForced(true);
                builder.setNeutralButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Dismissing also closes this screen and returns to the previous
                                // one.
                                finish();
                            }
                        });
                builder.show();
            }

        }

    }


}
