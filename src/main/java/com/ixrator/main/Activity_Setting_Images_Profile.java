/*
 * Lets the member pick a profile emoticon group. It downloads the groups and each group's
 * emoticons through SOAP calls, shows the groups in one grid and the chosen group's emoticons in a
 * second grid, and saves the pick. DataLoadTask fills listData with the groups and listData2 with
 * the emoticons of every group, both parsed from JSON strings, and then binds the group grid.
 * Tapping a group cell stores its id in the static EmoGroup_ID and calls LoadEmotionPic to refill
 * the lower grid from listData2. The Done button runs DataSaveTask, which sends EmoGroup_ID with
 * the member id and downloads the group image into AndroidApp.bmProfile.
 */
package com.ixrator.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.DataBase;
import com.ixrator.classes.Soap_Webservice;
import com.ixrator.classes.Util;
import com.ixrator.classes.ValueHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class Activity_Setting_Images_Profile  extends Activity{
	DataBase db;
	Button  btn_save;
	ValueHolder vh = ValueHolder.getSingletonObject();
	private Soap_Webservice sp = new Soap_Webservice();
	SoapObject result_data,result_data3,result_data2;
	ArrayList<HashMap<String, Object>> listData,listData2;
	private ImageAdapter imageAdapter;
	private ImageAdapter2 imageAdapter2;
	GridView PhoneImageGrid,PhoneImageGrid_sub;
	ProgressDialog dialog;
	
	/**
	 * Cell sizes in pixels, derived from the screen width; img_w2 is a quarter of the width, so a
	 * display 1080 px wide gives 270 px square cells in both grids.
	 */
	int img_w,img_w2;
	/**
	 * Currently selected group id. It is static, so every task and adapter here reads and writes
	 * the same value. It starts as "1" and is overwritten by the first group loaded and by each
	 * tap on the group grid.
	 */
	static String EmoGroup_ID = "1";
	String Mem_ID,PathImg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_select_images_profile);
		
		// Every image name from the server gets this prefix and a ".png" suffix to form the URL
		// that the image loader and getBitmapFromURL fetch.
		PathImg = getResources().getString(R.string.txt_ImgPathEmo) ;
		
		// The member id is read once and sent later by DataSaveTask; the database is closed at
		// once because nothing else on this screen uses it.
		db = new DataBase(this);
		db.open();
		Mem_ID = db.ShowUserID();
		db.close();
		Log.i("Mem_ID", Mem_ID);
		

	      //Get Screens
	      DisplayMetrics displaymetrics = new DisplayMetrics();
	      getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	      int h = displaymetrics.heightPixels;
	      int w = displaymetrics.widthPixels;
	      img_w = (w / 3);
	      img_w2 = (w / 4);
	      
	      btn_save = (Button)findViewById(R.id.btn_save);
	      btn_save.setText(AndroidApp.txt_Done) ;
	      PhoneImageGrid = (GridView) findViewById(R.id.PhoneImageGrid);
	      PhoneImageGrid_sub = (GridView) findViewById(R.id.PhoneImageGrid_sub);
	      
		  //ผู้ออก
		  PhoneImageGrid.setColumnWidth(img_w2);
		  //ลูกข่าย
		  PhoneImageGrid_sub.setColumnWidth(img_w2);
	      
		  btn_save.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// The dialog field is replaced here and is dismissed on every path of
					// DataSaveTask.onPostExecute.
					dialog = ProgressDialog.show(Activity_Setting_Images_Profile.this, "", "Loading...",true);
					new DataSaveTask().execute();
				}
		 });
	        
	        LinearLayout img_back_btn = (LinearLayout)findViewById(R.id.img_back_btn);
	        
	        
	        img_back_btn.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
	        });
			
		  // The dialog is shown before the task starts, so the grids cannot be used until
		  // DataLoadTask.onPostExecute dismisses it.
		  dialog = ProgressDialog.show(Activity_Setting_Images_Profile.this, "", "Loading...",true);
		  new DataLoadTask().execute();
		
	  
		
	}
	
	/**
	 * Fetches the data off the UI thread. Any failure is swallowed, so onPostExecute judges
	 * success only by whether listData2 was created.
	 */
	class DataLoadTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... args) {
			
			try {
				result_data = sp.GetEmoticonGroup();
				Log.i("Prifile_Pic",String.valueOf(result_data));
				
				listData = new ArrayList<HashMap<String, Object>>();
				listData2 = new ArrayList<HashMap<String, Object>>();
				// An empty SOAP reply leaves both lists empty rather than null, so the grids are
				// set up with no cells.
				if (result_data.getPropertyCount() > 0) {
					
					String DataResult = result_data.getProperty("return").toString();
					
					JSONArray jarr;
					try {
						
						jarr = new JSONArray(DataResult);
						for (int i = 0; i < jarr.length(); i++) {
							JSONObject c = jarr.getJSONObject(i);
							HashMap<String, Object> map = new HashMap<String, Object>();

							map.put("EmoGroup_ID",c.getString("EmoGroup_ID"));
							// The image name becomes a full URL here; for example, a name "a1"
							// turns into PathImg + "a1.png".
							map.put("EmoGroup_Img",PathImg + c.getString("EmoGroup_Img")+ ".png");
							listData.add(map);
							
							// The first group becomes the default selection. listData2 is still
							// empty at this point, because this group's emoticons are added below,
							// so the lower grid gets its content from onPostExecute.
							if(i==0){
								EmoGroup_ID = c.getString("EmoGroup_ID");
								LoadEmotionPic(c.getString("EmoGroup_ID"));
							}
							  
							  
							 // One extra SOAP request is made per group. All emoticons land in
							 // listData2 tagged with their group id, so LoadEmotionPic can filter
							 // them without another request.
							 result_data2 = sp.GetEmoticon(c.getString("EmoGroup_ID"));
							 Log.i("Prifile_Pic_sub",String.valueOf(result_data2));
							 
							String DataResult2 = result_data2.getProperty("return").toString();
							
							JSONArray jarr2;
							
							jarr2 = new JSONArray(DataResult2);
							for (int j = 0; j < jarr2.length(); j++) {
								JSONObject c2 = jarr2.getJSONObject(j);
								HashMap<String, Object> map2 = new HashMap<String, Object>();

								map2.put("EmoGroup_ID",c2.getString("EmoGroup_ID"));
								map2.put("Emo_Img",PathImg + c2.getString("Emo_Img")+ ".png");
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
			// listData2 stays null only when the group request itself throws, because both lists
			// are created right after it. A JSON error instead leaves partial lists, which are
			// still shown.
			if (listData2 == null) {
				Util.displayToastFromResource(Activity_Setting_Images_Profile.this, Toast.LENGTH_LONG, Gravity.CENTER, null, AndroidApp.MSG_CANNOT_CONNECT);
				return;
			}
			// Fills the lower grid with the emoticons whose group id is "1".
			LoadEmotionPic("1");
			imageAdapter = new ImageAdapter(Activity_Setting_Images_Profile.this, listData);
			 PhoneImageGrid.setAdapter(imageAdapter);
		}

	}
	
	/**
	 * Sends the selected group for the member and, in the same background run, downloads that
	 * group's image into AndroidApp.bmProfile.
	 */
	class DataSaveTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... args) {
			
			result_data3 = null;
			try {
				result_data3 = sp.UpdateEmoticonProfile(EmoGroup_ID,Mem_ID);
				Log.i("return save data",String.valueOf(result_data3));
				// Reuses the group JSON kept in result_data by DataLoadTask to find the image name
				// of the chosen group. If that load never succeeded, the exception is swallowed
				// and only result_data3 decides what the user sees.
				String DataResult = result_data.getProperty("return").toString();
				JSONArray jarr;
				jarr = new JSONArray(DataResult);
				for (int i = 0; i < jarr.length(); i++) {
					JSONObject c = jarr.getJSONObject(i);
					if (EmoGroup_ID.equals(c.getString("EmoGroup_ID"))) {
						AndroidApp.bmProfile = getBitmapFromURL(PathImg
								+ c.getString("EmoGroup_Img") + ".png");
					}
				}

			} catch (Exception e) {

			}

			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			String DataResult3;
			// result_data3 is reset to null at the start of each save, so null here means the
			// update call threw before it returned.
			if (result_data3 == null) {
				dialog.dismiss();
				Util.displayToastFromResource(Activity_Setting_Images_Profile.this, Toast.LENGTH_LONG, Gravity.CENTER, null, AndroidApp.MSG_CANNOT_CONNECT);
				return;
			}
			try {
				// The reply is read as a JSON object whose Message text appears in a dialog. A
				// parse error skips that dialog, but the progress dialog is still dismissed below.
				DataResult3 = result_data3.getProperty("return").toString();
				JSONObject c = new JSONObject(DataResult3);
				new AlertDialog.Builder(Activity_Setting_Images_Profile.this)
						.setTitle("Message")
						.setMessage(c.getString("Message"))
						.setNeutralButton("OK", null).show();

			} catch (JSONException e) {
				e.printStackTrace();
			}
			dialog.dismiss();

		}
	}
	/**
	 * Downloads the image in a blocking call and decodes it straight from the HTTP stream, so it
	 * must run off the UI thread, as it does in DataSaveTask. An IOException yields null, and
	 * BitmapFactory also returns null for data it cannot decode.
	 */
	public static Bitmap getBitmapFromURL(String src) {
	    try {
	        URL url = new URL(src);
	        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();
	        return BitmapFactory.decodeStream(input);
	    } catch (IOException e) {
	        e.printStackTrace();
	        return null;
	    }
	}
	
	/**
	 * Copies the listData2 entries whose EmoGroup_ID equals the argument into a fresh list and
	 * binds that list to the lower grid through a new ImageAdapter2. The parameter shadows the
	 * static field of the same name. With an empty listData2 the loop body never runs, and the
	 * grid keeps its previous adapter.
	 */
	private void LoadEmotionPic(String EmoGroup_ID){ 
		//sub list new//
		ArrayList<HashMap<String, Object>> listData_tmp = new ArrayList<HashMap<String, Object>>();
		for (int j = 0; j < listData2.size(); j++) {
			  if (listData2.get(j).get("EmoGroup_ID").equals(EmoGroup_ID)) {
			   HashMap<String, Object> map2 = new HashMap<String, Object>();
			   map2.put("EmoGroup_ID", listData2.get(j).get("EmoGroup_ID"));
			   map2.put("Emo_Img", listData2.get(j).get("Emo_Img"));
			   listData_tmp.add(map2);
			  }

			  imageAdapter2 = new ImageAdapter2(Activity_Setting_Images_Profile.this, listData_tmp);
			  PhoneImageGrid_sub.setAdapter(imageAdapter2);

			 
			 }
	}
	
	/**
	 * Compresses the bitmap as PNG, which ignores the quality value, then encodes it to Base64
	 * with DEFAULT flags, which wrap lines.
	 */
	public String BitMapToString(Bitmap bitmap){
        ByteArrayOutputStream baos = new  ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG,100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
	}
	
    /**
     * Reverses BitMapToString; malformed Base64 or undecodable image bytes end in a null result
     * rather than an exception.
     */
    public Bitmap StringToBitMap(String image){
        Bitmap bitmap = null;
        try{
            byte[] encodeByte = Base64.decode(image, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        }catch(Exception e){
            e.getMessage();
        }
        return bitmap;
    }
	  
	/**
	 * Adapter for the group grid. mSelected holds the position drawn with the grey background and
	 * starts at 0, so the first group is highlighted before any tap.
	 */
	public class ImageAdapter  extends BaseAdapter {
		  Activity activity;
		  ArrayList<HashMap<String, Object>> listData;
		int mSelected;
		ArrayList<String> mData2;
		ViewHolder holder;
		public ImageLoader imageLoader;
		
		private LayoutInflater mInflater;
		public ImageAdapter(Activity activity2,ArrayList<HashMap<String, Object>> listData) {
			  activity = activity2;
			  this.listData = listData;
			  mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			  imageLoader=new ImageLoader(getApplicationContext());
		  }

		  public int getCount() {
			  return listData.size();
		  }

		  public Object getItem(int position) {
			  return listData.get(position);
		  }

		  public long getItemId(int position) {
			  return position;
		  }

		  @Override
		  public View getView(final int position, View view, ViewGroup parent) {
			// The click listener is attached only when a view is inflated. That still works after
			// recycling, because each bind below sets the ImageView id to the bound position.
			if (view == null) {

				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.gallery_image_profile_item, null);
				holder.imageview = (ImageView) view.findViewById(R.id.thumbImage);
				holder.LayouthumbImage = (LinearLayout) view.findViewById(R.id.LayouthumbImage);
				view.setTag(holder); // Store the holder int the View
				holder.imageview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						//EMO id 
						mSelected = arg0.getId();
						
						// Redrawing the grid moves the grey highlight to the cell now held in
						// mSelected.
						ImageAdapter.this.notifyDataSetChanged();
						
						// the view id holds the current position, also for recycled views
						EmoGroup_ID = (String) listData.get(arg0.getId()).get("EmoGroup_ID");
						LoadEmotionPic(EmoGroup_ID);
					}

				});
			} else {
				holder = (ViewHolder) view.getTag();
			}

			if (position == mSelected) {
				holder.LayouthumbImage.setBackgroundColor(Color.parseColor("#CCCCCC"));
			} else {
				holder.LayouthumbImage.setBackgroundColor(Color.parseColor("#FFFFFF"));
			}

			// Each cell is a square img_w2 pixels wide, matching the column width set in onCreate.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(img_w2, img_w2);
			holder.imageview.setLayoutParams(lp);
			holder.imageview.setId(position);
			holder.imageview.setTag((String) listData.get(position).get("EmoGroup_Img"));
	
			 
			  //-- EmoGroup_Img
			  imageLoader.DisplayImage((String) listData.get(position).get("EmoGroup_Img"),
			  activity, holder.imageview);
			 
			return view;
		  }

		 }

		
		/**
		 * Adapter for the emoticon grid of the selected group; it has no click handling and paints
		 * every cell grey.
		 */
		public class ImageAdapter2  extends BaseAdapter {
		  Activity activity;
		  ArrayList<HashMap<String, Object>> listData;
		ArrayList<String> mData2;
		ViewHolder holder;
		public ImageLoader imageLoader;
		
		private LayoutInflater mInflater;
		//sub
		public ImageAdapter2(Activity activity2,ArrayList<HashMap<String, Object>> listData) {
			  activity = activity2;
			  this.listData = listData;
			  mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			  imageLoader=new ImageLoader(getApplicationContext());
		  }

		  public int getCount() {
			  return listData.size();
		  }

		  public Object getItem(int position) {
			  return listData.get(position);
		  }

		  public long getItemId(int position) {
			  return position;
		  }

		  @Override
		  public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {

				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.gallery_image_profile_item, null);
				holder.imageview = (ImageView) view.findViewById(R.id.thumbImage);
				holder.LayouthumbImage = (LinearLayout) view.findViewById(R.id.LayouthumbImage);
				view.setTag(holder); // Store the holder int the View
				

			} else {
				holder = (ViewHolder) view.getTag();
			}

			
				holder.LayouthumbImage.setBackgroundColor(Color.parseColor("#CCCCCC"));
			

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(img_w2, img_w2);
			holder.imageview.setLayoutParams(lp);
			holder.imageview.setId(position);
			holder.imageview.setTag((String) listData.get(position).get("Emo_Img"));
	
			 
			  //-- Emo_Img
			  imageLoader.DisplayImage((String) listData.get(position).get("Emo_Img"),
			  activity, holder.imageview);
			 
			return view;
		  }

		 }
	
		/**
		 * Caches the child views of one cell in the cell's tag, so rebinding a recycled view skips
		 * findViewById.
		 */
		class ViewHolder {
		  int id;
		  ImageView imageview;
		  LinearLayout LayouthumbImage;
		 }
}
