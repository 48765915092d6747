package com.lanvilio.project;

import java.io.Serializable;

/**
 * One school term: its ID, name and first and last day, as the term list of the web service
 * gives them.
 */
public class SchoolTerm implements Serializable {

	private static final long serialVersionUID = 1L;
	private String termId;
	private String name;
	private String firstDay;
	private String lastDay;

	/**
	 * The first and last day are kept as the service's Strings and are never parsed here.
	 */
	public SchoolTerm(String termId, String name, String firstDay, String lastDay) {
		this.termId = termId;
		this.name = name;
		this.firstDay = firstDay;
		this.lastDay = lastDay;
	}

	public String getTermId() {
		return termId;
	}

	public String getFirstDay() {
		return firstDay;
	}

	public String getLastDay() {
		return lastDay;
	}
}
