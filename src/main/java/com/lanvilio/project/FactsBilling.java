/*
 * Holds one accounting row as eight Strings, all set once by one of three constructors and only
 * read afterward, since there are no setters. The first constructor has no account or student
 * fields. The second adds the account name and credit balance. The third replaces the remaining
 * amount with the student's ID and names. Amounts stay as the text given, with no parsing.
 */
package com.lanvilio.project;

import java.io.Serializable;

/**
 * One row of the FACTS accounting lists. Each screen uses its own constructor and leaves the
 * other fields null. A termName of "-1" marks a section header row.
 */
public class FactsBilling implements Serializable {

	/**
	 * A fixed ID keeps serialized rows readable by the same class when the class is rebuilt.
	 */
	private static final long serialVersionUID = 1L;
	private String activityType;
	private String termName;
	private String accountName;
	private String creditBalance;
	private String remainingAmountDue;
	private String studentId;
	private String studentLastName;
	private String studentFirstName;

	/**
	 * Only activity type, term and remaining amount are set; the other five fields stay null.
	 */
	public FactsBilling(String activityType, String termName, String remainingAmountDue) {
		this.activityType = activityType;
		this.termName = termName;
		this.remainingAmountDue = remainingAmountDue;
	}

	public FactsBilling(String activityType, String termName, String accountName,
			String creditBalance, String remainingAmountDue) {
		this.activityType = activityType;
		this.termName = termName;
		this.accountName = accountName;
		this.creditBalance = creditBalance;
		this.remainingAmountDue = remainingAmountDue;
	}

	/**
	 * remainingAmountDue stays null here, so rows from this constructor have no amount due.
	 */
	public FactsBilling(String activityType, String termName, String accountName,
			String creditBalance, String studentId, String studentLastName, String studentFirstName) {
		this.activityType = activityType;
		this.termName = termName;
		this.accountName = accountName;
		this.creditBalance = creditBalance;
		this.studentId = studentId;
		this.studentLastName = studentLastName;
		this.studentFirstName = studentFirstName;
	}

	public String getActivityType() {
		return activityType;
	}

	public String getTermName() {
		return termName;
	}

	public String getAccountName() {
		return accountName;
	}

	public String getCreditBalance() {
		return creditBalance;
	}

	public String getRemainingAmountDue() {
		return remainingAmountDue;
	}

	public String getStudentId() {
		return studentId;
	}

	public String getStudentLastName() {
		return studentLastName;
	}

	public String getStudentFirstName() {
		return studentFirstName;
	}
}
