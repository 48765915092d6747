/*
 * Part of the stand-in for the school's JSON web service (see SchoolServer): the School section's
 * requests of SchoolData.ashx (announcements, calendar events, staff and family directories, photo
 * albums and their photos, web forms, surveys), answered from the tables announcements,
 * calendarEvents, staffDirectory, familyDirectory, photoAlbums, photos, webForms and surveys of the
 * selected school. Dates are yyyy-MM-dd. Image fields of the records hold a path under
 * stubs/data/files/ (or are empty); replies give it as the "/FTP/" address of the district's host.
 */
package com.lanvilio.stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class SchoolRequests {

    private static final String[] ANNOUNCEMENT_FIELDS = {"AnnouncementID", "Announcement_Title", "Announcement_Details",
            "Announcements_Summary", "BeginDate", "EndDate"};
    private static final String[] EVENT_FIELDS = {"Title", "ScheduledDate", "BeginDate", "EndDate", "BeginTime", "EndTime",
            "Message", "Room", "ResponsiblePerson", "ResponsiblePersonEmail", "ResponsiblePersonPhone"};
    private static final String[] STAFF_FIELDS = {"Staff", "Title", "Email", "Work", "Extension", "Schools"};
    private static final String[] STUDENT_ENTRY_FIELDS = {"Student", "Grade", "Home", "Address", "Email", "Parents"};
    private static final String[] PARENT_ENTRY_FIELDS = {"Parents", "Home", "Email", "Other", "Address", "Student"};
    private static final String[] FORM_FIELDS = {"WebFormID", "Title", "Date", "HashCode"};
    private static final String[] SURVEY_FIELDS = {"surveyID", "Title", "Date", "ClassID", "HashCode"};

    private final SchoolServer server;

    SchoolRequests(SchoolServer server) {
        this.server = server;
        server.on("SchoolData", "GetAnnouncements", this::announcements);
        server.on("SchoolData", "GetCalendarEvents", this::calendarEvents);
        server.on("SchoolData", "GetSchoolDirectory", this::staffDirectory);
        server.on("SchoolData", "GetFamilyDirectory", this::familyDirectory);
        server.on("SchoolData", "getphotogallery", this::photoAlbums);
        server.on("SchoolData", "getphotolistforgallery", this::photos);
        server.on("SchoolData", "GetWebForms", params -> schoolList(params, "webForms", FORM_FIELDS));
        server.on("SchoolData", "GetSurveys", params -> schoolList(params, "surveys", SURVEY_FIELDS));
    }

    /** The school's announcements whose BeginDate to EndDate holds today. */
    private JSONObject announcements(Map<String, String> params) throws JSONException {
        String district = params.get("DistrictCode");
        if (!knownSchool(district, params.get("SchoolCode"))) {
            return unknownSchool(params.get("SchoolCode"));
        }
        String today = LocalDate.now().toString();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject a : server.rows("announcements", "DistrictCode", district, "SchoolCode", params.get("SchoolCode"))) {
            if (a.getString("BeginDate").compareTo(today) <= 0 && a.getString("EndDate").compareTo(today) >= 0) {
                rows.add(copy(a, ANNOUNCEMENT_FIELDS)
                        .put("Announcement_Image", fileAddress(district, a.getString("Announcement_Image")))
                        .put("Announcement_Image_Small", fileAddress(district, a.getString("Announcement_Image_Small"))));
            }
        }
        return SchoolServer.success(rows);
    }

    /**
     * The school's events scheduled from StartDate to EndDate: those for the whole school (empty
     * StudentID), and with a StudentID (StudentCalendar) also those of that student.
     */
    private JSONObject calendarEvents(Map<String, String> params) throws JSONException {
        if (!knownSchool(params.get("DistrictCode"), params.get("SchoolCode"))) {
            return unknownSchool(params.get("SchoolCode"));
        }
        String student = params.getOrDefault("StudentID", "");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject e : server.rows("calendarEvents", "DistrictCode", params.get("DistrictCode"),
                "SchoolCode", params.get("SchoolCode"))) {
            String date = e.getString("ScheduledDate");
            String forStudent = e.optString("StudentID", "");
            if (date.compareTo(params.get("StartDate")) >= 0 && date.compareTo(params.get("EndDate")) <= 0
                    && (forStudent.isEmpty() || forStudent.equals(student))) {
                rows.add(copy(e, EVENT_FIELDS));
            }
        }
        return SchoolServer.success(rows);
    }

    /** The staff of the school, each with the address of its photo (or an empty Photo). */
    private JSONObject staffDirectory(Map<String, String> params) throws JSONException {
        String district = params.get("DistrictCode");
        if (!knownSchool(district, params.get("SchoolCode"))) {
            return unknownSchool(params.get("SchoolCode"));
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject s : server.rows("staffDirectory", "DistrictCode", district, "SchoolCode", params.get("SchoolCode"))) {
            rows.add(copy(s, STAFF_FIELDS).put("Photo", fileAddress(district, s.getString("Photo"))));
        }
        return SchoolServer.success(rows);
    }

    /** The school's family directory entries of the DirectoryType asked for (Student or Parent). */
    private JSONObject familyDirectory(Map<String, String> params) throws JSONException {
        String district = params.get("DistrictCode");
        if (!knownSchool(district, params.get("SchoolCode"))) {
            return unknownSchool(params.get("SchoolCode"));
        }
        String type = params.get("DirectoryType");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject entry : server.rows("familyDirectory", "DistrictCode", district, "SchoolCode", params.get("SchoolCode"),
                "DirectoryType", type)) {
            if ("Student".equalsIgnoreCase(type)) {
                rows.add(copy(entry, STUDENT_ENTRY_FIELDS).put("Photo", fileAddress(district, entry.getString("Photo"))));
            } else {
                rows.add(copy(entry, PARENT_ENTRY_FIELDS));
            }
        }
        return SchoolServer.success(rows);
    }

    /** The school's photo albums (the gallery sends its district as "District"). */
    private JSONObject photoAlbums(Map<String, String> params) throws JSONException {
        String district = params.get("District");
        if (!knownSchool(district, params.get("SchoolCode"))) {
            return unknownSchool(params.get("SchoolCode"));
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject album : server.rows("photoAlbums", "DistrictCode", district, "SchoolCode", params.get("SchoolCode"))) {
            rows.add(copy(album, "ID", "Title", "Description")
                    .put("ThumbNail", fileAddress(district, album.getString("ThumbNail"))));
        }
        return SchoolServer.success(rows);
    }

    /** The photos of the school's album named by Gallery. */
    private JSONObject photos(Map<String, String> params) throws JSONException {
        String district = params.get("District");
        if (!knownSchool(district, params.get("SchoolCode"))) {
            return unknownSchool(params.get("SchoolCode"));
        }
        String gallery = params.getOrDefault("Gallery", "");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject photo : server.rows("photos", "DistrictCode", district, "SchoolCode", params.get("SchoolCode"),
                "Gallery", gallery)) {
            String address = fileAddress(district, photo.getString("Source"));
            rows.add(copy(photo, "ID", "Title", "Caption").put("Source", address).put("URL", address));
        }
        return SchoolServer.success(rows);
    }

    /** The records of a table for the school (web forms, surveys). */
    private JSONObject schoolList(Map<String, String> params, String table, String[] fields) throws JSONException {
        if (!knownSchool(params.get("DistrictCode"), params.get("SchoolCode"))) {
            return unknownSchool(params.get("SchoolCode"));
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : server.rows(table, "DistrictCode", params.get("DistrictCode"), "SchoolCode", params.get("SchoolCode"))) {
            rows.add(copy(r, fields));
        }
        return SchoolServer.success(rows);
    }

    private boolean knownSchool(String district, String school) throws JSONException {
        return server.row("schools", "DistrictCode", district, "SchoolCode", school) != null;
    }

    private static JSONObject unknownSchool(String school) {
        return SchoolServer.error("School " + school + " was not found");
    }

    /** The address that serves a file of stubs/data/files/, or "" for no file. */
    private static String fileAddress(String district, String path) {
        return path.isEmpty() ? "" : "https://" + district.toLowerCase() + ".client.lanvilio.com/FTP/" + path;
    }

    private static JSONObject copy(JSONObject record, String... fields) throws JSONException {
        JSONObject copy = new JSONObject();
        for (String field : fields) {
            copy.put(field, record.getString(field));
        }
        return copy;
    }
}
