/*
 * Holds one billing summary row as strings: accounting system name and id, fiscal year name and
 * id, amount, a block value and a payment-available value. Every value is set through the
 * constructor and can be changed with setters. No field is converted or checked, so amount stays
 * text and anything that does arithmetic must parse it.
 */
package com.lanvilio.project;

import java.io.Serializable;

public class FamilyBillingMain implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible edits to the
	 * class; changing it makes previously serialized objects fail to deserialize.
	 */
	private static final long serialVersionUID = 8504469662878186723L;
	/**
	 * The arguments map by position: block goes to Block, and pa goes to Paymentavailable.
	 */
	public FamilyBillingMain(String accountingsystemname,String accountingsystemid,String fiscalyearname,String fiscalyearid ,String amount,String block,String pa) {
		super();
		this.accountingsystemname=accountingsystemname;
		this.accountingsystemid=accountingsystemid;
		this.fiscalyearname=fiscalyearname;
		this.fiscalyearid=fiscalyearid;
		this.amount = amount;
		this.Block = block;
		this.Paymentavailable = pa;
	}

	private String accountingsystemname;
	private String accountingsystemid;
	private String fiscalyearname;
	private String fiscalyearid;
	private String amount;
	private String Block;
	private String Paymentavailable;
	public String getAccountingsystemname() {
		return accountingsystemname;
	}
	public void setAccountingsystemname(String accountingsystemname) {
		this.accountingsystemname = accountingsystemname;
	}
	public String getAccountingsystemid() {
		return accountingsystemid;
	}
	public void setAccountingsystemid(String accountingsystemid) {
		this.accountingsystemid = accountingsystemid;
	}
	public String getFiscalyearname() {
		return fiscalyearname;
	}
	public void setFiscalyearname(String fiscalyearname) {
		this.fiscalyearname = fiscalyearname;
	}
	public String getFiscalyearid() {
		return fiscalyearid;
	}
	public void setFiscalyearid(String fiscalyearid) {
		this.fiscalyearid = fiscalyearid;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getBlock() {
		return Block;
	}

	public void setBlock(String block) {
		Block = block;
	}

	public String getPaymentavailable() {
		return Paymentavailable;
	}

	public void setPaymentavailable(String paymentavailable) {
		Paymentavailable = paymentavailable;
	}

	/**
	 * Static accessor for the serialization id; it does not depend on any instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
