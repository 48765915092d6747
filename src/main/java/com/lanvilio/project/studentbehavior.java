/*
 * Records one behavior entry: action date, behavior, outcome, merit value and name, comment, a
 * sort value and who reported it, all as text. The constructor stores the eight arguments
 * positionally, and each field has a setter and getter that pass values through unchanged, nulls
 * included. Serializable with a fixed serialVersionUID.
 */
package com.lanvilio.project;

import java.io.Serializable;

public class studentbehavior implements Serializable {

	private static final long serialVersionUID = -6802989798563251406L;
	private String actionDate;
	private String behavior;
	private String outcome;
	/**
	 * meritValue is a String, so totals or numeric ordering need parsing first.
	 */
	private String meritValue;
	private String meritName;
	private String comment;
	/**
	 * sort is plain text too; compared as a String, "10" orders before "9".
	 */
	private String sort;
	private String reportedBy;

	public studentbehavior(String actionDate, String behavior, String outcome, String meritValue, String meritName,
			String comment, String sort, String reportedBy) {

		this.actionDate = actionDate;
		this.behavior = behavior;
		this.outcome = outcome;
		this.meritValue = meritValue;
		this.meritName = meritName;
		this.comment = comment;
		this.sort = sort;
		this.reportedBy = reportedBy;

	}

	public void setActionDate(String actionDate) {
		this.actionDate = actionDate;
	}

	public String getActionDate() {
		return this.actionDate;
	}

	public void setBehavior(String behavior) {
		this.behavior = behavior;
	}

	public String getBehavior() {
		return this.behavior;
	}

	public void setOutcome(String outcome) {
		this.outcome = outcome;
	}

	public String getOutcome() {
		return this.outcome;
	}

	public void setMeritValue(String meritValue) {
		this.meritValue = meritValue;
	}

	public String getMeritValue() {
		return this.meritValue;
	}

	public void setMeritName(String meritName) {
		this.meritName = meritName;
	}

	public String getMeritName() {
		return this.meritName;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getComment() {
		return this.comment;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getSort() {
		return this.sort;
	}
	
	public void setReportedBy(String reportedBy) {
		this.reportedBy = reportedBy;
	}

	public String getReportedBy() {
		return this.reportedBy;
	}
}
