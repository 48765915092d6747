package com.lanvilio.project;

import java.io.Serializable;

/**
 * Holds one web form entry as four strings, date, title, form id and a hash value, all set by the
 * single constructor and changeable by setters.
 */
public class SchWebForms implements Serializable {
	private static final long serialVersionUID = -7704587156249560429L;

	/**
	 * hashcode is plain text stored with the form and has no link to Object.hashCode().
	 */
	private String date,title,webformid,hashcode;

	public SchWebForms(String date, String title, String webformid, String hashcode) {
		this.date = date;
		this.title = title;
		this.webformid = webformid;
		this.hashcode = hashcode;
	}

	public String getDate() {
		return date;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}

	public String getWebformid() {
		return webformid;
	}

	public void setWebformid(String webformid) {
		this.webformid = webformid;
	}

	public String getHashcode() {
		return hashcode;
	}

	public void setHashcode(String hashcode) {
		this.hashcode = hashcode;
	}

	public void setDate(String date) {
		this.date = date;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
