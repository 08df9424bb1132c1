package com.ixrator.classes;

/**
 * One row of the country list: upper-case name, dial code and flag drawable id.
 */
public class CountryInfo {

	String countryName;
	String countryCode;
	int countryImage;

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public int getCountryImage() {
		return countryImage;
	}

	public void setCountryImage(int countryImage) {
		this.countryImage = countryImage;
	}
}
