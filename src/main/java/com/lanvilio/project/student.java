package com.lanvilio.project;

import java.io.Serializable;

/**
 * A student of the family. The student screens only declare lists of it; the selected student
 * itself is kept in MyApp.
 */
public class student implements Serializable {

	/**
	 * Kept fixed so a serialized instance stays readable across builds of this class.
	 */
	private static final long serialVersionUID = 1L;
}
