package com.lanvilio.project;

import java.io.Serializable;

/**
 * One syllabus of the selected student: its title, the class name and the syllabus text
 * (the "Syllabus_Text" value), which SyllabusDetails shows as the summary.
 */
public class STDSyllabus implements Serializable {

	private static final long serialVersionUID = 1L;
	private String title;
	private String name;
	private String summary;

	/**
	 * All three parameters are Strings in the order title, class name, syllabus text, so a swap
	 * still compiles.
	 */
	public STDSyllabus(String title, String name, String summary) {
		this.title = title;
		this.name = name;
		this.summary = summary;
	}

	public String getTitle() {
		return title;
	}

	public String getName() {
		return name;
	}

	public String getSummary() {
		return summary;
	}
}
