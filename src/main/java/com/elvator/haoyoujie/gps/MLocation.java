/*
 * Holds a position in degrees together with its address parts. LocationUtils.getLocation2 fills
 * the position, address, country, province and city; any field left unset stays 0 or null.
 */
package com.elvator.haoyoujie.gps;

/**
 * A position with its address parts, as sent to the server by set_position.
 */
public class MLocation {
	private double latitude;
	private double longitude;
	/**
	 * The geocoder's address lines joined without a separator, or null when it returned none.
	 */
	private String address;
	private String country;
	private String province;
	private String city;
	private String district;
	private String street;
	private String street_number;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getStreet_number() {
		return street_number;
	}
}
