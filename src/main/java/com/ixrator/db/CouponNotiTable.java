/*
 * Holds the table and column names for coupon notifications, which DataBaseShop uses to create,
 * fill, count and mark rows as read.
 */
package com.ixrator.db;

public class CouponNotiTable {
	public static final String TABLE_NAME = "coupon_notification";

	public static class Cols {
		public static final String ID = "_id";
		public static final String SHOP_ID = "shop_id";
		public static final String COUPON_ID = "coupon_id";
		public static final String COUPON_TYPE = "coupon_type";
		public static final String COUPON_DATE = "coupon_date";
		public static final String COUPON_READ = "coupon_read";
		public static final String MARK = "mark";
	}
}
