/*
 * Holds the shop table name and its column names, which DataBaseShop uses for the create statement
 * and for its queries.
 */
package com.ixrator.db;

public class ShopTable {
	public static final String TABLE_NAME = "shop";

	public static class Cols {
		/**
		 * The SQLite row key, separate from shop_id; shop_id has no unique constraint, so the same
		 * value can appear in more than one row.
		 */
		public static final String ID = "_id";
		public static final String SHOP_ID = "shop_id";
		public static final String SHOP_NAME = "shop_name";
		public static final String SHOP_CATEGORY = "shop_category";
		public static final String SHOP_IMAGE_URL = "shop_image_url";
		public static final String SHOP_TYPE = "shop_type";
		public static final String SHOP_CREATE_DATE = "shop_create_date";
		public static final String SHOP_EDIT_DATE = "shop_edit_date";
		public static final String SHOP_MARK = "shop_mark";
	}
}
