package com.lanvilio.project;

import java.io.Serializable;

/**
 * One member of the family profile. The three phones are home, cell and work, in that order;
 * picturePath is the member's photo URL.
 */
public class FamilyMember implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String type;
	private String phone1;
	private String phone2;
	private String phone3;
	private String picturePath;
	private String address;
	private String email;

	/**
	 * All eight parameters are Strings, so callers must keep this order, phones as home, cell,
	 * work. The compiler cannot catch a swap.
	 */
	public FamilyMember(String name, String type, String phone1, String phone2, String phone3,
			String picturePath, String address, String email) {
		this.name = name;
		this.type = type;
		this.phone1 = phone1;
		this.phone2 = phone2;
		this.phone3 = phone3;
		this.picturePath = picturePath;
		this.address = address;
		this.email = email;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getPhone1() {
		return phone1;
	}

	public String getPhone2() {
		return phone2;
	}

	public String getPhone3() {
		return phone3;
	}

	public String getPicturePath() {
		return picturePath;
	}

	public String getAddress() {
		return address;
	}

	public String getEmail() {
		return email;
	}
}
