/*
 * Holds one announcement as ten text fields: details, title, summary, two image values, begin and
 * end dates, an ID, a class and a teacher. The constructor sets all ten positionally and each
 * field has a getter and setter; none of them validates or defaults a value. beginDate and endDate
 * are plain strings, so deciding whether an announcement is current means parsing them elsewhere,
 * and nothing here requires the begin date to precede the end date. Serializable with a fixed
 * serialVersionUID.
 */
package com.lanvilio.project;

import java.io.Serializable;

public class schoolAnnouncement implements Serializable {

	private static final long serialVersionUID = 2215440109184436338L;
	private String announcementDetails;
	private String announcementTitle;
	/**
	 * announcementImage and announcementImageSmall are independent fields; setting one leaves the
	 * other unchanged.
	 */
	private String announcementImage;
	private String announcementSummary;
	private String announcementImageSmall;
	private String beginDate;
	private String endDate;
	private String announcementID;
	private String announcementClass;
	private String announcementTeacher;

	/**
	 * These details accessors sit before the constructor but behave like the others, returning and
	 * replacing the field as is.
	 */
	public String getAnnouncementDetails() {
		return announcementDetails;
	}

	public void setAnnouncementDetails(String announcementDetails) {
		this.announcementDetails = announcementDetails;
	}

	/**
	 * Details comes before title in the argument list; since all ten parameters are Strings,
	 * swapped arguments compile without warning.
	 */
	public schoolAnnouncement(String announcementDetails, String announcementTitle, String announcementImage,
			String announcementSummary, String announcementImageSmall, String beginDate, String endDate, String announcementID,
			String announcementClass, String announcementTeacher) {

		this.announcementDetails = announcementDetails;
		this.announcementTitle = announcementTitle;
		this.announcementImage = announcementImage;
		this.announcementSummary = announcementSummary;
		this.announcementImageSmall = announcementImageSmall;
		this.beginDate = beginDate;
		this.endDate = endDate;
		this.announcementID = announcementID;
		this.announcementClass = announcementClass;
		this.announcementTeacher = announcementTeacher;
	}

	public String getAnnouncementTitle() {
		return announcementTitle;
	}

	public void setAnnouncementTitle(String announcementTitle) {
		this.announcementTitle = announcementTitle;
	}

	public String getAnnouncementImage() {
		return announcementImage;
	}

	public void setAnnouncementImage(String announcementImage) {
		this.announcementImage = announcementImage;
	}

	public String getAnnouncementSummary() {
		return announcementSummary;
	}

	public void setAnnouncementSummary(String announcementSummary) {
		this.announcementSummary = announcementSummary;
	}

	public String getAnnouncementImageSmall() {
		return announcementImageSmall;
	}

	public void setAnnouncementImageSmall(String announcementImageSmall) {
		this.announcementImageSmall = announcementImageSmall;
	}

	public String getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	
	public String getAnnouncementID() {
		return announcementID;
	}

	public void setAnnouncementID(String announcementID) {
		this.announcementID = announcementID;
	}
	
	public String getAnnouncementClass() {
		return announcementClass;
	}

	public void setAnnouncementClass(String announcementClass) {
		this.announcementClass = announcementClass;
	}
	
	public String getAnnouncementTeacher() {
		return announcementTeacher;
	}

	public void setAnnouncementTeacher(String announcementTeacher) {
		this.announcementTeacher = announcementTeacher;
	}
}
