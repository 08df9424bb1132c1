/*
 * Holds process-wide mutable state as public statics, plus one full set of display texts in one of
 * three languages. The static initializer fills the texts for TH while AppLanguage stays null.
 * setAppLanguage normalizes a code and calls loadTexts. initAppLanguage first falls back to the
 * code stored in the local database when AppLanguage is null. loadTexts turns the code into an
 * index 0, 1 or 2, and each pick call selects the matching string, so every text field is replaced
 * together on each language change.
 */
package com.ixrator.classes;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * App-wide state in static fields, and the visible texts for the current language.
 * AppLanguage and userID stay null until set, so a restarted process can be told apart
 * (sawaddeeClass.checkParameterApp). setAppLanguage fills every text field for TH, EN or JP.
 */
public class AndroidApp {

	/** "TH", "EN" or "JP"; null until setAppLanguage or a screen sets it. */
	public static String AppLanguage = null;
	/**
	 * Starts null, while userEmail and tokenLogin start as "", so a missing value shows as null
	 * here but as an empty string in those two.
	 */
	public static String userID = null;
	public static String userEmail = "";
	/** Login token kept in memory; "" when none. */
	public static String tokenLogin = "";
	public static boolean exitApp = false;
	/** Image of the member's current emoticon. */
	public static Bitmap bmProfile;
	/** Booking time slots, "HH:mm", in order. */
	public static String[] bookingTimes = { "10:00", "10:30", "11:00", "11:30", "12:00", "12:30",
			"13:00", "13:30", "14:00", "14:30", "15:00", "15:30", "16:00", "16:30", "17:00",
			"17:30", "18:00", "18:30", "19:00", "19:30", "20:00", "20:30", "21:00", "21:30",
			"22:00" };

	/** Shown when a call to the service fails; the same in every language. */
	public static final String MSG_CANNOT_CONNECT = "Error. Cannot connect server. Please try again later";

	/** Used for a null or unknown code, as Splash and sawaddeeClass fall back to TH. */
	private static final String DEFAULT_LANGUAGE = "TH";

