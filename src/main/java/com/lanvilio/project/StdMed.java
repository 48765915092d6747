package com.lanvilio.project;

import java.io.Serializable;

/**
 * Holds one medical entry as strings together with an int typechk tag. Four constructors each fill
 * a different subset of fields, and fields that are not passed stay null. medication and code are
 * set by no constructor and can only be filled through their setters.
 */
public class StdMed implements Serializable {
	private static final long serialVersionUID = 5725979433979765395L;
	
	private String details,name,date,comments,code,medication,admission;
	/**
	 * typechk is passed to every constructor, so every instance carries a tag even when most of
	 * its text fields are null.
	 */
	private int typechk;
	
	/**
	 * Sets only details and the tag.
	 */
	public StdMed(String details, int typechk) {
		    this.details = details;
		    this.typechk = typechk;
		
	}
	/**
	 * The first argument is admission, not details; name and date stay null.
	 */
	public StdMed(String admission,String details, String comments, int typechk) {
		this.details = details;
		this.admission = admission;
		this.comments = comments;
		this.typechk = typechk;

	}
	/**
	 * Fills details, name, date and comments; admission stays null.
	 */
	public StdMed(String details, String name, String date, String comments, int typechk) {
		    this.details = details;
		    this.name = name;
		    this.date = date;
		    this.comments = comments;
	    	this.typechk = typechk;
		
	}
    /**
     * Here date comes first, so new StdMed("a", "b", 1) stores "a" as the date and "b" as details,
     * whereas the two-argument form would take its string as details.
     */
    public StdMed(String date, String details, int type) {
        this.date = date;
        this.details = details;
        this.typechk = type;

    }

	public void setDetails(String details) {
		this.details = details;
	}
	public String getDetails() {
		return details;
	}
	public String getAdmission() {
		return admission;
	}
	public void setAdmission(String admission) {
		this.admission = admission;
	}
	public String getMedication() {
		return medication;
	}
	public void setMedication(String medication) {
		this.medication = medication;
	}
	public String getComments() {
		return comments;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public int getTypechk() {
		return typechk;
	}
	public void setTypechk(int typechk) {
		this.typechk = typechk;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
