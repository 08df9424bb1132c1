/*
 * Holds one booking row as strings: shop details, booking details and the booker's contact data.
 * Values are put in through setters and read back through getters. Only setBookingDate changes its
 * input before storing it, and getBookingStatusImg derives a drawable from the status code.
 */
package com.ixrator.booking;

import com.ixrator.classes.Util;
import com.ixrator.main.R;

/**
 * Fields are package-private and stay null until their setter is called.
 */
public class ListBooking {
	String 
		ShopId,
		ShopName,
		ShopLogo,
		ShopPhone,
		
		BookingID, 
		BookingDate,
		BookingTime,
		BookingPerson,
		BookingStatus,
		BookingStatusCode,
		
		UserName,
		UserPhone,
		UserEmail,
		BookingInquiry,
		BookingMsgToMember;
	
	/**
	 * Leaves every field null; callers fill the object through the setters.
	 */
	public ListBooking() {
	}
	
	// *** SET

	public void setShopId(String ShopId) {
		this.ShopId = ShopId;
	}
		
	public void setShopName(String ShopName) {
		this.ShopName = ShopName;
	}
	
	public void setShopLogo(String ShopLogo) {
		this.ShopLogo = ShopLogo;
	}
	
	public void setShopPhone(String ShopPhone) {
		this.ShopPhone = ShopPhone;
	}
	
	public void setBookingID(String BookingID) {
		this.BookingID = BookingID;
	}
	
	public void setBookingDate(String BookingDate) {
		// The date is stored already converted by Util.toDisplayDate. getBookingDate returns the
		// converted form, not the value passed in.
		this.BookingDate = Util.toDisplayDate(BookingDate);
	}
	
	public void setBookingTime(String BookingTime) {
		this.BookingTime = BookingTime;
	}
	
	public void setBookingPerson(String BookingPerson) {
		this.BookingPerson = BookingPerson;
	}
	
	public void setBookingStatus(String BookingStatus) {
		this.BookingStatus = BookingStatus;
	}
	
	public void setBookingStatusCode(String BookingStatusCode) {
		this.BookingStatusCode = BookingStatusCode;
	}
	
	public void setUserName(String UserName) {
		this.UserName = UserName;
	}
	
	public void setUserPhone(String UserPhone) {
		this.UserPhone = UserPhone;
	}
	
	public void setUserEmail(String UserEmail) {
		this.UserEmail = UserEmail;
	}
	
	/**
	 * The field is BookingInquiry, but the accessors drop the Booking prefix, as setMsgToMember
	 * and getMsgToMember do for BookingMsgToMember.
	 */
	public void setInquiry(String BookingInquiry) {
		this.BookingInquiry = BookingInquiry;
	}
	
	public void setMsgToMember(String MsgToMember) {
		this.BookingMsgToMember = MsgToMember;
	}
	
	
	// *** GET
	
	public String getShopId() {
        return ShopId;
    }
	
	public String getShopName() {
        return ShopName;
    }
	
	public String getShopLogo() {
        return ShopLogo;
    }
	
	public String getShopPhone() {
        return ShopPhone;
    }
	
	public String getBookingID() {
        return BookingID;
    }
	
	public String getBookingDate() {
        return BookingDate;
    }
	
	public String getBookingTime() {
        return BookingTime;
    }
	
	public String getBookingPerson() {
        return BookingPerson;
    }
	
	public String getBookingStatus() {
        return BookingStatus;
    }
	
	public String getBookingStatusCode() {
        return BookingStatusCode;
    }
	
	/**
	 * Maps BookingStatusCode to a status icon: "1" gives yellow, "2" green, and "3" red. Any other
	 * code also gives red through the initial value. BookingStatusCode must be set first, because
	 * equals is called on it and a null code throws NullPointerException.
	 */
	public int getBookingStatusImg() {
        int StatusImg = R.drawable.ic_status_red;
        
        if (BookingStatusCode.equals("1")) {
        	StatusImg = R.drawable.ic_status_yellow;
        } else if (BookingStatusCode.equals("2")) {
        	StatusImg = R.drawable.ic_status_green;
        } else if (BookingStatusCode.equals("3")) {
        	StatusImg = R.drawable.ic_status_red;
        }
        
        return StatusImg;
    }
	
	
	public String getUserName() {
        return UserName;
    }
	
	public String getUserPhone() {
        return UserPhone;
    }
	
	public String getUserEmail() {
        return UserEmail;
    }
	
	public String getInquiry() {
        return BookingInquiry;
    }
	
	public String getMsgToMember() {
        return BookingMsgToMember;
    }
	
}
