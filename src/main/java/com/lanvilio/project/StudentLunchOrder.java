/*
 * Holds one lunch order row as fifteen String fields, filled positionally by the constructor and
 * exposed through a getter and setter each. Amounts such as Price, FullPrice and ReducedPrice and
 * counts such as LunchOrderCount are kept as text, so any arithmetic or numeric comparison must
 * parse them first. No field is validated or defaulted; the constructor and setters store whatever
 * reference they get, null included. Serializable with a fixed serialVersionUID.
 */
package com.lanvilio.project;

import java.io.Serializable;

public class StudentLunchOrder implements Serializable {
	
	private static final long serialVersionUID = 5704870360126458497L;
	private String StudentID;
	private String Grade;
	private String Date;
	private String TodayDate;
	private String LunchMenu;
	/**
	 * LunchId and LunchID1 are separate fields with their own constructor parameters and
	 * accessors; setting one never changes the other.
	 */
	private String LunchId;
	private String LunchOrderCount;
	private String Paid;
	private String ItemNumber;
	private String LunchID1;
	private String Price;
	private String FullPrice;
	private String ReducedPrice;
	private String LunchMethod;
	private String LunchOrdering;
	
	/**
	 * Arguments are taken in field order, StudentID first and LunchOrdering fifteenth; because
	 * every parameter is a String, the compiler cannot catch two swapped arguments such as Date
	 * and TodayDate.
	 */
	public StudentLunchOrder (String StudentID, String Grade, String Date, String TodayDate, String LunchMenu, String LunchId, String LunchOrderCount,
			String Paid, String ItemNumber, String LunchID1, String Price, String FullPrice, String ReducedPrice, String LunchMethod, String LunchOrdering){
		
		this.StudentID = StudentID;
		this.Grade = Grade;
		this.Date = Date;
		this.TodayDate = TodayDate;
		this.LunchMenu = LunchMenu;
		this.LunchId = LunchId;
		this.LunchOrderCount = LunchOrderCount;
		this.Paid = Paid;
		this.ItemNumber = ItemNumber;
		this.LunchID1 = LunchID1;
		this.Price = Price;
		this.FullPrice = FullPrice;
		this.ReducedPrice = ReducedPrice;
		this.LunchMethod = LunchMethod;
		this.LunchOrdering = LunchOrdering;
	}

	public String getStudentID() {
		return StudentID;
	}

	public void setStudentID(String StudentID) {
		this.StudentID = StudentID;
	}
	
	public String getGrade() {
		return Grade;
	}

	public void setGrade(String Grade) {
		this.Grade = Grade;
	}
	
	public String getDate() {
		return Date;
	}

	public void setDate(String Date) {
		this.Date = Date;
	}
	
	public String getTodayDate() {
		return TodayDate;
	}

	public void setTodayDate(String TodayDate) {
		this.TodayDate = TodayDate;
	}
	
	public String getLunchMenu() {
		return LunchMenu;
	}

	public void setLunchMenu(String LunchMenu) {
		this.LunchMenu = LunchMenu;
	}
	
	
	public String getLunchId() {
		return LunchId;
	}

	public void setLunchId(String LunchId) {
		this.LunchId = LunchId;
	}
	
	public String getLunchOrderCount() {
		return LunchOrderCount;
	}

	public void setLunchOrderCount(String LunchOrderCount) {
		this.LunchOrderCount = LunchOrderCount;
	}
	
	public String getPaid() {
		return Paid;
	}

	public void setPaid(String Paid) {
		this.Paid = Paid;
	}
	
	public String getItemNumber() {
		return ItemNumber;
	}

	public void setItemNumber(String ItemNumber) {
		this.ItemNumber = ItemNumber;
	}
	
	public String getLunchID1() {
		return LunchID1;
	}

	public void setLunchID1(String LunchID1) {
		this.LunchID1 = LunchID1;
	}
	/**
	 * Price is kept apart from FullPrice and ReducedPrice; nothing in this class derives one from
	 * the others or keeps them consistent.
	 */
	public String getPrice() {
		return Price;
	}

	public void setPrice(String Price) {
		this.Price = Price;
	}
	
	public String getFullPrice() {
		return FullPrice;
	}

	public void setFullPrice(String FullPrice) {
		this.FullPrice = FullPrice;
	}
	
	public String getReducedPrice() {
		return ReducedPrice;
	}

	public void setReducedPrice(String ReducedPrice) {
		this.ReducedPrice = ReducedPrice;
	}
	
	public String getLunchMethod() {
		return LunchMethod;
	}

	public void setLunchMethod(String LunchMethod) {
		this.LunchMethod = LunchMethod;
	}
	
	public String getLunchOrdering() {
		return LunchOrdering;
	}

	public void setLunchOrdering(String LunchOrdering) {
		this.LunchOrdering = LunchOrdering;
	}
	

}
