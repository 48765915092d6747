/*
 * Holds one service-hours summary row as six strings: name, hours, type, id and two sort keys, all
 * set by the constructor and changeable by setters.
 */
package com.lanvilio.project;

import java.io.Serializable;

public class ServiceHours implements Serializable {
	private static final long serialVersionUID = -4920754790913349806L;
	/**
	 * sortorder and sortorder2 are text, so any numeric ordering by them must parse them first;
	 * string comparison would put "10" before "9".
	 */
	private String name,servicehours,type,id,sortorder,sortorder2;

	public ServiceHours(String name, String servicehours, String type, String id, String sortorder, String sortorder2) {
		this.name = name;
		this.servicehours = servicehours;
		this.type = type;
		this.id = id;
		this.sortorder = sortorder;
		this.sortorder2 = sortorder2;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

	public String getServicehours() {
		return servicehours;
	}

	public void setServicehours(String servicehours) {
		this.servicehours = servicehours;
	}

	public String getSortorder() {
		return sortorder;
	}

	public void setSortorder(String sortorder) {
		this.sortorder = sortorder;
	}

    public String getSortorder2() {
        return sortorder2;
    }

    public void setSortorder2(String sortorder2) {
        this.sortorder2 = sortorder2;
    }

}
