/*
 * Lets a member pick an emoticon group for their profile. On create, a background task fetches
 * every group from the SOAP service and then that group's emoticons, building each image URL from
 * a path prefix, the server's name and a .png suffix. The upper grid shows the groups and the
 * lower grid shows the emoticons of the chosen group. Tapping a group stores its id in the static
 * EmoGroup_ID and refilters the lower grid. Done sends that id with Mem_ID to the service, then
 * opens the home screen, with the shared dialog and result_data fields carrying state between the
 * click handlers and the two tasks.
 */
package com.ixrator.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.Soap_Webservice;
import com.ixrator.classes.Util;
import com.ixrator.classes.ValueHolder;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class Activity_Selecet_Images_Profile extends Activity{

    private ImageAdapter imageAdapter;
    private ImageAdapter2 imageAdapter2;
    GridView PhoneImageGrid;
    GridView PhoneImageGrid_sub;
    Button btn_save;
    String Mem_ID;
    /**
     * Static, so the selection outlives this instance; DataLoadTask resets it to "1" after each
     * load, and DataSaveTask sends whatever value it holds when Done is tapped.
     */
    static String EmoGroup_ID = "1";
    int img_w,img_w2;
    /**
     * Prefix read from a string resource; each image URL is PathImg plus the server's image name
     * plus ".png".
     */
    String PathImg;
    ProgressDialog dialog;

    ValueHolder vh = ValueHolder.getSingletonObject();
    private Soap_Webservice sp = new Soap_Webservice();
    /**
     * result_data is shared by both tasks: DataLoadTask keeps the group response here and
     * DataSaveTask reuses the field as its success marker.
     */
    SoapObject  result_data,result_data2;
    /**
     * Filled on the background thread: listData holds one map per group (EmoGroup_ID,
     * EmoGroup_Img) and listData2 one map per emoticon across all groups (EmoGroup_ID, Emo_Img);
     * both stay null until DataLoadTask reaches its allocation.
     */
    ArrayList<HashMap<String, Object>> listData;
    ArrayList<HashMap<String, Object>> listData2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_select_images_profile);

        PathImg = getResources().getString(R.string.txt_ImgPathEmo);
        // getExtras() returns null when the starting Intent has no extras, so this throws unless
        // the caller passes Mem_ID.
        Mem_ID = this.getIntent().getExtras().getString("Mem_ID");

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int h = displaymetrics.heightPixels;
        int w= displaymetrics.widthPixels;

        // Integer division of the pixel width: a 1080-pixel-wide screen gives 360 and 270; the
        // quarter width is the one applied to the grid columns and to each thumbnail's square
        // size.
        img_w=w/3;
        img_w2=w/4;

        btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setText(AndroidApp.txt_Done);

        PhoneImageGrid = (GridView) findViewById(R.id.PhoneImageGrid);
        PhoneImageGrid_sub = (GridView) findViewById(R.id.PhoneImageGrid_sub);
        PhoneImageGrid.setColumnWidth(img_w2);
        PhoneImageGrid_sub.setColumnWidth(img_w2);

        btn_save.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                // Stored in the shared field so DataSaveTask.onPostExecute can dismiss it.
                dialog = ProgressDialog.show(Activity_Selecet_Images_Profile.this, "", "Loading...", true);
                new DataSaveTask().execute();
            }
        });

        LinearLayout img_back_btn = (LinearLayout) findViewById(R.id.img_back_btn);
        img_back_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // Opened before the load starts; DataLoadTask.onPostExecute dismisses it on success and on
        // failure alike.
        dialog = ProgressDialog.show(Activity_Selecet_Images_Profile.this, "", "Loading...", true);
        new DataLoadTask().execute();
    }
    @Override
    public void onResume() {
        super.onResume();
        checkExitApp();
    }

    // Shows the emoticons that belong to the given group in the lower grid
    private void LoadEmotionPic(String EmoGroup_ID) {

        ArrayList<HashMap<String, Object>> listData_tmp = new ArrayList<HashMap<String, Object>>();
        // Copies each emoticon whose group id equals the argument into a fresh list; ids are
        // compared as strings, so "1" matches only a server value of exactly "1".
        for (int j = 0; j < listData2.size(); j++) {

            if(listData2.get(j).get("EmoGroup_ID").equals(EmoGroup_ID)){
                HashMap<String, Object> map2 = new HashMap<String, Object>();
                map2.put("EmoGroup_ID", listData2.get(j).get("EmoGroup_ID"));
                map2.put("Emo_Img", listData2.get(j).get("Emo_Img"));
                listData_tmp.add(map2);
            }
            // The adapter is rebuilt and set on each pass, so the grid ends up showing the whole
            // filtered list from the last pass; when listData2 is empty the loop never runs and
            // the lower grid keeps its previous adapter.
            imageAdapter2 = new ImageAdapter2(Activity_Selecet_Images_Profile.this,listData_tmp);
            PhoneImageGrid_sub.setAdapter(imageAdapter2);
        }


    }
    class DataLoadTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... arg0) {

            // Any exception other than a JSON error falls to the outer catch and is dropped;
            // onPostExecute learns of failure only from listData2 still being null.
            try {
                // One call for the group list, then one more call per group inside the loop, so N
                // groups cost N+1 service calls before anything is shown.
                result_data = sp.GetEmoticonGroup();
                Log.i("Prifile_Pic",""+result_data);

                // Allocated before parsing, so a failure after this point still leaves empty,
                // non-null lists; only an exception thrown before here leaves them null.
                listData = new ArrayList<HashMap<String, Object>>();
                listData2 = new ArrayList<HashMap<String, Object>>();

                // A response with no properties skips parsing and leaves both lists empty.
                if (result_data.getPropertyCount() > 0) {
                    String DataResult = result_data.getProperty("return").toString();

                    try {
                        JSONArray jarr = new JSONArray(DataResult);

                        for (int i = 0; i < jarr.length(); i++) {
                            JSONObject c = jarr.getJSONObject(i);
                            HashMap<String, Object> map = new HashMap<String, Object>();

                            map.put("EmoGroup_ID", c.getString("EmoGroup_ID"));
                            map.put("EmoGroup_Img", PathImg + c.getString("EmoGroup_Img") + ".png");
                            listData.add(map);



                            // Each group's emoticons are fetched inside the same try, so a JSON
                            // error in any group ends the loop and keeps only the groups and
                            // emoticons read so far.
                            result_data2 = sp.GetEmoticon(c.getString("EmoGroup_ID"));
                            String DataResult2 = result_data2.getProperty("return").toString();

                            JSONArray jarr2 = new JSONArray(DataResult2);
                            for (int j = 0; j < jarr2.length(); j++) {
                                JSONObject c2 = jarr2.getJSONObject(j);
                                HashMap<String, Object> map2 = new HashMap<String, Object>();

                                map2.put("EmoGroup_ID", c2.getString("EmoGroup_ID"));
                                map2.put("Emo_Img", PathImg + c2.getString("Emo_Img") + ".png");
                                listData2.add(map2);
                            }

                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            // Resets the selection to group "1" on each load, matching the lower grid that
            // LoadEmotionPic fills for "1" just below.
            EmoGroup_ID = "1";
            // Null only when the work threw before allocating the lists; empty but non-null lists
            // still go on to set up empty grids.
            if (listData2 == null) {
                Util.displayToastFromResource(Activity_Selecet_Images_Profile.this, Toast.LENGTH_LONG, Gravity.CENTER, null, AndroidApp.MSG_CANNOT_CONNECT);
                return;
            }
            LoadEmotionPic("1");


            imageAdapter = new ImageAdapter(Activity_Selecet_Images_Profile.this,listData);
            PhoneImageGrid.setAdapter(imageAdapter);

        }
    }
    /**
     * Saves the current EmoGroup_ID for Mem_ID. It opens Activity_Home afterwards unless the call
     * failed; the response itself is not checked.
     */
    class DataSaveTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... arg0) {

            // Cleared first because result_data may still hold the group response from
            // DataLoadTask; without this a failed save would look like success.
            result_data = null;
            try {
                result_data = sp.SaveEmoticon(EmoGroup_ID,Mem_ID);
                Log.i("return save data",""+result_data);
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            if (result_data == null) {
                Util.displayToastFromResource(Activity_Selecet_Images_Profile.this, Toast.LENGTH_LONG, Gravity.CENTER, null, AndroidApp.MSG_CANNOT_CONNECT);
                return;
            }
            Intent intent = new Intent(Activity_Selecet_Images_Profile.this, Activity_Home.class);
            startActivity(intent);
        }
    }

    /**
     * Adapter for the upper group grid; it highlights the tapped group and, through its click
     * listener, drives the lower grid.
     */
    public class ImageAdapter extends BaseAdapter {

        Activity activity;
        ArrayList<HashMap<String, Object>> listData;
        private LayoutInflater mInflater;
        public ImageLoader imageLoader;

        public ImageAdapter(Activity a,ArrayList<HashMap<String, Object>> data) {
            activity = a;
            this.listData = data;
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            imageLoader=new ImageLoader(getApplicationContext());
        }
        /**
         * Position of the highlighted group; as an int field it starts at 0, so the first group is
         * highlighted before any tap.
         */
        int mSelected;
        ViewHolder holder;
        ArrayList<String> mData2;
        public int getCount() {
            return listData.size();
        }

        public Object getItem(int position) {
            return listData.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            if(convertView == null){
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.gallery_image_profile_item, null);
                holder.imageview = (ImageView) convertView.findViewById(R.id.thumbImage);
                holder.LayouthumbImage = (LinearLayout) convertView.findViewById(R.id.LayouthumbImage);
                convertView.setTag(holder);

                // Attached once per inflated view rather than per bind, so the captured position
                // would go stale once the view is recycled for another cell.
                holder.imageview.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSelected = v.getId();

                        // Rebinds every visible cell so the grey background moves to the new
                        // position.
                        notifyDataSetChanged();
                        // the view id holds the current position, also for recycled views
                        EmoGroup_ID = (String) listData.get(v.getId()).get("EmoGroup_ID");
                        LoadEmotionPic(EmoGroup_ID);
                    }
                });
            }
            else{
                holder = (ViewHolder) convertView.getTag();
            }

            // Grey marks the selected group; every other cell is set back to white so a recycled
            // view does not keep an old highlight.
            if(position == mSelected) {
                holder.LayouthumbImage.setBackgroundColor(Color.parseColor("#CCCCCC"));
            }
            else{
                holder.LayouthumbImage.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(img_w2,img_w2);
            holder.imageview.setLayoutParams(lp);
            holder.imageview.setId(position);
            holder.imageview.setTag((String) listData.get(position).get("EmoGroup_Img"));

            imageLoader.DisplayImage((String)listData.get(position).get("EmoGroup_Img"), activity, holder.imageview);
            return convertView;
        }
    }
    /**
     * Adapter for the lower grid over the list LoadEmotionPic builds; its cells have no click
     * handling and no highlight.
     */
    public class ImageAdapter2 extends BaseAdapter {

        Activity activity;
        ArrayList<HashMap<String, Object>> listData;
        private LayoutInflater mInflater;
        public ImageLoader imageLoader;

        public ImageAdapter2(Activity a,ArrayList<HashMap<String, Object>> data) {
            activity = a;
            this.listData = data;
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            imageLoader=new ImageLoader(getApplicationContext());
        }

        ViewHolder holder;
        ArrayList<String> mData2;
        public int getCount() {
            return listData.size();
        }

        public Object getItem(int position) {
            return listData.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            if(convertView == null){
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.gallery_image_profile_item, null);
                holder.imageview = (ImageView) convertView.findViewById(R.id.thumbImage);
                convertView.setTag(holder);
            }
            else{
                holder = (ViewHolder) convertView.getTag();
            }

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(img_w2,img_w2);
            holder.imageview.setLayoutParams(lp);
            holder.imageview.setId(position);
            holder.imageview.setTag((String) listData.get(position).get("Emo_Img"));

            imageLoader.DisplayImage((String)listData.get(position).get("Emo_Img"), activity, holder.imageview);
            return convertView;
        }
    }

    /**
     * Shared by both adapters; ImageAdapter2 never sets LayouthumbImage.
     */
    class ViewHolder{
        int id;
        ImageView imageview;
        LinearLayout LayouthumbImage;
    }
    /**
     * PNG is lossless, so the quality value 100 has no effect; Base64.DEFAULT also inserts line
     * breaks into long output.
     */
    public String BitMapToString(Bitmap bitmap){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }
    /**
     * Returns null when the text is not valid Base64, and BitmapFactory.decodeByteArray also
     * returns null when the bytes are not a decodable image.
     */
    public Bitmap StringToBitMap(String image){
        try{
            byte [] encodeByte=Base64.decode(image, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        }catch(Exception e){
            e.getMessage();
            return null;
        }
    }
	/**
	 * Called on every resume, so once the global AndroidApp.exitApp flag is set this screen closes
	 * as soon as it returns to the front.
	 */
	private void checkExitApp(){
    	if(AndroidApp.exitApp)
        {
            finish();
        }
    }
}