	// Visible texts of the current language, set by setAppLanguage.
	public static String txt_Menu;
	/**
	 * Like every txt_ and msg field below, reassigned by loadTexts on each language change, so a
	 * screen that copied the String earlier keeps the old language until it reads the field again.
	 */
	public static String txt_Map;
	/**
	 * The EN and JP values are the same string, so comparing txt_ok with a literal cannot tell
	 * those two languages apart; AppLanguage is the field for that.
	 */
	public static String txt_ok;
	public static String txt_cancel;
	public static String txt_Yes;
	public static String txt_No;
	public static String txt_Done;
	public static String txt_Next;
	public static String txt_Add;
	public static String txt_Delete;
	public static String txt_Use;
	public static String txt_save;
	public static String txt_send;
	public static String txt_share;
	public static String txt_scan;
	public static String txt_play;
	public static String txt_notplay;
	public static String txt_Message;
	public static String txtContinue;
	public static String txtInsertNew;
	public static String txt_Login;
	public static String txt_SignUp;
	public static String txt_SignUpByEmail;
	public static String txt_ForgetPass;
	public static String txt_UserName;
	public static String txt_Password;
	public static String txt_BirthDay;
	public static String txt_Agree;
	public static String txt_SelectGender;
	public static String txt_Male;
	public static String txt_Female;
	public static String txt_Gender;
	public static String msgAlertAlreadyProfile;
	public static String txt_TextWarning_OTP;
	public static String txt_setting;
	public static String txt_languages;
	public static String txt_rate_this_App;
	public static String txt_help;
	public static String txt_suggestion;
	public static String txtLogOut;
	public static String msgAlertLogout;
	public static String txt_profile;
	public static String txt_profile_name;
	public static String txt_profile_email;
	public static String txt_telephone;
	public static String txt_profile_emo;
	public static String txt_friends_list;
	public static String txt_Myshop;
	public static String txt_whatisrakumo;
	public static String txt_facebook;
	public static String txt_website;
	public static String txt_tel;
	public static String txt_organize;
	public static String txt_organize_address;
	public static String txt_whatisrakumo_title;
	public static String txt_whatisrakumo_detail;
	public static String txt_menu_my_room;
	public static String txt_menu_rank;
	public static String txt_menu_scan_qr;
	public static String txt_menu_navigator;
	public static String txt_menu_share;
	public static String txt_menu_shop_near;
	public static String txt_menu_shop_promotion;
	public static String txt_menu_shop_new;
	public static String txt_Shop;
	public static String txt_ShopName;
	public static String txt_ShopDetail;
	public static String txt_Add_Shop;
	/**
	 * txt_Categoty and txt_category are separate fields that loadTexts gives identical values in
	 * every language; if one is changed, the other has to be kept in step by hand.
	 */
	public static String txt_Categoty;
	public static String txt_category;
	public static String txt_zone;
	public static String txt_location;
	public static String txt_location_search;
	public static String txt_mylocation;
	public static String txt_address;
	public static String txt_phone;
	public static String txt_NearBTS;
	/**
	 * Unit suffix only; loadTexts gives it the same value for EN and JP.
	 */
	public static String txt_kilomate;
	public static String txt_minimum_price;
	public static String txt_operation_hours;
	public static String txt_detail;
	public static String txt_promotion;
	public static String txt_photo;
	public static String txt_preview;
	public static String txt_photo_vdo;
	public static String txt_comment;
	public static String txt_review;
	public static String txt_route;
	public static String txt_mypoint;
	public static String txt_SelectAll;
	public static String txt_CurrentFeeling;
	public static String txt_enabal_location;
	/**
	 * The booking texts change with the language, but bookingTimes is a fixed list that loadTexts
	 * never touches: half-hour slots from 10:00 to 22:00, which is (22 - 10) * 2 + 1 = 25 entries.
	 */
	public static String txt_booking;
	public static String txt_bookingList;
	public static String txt_AddBooking;
	public static String txt_Date;
	public static String txt_Time;
	public static String txt_Person;
	public static String txt_ShopBranch;
	public static String txt_Status;
	public static String txt_Condition;
	public static String txt_ConditionBooking;
	public static String txt_PhoneShop;
	public static String txt_Message_to_Shop;
	public static String txt_Message_from_Shop;
	public static String txt_DeleteBooking;
	public static String txt_title_CancelBooking;
	public static String txt_bookingSuccess;
	public static String txt_bookingSuccess_detail;
	public static String txt_please_insert;
	public static String txt_Add_Friend;
	public static String txt_InviteFriend;
	public static String txt_DoyouLeaveChat;
	public static String txt_deletefriends1;
	public static String txt_deletefriends2;
	public static String txt_Point;
	public static String txt_MyShopList;
	public static String txt_PlayGame1;
	public static String txt_PlayGame2;
	public static String txt_use_coupon;
	public static String txt_not_use_coupon;
	public static String txt_warning1;
	public static String txt_warning2;
	public static String txt_CouponFree;
	public static String txt_Msg_QROffline;
	public static String txt_ShareLocation;
	/**
	 * Only loadTexts assigns these fields, so a text field added here also needs its own pick line
	 * there, or it stays null in every language.
	 */
	public static String txt_popup_share_emo_social;

	static {
		// Texts are never null, even before a language is chosen; AppLanguage stays null.
		loadTexts(DEFAULT_LANGUAGE);
	}

	/**
	 * Sets AppLanguage to code ("TH", "EN" or "JP"; anything else means TH) and loads its texts.
	 */
	public static void setAppLanguage(String code) {
		// The comparison is exact and case-sensitive, so null, "en" or any other code all end up
		// as TH; for example, setAppLanguage("en") leaves AppLanguage set to "TH".
		if (!"TH".equals(code) && !"EN".equals(code) && !"JP".equals(code)) {
			code = DEFAULT_LANGUAGE;
		}
		// Assigned only after normalizing, so once this method has run, AppLanguage holds one of
		// the three codes and is never null again.
		AppLanguage = code;
		// code is non-null here, which loadTexts needs because it calls equals on it.
		loadTexts(code);
	}

