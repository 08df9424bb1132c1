/*
 * Wraps a SOAP 1.1 web service for the Android app. Every public method follows the same path: it
 * builds a request named after one remote operation in NAMESPACE, adds its arguments as named
 * properties (often with the current AndroidApp.AppLanguage as Lang), posts it with a new
 * AndroidHttpTransport to URL using URL plus "/" plus the operation name as SOAPAction, and hands
 * back the response body. Most methods return that body unparsed. Coupon_CanUse and Coupon_Shop
 * turn it into CouponInfo lists, and Booking_Cancle and Booking_Del turn it into a boolean. The
 * shared field result receives each body, and all calls block on network I/O, so on Android they
 * have to run off the main thread.
 */
package com.ixrator.classes;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Apart from result, an instance holds only the constant device label; a new transport is built
 * for every request, so no connection object is reused between calls.
 */
public class Soap_Webservice {
	static final String URL_TEST = "https://www.shop-service.example/mobile/WebServiceServer.php";
	/**
	 * Resolved once, when the class is initialised: the JVM system property ixrator.service.url is
	 * used if set, otherwise the built-in address; setting the property after the class has loaded
	 * has no effect here. Every request is posted to this address, and every SOAPAction header is
	 * this value plus a slash and the operation name.
	 */
	static final String URL = System.getProperty("ixrator.service.url", "https://www.shop-service.example/mobile/WebServiceServer.php");
	/**
	 * Namespace given to each request element in the SOAP body; SOAPAction headers are derived
	 * from URL, not from this value.
	 */
	static final String NAMESPACE = "http://tempuri.org/";
	/**
	 * Holds the body of the latest response. Every request method except getSupportIndexShopsLogo
	 * and MemberLang assigns it just before returning, so after a call it refers to that call's
	 * reply until the next request on the same instance replaces it.
	 */
	private SoapObject result;
	
	/**
	 * Device label sent under Mem_Device by Login, RegisterData and RegisterData_fb; UpdateToken
	 * sends the same text as a literal under the Device key and does not read this field.
	 */
	String Mem_Device="Android";
	
	/**
	 * Registers a phone number for a member. Mem_Id is parsed to an int while the request is being
	 * built, before anything is sent, so a null or non-numeric id throws NumberFormatException and
	 * no request goes out; for example "42" is sent as the integer 42, while most other methods
	 * here send member ids as text.
	 */
	public SoapObject AddPhoneNumber(String PhoneCode,String Mem_Mobile,String Mem_Id,String Mem_Email) throws IOException, XmlPullParserException {
		// SOAP 1.1 envelope; setting dotNet switches ksoap2 to its .NET-compatible encoding, and
		// every method in this class configures the envelope the same two ways.
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "AddPhoneNumber");

		// The country code goes out under Mem_CountryCode, while the profile update methods use
		// the key Country_Code for the same kind of value.
		Request.addProperty("Mem_CountryCode",PhoneCode);
		Request.addProperty("Mem_Mobile",Mem_Mobile);
		
		Request.addProperty("Mem_Email",Mem_Email);
		Request.addProperty("Mem_ID",Integer.parseInt(Mem_Id));
		
		// The request must be attached before call(), because the transport serializes whatever
		// the envelope holds as its outgoing body.
		soapEnvelope.setOutputSoapObject(Request);
		// A fresh transport aimed at URL; nothing from an earlier request is carried over.
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		// Blocks until the reply arrives. Transport failures surface as IOException and unparsable
		// XML as XmlPullParserException, both passed on to the caller, since this method catches
		// neither.
		aht.call(URL+"/AddPhoneNumber", soapEnvelope);
		// bodyIn is filled in by call(), so it can only be read afterwards; the cast assumes the
		// reply body is a SoapObject, an assumption shared by every method here.
		result=(SoapObject)soapEnvelope.bodyIn;

