/*
 * Holds one event as eleven Strings, set once by the constructor and only read afterward through
 * getters. Nothing is parsed or validated, so a null or malformed value passes through unchanged.
 * Being Serializable, an event can be placed in an Intent extra or Bundle.
 */
package com.lanvilio.project;

import java.io.Serializable;

/**
 * One calendar event as the school web service sends it. Dates and times are kept as the
 * Strings the service gives: scheduledDate as yyyy-MM-dd, the begin and end values as
 * yyyy-MM-ddTHH:mm:ss.
 */
public class calendarEvents implements Serializable {

	/**
	 * A fixed ID lets serialized events be read back by the same class after it is rebuilt.
	 */
	private static final long serialVersionUID = 1L;
	private String title;
	private String scheduledDate;
	/**
	 * The format is fixed width with the largest unit first, so a plain String comparison orders
	 * two values of the same format by time.
	 */
	private String beginDate;
	private String endDate;
	private String beginTime;
	private String endTime;
	private String message;
	private String room;
	private String responsiblePerson;
	/**
	 * The contact fields may be null when the service omits them; callers must check before use.
	 */
	private String responsiblePersonEmail;
	private String responsiblePersonPhone;

	/**
	 * The arguments follow the field order. All are Strings, so swapping two neighbours still
	 * compiles and silently stores values in the wrong fields.
	 */
	public calendarEvents(String title, String scheduledDate, String beginDate, String endDate,
			String beginTime, String endTime, String message, String room,
			String responsiblePerson, String responsiblePersonEmail, String responsiblePersonPhone) {

		this.title = title;
		this.scheduledDate = scheduledDate;
		this.beginDate = beginDate;
		this.endDate = endDate;
		this.beginTime = beginTime;
		this.endTime = endTime;
		this.message = message;
		this.room = room;
		this.responsiblePerson = responsiblePerson;
		this.responsiblePersonEmail = responsiblePersonEmail;
		this.responsiblePersonPhone = responsiblePersonPhone;
	}

	public String getTitle() {
		return title;
	}

	public String getScheduledDate() {
		return scheduledDate;
	}

	public String getBeginDate() {
		return beginDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getMessage() {
		return message;
	}

	public String getRoom() {
		return room;
	}

	public String getResponsiblePerson() {
		return responsiblePerson;
	}

	public String getResponsiblePersonEmail() {
		return responsiblePersonEmail;
	}

	public String getResponsiblePersonPhone() {
		return responsiblePersonPhone;
	}
}