	/**
	 * Restores the language stored in the local database when AppLanguage is null (a restarted
	 * process), then applies it.
	 */
	public static void initAppLanguage(Context context) {
		// A non-null value means the language was already chosen in this process, and the database
		// is not opened at all.
		String code = AppLanguage;
		if (code == null) {
			// Built before the try so the finally block can close it whichever step throws.
			DataBase db = new DataBase(context);
			try {
				db.open();
				// Whatever this returns still passes through setAppLanguage, so a null or unknown
				// stored value becomes TH.
				code = db.ShowLanguages();
			} catch (Exception e) {
				// no user table yet: the default language
				code = null;
			} finally {
				// Runs on success and on failure, including when open itself threw.
				db.close();
			}
		}
		// Reached on both paths, so with AppLanguage already set, the same code is applied again
		// and the texts are reloaded.
		setAppLanguage(code);
	}

	/**
	 * Chooses one of three variants by index: 1 gives en, 2 gives jp, and any other value,
	 * including 0, gives th; for example, pick(2, a, b, c) returns c.
	 */
	private static String pick(int i, String th, String en, String jp) {
		return i == 1 ? en : (i == 2 ? jp : th);
	}

	private static void loadTexts(String code) {
		// Maps the code to the index pick expects: "EN" to 1, "JP" to 2, everything else to 0. The
		// static initializer and setAppLanguage both pass a non-null code, since code.equals would
		// throw on null.
		int i = code.equals("EN") ? 1 : (code.equals("JP") ? 2 : 0);
		// Each line sets one field independently, so the order of these lines does not matter; the
		// whole set is rewritten on every call.
		txt_Menu = pick(i, "เมนู", "Menu", "メニュー");
		txt_Map = pick(i, "แผนที่", "Map", "地図");
		txt_ok = pick(i, "ตกลง", "OK", "OK");
		txt_cancel = pick(i, "ยกเลิก", "Cancel", "キャンセル");
		txt_Yes = pick(i, "ใช่", "Yes", "はい");
		txt_No = pick(i, "ไม่", "No", "いいえ");
		txt_Done = pick(i, "เสร็จสิ้น", "Done", "完了");
		txt_Next = pick(i, "ถัดไป", "Next", "次へ");
		txt_Add = pick(i, "เพิ่ม", "Add", "追加");
		txt_Delete = pick(i, "ลบ", "Delete", "削除");
		txt_Use = pick(i, "ใช้", "Use", "使う");
		txt_save = pick(i, "บันทึก", "Save", "保存");
		txt_send = pick(i, "ส่ง", "Send", "送信");
		txt_share = pick(i, "แชร์", "Share", "シェア");
		txt_scan = pick(i, "สแกน", "Scan", "スキャン");
		txt_play = pick(i, "เล่น", "Play", "プレイ");
		txt_notplay = pick(i, "ไม่เล่น", "Not now", "やめる");
		txt_Message = pick(i, "ข้อความ", "Message", "メッセージ");
		txtContinue = pick(i, "ดำเนินการต่อ", "Continue", "続ける");
		txtInsertNew = pick(i, "กรอกใหม่", "Enter a new one", "新しく入力");
		txt_Login = pick(i, "เข้าสู่ระบบ", "Log in", "ログイン");
		txt_SignUp = pick(i, "สมัครสมาชิก", "Sign up", "新規登録");
		txt_SignUpByEmail = pick(i, "สมัครด้วยอีเมล", "Sign up with e-mail", "メールで登録");
		txt_ForgetPass = pick(i, "ลืมรหัสผ่าน?", "Forgot password?", "パスワードをお忘れですか？");
		txt_UserName = pick(i, "ชื่อผู้ใช้", "Username", "ユーザー名");
		txt_Password = pick(i, "รหัสผ่าน", "Password", "パスワード");
		txt_BirthDay = pick(i, "วันเกิด", "Birthday", "誕生日");
		txt_Agree = pick(i, "ฉันยอมรับข้อกำหนดและเงื่อนไข", "I agree to the terms and conditions", "利用規約に同意します");
		txt_SelectGender = pick(i, "เลือกเพศ", "Select Gender", "性別を選択");
		txt_Male = pick(i, "ชาย", "Male", "男性");
		txt_Female = pick(i, "หญิง", "Female", "女性");
		txt_Gender = pick(i, "เพศ", "Gender", "性別");
		msgAlertAlreadyProfile = pick(i, "คุณมีข้อมูลการสมัครที่ยังไม่เสร็จ ต้องการทำต่อหรือไม่?", "You have an unfinished sign-up. Do you want to continue it?", "途中の登録情報があります。続けますか？");
		txt_TextWarning_OTP = pick(i, "กรุณากรอกรหัส OTP ที่ได้รับทาง SMS", "Please enter the OTP code we sent you by SMS.", "SMSで届いたOTPコードを入力してください。");
		txt_setting = pick(i, "ตั้งค่า", "Settings", "設定");
		txt_languages = pick(i, "ภาษา", "Language", "言語");
		txt_rate_this_App = pick(i, "ให้คะแนนแอปนี้", "Rate this app", "このアプリを評価");
		txt_help = pick(i, "ช่วยเหลือ", "Help", "ヘルプ");
		txt_suggestion = pick(i, "ข้อเสนอแนะ", "Suggestions", "ご意見");
		txtLogOut = pick(i, "ออกจากระบบ", "Log out", "ログアウト");
		msgAlertLogout = pick(i, "คุณต้องการออกจากระบบหรือไม่?", "Do you want to log out?", "ログアウトしますか？");
		txt_profile = pick(i, "โปรไฟล์", "Profile", "プロフィール");
		txt_profile_name = pick(i, "ชื่อ", "Name", "名前");
		txt_profile_email = pick(i, "อีเมล", "E-mail", "メールアドレス");
		txt_telephone = pick(i, "เบอร์โทรศัพท์", "Telephone", "電話番号");
		txt_profile_emo = pick(i, "ตัวละคร", "Character", "キャラクター");
		txt_friends_list = pick(i, "รายชื่อเพื่อน", "Friends list", "友達リスト");
		txt_Myshop = pick(i, "ร้านของฉัน", "My shops", "マイショップ");
		txt_whatisrakumo = pick(i, "Ixrator คืออะไร?", "What is Ixrator?", "Ixratorとは？");
		// Same value in all three languages; it still goes through pick like the rest, so it
		// follows the same pattern.
		txt_facebook = pick(i, "Facebook", "Facebook", "Facebook");
		txt_website = pick(i, "เว็บไซต์", "Website", "ウェブサイト");
		txt_tel = pick(i, "โทร", "Tel", "電話");
		txt_organize = pick(i, "ดำเนินการโดย Ixrator Bangkok", "Organized by Ixrator Bangkok", "運営：Ixrator Bangkok");
		txt_organize_address = pick(i, "กรุงเทพมหานคร ประเทศไทย", "Bangkok, Thailand", "タイ・バンコク");
		txt_whatisrakumo_title = pick(i, "Ixrator คืออะไร?", "What is Ixrator?", "Ixratorとは？");
		txt_whatisrakumo_detail = pick(i, "Ixrator คือแอปที่ช่วยค้นหาร้านค้าในกรุงเทพฯ ทั้งร้านใกล้คุณ ร้านใหม่ และโปรโมชั่น สะสมคะแนนและคูปอง จองร้าน และแชร์อารมณ์กับเพื่อน ๆ", "Ixrator helps you find shops in Bangkok: shops near you, new shops and promotions. Collect points and coupons, book a table and share your mood with friends.", "Ixratorはバンコクのお店を探せるアプリです。近くのお店、新しいお店、キャンペーンを確認し、ポイントやクーポンを集め、予約をして、友達と気分をシェアできます。");
		txt_menu_my_room = pick(i, "ห้องของฉัน", "My room", "マイルーム");
		txt_menu_rank = pick(i, "อันดับ", "Ranking", "ランキング");
		txt_menu_scan_qr = pick(i, "สแกน QR", "Scan QR", "QRスキャン");
		txt_menu_navigator = pick(i, "นำทาง", "Navigator", "ナビ");
		txt_menu_share = pick(i, "แชร์", "Share", "シェア");
		txt_menu_shop_near = pick(i, "ร้านใกล้ฉัน", "Nearby shops", "近くのお店");
		txt_menu_shop_promotion = pick(i, "โปรโมชั่น", "Promotions", "キャンペーン");
		txt_menu_shop_new = pick(i, "ร้านใหม่", "New shops", "新しいお店");
		txt_Shop = pick(i, "ร้าน", "Shops", "店舗");
		txt_ShopName = pick(i, "ชื่อร้าน", "Shop name", "店名");
		txt_ShopDetail = pick(i, "รายละเอียดร้าน", "Shop details", "お店の詳細");
		txt_Add_Shop = pick(i, "เพิ่มร้าน", "Add shop", "お店を追加");
		txt_Categoty = pick(i, "หมวดหมู่", "Category", "カテゴリー");
		txt_category = pick(i, "หมวดหมู่", "Category", "カテゴリー");
		txt_zone = pick(i, "โซน", "Zone", "エリア");
		txt_location = pick(i, "ที่ตั้ง", "Location", "場所");
		txt_location_search = pick(i, "ค้นหาตามสถานที่", "Search by location", "場所で探す");
		txt_mylocation = pick(i, "ตำแหน่งของฉัน", "My location", "現在地");
		txt_address = pick(i, "ที่อยู่", "Address", "住所");
		txt_phone = pick(i, "โทรศัพท์", "Phone", "電話");
		txt_NearBTS = pick(i, "ใกล้ BTS/MRT", "Near BTS/MRT", "最寄りのBTS/MRT");
		txt_kilomate = pick(i, "กม.", "km", "km");
		txt_minimum_price = pick(i, "ราคาเริ่มต้น", "Min. price", "最低価格");
		txt_operation_hours = pick(i, "เวลาทำการ", "Opening hours", "営業時間");
		txt_detail = pick(i, "รายละเอียด", "Details", "詳細");
		txt_promotion = pick(i, "โปรโมชั่น", "Promotion", "キャンペーン");
		txt_photo = pick(i, "รูปภาพ", "Photos", "写真");
		txt_preview = pick(i, "ตัวอย่าง", "Preview", "プレビュー");
		txt_photo_vdo = pick(i, "รูปภาพและวิดีโอ", "Photos & video", "写真・動画");
		txt_comment = pick(i, "ความคิดเห็น", "Comments", "コメント");
		txt_review = pick(i, "รีวิว", "Review", "レビュー");
		txt_route = pick(i, "เส้นทาง", "Route", "ルート");
		txt_mypoint = pick(i, "คะแนนของฉัน", "My points", "マイポイント");
		txt_SelectAll = pick(i, "แสดงทั้งหมด", "Show all", "すべて表示");
		txt_CurrentFeeling = pick(i, "ความรู้สึกตอนนี้", "Current feeling", "今の気分");
		txt_enabal_location = pick(i, "บริการระบุตำแหน่งปิดอยู่ ต้องการเปิดในการตั้งค่าหรือไม่?", "Location services are off. Turn them on in Settings?", "位置情報サービスがオフです。設定でオンにしますか？");
		txt_booking = pick(i, "จอง", "Booking", "予約");
		txt_bookingList = pick(i, "รายการจอง", "My bookings", "予約一覧");
		txt_AddBooking = pick(i, "ยืนยันการจอง", "Confirm booking", "予約を確定");
		txt_Date = pick(i, "วันที่", "Date", "日付");
		txt_Time = pick(i, "เวลา", "Time", "時間");
		txt_Person = pick(i, "จำนวนคน", "Persons", "人数");
		txt_ShopBranch = pick(i, "สาขา", "Branch", "支店");
		txt_Status = pick(i, "สถานะ", "Status", "状態");
		txt_Condition = pick(i, "เงื่อนไข", "Conditions", "条件");
		txt_ConditionBooking = pick(i, "การจองจะสมบูรณ์เมื่อร้านค้ายืนยันแล้ว กรุณามาถึงตรงเวลา", "The booking is complete once the shop confirms it. Please arrive on time.", "予約はお店の確認後に確定します。時間どおりにお越しください。");
		txt_PhoneShop = pick(i, "เบอร์โทรร้าน", "Shop phone", "お店の電話番号");
		txt_Message_to_Shop = pick(i, "ข้อความถึงร้านค้า", "Message to shop", "お店へのメッセージ");
		txt_Message_from_Shop = pick(i, "ข้อความจากร้านค้า", "Message from shop", "お店からのメッセージ");
		txt_DeleteBooking = pick(i, "ต้องการลบการจองนี้หรือไม่?", "Do you want to delete this booking?", "この予約を削除しますか？");
		txt_title_CancelBooking = pick(i, "ต้องการยกเลิกการจองนี้หรือไม่?", "Do you want to cancel this booking?", "この予約をキャンセルしますか？");
		txt_bookingSuccess = pick(i, "ส่งคำขอจองเรียบร้อยแล้ว", "Your booking has been sent.", "予約を送信しました。");
		txt_bookingSuccess_detail = pick(i, "ร้านค้าจะยืนยันการจองเร็ว ๆ นี้ ดูสถานะได้ที่รายการจอง", "The shop will confirm it soon. You can check its status in My bookings.", "お店からの確認をお待ちください。状態は予約一覧で確認できます。");
		txt_please_insert = pick(i, "กรุณากรอก", "Please enter", "次の項目を入力してください：");
		txt_Add_Friend = pick(i, "เพิ่มเพื่อน", "Add friend", "友達を追加");
		txt_InviteFriend = pick(i, "ชวนเพื่อน", "Invite", "招待");
		txt_DoyouLeaveChat = pick(i, "คุณต้องการออกจากแชทนี้หรือไม่?", "Do you want to leave this chat?", "このチャットから退出しますか？");
		// txt_deletefriends1 and txt_deletefriends2 are the two halves of one question with a name
		// between them. The TH and EN pieces carry their own spaces, and the JP pieces open and
		// close a bracket, so in EN the parts join as "Remove " + name + " from your friends?".
		txt_deletefriends1 = pick(i, "ต้องการลบ ", "Remove ", "友達「");
		txt_deletefriends2 = pick(i, " ออกจากรายชื่อเพื่อนหรือไม่?", " from your friends?", "」を削除しますか？");
		txt_Point = pick(i, "คะแนน", "Points", "ポイント");
		txt_MyShopList = pick(i, "รายการร้านของฉัน", "My shop list", "マイショップ一覧");
		txt_PlayGame1 = pick(i, "คุณได้รับสิทธิ์เล่นเกมสล็อต!", "You can play the slot game!", "スロットゲームに挑戦できます！");
		txt_PlayGame2 = pick(i, "ต้องการเล่นตอนนี้เลยหรือไม่?", "Do you want to play now?", "今すぐプレイしますか？");
		txt_use_coupon = pick(i, "ใช้คูปอง", "Use coupon", "クーポンを使う");
		// Its EN value, "Not now", is the same as txt_notplay's, but the two fields are still set
		// separately for each language.
		txt_not_use_coupon = pick(i, "ยังไม่ใช้", "Not now", "使わない");
		txt_warning1 = pick(i, "ต้องการใช้คูปองนี้ตอนนี้หรือไม่?", "Use this coupon now?", "このクーポンを今使いますか？");
		txt_warning2 = pick(i, "เมื่อกดใช้แล้วคูปองจะหมดไป กรุณาแสดงต่อพนักงานร้าน", "Once you press Use, the coupon is gone. Show it to the shop staff.", "「使う」を押すとクーポンは無くなります。お店のスタッフに見せてください。");
		txt_CouponFree = pick(i, "ฟรี", "Free", "無料");
		txt_Msg_QROffline = pick(i, "ไม่มีการเชื่อมต่อ บันทึก QR โค้ดไว้แล้ว และจะส่งเมื่อออนไลน์", "No connection. The QR code was saved and will be sent when you are online.", "接続できません。QRコードを保存しました。オンライン時に送信します。");
		txt_ShareLocation = pick(i, "แชร์ตำแหน่ง", "Share location", "位置情報をシェア");
		// The last assignment; after this call, every text field above holds the variant for the
		// same index.
		txt_popup_share_emo_social = pick(i, "ต้องการแชร์อารมณ์ของคุณไปยังโซเชียลหรือไม่?", "Share your mood on social media?", "今の気分をSNSでシェアしますか？");
	}
}
