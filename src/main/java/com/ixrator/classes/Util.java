package com.ixrator.classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.Toast;

import com.ixrator.main.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.UUID;

/**
 * Static helpers shared by the screens: toasts, login token, phone numbers, dates, images,
 * network state and preferences.
 */
public class Util {

	private static final String PREFS_NAME = "Ixrator";

	/**
	 * Shows msg in a Toast of the given duration (Toast.LENGTH_*) at the given gravity (Gravity.*).
	 * Safe from any thread: off the main thread it is posted to the main looper. A null msg shows
	 * nothing. unused is not read; every caller passes null.
	 */
	public static void displayToastFromResource(final Context context, final int duration,
			final int gravity, Integer unused, final String msg) {
		if (msg == null) {
			return;
		}
		Runnable show = new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(context, msg, duration);
				toast.setGravity(gravity, 0, 0);
				toast.show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			new Handler(Looper.getMainLooper()).post(show);
		}
	}

	/** A new random login token; the caller stores it once the server accepts it. */
	public static String getTokenLogin() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * Full number sent as Mem_Mobile: digits only, dial code first, no trunk "0". A number that
	 * already starts with the dial code is kept, so applying this twice gives the same result.
	 * For example ("081-234 5678", "66") and ("66812345678", "66") both give "66812345678".
	 */
	public static String newPhoneNumber(String number, String dialCode) {
		String digits = number.replaceAll("[^0-9]", "");
		String code = dialCode.replaceAll("[^0-9]", "");
		if (digits.equals("") || digits.startsWith(code)) {
			return digits;
		}
		return code + digits.replaceFirst("^0+", "");
	}

	/** Flag drawable for a dial code, as listed in Activity_SelectCountry; Thailand otherwise. */
	public static int getFlag(String dialCode) {
		if ("855".equals(dialCode)) return R.drawable.flang_kh;
		if ("852".equals(dialCode)) return R.drawable.flang_hk;
		if ("62".equals(dialCode)) return R.drawable.flang_id;
		if ("81".equals(dialCode)) return R.drawable.flang_jp;
		if ("856".equals(dialCode)) return R.drawable.flang_la;
		if ("60".equals(dialCode)) return R.drawable.flang_my;
		if ("95".equals(dialCode)) return R.drawable.flang_mm;
		if ("65".equals(dialCode)) return R.drawable.flang_sg;
		if ("84".equals(dialCode)) return R.drawable.flang_vn;
		return R.drawable.flang_th;
	}

	/**
	 * Server date "yyyy-MM-dd" (anything after the date is ignored) to the display form
	 * "dd/MM/yyyy". A value that is not such a date is returned unchanged.
	 */
	public static String toDisplayDate(String serverDate) {
		try {
			SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			in.setLenient(false);
			return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(in.parse(serverDate));
		} catch (ParseException e) {
			return serverDate;
		}
	}

	/**
	 * Booking date as shown, "EE dd/MM/yyyy" with a day name in the app's language, to the server
	 * date "yyyy-MM-dd". Only the part after the day name is read. A value that is not such a date
	 * is returned unchanged.
	 */
	public static String toServerDate(String uiDate) {
		String date = uiDate.substring(uiDate.lastIndexOf(' ') + 1);
		try {
			SimpleDateFormat in = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
			in.setLenient(false);
			return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(in.parse(date));
		} catch (ParseException e) {
			return uiDate;
		}
	}

	/** Downloads an image. Blocking, so call it off the main thread. Null on any failure. */
	public static Bitmap getBitmapFromURL(String src) {
		Bitmap bitmap = null;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(src).openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(input);
			input.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return bitmap;
	}

	/** PNG bytes of the bitmap in Base64; null for a null bitmap (a failed download). */
	public static String BitMapToString(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
	}

	/** Reverse of BitMapToString; null when the text is null or not an encoded image. */
	public static Bitmap StringToBitMap(String image) {
		try {
			byte[] bytes = Base64.decode(image, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception e) {
			return null;
		}
	}

	/** True when a network connection is up. Needs ACCESS_NETWORK_STATE. */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The stored value for key, or null when there is none. */
	public static String getPreferance(Context context, String key) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void setPreferance(Context context, String key, String value) {
		SharedPreferences.Editor editor = context
				.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}

	/** URL-encodes free text as UTF-8 (GCMIntentService decodes it with URLDecoder). */
	public static String encodeUtf8(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}
}
