/*
 * Process-wide store of the signed-in session. It holds the login credentials and session id from
 * sign-in, and the person, families and schools given to setData. It also holds the current
 * family, school, student and term, the parent web permissions and the school colours. Screens
 * read and write it through plain getters and setters over static fields, so the last writer wins
 * and a value set on one screen is seen on every other. Nothing here checks or derives values
 * except getSelectedTermID, which falls back to the default term.
 */
package com.lanvilio.homeapp;

import java.util.HashMap;

import android.app.Application;

/**
 * The application object, holding the session of the signed-in user for every screen. All state
 * is kept in static fields, so an instance made with new MyApp() (as ColorChange does) sees the
 * same values as the one from getApplication(). Nothing is saved: after the process dies every
 * value is back to its default, and a null district code is what the screens take as an expired
 * session.
 */
public class MyApp extends Application {

	/**
	 * Fixed, and returned unchanged by getVersion; no setter changes it.
	 */
	private static final String version = "2.85";

	// login
	private static String username, password, dcode;
	/**
	 * Written only together, through setSession.
	 */
	private static String uuID, currenttime;
	private static String loginPersonName;

	// setData, after the family is chosen
	private static String firstname, lastname, personID, loginType, districtwide;
	/**
	 * setData stores the caller's arrays themselves rather than copies, and the getters hand those
	 * same arrays back. Writing into one of them therefore changes it for every screen.
	 */
	private static String[] familyID, familyName, schoolCode, schoolName, configSchoolIDs;

	// the current selection
	private static String selectedFamilyID, selectedFamilyName;
	/**
	 * Each selection stays until it is overwritten, even after another family or school is chosen,
	 * since nothing here clears it.
	 */
	private static String selectedSchoolCode, selectedSchoolName, selectedConfigSchoolID;
	private static String selectedStudentID, selectedStudentname;
	private static String[] studentID, studentname;
	private static String defaultTermID, selectedTermID, defaultYearID;

	// Home's fetches
	private static HashMap<String, String> parentsWebPermissions;
	// Colours are hex without the leading '#'. These plain defaults are used until Home has
	// fetched the school's colours.
	private static String topColor = "003366", topText = "FFFFFF", midColor = "FFFFFF", midText = "000000";
	private static String headerBackgroundImage;

	// default views chosen in Settings
	private static String defaultSchoolView, defaultStudentView, defaultFamilyView;

	public String getVersion() {
		return version;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		MyApp.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		MyApp.password = password;
	}

	public String getDcode() {
		return dcode;
	}

	public void setDcode(String dcode) {
		MyApp.dcode = dcode;
	}

	public void setSession(String uuID, String currenttime) {
		MyApp.uuID = uuID;
		MyApp.currenttime = currenttime;
	}

	public String getUUID() {
		return uuID;
	}

	public String getCurrenttime() {
		return currenttime;
	}

	public String getLoginPersonName() {
		return loginPersonName;
	}

	public void setLoginPersonName(String loginPersonName) {
		MyApp.loginPersonName = loginPersonName;
	}

	/**
	 * Replaces all ten fields at once. A field passed as null becomes null; nothing is checked.
	 */
	public void setData(String firstname, String lastname, String personID, String loginType,
			String districtwide, String[] familyID, String[] familyName, String[] schoolCode,
			String[] schoolName, String[] configSchoolIDs) {
		MyApp.firstname = firstname;
		MyApp.lastname = lastname;
		MyApp.personID = personID;
		MyApp.loginType = loginType;
		MyApp.districtwide = districtwide;
		MyApp.familyID = familyID;
		MyApp.familyName = familyName;
		MyApp.schoolCode = schoolCode;
		MyApp.schoolName = schoolName;
		MyApp.configSchoolIDs = configSchoolIDs;
	}

	/**
	 * Static, unlike most getters here, so it can be read without a MyApp reference. The value is
	 * the same either way.
	 */
	public static String getFirstname() {
		return firstname;
	}

	public String getPersonID() {
		return personID;
	}

	public String getLoginType() {
		return loginType;
	}

	public String getDistrictwide() {
		return districtwide;
	}

	public String[] getFamilyID() {
		return familyID;
	}

