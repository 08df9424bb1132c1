/*
 * Shared string constants for shop list types, coupon type matching and categories.
 */
package com.ixrator.util;

public class Consts {

	public final static String TYPE_SHOP_PROMOTION = "promotion";
	public final static String TYPE_SHOP_NEW = "new";
	public final static String TYPE_SHOP_NEAR = "near";
	public final static String PREF_SPONCER = "sponcer";
	public final static String TYPE_COUPON_CARD = "6";
	
	/**
	 * CatID, CatName and CatIcon are parallel eight-entry arrays; for example, index 1 gives ID
	 * "4", name Restaurant and icon menu2.
	 */
	public static String[] CatID = {"1", "4", "2", "8", "3", "5", "7",
		"63" };
	public static String[] CatName = {"Coffee Bakery & Dessert", "Restaurant",
		"Beauty & Healthy", "Shopping & Fashion", "Auto",
		"Service", "Travel", "Other" };
	public static String[] CatIcon = { "menu1", "menu2", "menu3",
		"menu4", "menu5", "menu6", "menu7", "menu8" };
	public static String SEARCH_MODE_MAP = "Map";
}
