package com.lanvilio.project;

import java.io.Serializable;

/**
 * One entry of the student directory, as Directory reads it: name, grade, photo, home phone,
 * email, address and the parents' names. Directory also adds letter headers as entries with
 * only a name.
 */
public class studentDirectory implements Serializable {

	private static final long serialVersionUID = 1L;
	private String studentName;
	private String grade;
	private String photo;
	private String homePhone;
	private String email;
	private String address;
	private String parents;

	/**
	 * StudentDirectory shows grade, home phone, email, address and parents only when they are
	 * non-null, and loads photo as a URL.
	 */
	public studentDirectory(String studentName, String grade, String photo, String homePhone,
			String email, String address, String parents) {

		this.studentName = studentName;
		this.grade = grade;
		this.photo = photo;
		this.homePhone = homePhone;
		this.email = email;
		this.address = address;
		this.parents = parents;
	}

	public String getStudentName() {
		return studentName;
	}

	public String getGrade() {
		return grade;
	}

	public String getPhoto() {
		return photo;
	}

	public String getHomePhone() {
		return homePhone;
	}

	public String getEmail() {
		return email;
	}

	public String getAddress() {
		return address;
	}

	public String getParents() {
		return parents;
	}
}
