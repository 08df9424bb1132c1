/*
 * Stand-in for the app's backend: the 78 SOAP operations of /mobile/WebServiceServer.php, answered the way
 * the app reads them (shared/service-contract.md). Each reply is computed from the request and StubService's tables.
 */
package stubservice;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

final class Ops {
	private static final double[] SIAM = { 13.7456, 100.5341 }; // search centre when the app has no GPS fix ("null")
	private static final double RADIUS_KM = 20;
	private static final String[] STATUS = { "", "รอยืนยัน;Waiting for confirmation;確認待ち", "ยืนยันแล้ว;Confirmed;予約確定",
			"ร้านปฏิเสธ;Declined by the shop;お断り", "ยกเลิกแล้ว;Cancelled;キャンセル済み" };

	private final StubService s;
	private final Random random = new Random();
	private Map<String, String> p;
	private String base, lang;

	Ops(StubService s) { this.s = s; }

	static Map<String, Object> o(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static Map<String, Object> res(String ret, String msg) { return o("Return", ret, "Message", msg); }

	private String g(String k) {
		String v = p.get(k);
		return v == null ? "" : v.trim();
	}

	/** Picks the TH;EN;JP variant of a seeded text for the request's language. */
	private String L(String t) {
		if (t == null) return "";
		String[] v = t.split(";", -1);
		if (v.length < 3) return t;
		return v["EN".equalsIgnoreCase(lang) ? 1 : "JP".equalsIgnoreCase(lang) ? 2 : 0];
	}

	Object call(String op, Map<String, String> params, String base) {
		this.p = params;
		this.base = base;
		Map<String, String> me = s.member(g("Mem_ID"));
		String memId = me == null ? "" : me.get("Mem_ID");
		lang = !g("Lang").isEmpty() ? g("Lang") : me != null && !me.get("Lang").isEmpty() ? me.get("Lang") : "TH";
		switch (op) {

		// ------------------------------------------------------------ members, login, OTP
		case "AddPhoneNumber": {
			if (me == null) return res("false", "Member not found.");
			if (key(g("Mem_Mobile")) == null) return res("false", "Please enter a valid phone number.");
			if (me.get("Mem_Email").isEmpty()) me.put("Mem_Email", g("Mem_Email"));
			otp(g("Mem_Mobile"), memId, g("Mem_CountryCode"));
			return res("true", "A code was sent by SMS to " + digits(g("Mem_Mobile")) + ".");
		}
		case "ReturnOTP":
			if (key(g("Mem_Mobile")) == null) return o("Message", "Please enter a valid phone number.");
			otp(g("Mem_Mobile"), "", ""); // sent by SMS only: CheckOTP checks it
			return o("Message", "Success");
		case "CheckOTP": {
			Map<String, String> r = s.one("otp", "Key", String.valueOf(key(g("Mem_Mobile"))));
			if (r == null) return res("false", "Please ask for a code first.");
			if (!r.get("OTP").equals(g("Mem_OTP"))) return res("false", "Incorrect OTP code. Please try again.");
			s.rows("otp").remove(r);
			if (me != null) {
				me.put("Mem_Mobile", digits(g("Mem_Mobile")));
				if (!r.get("Mem_CountryCode").isEmpty()) me.put("Mem_CountryCode", r.get("Mem_CountryCode"));
			}
			return res("true", "Your phone number is confirmed.");
		}
		case "LoginWithToken": {
			Map<String, String> m = byEmail(g("Mem_Email"));
			if (g("Mem_Email").isEmpty() || g("Mem_Password").isEmpty()) return o("Return", "03", "Mem_ID", "", "Message", "Please enter your e-mail and password.");
			if (m == null) return o("Return", "03", "Mem_ID", "", "Message", "No member with this e-mail.");
			if (!m.get("Mem_Password").equals(g("Mem_Password"))) return o("Return", "03", "Mem_ID", "", "Message", "Wrong password.");
			signIn(m, g("Mem_UDID"), g("Mem_Device"), g("Token_Value"));
			return o("Return", m.get("EmoGroup_ID").isEmpty() ? "02" : "01", "Mem_ID", m.get("Mem_ID"), "Message", "Welcome " + m.get("Mem_Username") + ".");
		}
		case "addTokenLogin":
			if (me == null) return o("Return", "false");
			me.put("Token_Value", g("Token_Value"));
			return o("Return", "true");
		case "CheckToken":
			return o("Return", me != null && me.get("Token_Value").equals(g("Token_Value")) ? "true" : "false");
		case "RegisterData": {
			String email = g("Mem_Email");
			if (!email.contains("@")) return o("Return", "false", "Mem_ID", "", "Message", "Please enter a valid e-mail.");
			if (g("Mem_Password").isEmpty()) return o("Return", "false", "Mem_ID", "", "Message", "Please enter a password.");
			if (byEmail(email) != null) return o("Return", "false", "Mem_ID", "", "Message", "This e-mail is already registered.");
			Map<String, String> m = newMember(email, g("Mem_Password"), g("Mem_Username").isEmpty() ? email.substring(0, email.indexOf('@')) : g("Mem_Username"),
					date(g("Mem_Birthday"), false), g("Mem_Gender"), "");
			m.put("Mem_UDID", g("Mem_UDID"));
			m.put("Mem_Device", g("Mem_Device"));
			return o("Return", "true", "Mem_ID", m.get("Mem_ID"), "Message", "Registration complete.");
		}
		case "FacebookSignWithToken": {
			if (g("FB_ID").isEmpty()) return o("Return", "03", "Mem_ID", "", "Message", "Facebook sign-in failed.");
			Map<String, String> m = s.one("member", "FB_ID", g("FB_ID"));
			if (m == null && (m = byEmail(g("FB_Email"))) != null) {
				if (!m.get("FB_ID").isEmpty()) return o("Return", "03", "Mem_ID", "", "Message", "This e-mail belongs to another Facebook account.");
				m.put("FB_ID", g("FB_ID"));
			}
			if (m == null)
				m = newMember(g("FB_Email"), "", g("FB_Username"), date(g("Mem_Birthday"), true), g("Mem_Gender"), g("FB_ID"));
			signIn(m, g("Mem_UDID"), g("Mem_Device"), g("Token_Value"));
			return o("Return", m.get("EmoGroup_ID").isEmpty() ? "02" : "01", "Mem_ID", m.get("Mem_ID"), "Message", "Welcome " + m.get("Mem_Username") + ".");
		}
		case "ForgotPassword": {
			Map<String, String> m = byEmail(g("Mem_Email"));
			if (m == null) return res("false", "No member with this e-mail.");
			if (m.get("Mem_Password").isEmpty()) return res("false", "This account signs in with Facebook.");
			return res("true", "Your password was sent to " + m.get("Mem_Email") + ".");
		}
		case "UpdateToken":
			if (me == null) return o("Return", "false");
			me.put("Mem_UDID", g("UDID"));
			me.put("Mem_Device", g("Device"));
			return o("Return", "true");
		case "MemberLang":
			if (me == null) return o("Return", "false");
			me.put("Lang", g("Lang"));
			return o("Return", "true");
		case "MemberProfile":
			return o("Mem_ID", memId, "Mem_Username", v(me, "Mem_Username"), "Mem_Email", v(me, "Mem_Email"), "Mem_Mobile", v(me, "Mem_Mobile"),
					"Mem_CountryCode", v(me, "Mem_CountryCode"), "Mem_Gender", v(me, "Mem_Gender"),
					"Mem_Birthday", v(me, "Mem_Birthday").isEmpty() ? "0000-00-00" : me.get("Mem_Birthday"));
		case "MemberUpdateProfile":
		case "UpdateProfile": {
			if (me == null) return res("false", "Member not found.");
			Map<String, String> other = byEmail(g("Mem_Email"));
			if (other != null && other != me) return res("false", "This e-mail is used by another member.");
			if (!g("Mem_Username").isEmpty()) me.put("Mem_Username", g("Mem_Username"));
			if (!g("Mem_Email").isEmpty()) me.put("Mem_Email", g("Mem_Email"));
			me.put("Mem_Mobile", digits(g("Mem_Mobile")));
			if (!g("Country_Code").isEmpty()) me.put("Mem_CountryCode", digits(g("Country_Code")));
			if (op.equals("MemberUpdateProfile")) {
				me.put("Mem_Birthday", date(g("Mem_Birthdate"), false));
				me.put("Mem_Gender", g("Mem_Gender"));
			}
			return res("true", "Your profile was saved.");
		}

		// ------------------------------------------------------------ emoticons, moods
		case "GetEmoticonGroup": {
			List<Object> l = new ArrayList<>();
			for (Map<String, String> r : s.rows("emogroup")) l.add(o("EmoGroup_ID", r.get("EmoGroup_ID"), "EmoGroup_Img", r.get("EmoGroup_Img")));
			return l;
		}
		case "GetEmoticon": {
			List<Object> l = new ArrayList<>();
			for (Map<String, String> r : s.all("emo", "EmoGroup_ID", g("EmoGroup_ID")))
				l.add(o("EmoGroup_ID", r.get("EmoGroup_ID"), "Emo_ID", r.get("Emo_ID"), "Emo_Img", r.get("Emo_Img")));
			return l;
		}
		case "SaveEmoticon":
		case "UpdateEmoticonProfile":
			if (me == null) return res("false", "Member not found.");
			if (s.one("emogroup", "EmoGroup_ID", g("EmoGroup_ID")) == null) return res("false", "Please choose a picture.");
			me.put("EmoGroup_ID", g("EmoGroup_ID"));
			return res("true", "Your profile picture was saved.");
		case "CurrentEmoticon":
			return o("EmoGroup_ID", me == null || me.get("EmoGroup_ID").isEmpty() ? "1" : me.get("EmoGroup_ID"), "EmoGroup_Img", emoUrl(groupStem(me)));
		case "SelectEmotion": {
			List<Object> emo = new ArrayList<>(), txt = new ArrayList<>();
			String grp = me == null || me.get("EmoGroup_ID").isEmpty() ? "1" : me.get("EmoGroup_ID");
			for (Map<String, String> r : s.all("emo", "EmoGroup_ID", grp))
				emo.add(o("EmoTextCat_ID", r.get("EmoTextCat_ID"), "Emo_ID", r.get("Emo_ID"), "Emo_Img", r.get("Emo_Img")));
			for (Map<String, String> r : s.rows("emotext"))
				txt.add(o("EmoTextCat_ID", r.get("EmoTextCat_ID"), "MemEmoTxt_ID", r.get("MemEmoTxt_ID"), "MemEmoTxt_Text", L(r.get("MemEmoTxt_Text"))));
			return o("emo", emo, "emo_text", txt);
		}
		case "SaveAndShareEmotion": {
			Double lat = dbl(g("MemEmo_Lat")), lon = dbl(g("MemEmo_Long"));
			if (me == null) return res("False", "Member not found.");
			if (lat == null || lon == null) return res("False", "Your location is not known yet.");
			if (s.one("emo", "Emo_ID", g("Emo_ID")) == null || s.one("emotext", "MemEmoTxt_ID", g("MemEmoTxt_ID")) == null)
				return res("False", "Please choose a mood.");
			s.rows("mood").removeAll(s.all("mood", "Mem_ID", memId));
			s.add("mood", "Mem_ID", memId, "Emo_ID", g("Emo_ID"), "MemEmoTxt_ID", g("MemEmoTxt_ID"), "MemEmo_Lat", g("MemEmo_Lat"), "MemEmo_Long", g("MemEmo_Long"));
			me.put("Mem_Lat", g("MemEmo_Lat"));
			me.put("Mem_Lon", g("MemEmo_Long"));
			return res("True", "Your mood is shared.");
		}

		// ------------------------------------------------------------ categories, places
		case "ShopCategory": {
			List<Object> l = new ArrayList<>();
			for (Map<String, String> r : s.rows("cat")) l.add(o("Cat_ID", r.get("Cat_ID"), "Cat_Name", L(r.get("Cat_Name")), "Cat_Icon", r.get("Cat_Icon")));
			return l;
		}
		case "ShopSubCategory": {
			List<Object> l = new ArrayList<>();
			for (Map<String, String> r : s.all("sub", "Parent", g("Cat_ID")))
				l.add(o("Cat_ID", r.get("Cat_ID"), "Cat_Name", L(r.get("Cat_Name")), "Cat_Icon", r.get("Cat_Icon"),
						"HaveChild", s.one("child", "Parent", r.get("Cat_ID")) == null ? "NO" : "YES"));
			return l;
		}
		case "ShopSubChildCategory": {
			List<Object> l = new ArrayList<>();
			for (Map<String, String> r : s.all("child", "Parent", g("SubCat_ID"))) l.add(o("Cat_ID", r.get("Cat_ID"), "Cat_Name", L(r.get("Cat_Name")), "Cat_Icon", r.get("Cat_Icon")));
			return l;
		}
		case "AllShopSubCategory": {
			List<Object> l = new ArrayList<>();
			for (Map<String, String> r : s.rows("sub")) l.add(o("Cat_ID", r.get("Cat_ID"), "Cat_Name", L(r.get("Cat_Name"))));
			return l;
		}
		case "ZoneLocation": {
			List<Object> l = new ArrayList<>();
			for (Map<String, String> r : s.rows("zone")) l.add(o("Zone_Name", L(r.get("Zone_Name")), "Zone_Lat", r.get("Zone_Lat"), "Zone_Long", r.get("Zone_Long")));
			return l;
		}
		case "TrainStationLocation": {
			List<Object> l = new ArrayList<>();
			for (Map<String, String> r : s.rows("train"))
				l.add(o("Train_Name", L(r.get("Train_Name")), "Train_Lat", r.get("Train_Lat"), "Train_Long", r.get("Train_Long"), "Train_Type", r.get("Train_Type")));
			return l;
		}
		case "NewsAndUpdate": {
			List<Object> l = new ArrayList<>();
			int i = 0;
			for (Map<String, String> r : s.rows("news")) l.add(o("Title", L(r.get("Title")), "Picture", img("news/" + ++i), "Detail", L(r.get("Detail"))));
			return l;
		}
		case "AdsList": {
			List<Object> l = new ArrayList<>();
			int i = 0;
			for (Map<String, String> r : s.rows("ad")) l.add(o("Ads_Link", r.get("Ads_Link"), "Ads_Path", img("ads/" + ++i)));
			return l.isEmpty() ? o("Return", "False") : l;
		}

		// ------------------------------------------------------------ shop lists and search
		case "ShopNear": {
			double[] c = centre();
			List<Object> l = new ArrayList<>();
			for (Map<String, String> sh : byDistance(s.rows("shop"), c, "Lat", "Lon")) l.add(shopRow(sh, c));
			return l;
		}
		case "ShopRank": {
			double[] c = centre();
			List<Map<String, String>> mains = mains();
			mains.sort(Comparator.comparingInt((Map<String, String> sh) -> -Integer.parseInt(rate("shop", sh.get("Shop_ID"), sh.get("Likes")))));
			List<Object> l = new ArrayList<>();
			for (Map<String, String> sh : mains) l.add(shopRow(sh, c));
			return l;
		}
		case "getNewShops": {
			List<Map<String, String>> mains = mains();
			mains.removeIf(sh -> !sh.get("New").equals("1"));
			mains.sort(Comparator.comparing((Map<String, String> sh) -> sh.get("LastUpdate")).reversed());
			List<Object> l = new ArrayList<>();
			for (Map<String, String> sh : mains) l.add(shopRow(sh, centre()));
			return l;
		}
		case "getPromotionShops": {
			List<Object> l = new ArrayList<>();
			for (Map<String, String> sh : mains()) if (!promo(sh).isEmpty()) l.add(shopRow(sh, centre()));
			return l;
		}
		case "ShopByCategoryShowLogo": {
			List<Object> l = new ArrayList<>();
			for (Map<String, String> sh : mains())
				if (g("Category").equals("0") || g("Category").equals(topCat(sh))) l.add(shopRow(sh, centre()));
			return l;
		}
		case "getSupportIndexShopsLogo": {
			List<Object> l = new ArrayList<>();
			for (Map<String, String> sh : s.all("shop", "Sponsor", "1"))
				l.add(o("Shop_ID", sh.get("Shop_ID"), "Shop_Name", L(sh.get("Shop_Name")), "Shop_Logo", img("shop/logo_" + sh.get("Shop_ID"))));
			return l;
		}
		case "ShopTextSearch": {
			String w = dec(g("Search")).trim().toLowerCase(Locale.ROOT);
			double[] c = centre();
			List<Object> l = new ArrayList<>();
			if (!w.isEmpty()) for (Map<String, String> sh : byDistance(s.rows("shop"), c, "Lat", "Lon")) {
				Map<String, String> sub = s.one("sub", "Cat_ID", sh.get("Sub"));
				String hay = (sh.get("Shop_Name") + ";" + sub.get("Cat_Name") + ";" + sh.get("Zone") + ";" + sh.get("Detail")).toLowerCase(Locale.ROOT);
				if (hay.contains(w)) l.add(shopRow(sh, c));
			}
			return l;
		}
		case "ShopSeach": {
			double[] c = centre();
			Set<String> subs = set(g("Category")), childs = set(g("SubChildCategory"));
			List<Object> shops = new ArrayList<>(), mems = new ArrayList<>(), moods = new ArrayList<>();
			for (Map<String, String> sh : byDistance(s.rows("shop"), c, "Lat", "Lon"))
				if (subs.contains(sh.get("Sub")) || childs.contains(sh.get("Child"))) shops.add(shopRow(sh, c));
			for (Map<String, String> sm : byDistance(s.rows("shopmem"), c, "ShopMem_Lat", "ShopMem_Lon"))
				if (subs.contains(sm.get("Cat_ID")))
					mems.add(o("ShopMem_ID", sm.get("ShopMem_ID"), "ShopMem_Name", sm.get("ShopMem_Name"), "Shop_Rate", rate("shopmem", sm.get("ShopMem_ID"), "0"),
							"ShopMem_Lat", sm.get("ShopMem_Lat"), "ShopMem_Lon", sm.get("ShopMem_Lon"), "Icon_Img", "img_shopmem.png",
							"Shop_Distance", km(c, sm.get("ShopMem_Lat"), sm.get("ShopMem_Lon"))));
			for (Map<String, String> md : byDistance(s.rows("mood"), c, "MemEmo_Lat", "MemEmo_Long")) {
				Map<String, String> who = s.member(md.get("Mem_ID"));
				moods.add(o("Mem_ID", md.get("Mem_ID"), "Mem_Username", v(who, "Mem_Username"), "MemEmo_Lat", md.get("MemEmo_Lat"), "MemEmo_Long", md.get("MemEmo_Long"),
						"Emo_Img", s.one("emo", "Emo_ID", md.get("Emo_ID")).get("Emo_Img"),
						"MemEmoTxt_Text", L(s.one("emotext", "MemEmoTxt_ID", md.get("MemEmoTxt_ID")).get("MemEmoTxt_Text"))));
			}
			return o("shop_return", o("Return", shops.isEmpty() ? "False" : "True"), "shop", shops,
					"shop_member_return", o("Return", mems.isEmpty() ? "False" : "True"), "shop_member", mems,
					"emo_return", o("Return", moods.isEmpty() ? "False" : "True"), "emotion", moods);
		}

		// ------------------------------------------------------------ one shop
		case "ShopDetail": {
			Map<String, String> sh = shop(g("ShopID"));
			if (sh == null) return o("shop_info", new ArrayList<>(), "shop_gallery", new ArrayList<>());
			String id = sh.get("Shop_ID"), main = sh.get("Shop_Main_ID");
			List<Object> gal = new ArrayList<>();
			for (int i = 1; i <= 3; i++) gal.add(o("Gallery_Mobile_Path", img("gallery/" + id + "_" + i + "_s"), "Gallery_Orginal_Path", img("gallery/" + id + "_" + i)));
			Map<String, Object> info = o("Shop_ID", id, "Shop_Main_ID", main, "Shop_Name", L(sh.get("Shop_Name")),
					"Cat_Name", L(s.one("sub", "Cat_ID", sh.get("Sub")).get("Cat_Name")), "Zone_Name", L(zoneName(sh.get("Zone"))),
					"Shop_Access", sh.get("Access"), "Shop_Price", sh.get("Price"), "Shop_Rate", rate("shop", main, shop(main).get("Likes")),
					"Shop_Phone", sh.get("Phone"), "Shop_Service_Time", sh.get("Hours"), "Shop_Detail", L(sh.get("Detail")),
					"Shop_CanRate", me != null && s.one("rate", "Kind", "shop", "Target", main, "Mem_ID", memId) == null ? "YES" : "NO",
					"Shop_FB", sh.get("FB"), "Shop_Promotion", img("shop/promo_" + id), "Shop_Logo", img("shop/logo_" + id),
					"Shop_Preview", sh.get("Preview").equals("1") ? base + "/videos/preview_" + id + ".mp4" : "", "Shop_Reserve", sh.get("Reserve"),
					"Shop_Lat", sh.get("Lat"), "Shop_Lon", sh.get("Lon"), "Shop_Branch", String.valueOf(s.all("shop", "Shop_Main_ID", main).size()));
			return o("shop_info", Collections.singletonList(info), "shop_gallery", gal);
		}
		case "ShopBranch_List": {
			List<Object> l = new ArrayList<>();
			for (Map<String, String> sh : s.all("shop", "Shop_Main_ID", main(g("Shop_ID"))))
				l.add(o("Shop_ID", sh.get("Shop_ID"), "Shop_Name", L(sh.get("Shop_Name")), "Shop_Lat", sh.get("Lat"), "Shop_Long", sh.get("Lon"), "Shop_Phone", sh.get("Phone"),
						"Shop_Address", sh.get("Address"), "Shop_OpenClose", sh.get("Hours"), "Shop_NearBTS", sh.get("BTS")));
			return l;
		}
		case "shopReviews_List": {
			List<Object> l = new ArrayList<>();
			String main = main(g("Shop_ID"));
			int n = 0;
			for (Map<String, String> r : s.all("review", "Shop_ID", main)) {
				String pic = "review/" + main + "_" + ++n + "_";
				l.add(o("Shop_ID", main, "Review_Title", L(r.get("Review_Title")), "Review_Description", L(r.get("Review_Description")), "Review_Price", r.get("Review_Price"),
						"Review_Pic_1", img(pic + 1), "Review_Pic_2", img(pic + 2), "Review_Pic_3", img(pic + 3)));
			}
			return l;
		}
		case "LoadComment":
		case "LoadMemberComment": {
			List<Object> l = new ArrayList<>();
			boolean shop = op.equals("LoadComment");
			for (Map<String, String> c : s.all("comment", "Kind", shop ? "shop" : "shopmem", "Target", shop ? main(g("ShopID")) : g("ShopID"))) {
				Map<String, String> who = s.member(c.get("Mem_ID"));
				l.add(0, o("Mem_Username", v(who, "Mem_Username"), "Comment_Detail", c.get("Comment_Detail"), "Comment_Date", c.get("Comment_Date"), "Emo_Path", emoUrl(groupStem(who))));
			}
			return l;
		}
		case "AddShopComment":
		case "AddShopMemberComment": {
			boolean shop = op.equals("AddShopComment");
			String target = shop ? (shop(g("Shop_ID")) == null ? null : main(g("Shop_ID"))) : (s.one("shopmem", "ShopMem_ID", g("ShopMem_ID")) == null ? null : g("ShopMem_ID"));
			String text = dec(g("Comment_Detail")).trim();
			if (me == null) return res("False", "Please log in first.");
			if (target == null) return res("False", "Shop not found.");
			if (text.isEmpty()) return res("False", "Please write a comment.");
			s.add("comment", "Kind", shop ? "shop" : "shopmem", "Target", target, "Mem_ID", memId,
					"Comment_Date", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")), "Comment_Detail", text);
			return res("True", "Thank you for your comment.");
		}
		case "AddShopRate":
		case "AddShopMemberRate": {
			boolean shop = op.equals("AddShopRate");
			String target = shop ? (shop(g("Shop_ID")) == null ? null : main(g("Shop_ID"))) : (s.one("shopmem", "ShopMem_ID", g("ShopMem_ID")) == null ? null : g("ShopMem_ID"));
			if (me == null || target == null) return res("false", "Shop not found.");
			if (s.one("rate", "Kind", shop ? "shop" : "shopmem", "Target", target, "Mem_ID", memId) != null) return res("false", "You already like this shop.");
			s.add("rate", "Kind", shop ? "shop" : "shopmem", "Target", target, "Mem_ID", memId);
			return res("true", "Thank you!");
		}

		// ------------------------------------------------------------ member-added shops
		case "AddShop": {
			String name = dec(g("Shop_Name")).trim();
			Double lat = dbl(g("Latitude")), lon = dbl(g("Longitude"));
			if (me == null) return o("Return", "False", "Message", "Please log in first.", "ShopMem_ID", "");
			if (name.isEmpty()) return o("Return", "False", "Message", "Please enter the shop name.", "ShopMem_ID", "");
			if (s.one("sub", "Cat_ID", g("Cat_ID")) == null) return o("Return", "False", "Message", "Please choose a category.", "ShopMem_ID", "");
			if (lat == null || lon == null) return o("Return", "False", "Message", "Your location is not known yet.", "ShopMem_ID", "");
			String id = s.nextId("shopmem", "ShopMem_ID");
			s.add("shopmem", "ShopMem_ID", id, "Mem_ID", memId, "ShopMem_Name", name, "Cat_ID", g("Cat_ID"), "ShopMem_Lat", g("Latitude"), "ShopMem_Lon", g("Longitude"));
			return o("Return", "True", "Message", name + " was added. Thank you!", "ShopMem_ID", id);
		}
		case "ShopMemberDetail": {
			Map<String, String> sm = s.one("shopmem", "ShopMem_ID", g("ShopMem_ID"));
			if (sm == null) return new ArrayList<>();
			return Collections.singletonList(o("ShopMem_ID", sm.get("ShopMem_ID"), "ShopMem_Name", sm.get("ShopMem_Name"), "ShopMem_Rate", rate("shopmem", sm.get("ShopMem_ID"), "0"),
					"ShopMem_CanRate", me != null && s.one("rate", "Kind", "shopmem", "Target", sm.get("ShopMem_ID"), "Mem_ID", memId) == null ? "YES" : "NO",
					"ShopMem_Lat", sm.get("ShopMem_Lat"), "ShopMem_Lon", sm.get("ShopMem_Lon")));
		}
		case "ShopMemberList": {
			List<Object> l = new ArrayList<>();
			for (Map<String, String> sm : s.all("shopmem", "Mem_ID", memId))
				l.add(o("ShopMem_ID", sm.get("ShopMem_ID"), "ShopMem_Name", sm.get("ShopMem_Name"), "ShopMem_Rate", rate("shopmem", sm.get("ShopMem_ID"), "0")));
			return l;
		}

		// ------------------------------------------------------------ stamp cards, points, coupons
		case "ScanQR": {
			Map<String, String> sh = g("QR").isEmpty() ? null : s.one("shop", "QR", g("QR"));
			if (me == null) return res("false", "Please log in first.");
			if (sh == null) return res("false", "This QR code is not from a member shop.");
			Map<String, String> card = stamp(memId, sh.get("Shop_ID"));
			return res("true", "You got 1 point at " + L(sh.get("Shop_Name")) + ". Points: " + card.get("Point") + ".");
		}
		case "ScanQROffline": {
			if (me == null) return res("false", "Please log in first.");
			int n = 0;
			for (String qr : g("QR").split(":")) {
				Map<String, String> sh = qr.isEmpty() ? null : s.one("shop", "QR", qr);
				if (sh != null) { stamp(memId, sh.get("Shop_ID")); n++; }
			}
			return n == 0 ? res("false", "None of the saved QR codes is from a member shop.") : res("true", n + " saved QR code(s) were added to your stamp cards.");
		}
		case "GetMemberShopList": {
			Set<String> ids = new LinkedHashSet<>();
			for (Map<String, String> c : s.all("card", "Mem_ID", memId)) ids.add(c.get("Shop_ID"));
			for (Map<String, String> b : s.all("booking", "Mem_ID", memId, "Deleted", "0")) ids.add(main(b.get("Shop_ID")));
			List<Object> l = new ArrayList<>();
			for (String id : ids) {
				Map<String, String> sh = shop(id), card = s.one("card", "Mem_ID", memId, "Shop_ID", id);
				l.add(o("Shop_ID", id, "Shop_Img", img("shop/img_" + id), "Shop_Name", L(sh.get("Shop_Name")), "Shop_Point", card == null ? "0" : card.get("Point"),
						"Shop_HaveQR", sh.get("QR").isEmpty() ? "0" : "1", "Shop_Reserve", sh.get("Reserve")));
			}
			return l;
		}
		case "MemberPoint": {
			Map<String, String> card = s.one("card", "Mem_ID", memId, "Shop_ID", main(g("Shop_ID")));
			return o("Point", card == null ? "0" : card.get("Point"));
		}
		case "MemberPlaySlot": {
			Map<String, String> sh = shop(main(g("Shop_ID")));
			if (me == null || sh == null || !sh.get("Slot").equals("1")) return o("Video", "");
			String today = LocalDate.now().toString();
			if (s.one("slot", "Mem_ID", memId, "Shop_ID", sh.get("Shop_ID"), "Date", today) == null) { // one prize point a day
				s.add("slot", "Mem_ID", memId, "Shop_ID", sh.get("Shop_ID"), "Date", today);
				stamp(memId, sh.get("Shop_ID"));
			}
			return o("Video", base + "/videos/slot_" + sh.get("Shop_ID") + ".mp4");
		}
		case "StampCardExpire": {
			Map<String, String> sh = shop(main(g("Shop_ID")));
			if (sh == null) return o("Return", "true", "Remain_Day", "0", "Message", "");
			Map<String, String> card = s.one("card", "Mem_ID", memId, "Shop_ID", sh.get("Shop_ID"));
			int days = Integer.parseInt(sh.get("Expire"));
			if (card == null) return o("Return", "true", "Remain_Day", String.valueOf(days), "Message", "");
			LocalDate end = LocalDate.parse(card.get("Start")).plusDays(days);
			long remain = end.toEpochDay() - LocalDate.now().toEpochDay();
			if (remain < 0) return o("Return", "false", "Remain_Day", "0", "Message", "Your stamp card expired on " + end + ". A new card will be started.");
			return o("Return", "true", "Remain_Day", String.valueOf(remain), "Message", remain + " days left on your stamp card.");
		}
		case "StampCardExpireAccept": {
			String sid = main(g("Shop_ID"));
			Map<String, String> card = s.one("card", "Mem_ID", memId, "Shop_ID", sid);
			if (card == null) return o("Return", "false");
			card.put("Point", "0");
			card.put("Start", LocalDate.now().toString());
			s.rows("used").removeAll(s.all("used", "Mem_ID", memId, "Shop_ID", sid));
			return o("Return", "true");
		}
		case "StampCardInfo": {
			Map<String, String> sh = shop(main(g("Shop_ID")));
			if (sh == null || sh.get("QR").isEmpty())
				return o("Return", "false", "Message", "This shop has no stamp card.", "Stamp_Logo", "", "StampIcon_Img", "", "Stamp_Max", "0", "Video", "", "Shop_Logo", "");
			String id = sh.get("Shop_ID");
			return o("Return", "true", "Message", "", "Stamp_Logo", img("stamp/logo_" + id), "StampIcon_Img", img("stamp/icon_" + id), "Stamp_Max", sh.get("Stamp_Max"),
					"Video", sh.get("Slot").equals("1") ? base + "/videos/slot_" + id + ".mp4" : "", "Shop_Logo", img("shop/logo_" + id));
		}
		case "Coupon_CanUse":
		case "Coupon_Shop": {
			String sid = main(g("Shop_ID"));
			List<Object> l = new ArrayList<>();
			for (Map<String, String> c : s.all("coupon", "Shop_ID", sid))
				if (op.equals("Coupon_Shop") || s.one("used", "Mem_ID", memId, "Coupon_ID", c.get("Coupon_ID")) == null)
					l.add(o("Coupon_ID", c.get("Coupon_ID"), "CouponType_ID", c.get("CouponType_ID"), "Coupon_Title", L(c.get("Coupon_Title")),
							"Coupon_Description", L(c.get("Coupon_Description")), "Coupon_UsedDescription", L(c.get("Coupon_UsedDescription")),
							"Coupon_Image", img("coupon/" + c.get("Coupon_ID")), "Coupon_Point", c.get("Coupon_Point")));
			return l;
		}
		case "Coupon_SelectUse": {
			String sid = main(g("Shop_ID"));
			Map<String, String> c = s.one("coupon", "Coupon_ID", g("Coupon_ID"), "Shop_ID", sid);
			Map<String, String> card = s.one("card", "Mem_ID", memId, "Shop_ID", sid);
			if (me == null || c == null) return res("false", "Coupon not found.");
			if (s.one("used", "Mem_ID", memId, "Coupon_ID", c.get("Coupon_ID")) != null) return res("false", "You have already used this coupon.");
			int need = Integer.parseInt(c.get("Coupon_Point")), have = card == null ? 0 : Integer.parseInt(card.get("Point"));
			if (have < need) return res("false", "You need " + need + " points for this coupon.");
			if (card != null) card.put("Point", String.valueOf(have - need));
			s.add("used", "Mem_ID", memId, "Shop_ID", sid, "Coupon_ID", c.get("Coupon_ID"), "Date", LocalDate.now().toString());
			return res("true", "Coupon used: " + L(c.get("Coupon_Title")) + ". Please show this screen to the staff.");
		}
		case "MemberCouponStatus_List": {
			List<Object> l = new ArrayList<>();
			for (Map<String, String> card : s.all("card", "Mem_ID", memId))
				for (Map<String, String> c : s.all("coupon", "Shop_ID", card.get("Shop_ID")))
					if (Integer.parseInt(c.get("Coupon_Point")) <= Integer.parseInt(card.get("Point")) && s.one("used", "Mem_ID", memId, "Coupon_ID", c.get("Coupon_ID")) == null)
						l.add(o("Shop_ID", c.get("Shop_ID"), "Coupon_ID", c.get("Coupon_ID"), "CouponType_ID", c.get("CouponType_ID")));
			return l;
		}

		// ------------------------------------------------------------ friends
		case "FriendList":
		case "FriendsWithoutGroup": {
			List<Object> l = new ArrayList<>();
			for (Map<String, String> f : s.all("friend", "Mem_ID", memId)) {
				String fid = f.get("Friend_ID");
				if (op.equals("FriendsWithoutGroup") && inGroup(g("Group_Name"), fid)) continue;
				Map<String, String> who = s.member(fid);
				l.add(o("Friend_ID", fid, "Mem_Username", v(who, "Mem_Username"), "EmoGroup_Img", emoUrl(groupStem(who))));
			}
			return l;
		}
		case "FriendsFromContact": {
			Set<String> keys = new HashSet<>();
			for (String n : g("All_Contact").split("[,;:|\\n\\r]+")) if (key(n) != null) keys.add(key(n));
			List<Object> l = new ArrayList<>();
			for (Map<String, String> m : s.rows("member"))
				if (!m.get("Mem_ID").equals(memId) && keys.contains(key(m.get("Mem_Mobile"))) && s.one("friend", "Mem_ID", memId, "Friend_ID", m.get("Mem_ID")) == null)
					l.add(o("Mem_ID", m.get("Mem_ID"), "Mem_Username", m.get("Mem_Username"), "Mem_Mobile", m.get("Mem_Mobile"), "Mem_Emo", emoUrl(groupStem(m))));
			return l;
		}
		case "AddFriend": {
			String k = key(g("Mobile"));
			Map<String, String> f = null;
			for (Map<String, String> m : s.rows("member")) if (k != null && k.equals(key(m.get("Mem_Mobile")))) f = m;
			if (me == null) return res("false", "Please log in first.");
			if (f == null) return res("false", "No member has this phone number.");
			if (f == me) return res("false", "This is your own phone number.");
			if (s.one("friend", "Mem_ID", memId, "Friend_ID", f.get("Mem_ID")) != null) return res("false", f.get("Mem_Username") + " is already your friend.");
			s.add("friend", "Mem_ID", memId, "Friend_ID", f.get("Mem_ID"));
			s.add("friend", "Mem_ID", f.get("Mem_ID"), "Friend_ID", memId);
			return res("true", f.get("Mem_Username") + " is now your friend.");
		}
		case "RemoveFriend": {
			int before = s.rows("friend").size();
			s.rows("friend").removeAll(s.all("friend", "Mem_ID", memId, "Friend_ID", g("Friend_ID")));
			s.rows("friend").removeAll(s.all("friend", "Mem_ID", g("Friend_ID"), "Friend_ID", memId));
			return before == s.rows("friend").size() ? res("false", "Not your friend.") : res("true", "Friend removed.");
		}

		// ------------------------------------------------------------ chat
		case "CreateGroupChat":
			if (me == null || g("Group_Name").isEmpty() || s.one("chatmember", "Group_Name", g("Group_Name")) != null) return res("False", "Cannot create this chat.");
			s.add("chatmember", "Group_Name", g("Group_Name"), "Mem_ID", memId, "Status", "joined");
			invite(g("Friend_ID"), g("Group_Name"));
			return res("True", "Chat created.");
		case "InviteFriends":
			if (s.one("chatmember", "Group_Name", g("Group_Name")) == null) return res("false", "Chat not found.");
			return res("true", invite(g("Friend_ID"), g("Group_Name")) + " friend(s) invited.");
		case "ConfirmChat": {
			if (me == null || s.one("chatmember", "Group_Name", g("Group_Name")) == null) return res("False", "This chat no longer exists.");
			Map<String, String> cm = s.one("chatmember", "Group_Name", g("Group_Name"), "Mem_ID", memId);
			if (cm == null) s.add("chatmember", "Group_Name", g("Group_Name"), "Mem_ID", memId, "Status", "joined");
			else cm.put("Status", "joined");
			return res("True", "You joined the chat.");
		}
		case "LeaveGroupChat": {
			Map<String, String> cm = s.one("chatmember", "Group_Name", g("Group_Name"), "Mem_ID", memId);
			if (cm == null) return res("False", "You are not in this chat.");
			cm.put("Status", "left");
			return res("True", "You left the chat.");
		}
		case "SendChatServices": {
			if (s.one("chatmember", "Group_Name", g("Group_Name"), "Mem_ID", memId, "Status", "joined") == null) return res("false", "You are not in this chat.");
			String id = s.nextId("chatmsg", "Message_ID");
			s.add("chatmsg", "Message_ID", id, "Group_Name", g("Group_Name"), "Mem_ID", memId, "Message_Text", dec(g("Message")));
			return o("Return", "true", "Message", "Sent.", "Message_ID", id);
		}
		case "GetChatMessage": {
			int from = num(g("Message_ID"));
			List<Object> l = new ArrayList<>();
			for (Map<String, String> m : s.all("chatmsg", "Group_Name", g("Group_Name")))
				if (num(m.get("Message_ID")) > from)
					l.add(o("Message_ID", m.get("Message_ID"), "Mem_ID", m.get("Mem_ID"), "Mem_Username", v(s.member(m.get("Mem_ID")), "Mem_Username"), "Message_Text", m.get("Message_Text")));
			return l;
		}
		case "UpdateMyLocation":
			if (me == null || dbl(g("Lat")) == null || dbl(g("Lon")) == null) return o("Return", "false");
			me.put("Mem_Lat", g("Lat"));
			me.put("Mem_Lon", g("Lon"));
			return o("Return", "true");
		case "FriendsListForChat": {
			List<Object> l = new ArrayList<>();
			for (Map<String, String> cm : s.all("chatmember", "Group_Name", g("Group_Name"), "Status", "joined")) {
				Map<String, String> who = s.member(cm.get("Mem_ID"));
				l.add(o("Mem_ID", cm.get("Mem_ID"), "Mem_Username", v(who, "Mem_Username"), "Mem_Lat", v(who, "Mem_Lat"), "Mem_Lon", v(who, "Mem_Lon"), "EmoGroup_Img", groupStem(who)));
			}
			return l;
		}

		// ------------------------------------------------------------ bookings
		case "Booking_Add_Transaction": {
			Map<String, String> sh = shop(g("Shop_ID"));
			String day = date(g("Input_Date"), false);
			if (me == null) return res("false", "Please log in first.");
			if (sh == null || !(sh.get("Reserve").equals("1") || shop(main(g("Shop_ID"))).get("Reserve").equals("1"))) return res("false", "This shop does not take bookings.");
			if (day.isEmpty() || g("Input_Time").isEmpty()) return res("false", "Please choose a date and time.");
			if (num(g("Input_Reserve")) <= 0) return res("false", "Please choose the number of persons.");
			String id = s.nextId("booking", "Book_ID");
			s.add("booking", "Book_ID", id, "Mem_ID", memId, "Shop_ID", sh.get("Shop_ID"), "Book_Date", day, "Book_Time", g("Input_Time"),
					"Book_Reserve", g("Input_Reserve"), "Book_MsgToShop", dec(g("Input_Inquiry")), "Book_Inquiry", "", "ShopConfirmStatus_ID", "1",
					"Mem_Username", g("Mem_Username"), "Mem_Mobile", g("Mem_Tel"), "Mem_Email", g("Mem_Email"), "Deleted", "0");
			return o("Return", "true", "Message", "Your booking was sent to " + L(sh.get("Shop_Name")) + ".", "Book_ID", id);
		}
		case "Booking_List": {
			List<Object> l = new ArrayList<>();
			for (Map<String, String> b : s.all("booking", "Mem_ID", memId, "Deleted", "0")) {
				Map<String, String> sh = shop(b.get("Shop_ID"));
				int st = num(b.get("ShopConfirmStatus_ID"));
				l.add(0, o("Book_ID", b.get("Book_ID"), "Shop_ID", b.get("Shop_ID"), "Shop_Name", L(sh.get("Shop_Name")), "Shop_Logo", img("shop/logo_" + b.get("Shop_ID")),
						"Book_Date", b.get("Book_Date"), "Book_Time", b.get("Book_Time"), "Book_Reserve", b.get("Book_Reserve"), "Book_MsgToShop", b.get("Book_MsgToShop"),
						"Book_Inquiry", b.get("Book_Inquiry"), "ShopConfirmStatus_ID", b.get("ShopConfirmStatus_ID"),
						"ShopConfirmStatus_Name", L(st > 0 && st < STATUS.length ? STATUS[st] : ""), "Shop_Mobile", sh.get("Phone"),
						"Mem_Username", b.get("Mem_Username"), "Mem_Mobile", b.get("Mem_Mobile"), "Mem_Email", b.get("Mem_Email")));
			}
			return l;
		}
		case "Booking_Cancle": {
			Map<String, String> b = s.one("booking", "Book_ID", g("Book_ID"), "Deleted", "0");
			if (b == null || !Arrays.asList("1", "2").contains(b.get("ShopConfirmStatus_ID"))) return o("return", "false", "Message", "This booking cannot be cancelled.");
			b.put("ShopConfirmStatus_ID", "4");
			return o("return", "true", "Message", "Booking cancelled.");
		}
		case "Booking_Del": {
			Map<String, String> b = s.one("booking", "Book_ID", g("Book_ID"), "Deleted", "0");
			if (b == null) return o("return", "false", "Message", "Booking not found.");
			b.put("Deleted", "1");
			return o("return", "true", "Message", "Booking deleted.");
		}
		default:
			return res("false", "Unknown operation " + op + ".");
		}
	}

	// ---------------------------------------------------------------- helpers

	private Map<String, String> newMember(String email, String pw, String name, String birthday, String gender, String fbId) {
		return s.add("member", "Mem_ID", s.nextId("member", "Mem_ID"), "Mem_Email", email, "Mem_Password", pw, "Mem_Username", name, "Mem_Mobile", "",
				"Mem_CountryCode", "", "Mem_Gender", gender, "Mem_Birthday", birthday, "EmoGroup_ID", "", "Lang", lang, "Mem_Lat", "", "Mem_Lon", "",
				"Mem_UDID", "", "Mem_Device", "", "Token_Value", "", "FB_ID", fbId);
	}

	private static void signIn(Map<String, String> m, String udid, String device, String token) {
		if (!udid.isEmpty()) m.put("Mem_UDID", udid);
		if (!device.isEmpty()) m.put("Mem_Device", device);
		m.put("Token_Value", token);
	}

	private Map<String, String> byEmail(String email) {
		for (Map<String, String> m : s.rows("member")) if (!email.isEmpty() && m.get("Mem_Email").equalsIgnoreCase(email)) return m;
		return null;
	}

	/** Stores a new 4-digit code for the phone number (replacing an older one) and returns it. */
	private String otp(String mobile, String memId, String cc) {
		String k = key(mobile), code = String.format("%04d", random.nextInt(10000));
		s.rows("otp").removeAll(s.all("otp", "Key", k));
		s.add("otp", "Key", k, "Mem_Mobile", digits(mobile), "Mem_CountryCode", cc, "Mem_ID", memId, "OTP", code);
		return code;
	}

	/** Adds one stamp (point) to the member's card at the shop, starting a card if there is none. */
	private Map<String, String> stamp(String memId, String shopId) {
		Map<String, String> card = s.one("card", "Mem_ID", memId, "Shop_ID", shopId);
		if (card == null) card = s.add("card", "Mem_ID", memId, "Shop_ID", shopId, "Point", "0", "Start", LocalDate.now().toString());
		card.put("Point", String.valueOf(Integer.parseInt(card.get("Point")) + 1));
		card.put("Last", LocalDate.now().toString());
		return card;
	}

	private int invite(String ids, String group) {
		int n = 0;
		for (String id : ids.split(":"))
			if (s.member(id) != null && !inGroup(group, id)) {
				s.rows("chatmember").removeAll(s.all("chatmember", "Group_Name", group, "Mem_ID", id));
				s.add("chatmember", "Group_Name", group, "Mem_ID", id, "Status", "invited");
				n++;
			}
		return n;
	}

	private boolean inGroup(String group, String memId) {
		Map<String, String> cm = s.one("chatmember", "Group_Name", group, "Mem_ID", memId);
		return cm != null && !cm.get("Status").equals("left");
	}

	private Map<String, String> shop(String id) { return s.one("shop", "Shop_ID", id); }

	private String main(String id) {
		Map<String, String> sh = shop(id);
		return sh == null ? id : sh.get("Shop_Main_ID");
	}

	private List<Map<String, String>> mains() {
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> sh : s.rows("shop")) if (sh.get("Shop_ID").equals(sh.get("Shop_Main_ID"))) l.add(sh);
		return l;
	}

	private String topCat(Map<String, String> sh) { return s.one("sub", "Cat_ID", sh.get("Sub")).get("Parent"); }

	private String zoneName(String en) {
		for (Map<String, String> z : s.rows("zone")) if (z.get("Zone_Name").contains(";" + en + ";")) return z.get("Zone_Name");
		return en;
	}

	/** Seeded likes plus the members' likes. */
	private String rate(String kind, String target, String seeded) {
		return String.valueOf(num(seeded) + s.all("rate", "Kind", kind, "Target", target).size());
	}

	/** The shop's current promotion: its first promotion coupon (type 4), else its promotion title; "" if none. */
	private String promo(Map<String, String> sh) {
		Map<String, String> c = s.one("coupon", "Shop_ID", sh.get("Shop_Main_ID"), "CouponType_ID", "4");
		return c != null ? L(c.get("Coupon_Title")) : L(shop(sh.get("Shop_Main_ID")).get("Promotion_Title"));
	}

	/** One shop in the union of the keys the list screens read. */
	private Map<String, Object> shopRow(Map<String, String> sh, double[] c) {
		String id = sh.get("Shop_ID"), main = sh.get("Shop_Main_ID"), promo = promo(sh), rate = rate("shop", main, shop(main).get("Likes"));
		return o("Shop_ID", id, "Shop_Name", L(sh.get("Shop_Name")), "Shop_Phone", sh.get("Phone"), "Shop_OpenClose", sh.get("Hours"), "Shop_Rate", rate, "Shop_Rank", rate,
				"Shop_Logo", img("shop/logo_" + id), "Shop_Logo_Android", img("shop/marker_" + id), "Shop_Reserve", sh.get("Reserve"),
				"Shop_HaveQR", sh.get("QR").isEmpty() ? "0" : "1", "Shop_HavePromotion", promo.isEmpty() ? "0" : "1", "Shop_NearBTS", sh.get("BTS"),
				"Shop_Access", sh.get("Access"), "Shop_Distance", km(c, sh.get("Lat"), sh.get("Lon")), "Shop_LastUpdate", sh.get("LastUpdate"),
				"Shop_Category", topCat(sh), "Coupon_Title", promo, "Promotion_Title", L(shop(main).get("Promotion_Title")),
				"Promotion_Detail", L(shop(main).get("Promotion_Detail")), "Shop_Lat", sh.get("Lat"), "Shop_Long", sh.get("Lon"),
				"SubCat_Img", s.one("sub", "Cat_ID", sh.get("Sub")).get("Cat_Icon"));
	}

	private double[] centre() {
		Double a = dbl(g("Lat")), b = dbl(g("Lon"));
		return a == null || b == null ? SIAM : new double[] { a, b };
	}

	/** Rows within RADIUS_KM of c, nearest first. */
	private static List<Map<String, String>> byDistance(List<Map<String, String>> rows, double[] c, String lat, String lon) {
		List<Map<String, String>> l = new ArrayList<>();
		for (Map<String, String> r : rows) if (km(c[0], c[1], Double.parseDouble(r.get(lat)), Double.parseDouble(r.get(lon))) <= RADIUS_KM) l.add(r);
		l.sort(Comparator.comparingDouble(r -> km(c[0], c[1], Double.parseDouble(r.get(lat)), Double.parseDouble(r.get(lon)))));
		return l;
	}

	private static String km(double[] c, String lat, String lon) {
		return String.format(Locale.ROOT, "%.2f", km(c[0], c[1], Double.parseDouble(lat), Double.parseDouble(lon)));
	}

	static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private String img(String path) { return base + "/images/" + path + ".png"; }

	private String emoUrl(String stem) { return base + "/mobile/emoticon/" + stem + ".png"; }

	/** File stem of the member's emoticon group picture (group 1 when none chosen). */
	private String groupStem(Map<String, String> m) {
		Map<String, String> grp = m == null ? null : s.one("emogroup", "EmoGroup_ID", m.get("EmoGroup_ID"));
		return (grp == null ? s.one("emogroup", "EmoGroup_ID", "1") : grp).get("EmoGroup_Img");
	}

	private static String v(Map<String, String> m, String k) { return m == null || m.get(k) == null ? "" : m.get(k); }

	private static Set<String> set(String colonList) {
		Set<String> set = new HashSet<>(Arrays.asList(colonList.split(":")));
		set.remove("");
		return set;
	}

	private static int num(String t) {
		try { return Integer.parseInt(t.trim()); } catch (RuntimeException e) { return 0; }
	}

	private static Double dbl(String t) {
		try { return Double.valueOf(t); } catch (RuntimeException e) { return null; }
	}

	private static String digits(String t) { return t.replaceAll("[^0-9]", ""); }

	/** Phone numbers are matched on their last 9 digits, so "081 234 5678", "+66812345678" and "66812345678" match. */
	private static String key(String phone) {
		String d = digits(phone == null ? "" : phone);
		return d.length() < 8 ? null : d.substring(Math.max(0, d.length() - 9));
	}

	/** Text the app sent through Util.encodeUtf8 (URL encoding). */
	private static String dec(String t) {
		try { return URLDecoder.decode(t, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return t; }
	}

	/** "d/M/yyyy" (or "M/d/yyyy" for Facebook), optionally after a day name, or "yyyy-MM-dd" -> "yyyy-MM-dd"; "" if not a date. */
	static String date(String t, boolean monthFirst) {
		t = t.trim();
		t = t.substring(t.lastIndexOf(' ') + 1);
		try {
			String[] f = t.split("[-/.]");
			if (t.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) return LocalDate.of(year(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2])).toString();
			if (t.matches("\\d{1,2}[/.]\\d{1,2}[/.]\\d{4}"))
				return LocalDate.of(year(f[2]), Integer.parseInt(f[monthFirst ? 0 : 1]), Integer.parseInt(f[monthFirst ? 1 : 0])).toString();
		} catch (java.time.DateTimeException e) {
		}
		return "";
	}

	private static int year(String y) { // a Thai Buddhist-era year (e.g. 2567) becomes 2024
		int n = Integer.parseInt(y);
		return n > 2400 ? n - 543 : n;
	}
}
