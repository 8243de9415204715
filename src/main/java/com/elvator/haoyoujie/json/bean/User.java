/*
 * A plain holder that is filled and read through its accessors. It has no JSON constructor, so
 * whoever builds it sets each field, and any field left unset stays null, 0 or false.
 */
package com.elvator.haoyoujie.json.bean;

/** A user's profile as the screens hold it (another user's page, my edit screen, the black list). */
public class User {
	/** Ticked in the black list for removal. */
	public boolean isChecked;
	private String uid;
	private String name;
	private String nick;
	private String headIcon;
	private String background;
	private String bgitem;
	private String provinceCode;
	private String cityCode;
	/**
	 * distance and lastVisit are kept as text, so sorting or arithmetic on them needs parsing
	 * first.
	 */
	private String distance;
	private String lastVisit;
	private String friendset;
	private String hobby;
	private String homePage;
	private String introduction;
	private String job;
	private String school;
	private String signature;
	private String loc;
	private String location;
	private String locationEven;
	private String location_ever;
	/**
	 * An int here, while SysMessage keeps sex and Vistor keeps gender as strings, so values moved
	 * between them need converting.
	 */
	private int sex;
	/**
	 * The birth date is kept as three separate ints, each 0 until set.
	 */
	private int birthyear;
	private int birthMonth;
	private int birthDay;
	private int isMarry;
	private String countryCode;
	private String personalSpurpose;
	private String flowerNum;
	/**
	 * These three flags stay false until their setters are called.
	 */
	private boolean black;
	private boolean collect;
	private boolean idol;

	public String getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public String getNick() {
		return nick;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public String getBackground() {
		return background;
	}

	public String getBgitem() {
		return bgitem;
	}

	public String getProvinceCode() {
		return provinceCode;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getDistance() {
		return distance;
	}

	public String getLastVisit() {
		return lastVisit;
	}

	public String getFriendset() {
		return friendset;
	}

	public String getHobby() {
		return hobby;
	}

	public String getHomePage() {
		return homePage;
	}

	public String getIntroduction() {
		return introduction;
	}

	public String getJob() {
		return job;
	}

	public String getSchool() {
		return school;
	}

	public String getSignature() {
		return signature;
	}

	public String getLoc() {
		return loc;
	}

	public String getLocation() {
		return location;
	}

	public String getLocationEven() {
		return locationEven;
	}

	public String getLocation_ever() {
		return location_ever;
	}

	public int getSex() {
		return sex;
	}

	public int getBirthyear() {
		return birthyear;
	}

	public int getBirthMonth() {
		return birthMonth;
	}

	public int getBirthDay() {
		return birthDay;
	}

	public int getIsMarry() {
		return isMarry;
	}

	public String getFlowerNum() {
		return flowerNum;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public void setBgitem(String bgitem) {
		this.bgitem = bgitem;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setLastVisit(String lastVisit) {
		this.lastVisit = lastVisit;
	}

	public void setFriendset(String friendset) {
		this.friendset = friendset;
	}

	public void setHobby(String hobby) {
		this.hobby = hobby;
	}

	public void setHomePage(String homePage) {
		this.homePage = homePage;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setLoc(String loc) {
		this.loc = loc;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setLocationEven(String locationEven) {
		this.locationEven = locationEven;
	}

	public void setLocation_ever(String location_ever) {
		this.location_ever = location_ever;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setBirthyear(int birthyear) {
		this.birthyear = birthyear;
	}

	public void setBirthMonth(int birthMonth) {
		this.birthMonth = birthMonth;
	}

	public void setBirthDay(int birthDay) {
		this.birthDay = birthDay;
	}

	public void setIsMarry(int isMarry) {
		this.isMarry = isMarry;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public void setPersonalSpurpose(String personalSpurpose) {
		this.personalSpurpose = personalSpurpose;
	}

	public void setFlowerNum(String flowerNum) {
		this.flowerNum = flowerNum;
	}

	public boolean isBlack() {
		return black;
	}

	public void setBlack(boolean black) {
		this.black = black;
	}

	public boolean isCollect() {
		return collect;
	}

	public void setCollect(boolean collect) {
		this.collect = collect;
	}

	public boolean isIdol() {
		return idol;
	}

	public void setIdol(boolean idol) {
		this.idol = idol;
	}
}
