package com.lanvilio.project;

import java.io.Serializable;

/**
 * One entry of the parent directory: name, email, home phone, other phone, address and the
 * student's name, in the order Directory passes them. Directory also adds letter headers as
 * entries with only a name.
 */
public class parentDirectory implements Serializable {

	private static final long serialVersionUID = 1L;
	private String parentName;
	private String email;
	private String homePhone;
	private String otherPhone;
	private String address;
	private String student;

	/**
	 * Six String parameters in the order Directory passes them. For a letter header, every getter
	 * except getParentName returns null.
	 */
	public parentDirectory(String parentName, String email, String homePhone, String otherPhone,
			String address, String student) {

		this.parentName = parentName;
		this.email = email;
		this.homePhone = homePhone;
		this.otherPhone = otherPhone;
		this.address = address;
		this.student = student;
	}

	public String getParentName() {
		return parentName;
	}

	public String getEmail() {
		return email;
	}

	public String getHomePhone() {
		return homePhone;
	}

	public String getOtherPhone() {
		return otherPhone;
	}

	public String getAddress() {
		return address;
	}

	public String getStudent() {
		return student;
	}
}
