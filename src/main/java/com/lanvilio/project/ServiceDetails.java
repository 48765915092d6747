/*
 * Holds one service record as strings: record id, person id, description, hours, date, year id,
 * school year, note and verifier. The nine-argument constructor fills every field, while the
 * five-argument one leaves year id, school year, note and verifier null. Hours are kept as text,
 * so totals need parsing by the caller.
 */
package com.lanvilio.project;

import java.io.Serializable;

public class ServiceDetails implements Serializable {
	private static final long serialVersionUID = 8412931822453081693L;
	
	private String description,servicerecordid,personid,hours,date,
            yearid,schoolyear,note,verifiedby;


    /**
     * Positional order is record id, person id, description, hours, date, then year id, school
     * year, note and verifier; passing them in field-declaration order would put description in
     * the record id.
     */
    public ServiceDetails(String servicerecordId, String personId, String description,
                          String hours, String date, String yearId, String schoolYear,
                          String note, String verifiedBy) {
        this.servicerecordid = servicerecordId;
        this.personid = personId;
        this.description = description;
        this.hours = hours;
        this.date = date;
        this.yearid = yearId;
        this.schoolyear = schoolYear;
        this.note = note;
        this.verifiedby =  verifiedBy;
    }

    /**
     * Sets only the first five values; yearid, schoolyear, note and verifiedby stay null.
     */
    public ServiceDetails(String serviceRecordId, String personId, String description,
                          String hours, String date) {
        this.servicerecordid = serviceRecordId;
        this.personid = personId;
        this.description = description;
        this.hours = hours;
        this.date = date;
    }

    public String getServicerecordid() {
		return servicerecordid;
	}

	public void setServicerecordid(String servicerecordid) {
		this.servicerecordid = servicerecordid;
	}

	public String getPersonid() {
		return personid;
	}

	public void setPersonid(String personid) {
		this.personid = personid;
	}

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getHours() {
		return hours;
	}
	public void setHours(String hours) {
		this.hours = hours;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}

    public String getYearid() {
        return yearid;
    }

    public void setYearid(String yearid) {
        this.yearid = yearid;
    }

    public String getSchoolyear() {
        return schoolyear;
    }

    public void setSchoolyear(String schoolyear) {
        this.schoolyear = schoolyear;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getVerifiedby() {
        return verifiedby;
    }

    public void setVerifiedby(String verifiedby) {
        this.verifiedby = verifiedby;
    }
	
}