	public String[] getSchoolCode() {
		return schoolCode;
	}

	public String[] getSchoolName() {
		return schoolName;
	}

	public static String[] getConfigSchoolIDs() {
		return configSchoolIDs;
	}

	public String getSelectedFamilyID() {
		return selectedFamilyID;
	}

	public void setSelectedFamilyID(String selectedFamilyID) {
		MyApp.selectedFamilyID = selectedFamilyID;
	}

	public void setSelectedFamilyName(String selectedFamilyName) {
		MyApp.selectedFamilyName = selectedFamilyName;
	}

	public String getSelectedSchoolCode() {
		return selectedSchoolCode;
	}

	public void setSelectedSchoolCode(String selectedSchoolCode) {
		MyApp.selectedSchoolCode = selectedSchoolCode;
	}

	public String getSelectedSchoolName() {
		return selectedSchoolName;
	}

	public void setSelectedSchoolName(String selectedSchoolName) {
		MyApp.selectedSchoolName = selectedSchoolName;
	}

	public String getSelectedConfigSchoolID() {
		return selectedConfigSchoolID;
	}

	public void setSelectedConfigSchoolID(String selectedConfigSchoolID) {
		MyApp.selectedConfigSchoolID = selectedConfigSchoolID;
	}

	public String getSelectedStudentID() {
		return selectedStudentID;
	}

	public void setSelectedStudentID(String selectedStudentID) {
		MyApp.selectedStudentID = selectedStudentID;
	}

	public String getSelectedStudentname() {
		return selectedStudentname;
	}

	public void setSelectedStudentname(String selectedStudentname) {
		MyApp.selectedStudentname = selectedStudentname;
	}

	public String[] getStudentID() {
		return studentID;
	}

	public void setStudentID(String[] studentID) {
		MyApp.studentID = studentID;
	}

	public String[] getStudentname() {
		return studentname;
	}

	public void setStudentname(String[] studentname) {
		MyApp.studentname = studentname;
	}

	public void setDefaultTermID(String defaultTermID) {
		MyApp.defaultTermID = defaultTermID;
	}

	/**
	 * The term chosen on a screen, or the school's default term while none has been chosen.
	 */
	public String getSelectedTermID() {
		// Example: with default term "5" and nothing chosen, this gives "5". After
		// setSelectedTermID("7") it gives "7", and setting null brings back the default.
		if (selectedTermID == null) {
			return defaultTermID;
		}
		return selectedTermID;
	}

	public void setSelectedTermID(String selectedTermID) {
		MyApp.selectedTermID = selectedTermID;
	}

	public String getDefaultYearID() {
		return defaultYearID;
	}

	public void setDefaultYearID(String defaultYearID) {
		MyApp.defaultYearID = defaultYearID;
	}

	public HashMap<String, String> getParentsWebPermissions() {
		return parentsWebPermissions;
	}

	public void setParentsWebPermissions(HashMap<String, String> parentsWebPermissions) {
		MyApp.parentsWebPermissions = parentsWebPermissions;
	}

	/**
	 * All four colours change together. Callers put '#' in front before parsing, so each value
	 * must stay a hex colour that Color.parseColor accepts.
	 */
	public void setColor(String topColor, String topText, String midColor, String midText) {
		MyApp.topColor = topColor;
		MyApp.topText = topText;
		MyApp.midColor = midColor;
		MyApp.midText = midText;
	}

	public String getTopColor() {
		return topColor;
	}

	public String getTopText() {
		return topText;
	}

	public String getMidColor() {
		return midColor;
	}

	public String getMidText() {
		return midText;
	}

	public void setHeaderBackgroundImage(String headerBackgroundImage) {
		MyApp.headerBackgroundImage = headerBackgroundImage;
	}

	public static String getHeaderBackgroundImage() {
		return headerBackgroundImage;
	}

	public void setDefaultSchoolView(String defaultSchoolView) {
		MyApp.defaultSchoolView = defaultSchoolView;
	}

	public void setDefaultStudentView(String defaultStudentView) {
		MyApp.defaultStudentView = defaultStudentView;
	}

	public static void setDefaultFamilyView(String defaultFamilyView) {
		MyApp.defaultFamilyView = defaultFamilyView;
	}
}
