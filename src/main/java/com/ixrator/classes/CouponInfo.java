/*
 * Mutable holder for one coupon, with every field kept as a String and a getter and setter for
 * each. The text field is read through getCouponMarkText but written through setCouponText. No
 * value is checked or converted, and any field never set reads as null.
 */
package com.ixrator.classes;

public class CouponInfo {

	String couponID;
	String couponTypeID;
	String shopBanch;
	String couponName;
	String couponDesc;
	String couponUsedDesc;
	/**
	 * The point value is kept as text, so any numeric parsing is left to the caller.
	 */
	String couponPoint;
	String couponText;
	String couponImg;
	
	public String getCouponID() {
		return couponID;
	}
	
	public void setCouponID(String couponID) {
		this.couponID = couponID;
	}
	
	public String getCouponTypeID() {
		return couponTypeID;
	}
	
	public void setCouponTypeID(String couponTypeID) {
		this.couponTypeID = couponTypeID;
	}
	
	public String getCouponName() {
		return couponName;
	}
	
	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}
	
	public String getShopBanch() {
		return shopBanch;
	}
	
	public void setShopBanch(String shopBanch) {
		this.shopBanch = shopBanch;
	}
	
	public String getCouponDesc() {
		return couponDesc;
	}
	
	public void setCouponDesc(String couponDesc) {
		this.couponDesc = couponDesc;
	}
	
	public String getCouponUsedDesc() {
		return couponUsedDesc;
	}
	
	public void setCouponUsedDesc(String couponUsedDesc) {
		this.couponUsedDesc = couponUsedDesc;
	}
	
	public String getCouponPoint() {
		return couponPoint;
	}
	
	public void setCouponPoint(String couponPoint) {
		this.couponPoint = couponPoint;
	}
	
	/**
	 * Returns the value stored by setCouponText; no setter carries this getter's name.
	 */
	public String getCouponMarkText() {
		return couponText;
	}
	
	public void setCouponText(String couponText) {
		this.couponText = couponText;
	}
	
	public String getCouponImg() {
		return couponImg;
	}
	
	public void setCouponImg(String couponImg) {
		this.couponImg = couponImg;
	}
	
}