		return result;
	}
	
	/**
	 * Asks for a one-time code for a mobile number; only the number is sent, with no member id and
	 * no language.
	 */
	public SoapObject ReturnOTP(String Mem_Mobile) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "ReturnOTP");

		Request.addProperty("Mem_Mobile",Mem_Mobile);
	
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/ReturnOTP", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;

		return result;
	}
	
	/**
	 * Submits the code for verification, sending member id and code as text along with the mobile
	 * number. The reply is returned as-is, so deciding whether the code matched is left to the
	 * caller.
	 */
	public SoapObject CheckOTP(String Mem_Mobile,String Mem_ID,String Mem_OTP) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "CheckOTP");

		Request.addProperty("Mem_Mobile",Mem_Mobile);
		Request.addProperty("Mem_ID",Mem_ID);
		Request.addProperty("Mem_OTP",Mem_OTP);
		// AndroidApp.AppLanguage is read at call time, so a language change in the app applies
		// from the next request onward without rebuilding this object.
		Request.addProperty("Lang",AndroidApp.AppLanguage);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/CheckOTP", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;

		return result;
	}
	/**
	 * Calls the remote LoginWithToken operation. The password is added to the request as given,
	 * Device_Token goes out as Mem_UDID, the fixed device label as Mem_Device and tokenLogin as
	 * Token_Value.
	 */
	public SoapObject Login(String Mem_Email,String Mem_Password,String Device_Token,String tokenLogin) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "LoginWithToken");

		Request.addProperty("Mem_Email",Mem_Email);
		Request.addProperty("Mem_Password",Mem_Password);
		Request.addProperty("Mem_UDID",Device_Token);
		Request.addProperty("Mem_Device",Mem_Device);
		Request.addProperty("Token_Value",tokenLogin);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/LoginWithToken", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;

		return result;
	}
	
	/**
	 * Sends the member id and login token to addTokenLogin; CheckToken below builds an identical
	 * pair of properties for a different operation, so only the operation name separates the two.
	 */
	public SoapObject addTokenLogin(String Mem_ID,String tokenLogin) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "addTokenLogin");
		
		Request.addProperty("Mem_ID",Mem_ID);
		Request.addProperty("Token_Value",tokenLogin);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/addTokenLogin", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;
		
		return result;
	}

	/**
	 * Same Mem_ID and Token_Value pair as addTokenLogin, sent to CheckToken; the caller reads the
	 * outcome from the returned body.
	 */
	public SoapObject CheckToken(String Mem_ID,String tokenLogin) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "CheckToken");
		
		Request.addProperty("Mem_ID",Mem_ID);
		Request.addProperty("Token_Value",tokenLogin);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/CheckToken", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;
		
		return result;
	}
	
	/**
	 * Creates an account from email, username, password, birthday and gender, all passed as plain
	 * strings with no local checks. The device token is added as Mem_UDID, next to the fixed
	 * device label.
	 */
	public SoapObject RegisterData(String Mem_Email,String Mem_Username,String Mem_Password,String Mem_Birthday,String Mem_Gender,String Device_Token) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "RegisterData");

		Request.addProperty("Mem_Email",Mem_Email);
		Request.addProperty("Mem_Username",Mem_Username);
		Request.addProperty("Mem_Password",Mem_Password);
		Request.addProperty("Mem_Birthday",Mem_Birthday);
		Request.addProperty("Mem_Gender",Mem_Gender);
		Request.addProperty("Mem_UDID",Device_Token);
		Request.addProperty("Mem_Device",Mem_Device);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/RegisterData", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;

		return result;
	}
	
	/**
	 * Calls FacebookSignWithToken. Email, id and name keep FB_ keys, while birth date and gender
	 * use the same Mem_Birthday and Mem_Gender keys as RegisterData. The parameters list gender
	 * before birth date, but the properties are added birth date first.
	 */
	public SoapObject RegisterData_fb(String FB_Email,String FB_ID,String FB_Username,String FB_Gender,String FB_BirthDate,String Device_Token,String Token_Value) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "FacebookSignWithToken");
		Request.addProperty("FB_Email",FB_Email);
		Request.addProperty("FB_ID",FB_ID);
		Request.addProperty("FB_Username",FB_Username);
		Request.addProperty("Mem_Birthday",FB_BirthDate);
		Request.addProperty("Mem_Gender",FB_Gender);
		Request.addProperty("Mem_UDID",Device_Token);
		Request.addProperty("Mem_Device",Mem_Device);
		Request.addProperty("Token_Value",Token_Value);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/FacebookSignWithToken", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;

		return result;
	}
		
	/**
	 * Sends the email together with the current app language; any reset confirmation is read by
	 * the caller from the returned body.
	 */
	public SoapObject ForgotPassword(String Mem_Email) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "ForgotPassword");

		Request.addProperty("Mem_Email",Mem_Email);
		Request.addProperty("Lang",AndroidApp.AppLanguage);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/ForgotPassword", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;

		return result;
	}
	
	/**
	 * Sends the member id and the raw scanned QR text unchanged; ScanQROffline builds the
	 * identical request for its own operation name.
	 */
	public SoapObject ScanQR(String Mem_ID,String QR) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "ScanQR");
		
		Request.addProperty("Mem_ID",Mem_ID);
		Request.addProperty("QR",QR);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/ScanQR", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;
		
		return result;
	}
	
	/**
	 * Same two properties as ScanQR, sent to the ScanQROffline operation instead.
	 */
	public SoapObject ScanQROffline(String Mem_ID,String QR) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "ScanQROffline");
		
		Request.addProperty("Mem_ID",Mem_ID);
		Request.addProperty("QR",QR);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/ScanQROffline", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;
		
		return result;
	}
	
	/**
	 * Lists shops linked to a member, with the current language attached so language-dependent
	 * fields in the reply can follow it.
	 */
	public SoapObject GetMemberShopList(String Mem_ID) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "GetMemberShopList");
		Request.addProperty("Mem_ID",Mem_ID);
		Request.addProperty("Lang",AndroidApp.AppLanguage);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/GetMemberShopList", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;
		
		return result;
	}
	
	/**
	 * Sends only the member and shop ids, with no language, unlike MemberPoint which sends the
	 * same pair plus Lang.
	 */
	public SoapObject MemberPlaySlot(String Mem_ID,String Shop_ID) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "MemberPlaySlot");

		Request.addProperty("Mem_ID",Mem_ID);
		Request.addProperty("Shop_ID",Shop_ID);

		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/MemberPlaySlot", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;

		return result;
	}
	
	/**
	 * Same member and shop pair as MemberPlaySlot plus the current language, sent to MemberPoint.
	 */
	public SoapObject MemberPoint(String Mem_ID,String Shop_ID) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "MemberPoint");

		Request.addProperty("Mem_ID",Mem_ID);
		Request.addProperty("Shop_ID",Shop_ID);
		Request.addProperty("Lang",AndroidApp.AppLanguage);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/MemberPoint", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;

		return result;
	}
	
	/**
	 * The three stamp-card methods take the shop id first and the member id second, the reverse of
	 * most methods here, and all send the Shop_ID, Mem_ID and Lang triple in that order; they
	 * differ only in the operation name.
	 */
	public SoapObject StampCardExpire(String Shop_ID,String Mem_ID) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "StampCardExpire");
		
		Request.addProperty("Shop_ID",Shop_ID);
		Request.addProperty("Mem_ID",Mem_ID);
		Request.addProperty("Lang",AndroidApp.AppLanguage);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/StampCardExpire", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;
		
		return result;
	}
	
	/**
	 * Identical request shape to StampCardExpire, sent to StampCardExpireAccept.
	 */
	public SoapObject StampCardExpireAccept(String Shop_ID,String Mem_ID) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "StampCardExpireAccept");
		
		Request.addProperty("Shop_ID",Shop_ID);
		Request.addProperty("Mem_ID",Mem_ID);
		Request.addProperty("Lang",AndroidApp.AppLanguage);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/StampCardExpireAccept", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;
		
		return result;
	}

	/**
	 * Identical request shape to StampCardExpire, sent to StampCardInfo.
	 */
	public SoapObject StampCardInfo(String Shop_ID,String Mem_ID) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "StampCardInfo");
		
		Request.addProperty("Shop_ID",Shop_ID);
		Request.addProperty("Mem_ID",Mem_ID);
		Request.addProperty("Lang",AndroidApp.AppLanguage);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/StampCardInfo", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;
		
		return result;
	}

	/**
	 * Unlike most methods here, this one parses the reply into CouponInfo objects. It throws
	 * JSONException when the payload is not a JSON array or an element lacks one of the seven keys
	 * read below, and NumberFormatException, which is unchecked and so not in the throws clause,
	 * when Coupon_Point is not an integer.
	 */
	public ArrayList<CouponInfo> Coupon_CanUse(String Mem_ID,String Shop_ID) throws IOException, XmlPullParserException,JSONException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "Coupon_CanUse");
		Request.addProperty("Mem_ID",Mem_ID);
		Request.addProperty("Shop_ID",Shop_ID);
		Request.addProperty("Lang",AndroidApp.AppLanguage);
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/Coupon_CanUse", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;
		
		// Created before the branch so that a reply with no properties still yields an empty,
		// non-null list.
		ArrayList<CouponInfo> listData = new ArrayList<CouponInfo>();
		
		// A body with no properties is treated as having no coupons; both branches return the same
		// list, which on this path is still empty.
		if (result.getPropertyCount()>0) {
			// The coupon data arrives as JSON text inside the property named return; looking it up
			// by name requires that exact element name in the reply.
			String DataResult = result.getProperty("return").toString();
			Log.i("DataResult", DataResult);
			JSONArray jarr = new JSONArray(DataResult);
			
			// Builds one CouponInfo per array element; the output list keeps the array's order.
			for(int i=0; i<jarr.length();i++){
				JSONObject c = jarr.getJSONObject(i);
				
				CouponInfo couponinfo = new CouponInfo();		
				couponinfo.setCouponID(c.getString("Coupon_ID"));
				couponinfo.setCouponTypeID(c.getString("CouponType_ID"));
				couponinfo.setCouponName(c.getString("Coupon_Title"));
				couponinfo.setCouponDesc(c.getString("Coupon_Description"));	
				couponinfo.setCouponUsedDesc(c.getString("Coupon_UsedDescription"));
				couponinfo.setCouponImg(c.getString("Coupon_Image"));	
				couponinfo.setCouponPoint(c.getString("Coupon_Point"));
				// Coupon_Image is read a second time purely for logging; the value stored above is
				// not affected.
				Log.i("img :",  c.getString("Coupon_Image"));
				
				// free coupons get the generic label, paid ones show their usage description
				if(Integer.parseInt(c.getString("Coupon_Point"))== 0){
					couponinfo.setCouponText(AndroidApp.txt_CouponFree);
				} 
				// Coupon_Point is parsed again for each check. For example "0" takes the first
				// branch and gets AndroidApp.txt_CouponFree, and "25" takes this one and gets the
				// usage description. A negative value such as "-5" matches neither, so
				// setCouponText is never called for that coupon.
				if(Integer.parseInt(c.getString("Coupon_Point"))>0){
					couponinfo.setCouponText(c.getString("Coupon_UsedDescription"));
				}				
				// Every element is added, whichever branch set its text.
				listData.add(couponinfo);
			} 
			return listData;
		}
		else {
			return listData;
		}
	
	} 
	
	
	/**
	 * Sends member, shop and coupon ids as text to Coupon_SelectUse; no language is attached, and
	 * the reply is returned unparsed.
	 */
	public SoapObject Coupon_SelectUse(String Mem_ID,String Shop_ID,String Coupon_ID) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "Coupon_SelectUse");
		
		Request.addProperty("Mem_ID",Mem_ID);
		Request.addProperty("Shop_ID",Shop_ID);
		Request.addProperty("Coupon_ID",Coupon_ID);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/Coupon_SelectUse", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;
		
		return result;
	}
	
	/**
	 * Takes no arguments besides the current language; the full reply body is returned.
	 */
	public SoapObject GetEmoticonGroup() throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "GetEmoticonGroup");
		Request.addProperty("Lang",AndroidApp.AppLanguage);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/GetEmoticonGroup", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;
		
		return result;
	}

	/**
	 * Fetches the items of one group by its id, with the current language.
	 */
	public SoapObject GetEmoticon(String EmoGroup_ID) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "GetEmoticon");
		
		Request.addProperty("EmoGroup_ID",EmoGroup_ID);
		Request.addProperty("Lang",AndroidApp.AppLanguage);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/GetEmoticon", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;
		
		return result;
	}

	/**
	 * Saves a group choice for a member. It takes the group id first and the member id second and
	 * sends EmoGroup_ID before Mem_ID.
	 */
	public SoapObject SaveEmoticon(String EmoGroup_ID,String Mem_ID) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "SaveEmoticon");
		
		Request.addProperty("EmoGroup_ID",EmoGroup_ID);
		Request.addProperty("Mem_ID",Mem_ID);
		Request.addProperty("Lang",AndroidApp.AppLanguage);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/SaveEmoticon", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;
		
		return result;
	}
	
	/**
	 * Same three keys as SaveEmoticon, but Mem_ID is added before EmoGroup_ID and the request goes
	 * to UpdateEmoticonProfile.
	 */
	public SoapObject UpdateEmoticonProfile(String EmoGroup_ID,String Mem_ID) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "UpdateEmoticonProfile");
		
		Request.addProperty("Mem_ID",Mem_ID);
		Request.addProperty("EmoGroup_ID",EmoGroup_ID);
		Request.addProperty("Lang",AndroidApp.AppLanguage);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/UpdateEmoticonProfile", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;
		
		return result;
	}
	
	/**
	 * Sends only the member id; no language is attached.
	 */
	public SoapObject MemberProfile(String Mem_ID) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "MemberProfile");
		Request.addProperty("Mem_ID",Mem_ID);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/MemberProfile", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;
		
		return result;
	}
	
	/**
	 * Updates a member's profile fields. Birth date goes out as Mem_Birthdate, a different key
	 * spelling from the Mem_Birthday that RegisterData and RegisterData_fb send.
	 */
	public SoapObject MemberUpdateProfile(String Mem_ID,String Mem_Username,String Mem_Email,String Mem_Mobile,String Country_Code,String birthDate,String gender) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		// Kept in one variable so that the request element name and the SOAPAction suffix are
		// always the same string.
		String Method="MemberUpdateProfile";
		SoapObject Request = new SoapObject(NAMESPACE, Method);

		Request.addProperty("Mem_ID",Mem_ID);
		Request.addProperty("Mem_Username",Mem_Username);
		Request.addProperty("Mem_Mobile",Mem_Mobile);

		Request.addProperty("Mem_Email",Mem_Email);
		Request.addProperty("Country_Code",Country_Code);
		Request.addProperty("Mem_Birthdate",birthDate);
		Request.addProperty("Mem_Gender",gender);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/"+Method, soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;
		
		return result;
	}
	
	/**
	 * The shop id is sent under ShopID without an underscore, whereas most shop-based calls here
	 * use Shop_ID; it is added before the member id even though the parameters list the member id
	 * first.
	 */
	public SoapObject ShopDetail(String Mem_ID,String ShopID) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "ShopDetail");
		
		Request.addProperty("ShopID",ShopID);
		Request.addProperty("Mem_ID",Mem_ID);
		Request.addProperty("Lang",AndroidApp.AppLanguage);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/ShopDetail", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;
		
		return result;
	}
	
	/**
	 * Sends the member-shop id under ShopMem_ID, followed by the member id and the current
	 * language.
	 */
	public SoapObject ShopMemberDetail(String Mem_ID,String ShopMem_ID) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "ShopMemberDetail");
		
		Request.addProperty("ShopMem_ID",ShopMem_ID);
		Request.addProperty("Mem_ID",Mem_ID);
		Request.addProperty("Lang",AndroidApp.AppLanguage);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/ShopMemberDetail", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;
		
		return result;
	}

	/**
	 * Sends only the shop id, under ShopID, with no member id and no language.
	 */
	public SoapObject LoadComment(String ShopID) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "LoadComment");
		
		Request.addProperty("ShopID",ShopID);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/LoadComment", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;
		
		return result;
	}
	
	/**
	 * The member-shop id is sent under the ShopID key, the same key LoadComment uses, so only the
	 * operation name separates the two requests.
	 */
	public SoapObject LoadMemberComment(String ShopMem_ID) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "LoadMemberComment");
		
		Request.addProperty("ShopID",ShopMem_ID);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/LoadMemberComment", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;
		
		return result;
	}
	
	/**
	 * Sends only the member id to CurrentEmoticon.
	 */
	public SoapObject CurrentEmoticon(String Mem_ID) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "CurrentEmoticon");
		
		Request.addProperty("Mem_ID",Mem_ID);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/CurrentEmoticon", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;
		
		return result;
	}
	
	/**
	 * Calls the remote operation NewsAndUpdate; the Java method name lacks the s, so searching the
	 * code by operation name will not find this method under that spelling.
	 */
	public SoapObject NewAndUpdate() throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "NewsAndUpdate");
		Request.addProperty("Lang",AndroidApp.AppLanguage);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/NewsAndUpdate", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;

		return result;
	}
	
	/**
	 * Coordinates are sent exactly as the given strings under Lat and Lon, with no parsing or
	 * range checks, together with the two category filters and the current language.
	 */
	public SoapObject ShopSeach(String paramLatMe,String paramLonMe,String Mem_ID,String Category,String SubChildCategory) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "ShopSeach");
		Request.addProperty("Lat",paramLatMe);
		Request.addProperty("Lon",paramLonMe);
		Request.addProperty("Category",Category);
		Request.addProperty("SubChildCategory",SubChildCategory);
		Request.addProperty("Lang",AndroidApp.AppLanguage);
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/ShopSeach", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;

		return result;
	}
	
	/**
	 * Reference-data lookup that takes only the current language; the whole reply body is returned
	 * for the caller to read.
	 */
	public SoapObject TrainStationLocation() throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "TrainStationLocation");
		Request.addProperty("Lang",AndroidApp.AppLanguage);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/TrainStationLocation", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;

		return result;
	}
	
	/**
	 * Same request shape as TrainStationLocation, sent to ZoneLocation.
	 */
	public SoapObject ZoneLocation() throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "ZoneLocation");
		Request.addProperty("Lang",AndroidApp.AppLanguage);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/ZoneLocation", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;

		return result;
	}
	
	/**
	 * Same language-only request shape as TrainStationLocation, sent to AllShopSubCategory.
	 */
	public SoapObject AllShopSubCategory() throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "AllShopSubCategory");
		Request.addProperty("Lang",AndroidApp.AppLanguage);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/AllShopSubCategory", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;

		return result;
	}
	
	/**
	 * Language-only request for the top-level categories; ShopSubCategory and ShopSubChildCategory
	 * take ids drawn from each level to descend further.
	 */
	public SoapObject ShopCategory() throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "ShopCategory");
		Request.addProperty("Lang",AndroidApp.AppLanguage);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/ShopCategory", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;

		return result;
	}
	
	/**
	 * Sends the chosen category id as text along with the current language.
	 */
	public SoapObject ShopSubCategory(String Cat_ID) throws IOException, XmlPullParserException {
			SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			soapEnvelope.dotNet = true;
			SoapObject Request = new SoapObject(NAMESPACE, "ShopSubCategory");
			Request.addProperty("Cat_ID",Cat_ID);
			Request.addProperty("Lang",AndroidApp.AppLanguage);
			
			
			soapEnvelope.setOutputSoapObject(Request);
			AndroidHttpTransport aht= new AndroidHttpTransport(URL);
			aht.call(URL+"/ShopSubCategory", soapEnvelope);
			result=(SoapObject)soapEnvelope.bodyIn;

			return result;
	}
	
	/**
	 * Sends the chosen sub-category id as text along with the current language.
	 */
	public SoapObject ShopSubChildCategory(String SubCat_ID) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "ShopSubChildCategory");
		
		Request.addProperty("SubCat_ID",SubCat_ID);
		Request.addProperty("Lang",AndroidApp.AppLanguage);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/ShopSubChildCategory", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;

		return result;
	}
	
	/**
	 * Category is parsed to an int while the request is being built, so "7" is sent as the integer
	 * 7, and a null or non-numeric value throws NumberFormatException before any network call is
	 * made.
	 */
	public SoapObject ShopByCategoryShowLogo(String Category) throws IOException, XmlPullParserException  {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "ShopByCategoryShowLogo");
		Request.addProperty("Category",Integer.parseInt(Category));
		Request.addProperty("Lang",AndroidApp.AppLanguage);
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);		
		aht.call(URL+"/ShopByCategoryShowLogo", soapEnvelope);
		
		result=(SoapObject)soapEnvelope.bodyIn;

		return result;
	}
	
	/**
	 * Sends only the member id; the friend list comes back in the returned body.
	 */
	public SoapObject FriendList(String Mem_ID) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "FriendList");
		
		Request.addProperty("Mem_ID",Mem_ID);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/FriendList", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;
		
		return result;
	}
	
	/**
	 * All_Contact is sent as one string; the caller decides how the contacts are packed into it,
	 * since nothing here splits or encodes it.
	 */
	public SoapObject FriendsFromContact(String Mem_ID,String All_Contact) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "FriendsFromContact");
		
		Request.addProperty("Mem_ID",Mem_ID);
		Request.addProperty("All_Contact",All_Contact);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/FriendsFromContact", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;
		
		return result;
	}
	
	/**
	 * Sends the member id and a chat group name; the reply is returned unparsed.
	 */
	public SoapObject FriendsWithoutGroup(String Mem_ID,String Group_Name) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "FriendsWithoutGroup");
		
		Request.addProperty("Mem_ID",Mem_ID);
		Request.addProperty("Group_Name",Group_Name);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/FriendsWithoutGroup", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;
		
		return result;
	}
	
	/**
	 * Sends the member id and the friend's id as text to RemoveFriend.
	 */
	public SoapObject RemoveFriend(String Mem_ID,String Friend_ID) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "RemoveFriend");
		
		Request.addProperty("Mem_ID",Mem_ID);
		Request.addProperty("Friend_ID",Friend_ID);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/RemoveFriend", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;
		
		return result;
	}
	
	/**
	 * Only the shop name passes through Util.encodeUtf8; ids and coordinates are sent as given.
	 */
	public SoapObject AddShop(String Mem_ID,String Shop_Name,String Cat_ID,String Latitude,String Longitude) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "AddShop");
		
		Request.addProperty("Mem_ID",Mem_ID);
		Request.addProperty("Shop_Name",Util.encodeUtf8(Shop_Name));
		Request.addProperty("Cat_ID",Cat_ID);
		Request.addProperty("Latitude",Latitude);
		Request.addProperty("Longitude",Longitude);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/AddShop", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;
		
		return result;
	}
	
	/**
	 * Adds a friend by mobile number rather than by member id; the number is sent under Mobile
	 * exactly as passed.
	 */
	public SoapObject AddFriend(String Mem_ID,String Mobile) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "AddFriend");
		
		Request.addProperty("Mem_ID",Mem_ID);
		Request.addProperty("Mobile",Mobile);

		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/AddFriend", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;
		
		return result;
	}
	
	/**
	 * Sends the member id and the current language, which is also written to the log before
	 * sending.
	 */
	public SoapObject SelectEmotion(String Mem_ID) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "SelectEmotion");
		
		Request.addProperty("Mem_ID",Mem_ID);
		Request.addProperty("Lang",AndroidApp.AppLanguage);
		
		Log.i("SelectEmotion Lang", AndroidApp.AppLanguage);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/SelectEmotion", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;
		
		return result;
	}
	
	/**
	 * Coordinates come first in the parameter list and are sent as text under MemEmo_Lat and
	 * MemEmo_Long, followed by member id, emotion id, text id and language.
	 */
	public SoapObject SaveAndShareEmotion(String MemEmo_Lat,String MemEmo_Long,String Mem_ID,String Emo_ID,String MemEmoTxt_ID) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "SaveAndShareEmotion");
		
		Request.addProperty("MemEmo_Lat",MemEmo_Lat);
		Request.addProperty("MemEmo_Long",MemEmo_Long);
		Request.addProperty("Mem_ID",Mem_ID);
		Request.addProperty("Emo_ID",Emo_ID);
		Request.addProperty("MemEmoTxt_ID",MemEmoTxt_ID);
		Request.addProperty("Lang",AndroidApp.AppLanguage);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/SaveAndShareEmotion", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;
		
		return result;
	}
	
	/**
	 * Comment_Detail passes through Util.encodeUtf8 before being added, while the ids are sent
	 * unchanged.
	 */
	public SoapObject AddShopComment(String Mem_ID,String Shop_ID,String Comment_Detail) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "AddShopComment");
		
		Request.addProperty("Mem_ID",Mem_ID);
		Request.addProperty("Shop_ID",Shop_ID);
		Request.addProperty("Comment_Detail",Util.encodeUtf8(Comment_Detail));
		Request.addProperty("Lang",AndroidApp.AppLanguage);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/AddShopComment", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;
		
		return result;
	}
	
	/**
	 * Same shape as AddShopComment, but keyed by ShopMem_ID and sent to AddShopMemberComment; the
	 * comment text is also run through Util.encodeUtf8.
	 */
	public SoapObject AddShopMemberComment(String Mem_ID,String ShopMem_ID,String Comment_Detail) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "AddShopMemberComment");
		
		Request.addProperty("Mem_ID",Mem_ID);
		Request.addProperty("ShopMem_ID",ShopMem_ID);
		Request.addProperty("Comment_Detail",Util.encodeUtf8(Comment_Detail));
		Request.addProperty("Lang",AndroidApp.AppLanguage);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/AddShopMemberComment", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;
		
		return result;
	}
	
	/**
	 * Sends only the member and shop ids, with no rating value among the properties.
	 */
	public SoapObject AddShopRate(String Mem_ID,String Shop_ID) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "AddShopRate");
		
		Request.addProperty("Mem_ID",Mem_ID);
		Request.addProperty("Shop_ID",Shop_ID);

		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/AddShopRate", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;
		
		return result;
	}
	
	/**
	 * Same shape as AddShopRate, keyed by ShopMem_ID and sent to AddShopMemberRate.
	 */
	public SoapObject AddShopMemberRate(String Mem_ID,String ShopMem_ID) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "AddShopMemberRate");
		
		Request.addProperty("Mem_ID",Mem_ID);
		Request.addProperty("ShopMem_ID",ShopMem_ID);

		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/AddShopMemberRate", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;
		
		return result;
	}
	
	/**
	 * Long here is a String parameter, sent under the Lon key alongside Lat and the current
	 * language.
	 */
	public SoapObject ShopRank(String Lat,String Long) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "ShopRank");
		
		Request.addProperty("Lat",Lat);
		Request.addProperty("Lon",Long);
		Request.addProperty("Lang",AndroidApp.AppLanguage);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/ShopRank", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;
		
		return result;
	}
	
	/**
	 * The operation name is held in one variable so that the request element and the SOAPAction
	 * suffix always match; the properties are the same as in ShopRank.
	 */
	public SoapObject ShopNear(String Lat,String Long) throws IOException, XmlPullParserException {
		String serviceName="ShopNear";
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, serviceName);
		
		Request.addProperty("Lat",Lat);
		Request.addProperty("Lon",Long);
		Request.addProperty("Lang",AndroidApp.AppLanguage);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/"+serviceName, soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;
		
		return result;
	}
	
	/**
	 * Language-only request; the operation name is reused for the element and the SOAPAction in
	 * the same way as ShopNear.
	 */
	public SoapObject getNewShops() throws IOException, XmlPullParserException {
		String serviceName="getNewShops";
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, serviceName);
			
		Request.addProperty("Lang",AndroidApp.AppLanguage);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/"+serviceName, soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;
		
		return result;
	}
	
	/**
	 * Same language-only shape as getNewShops, sent to getPromotionShops.
	 */
	public SoapObject getPromotionShops() throws IOException, XmlPullParserException {
		String serviceName="getPromotionShops";
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, serviceName);
			
		Request.addProperty("Lang",AndroidApp.AppLanguage);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/"+serviceName, soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;
		
		return result;
	}
	
	/**
	 * Sends a message id and group name; no member id is included in this request.
	 */
	public SoapObject GetChatMessage(String Message_ID,String Group_Name) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "GetChatMessage");
		
		Request.addProperty("Message_ID",Message_ID);
		Request.addProperty("Group_Name",Group_Name);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/GetChatMessage", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;
		
		return result;
	}
	
	/**
	 * Sends the member id, the friend id and the chosen group name as text to CreateGroupChat.
	 */
	public SoapObject CreateGroupChat(String Mem_ID,String Friend_ID,String Group_Name) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "CreateGroupChat");
		
		Request.addProperty("Mem_ID",Mem_ID);
		Request.addProperty("Friend_ID",Friend_ID);
		Request.addProperty("Group_Name",Group_Name);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/CreateGroupChat", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;
		
		return result;
	}
	
	/**
	 * Sends the member id and group name to ConfirmChat; LeaveGroupChat sends the same pair to its
	 * own operation.
	 */
	public SoapObject ConfirmChat(String Mem_ID,String Group_Name) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "ConfirmChat");
		
		Request.addProperty("Mem_ID",Mem_ID);
		Request.addProperty("Group_Name",Group_Name);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/ConfirmChat", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;
		
		return result;
	}
	
	/**
	 * Same member id and group name pair as ConfirmChat, sent to LeaveGroupChat.
	 */
	public SoapObject LeaveGroupChat(String Mem_ID,String Group_Name) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "LeaveGroupChat");
		
		Request.addProperty("Mem_ID",Mem_ID);
		Request.addProperty("Group_Name",Group_Name);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/LeaveGroupChat", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;
		
		return result;
	}
	
	/**
	 * The message body passes through Util.encodeUtf8, while member id and group name are sent
	 * unchanged.
	 */
	public SoapObject SendChatServices(String Mem_ID,String Message,String Group_Name) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "SendChatServices");
		
		Request.addProperty("Mem_ID",Mem_ID);
		Request.addProperty("Message",Util.encodeUtf8(Message));
		Request.addProperty("Group_Name",Group_Name);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/SendChatServices", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;
		
		return result;
	}
	
	/**
	 * Sends the friend id and group name only; no inviting member id is part of this request.
	 */
	public SoapObject InviteFriends(String Friend_ID,String Group_Name) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "InviteFriends");
		
		Request.addProperty("Friend_ID",Friend_ID);
		Request.addProperty("Group_Name",Group_Name);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/InviteFriends", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;
		
		return result;
	}
	
	/**
	 * Latitude and longitude are sent as the given strings, with no parsing or checks.
	 */
	public SoapObject UpdateMyLocation(String Mem_ID,String Lat,String Lon) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "UpdateMyLocation");
		
		Request.addProperty("Mem_ID",Mem_ID);
		Request.addProperty("Lat",Lat);
		Request.addProperty("Lon",Lon);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/UpdateMyLocation", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;
		
		return result;
	}
	
	/**
	 * Sends the member id and group name to FriendsListForChat.
	 */
	public SoapObject FriendsListForChat(String Mem_ID,String Group_Name) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "FriendsListForChat");
		
		Request.addProperty("Mem_ID",Mem_ID);
		Request.addProperty("Group_Name",Group_Name);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/FriendsListForChat", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;
		
		return result;
	}
	
	/**
	 * Language-only request; the whole list comes back in the reply body.
	 */
	public SoapObject AdsList() throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "AdsList");
		
		Request.addProperty("Lang",AndroidApp.AppLanguage);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/AdsList", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;
		
		return result;
	}
	
	/**
	 * Sends the literal "Android" under Device and regId under UDID, keys that differ from the
	 * Mem_Device and Mem_UDID pair used at login and registration.
	 */
	public SoapObject UpdateToken(String Mem_ID,String regId) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "UpdateToken");
		
		Request.addProperty("Mem_ID",Mem_ID);
		Request.addProperty("Device","Android");
		Request.addProperty("UDID",regId);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/UpdateToken", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;
		
		return result;
	}
	
	/**
	 * The search text passes through Util.encodeUtf8, while the coordinates are sent as given.
	 */
	public SoapObject ShopTextSearch(String Search,String Lat,String Lon) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "ShopTextSearch");
		Request.addProperty("Search",Util.encodeUtf8(Search));
	
		Request.addProperty("Lat",Lat);
		Request.addProperty("Lon",Lon);
		Request.addProperty("Lang",AndroidApp.AppLanguage);
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/ShopTextSearch", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;

		return result;
	}
	
	/**
	 * Sends the member id and the current language to ShopMemberList.
	 */
	public SoapObject ShopMemberList(String Mem_ID) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "ShopMemberList");
		Request.addProperty("Mem_ID",Mem_ID);
		Request.addProperty("Lang",AndroidApp.AppLanguage);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/ShopMemberList", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;

		return result;
	}
	
	/**
	 * Sends the same five fields as MemberUpdateProfile without birth date or gender, to a
	 * separate UpdateProfile operation.
	 */
	public SoapObject UpdateProfile(String Mem_ID,String Mem_Username,String Mem_Email,String Mem_Mobile,String Country_Code ) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		String Method="UpdateProfile";
		SoapObject Request = new SoapObject(NAMESPACE, Method);

		Request.addProperty("Mem_ID",Mem_ID);
		Request.addProperty("Mem_Username",Mem_Username);
		Request.addProperty("Mem_Mobile",Mem_Mobile);
		Request.addProperty("Mem_Email",Mem_Email);
		Request.addProperty("Country_Code",Country_Code);
		
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/"+Method, soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;
		
		return result;
	}
	

	/**
	 * Only the inquiry text passes through Util.encodeUtf8; date, time, reservation and contact
	 * fields go out as plain strings. Mem_Tel is added before Mem_Email, the reverse of the
	 * parameter order.
	 */
	public SoapObject Booking_Add_Transaction(String Mem_ID,String Shop_ID,String Input_Date,String Input_Time,String Input_Reserve,String Input_Inquiry,String Mem_Username ,String Mem_Email,String Mem_Tel) throws IOException, XmlPullParserException {
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.dotNet = true;
		SoapObject Request = new SoapObject(NAMESPACE, "Booking_Add_Transaction");
		
		Request.addProperty("Mem_ID",Mem_ID);
		Request.addProperty("Shop_ID",Shop_ID);
		Request.addProperty("Input_Date",Input_Date);
		Request.addProperty("Input_Time",Input_Time);
		Request.addProperty("Input_Reserve",Input_Reserve);
		Request.addProperty("Input_Inquiry",Util.encodeUtf8(Input_Inquiry));
		Request.addProperty("Mem_Username",Mem_Username);
		Request.addProperty("Mem_Tel",Mem_Tel);
		Request.addProperty("Mem_Email",Mem_Email);
		Request.addProperty("Lang",AndroidApp.AppLanguage);
		soapEnvelope.setOutputSoapObject(Request);
		AndroidHttpTransport aht= new AndroidHttpTransport(URL);
		aht.call(URL+"/Booking_Add_Transaction", soapEnvelope);
		result=(SoapObject)soapEnvelope.bodyIn;
		
		return result;
	}
	
	 /**
	  * Sends the member id and the current language; the list of bookings is left in the returned
	  * body.
	  */
	 public SoapObject Booking_List(String Mem_ID) throws IOException, XmlPullParserException {
			SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			soapEnvelope.dotNet = true;
			SoapObject Request = new SoapObject(NAMESPACE, "Booking_List");
			Request.addProperty("Mem_ID",Mem_ID);
			Request.addProperty("Lang",AndroidApp.AppLanguage);
			
			soapEnvelope.setOutputSoapObject(Request);
			AndroidHttpTransport aht= new AndroidHttpTransport(URL);
			aht.call(URL+"/Booking_List", soapEnvelope);
			result=(SoapObject)soapEnvelope.bodyIn;

			return result;
		} 
	 
	 /**
	  * Turns the reply into a boolean rather than returning the body. The result is always true or
	  * false, never null, because it comes from a primitive that is autoboxed.
	  */
	 public Boolean Booking_Cancle(String Book_ID) throws IOException, XmlPullParserException {
			SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			soapEnvelope.dotNet = true;
			String Method="Booking_Cancle";
			SoapObject Request = new SoapObject(NAMESPACE, Method);

			Request.addProperty("Book_ID",Book_ID);
			Request.addProperty("Lang",AndroidApp.AppLanguage); 
			
			soapEnvelope.setOutputSoapObject(Request);
			AndroidHttpTransport aht= new AndroidHttpTransport(URL);
			aht.call(URL+"/"+Method, soapEnvelope);
			result=(SoapObject)soapEnvelope.bodyIn;
			
			// Starts false, so any path that never reaches the comparison below reports failure.
			boolean success=false;
			// Reads the first property positionally, not by name, and expects it to hold JSON
			// text.
			String DataResult = result.getProperty(0).toString();
			Log.i("result:",DataResult);
			
			JSONObject json;
			try {
				json = new JSONObject(DataResult);
				// Only the exact string "true" counts as success; for example {"return":"true"}
				// gives true, while {"return":"false"} or {"return":"1"} give false.
				success =  json.getString("return").equals("true");
			} catch (JSONException e) {
				// A parse failure, or a missing return key, is caught here, so the method returns
				// the initial false instead of throwing.
				e.printStackTrace();
			}
			
			return success;
		} 
	 
	 /**
	  * Same request shape and reply handling as Booking_Cancle, sent to Booking_Del.
	  */
	 public Boolean Booking_Del(String Book_ID) throws IOException, XmlPullParserException {
			SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			soapEnvelope.dotNet = true;
			String Method="Booking_Del";
			SoapObject Request = new SoapObject(NAMESPACE, Method);

			Request.addProperty("Book_ID",Book_ID);
			Request.addProperty("Lang",AndroidApp.AppLanguage); 
			
			soapEnvelope.setOutputSoapObject(Request);
			AndroidHttpTransport aht= new AndroidHttpTransport(URL);
			aht.call(URL+"/"+Method, soapEnvelope);
			result=(SoapObject)soapEnvelope.bodyIn;
			
			boolean success=false;
			// Read positionally as in Booking_Cancle; success again needs the JSON return value to
			// be exactly the string "true".
			String DataResult = result.getProperty(0).toString();
			Log.i("result:",DataResult);
			
			JSONObject json;
			try {
				json = new JSONObject(DataResult);
				success =  json.getString("return").equals("true");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return success;
		} 

	 /**
	  * Operation name held in one variable and reused for the element and the SOAPAction; the shop
	  * id and language are sent.
	  */
	 public SoapObject shopReviews_List(String Shop_ID) throws IOException, XmlPullParserException {
			String methodName="shopReviews_List";
			SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			soapEnvelope.dotNet = true;
			SoapObject Request = new SoapObject(NAMESPACE, methodName);
			Request.addProperty("Shop_ID",Shop_ID);
			Request.addProperty("Lang",AndroidApp.AppLanguage);
			
			soapEnvelope.setOutputSoapObject(Request);
			AndroidHttpTransport aht= new AndroidHttpTransport(URL);
			aht.call(URL+"/"+methodName, soapEnvelope);
			result=(SoapObject)soapEnvelope.bodyIn;

			return result;
		}  
	 
	 /**
	  * Sends the shop id and the current language to ShopBranch_List.
	  */
	 public SoapObject ShopBranch_List(String Shop_ID) throws IOException, XmlPullParserException {
			SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			soapEnvelope.dotNet = true;
			SoapObject Request = new SoapObject(NAMESPACE, "ShopBranch_List");
			Request.addProperty("Shop_ID",Shop_ID);
			Request.addProperty("Lang",AndroidApp.AppLanguage);
			
			soapEnvelope.setOutputSoapObject(Request);
			AndroidHttpTransport aht= new AndroidHttpTransport(URL);
			aht.call(URL+"/ShopBranch_List", soapEnvelope);
			result=(SoapObject)soapEnvelope.bodyIn;

			return result;
		} 
	 
	 /**
	  * Parses the reply into CouponInfo objects the same way as Coupon_CanUse, including the same
	  * exceptions, but the request carries only the shop id and language, with no member id.
	  */
	 public ArrayList<CouponInfo> Coupon_Shop(String Shop_ID) throws IOException, XmlPullParserException,JSONException{
			SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			soapEnvelope.dotNet = true;
			SoapObject Request = new SoapObject(NAMESPACE, "Coupon_Shop");
			Request.addProperty("Shop_ID",Shop_ID);
			Request.addProperty("Lang",AndroidApp.AppLanguage);
			soapEnvelope.setOutputSoapObject(Request);
			AndroidHttpTransport aht= new AndroidHttpTransport(URL);
			aht.call(URL+"/Coupon_Shop", soapEnvelope);
			result=(SoapObject)soapEnvelope.bodyIn;
			
			ArrayList<CouponInfo> listData = new ArrayList<CouponInfo>();
			
			// No properties yields an empty list, exactly as in Coupon_CanUse.
			if (result.getPropertyCount()>0) {
				String DataResult = result.getProperty("return").toString();
				Log.i("DataResult", DataResult);
				JSONArray jarr = new JSONArray(DataResult);
				
				for(int i=0; i<jarr.length();i++){
					JSONObject c = jarr.getJSONObject(i);
					
					CouponInfo couponinfo = new CouponInfo();		
					couponinfo.setCouponID(c.getString("Coupon_ID"));
					couponinfo.setCouponTypeID(c.getString("CouponType_ID"));
					couponinfo.setCouponName(c.getString("Coupon_Title"));
					couponinfo.setCouponDesc(c.getString("Coupon_Description"));
					couponinfo.setCouponUsedDesc(c.getString("Coupon_UsedDescription"));
					couponinfo.setCouponImg(c.getString("Coupon_Image"));     
					couponinfo.setCouponPoint(c.getString("Coupon_Point"));
					Log.i("img :",  c.getString("Coupon_Image"));
					
					// free coupons get the generic label, paid ones show their usage description
					if(Integer.parseInt(c.getString("Coupon_Point"))== 0){
						couponinfo.setCouponText(AndroidApp.txt_CouponFree);
					} 
					// Same rule as in Coupon_CanUse: "0" gets the free label, a positive value
					// gets the usage description, and a negative value leaves the text unset.
					if(Integer.parseInt(c.getString("Coupon_Point"))>0){
						couponinfo.setCouponText(c.getString("Coupon_UsedDescription"));
					}				
					listData.add(couponinfo);
				} 
				return listData;
			}
			else {
				return listData;
			}
		}
		
	 
	 /**
	  * Sends only the member id, with no language, under an operation name reused for the element
	  * and the SOAPAction.
	  */
	 public SoapObject MemberCouponStatus_List(String Mem_ID) throws IOException, XmlPullParserException {
			SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			soapEnvelope.dotNet = true;
			String methodName="MemberCouponStatus_List";
			SoapObject Request = new SoapObject(NAMESPACE, methodName);
			Request.addProperty("Mem_ID",Mem_ID);
			
			soapEnvelope.setOutputSoapObject(Request);
			AndroidHttpTransport aht= new AndroidHttpTransport(URL);
			aht.call(URL+"/"+methodName, soapEnvelope);
			result=(SoapObject)soapEnvelope.bodyIn;

			return result;
		} 
	 
	 // returns null when the call fails
	 public SoapObject getSupportIndexShopsLogo(){
		// Uses a local variable instead of the result field, so this call leaves result as it was.
		SoapObject Response;
		try{
			String methodName="getSupportIndexShopsLogo";
			SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			soapEnvelope.dotNet = true;
			SoapObject Request = new SoapObject(NAMESPACE, methodName);
			Request.addProperty("Lang",AndroidApp.AppLanguage);
			
			soapEnvelope.setOutputSoapObject(Request);
			AndroidHttpTransport aht= new AndroidHttpTransport(URL);
			aht.call(URL+"/"+methodName, soapEnvelope);
			Response=(SoapObject)soapEnvelope.bodyIn;

		}catch (IOException e) {
			// Only these two checked exceptions are caught; unchecked exceptions still propagate
			// to the caller.
			Response=null;
			// Concatenating with "" turns a null message into the text "null", so the log call
			// always receives a non-null string.
			Log.e("1error call soap","" + e.getMessage());
		}catch (XmlPullParserException e) {
			Response=null;
			Log.e("2error call soap",e.getMessage());	
		}
		return Response;
	}
	 
	 // returns null when the call fails
	 public SoapObject MemberLang(String Mem_ID,String Language){
			// Sends the Language argument as Lang instead of AndroidApp.AppLanguage, so the value
			// sent is whatever the caller passes; like getSupportIndexShopsLogo, it leaves the
			// result field untouched.
			SoapObject Response;
			try{
				String methodName="MemberLang";
				SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				soapEnvelope.dotNet = true;
				SoapObject Request = new SoapObject(NAMESPACE, methodName);
				Request.addProperty("Mem_ID",Mem_ID);
				Request.addProperty("Lang",Language);
				
				soapEnvelope.setOutputSoapObject(Request);
				AndroidHttpTransport aht= new AndroidHttpTransport(URL);
				aht.call(URL+"/"+methodName, soapEnvelope);
				Response=(SoapObject)soapEnvelope.bodyIn;

			}catch (IOException e) {
				// As in getSupportIndexShopsLogo, only IOException and XmlPullParserException are
				// turned into a null return.
				Response=null;
				Log.e("1error call soap","" + e.getMessage());
			}catch (XmlPullParserException e) {
				Response=null;
				Log.e("2error call soap",e.getMessage());	
			}
			return Response;
		}	 
}
