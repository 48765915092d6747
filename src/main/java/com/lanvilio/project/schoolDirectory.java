package com.lanvilio.project;

import java.io.Serializable;

/**
 * One staff entry of the school directory. schools holds the staff member's schools, split from
 * the comma-separated "Schools" value. Directory also adds letter headers as entries with only a
 * name.
 */
public class schoolDirectory implements Serializable {

	private static final long serialVersionUID = 1L;
	private String staffName;
	private String title;
	private String email;
	private String workPhone;
	private String ext;
	private String photo;
	private String[] schools;

	public schoolDirectory(String staffName, String title, String email, String workPhone,
			String ext, String photo, String[] schools) {

		this.staffName = staffName;
		this.title = title;
		this.email = email;
		this.workPhone = workPhone;
		this.ext = ext;
		this.photo = photo;
		// The array is stored and returned as given, not copied, so changes made outside also
		// change this entry.
		this.schools = schools;
	}

	public String getStaffName() {
		return staffName;
	}

	public String getTitle() {
		return title;
	}

	public String getEmail() {
		return email;
	}

	public String getWorkPhone() {
		return workPhone;
	}

	public String getExt() {
		return ext;
	}

	public String getPhoto() {
		return photo;
	}

	public String[] getSchools() {
		return schools;
	}
}
