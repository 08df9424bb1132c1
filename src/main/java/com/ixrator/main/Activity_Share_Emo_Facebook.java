/*
 * Lets the user share the emotion image held in ValueHolder.bmEmo, together with a typed feeling
 * text. The Facebook button does not post anything itself: it passes the image path from the
 * launching intent and the text on to ShareFacebook. The Twitter button first renders bmEmo into a
 * PNG file on external storage through getLocalBitmapUri. It then sends that file's URI and the
 * text to the Twitter package. The menu, map and back buttons behave like those on the app's other
 * screens.
 */
package com.ixrator.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixrator.classes.AndroidApp;
import com.ixrator.classes.Util;
import com.ixrator.classes.ValueHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Activity_Share_Emo_Facebook extends Activity{
	ValueHolder vh  = ValueHolder.getSingletonObject();
	ImageView img_emo;
	private String ImagePathUrl="";
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_share_emo_facebook);

		// Requires the launching intent to carry an "ImagePathUrl" extra; it is not used locally
		// except to forward to ShareFacebook.
		ImagePathUrl = getIntent().getExtras().getString("ImagePathUrl");
		Log.i("Image Emo PathUrl", ImagePathUrl);
		
		// ::Personal Menu
		Button btn_map = (Button) findViewById(R.id.btn_map);
		Button btn_menu = (Button) findViewById(R.id.btn_menu);
		btn_menu.setText(AndroidApp.txt_Menu);
		btn_map.setText(AndroidApp.txt_Map);
		
		btn_menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Activity_Share_Emo_Facebook.this,Activity_Home.class);
	    		startActivity(intent);
			}
		});
	    
		btn_map.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Activity_Map.SearchModeShow = "Map";
				// Unlike the plain share screen, the map button also sets selectedType to "Me", so
				// the map opens centred on the user's own position.
				Activity_Map.selectedType = "Me";
				Intent intent = new Intent(Activity_Share_Emo_Facebook.this, Activity_Map.class);
				startActivity(intent);
			}
		});
		
		LinearLayout img_back_btn = (LinearLayout) findViewById(R.id.img_back_btn);
		img_back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				
			}
		});	
		
		final EditText txt_feel = (EditText)findViewById(R.id.txt_feel);
		
		img_emo = (ImageView)findViewById(R.id.img_emo);
		// The preview shows the shared bitmap that ValueHolder holds. The Twitter export draws
		// that same bitmap again, not whatever the ImageView may later display.
		img_emo.setImageBitmap(vh.bmEmo);
		
		ImageView btnPostFacebook = (ImageView)findViewById(R.id.img_btn_facebook);
		ImageView btnPostTwitter = (ImageView)findViewById(R.id.img_btn_twitter);
		
		btnPostFacebook.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Activity_Share_Emo_Facebook.this, ShareFacebook.class);
				intent.putExtra("ImagePathUrl",ImagePathUrl );
				intent.putExtra("FeelingText", txt_feel.getText().toString());
				startActivity(intent);
				
			}
		});
		
		btnPostTwitter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Util.displayToastFromResource(Activity_Share_Emo_Facebook.this, Toast.LENGTH_LONG,
						Gravity.CENTER, null, "Please wait.");

				Intent socialIntent = new Intent(Intent.ACTION_SEND);
				socialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// This can be null if the view holds no BitmapDrawable or the file write fails;
				// the intent is then sent with a null stream and only the text.
				Uri bmpUri = getLocalBitmapUri(img_emo);
				socialIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
				socialIntent.putExtra(Intent.EXTRA_TEXT, txt_feel.getText().toString());
				socialIntent.setType("image/png");
				// The intent is limited to the Twitter package. Unlike the plain share screen,
				// there is no installed check or store fallback here.
				socialIntent.setPackage(vh.TWITTER_PACKAGE);
				startActivity(socialIntent);
				
			}
		});
		
	}
	
	/**
	 * Builds a shareable file URI for the emotion image. The ImageView's drawable only decides
	 * whether to export at all. The file's pixels come from vh.bmEmo drawn onto a new white
	 * 300×300 canvas, not from the bitmap read from the drawable. Returns null when nothing was
	 * written.
	 */
	public Uri getLocalBitmapUri(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        Bitmap mBitmap = null;
        Uri bmpUri = null;
        if (drawable instanceof BitmapDrawable) 
        {
          mBitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                // Store image to default external storage directory
          try 
          {
              // The canvas is fixed at 300×300 with bmEmo drawn at its top-left corner. A 200×200
              // image leaves a 100-pixel white band on the right and bottom, and anything beyond
              // 300 pixels in either direction is cut off.
              mBitmap = Bitmap.createBitmap(300, 300,Bitmap.Config.ARGB_8888);
              Canvas canvas = new Canvas(mBitmap);
              canvas.drawColor(Color.WHITE);
              canvas.drawBitmap(vh.bmEmo, 0, 0,null);
              // The file name is fixed, so each share overwrites the previous image in the
              // "Sawaddee" public directory; mkdirs creates that directory on first use.
              File file = new File( Environment.getExternalStoragePublicDirectory("Sawaddee"),  "share_image.png");
              file.getParentFile().mkdirs();
              FileOutputStream out = new FileOutputStream(file);
              // PNG is lossless, so Android ignores the quality argument of 90 here.
              mBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
              out.close();
              bmpUri = Uri.fromFile(file);
          } 
          catch (IOException e) 
          {
            e.printStackTrace();
          }
        }
        return bmpUri;
}
}
