/*
 * Part of the stand-in for the school's JSON web service (see SchoolServer): the Student section's
 * requests of StudentData.ashx (terms, grade book, report card, weekly homework and lesson plans,
 * attendance, behavior, class schedule, class announcements, medical records, syllabi), answered
 * from the tables terms, classes, enrollments, grades, reportCardGrades, homework, lessonPlans,
 * attendance, behavior, classAnnouncements, medicalProfiles, medicalContacts, medicalRecords and
 * syllabi. A student's classes are the classes of its enrollments; dates are yyyy-MM-dd.
 */
package com.lanvilio.stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class StudentRequests {

    private static final String[] HOMEWORK_FIELDS = {"Homework_duedate", "Homework_title", "Homework_summary",
            "Homework_item", "Class", "HWType", "Class_name"};
    private static final String[] LESSON_FIELDS = {"Lesson_title", "Lesson_summary", "Class_name"};

    private final SchoolServer server;

    StudentRequests(SchoolServer server) {
        this.server = server;
        server.on("StudentData", "GetTermList", this::terms);
        server.on("StudentData", "GetStudentGradebookSummary", this::gradebook);
        server.on("StudentData", "GetStudentReportCardGrades", this::reportCard);
        server.on("StudentData", "GetWeeklyHomework", params -> homework(params, false));
        server.on("StudentData", "GetWeeklyHomeworkWithHTML", params -> homework(params, true));
        server.on("StudentData", "GetWeeklyLessonPlans", params -> lessonPlans(params, false));
        server.on("StudentData", "GetWeeklyLessonPlansWithHTML", params -> lessonPlans(params, true));
        server.on("StudentData", "GetStudentAttendanceSummary", this::attendance);
        server.on("StudentData", "GetStudentBehavior", this::behavior);
        server.on("StudentData", "GetStudentClassSchedule", this::schedule);
        server.on("StudentData", "GetClassAnnouncements", this::announcements);
        server.on("StudentData", "GetMedicalGeneral", this::medicalGeneral);
        server.on("StudentData", "GetMedicalDoctor", params -> medicalContact(params, "Doctor"));
        server.on("StudentData", "GetMedicalDentist", params -> medicalContact(params, "Dentist"));
        server.on("StudentData", "GetMedicalInsurance", params -> medicalContact(params, "Insurance"));
        server.on("StudentData", "GetMedicalConditions", params -> medicalRecords(params, "Condition", "Condition"));
        server.on("StudentData", "GetMedicalAllergies", params -> medicalRecords(params, "Allergy", "Allergy"));
        server.on("StudentData", "GetMedicalShotRecord", params -> medicalRecords(params, "Shot", "Code", "Name", "Date", "Comments"));
        server.on("StudentData", "GetMedicalMedications", params -> medicalRecords(params, "Medication", "Admissible", "Medication", "Comments"));
        server.on("StudentData", "GetMedicalEvents", params -> medicalRecords(params, "Event", "Date", "Comments"));
        server.on("StudentData", "GetOTCMedications", params -> medicalRecords(params, "OTC", "OTCID", "MedicationName",
                "StudentMedicationAllowed", "StudentMedicationNote"));
        server.on("StudentData", "GetSyllabusById", this::syllabi);
    }

    /** The terms of the student's school, each with the school's default term. */
    private JSONObject terms(Map<String, String> params) throws JSONException {
        JSONObject student = student(params);
        if (student == null) {
            return SchoolServer.error("Student not found");
        }
        List<JSONObject> terms = server.rows("terms", "DistrictCode", student.getString("DistrictCode"),
                "SchoolCode", student.getString("SchoolCode"));
        if (terms.isEmpty()) {
            return SchoolServer.error("No terms found for this school");
        }
        String defaultTerm = "";
        for (JSONObject term : terms) {
            if ("1".equals(term.optString("Default"))) {
                defaultTerm = term.getString("TermID");
            }
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject term : terms) {
            rows.add(copy(term, "Name", "TermID", "YearID", "FirstDay", "LastDay").put("DefaultTermID", defaultTerm));
        }
        return SchoolServer.success(rows);
    }

    /** Average and letter grade of each of the student's classes graded in the term. */
    private JSONObject gradebook(Map<String, String> params) throws JSONException {
        return termGrades(params, "grades", "Average", "LetterGrade", "GradeColor");
    }

    /** Report card grade of each of the student's classes graded in the term. */
    private JSONObject reportCard(Map<String, String> params) throws JSONException {
        return termGrades(params, "reportCardGrades", "ReportCardGrade", "GradeColor");
    }

    private JSONObject termGrades(Map<String, String> params, String table, String... fields) throws JSONException {
        JSONObject student = student(params);
        if (student == null) {
            return SchoolServer.error("Student not found");
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject cls : classes(student)) {
            JSONObject grade = server.row(table, "DistrictCode", student.getString("DistrictCode"),
                    "StudentID", student.getString("StudentID"), "ClassID", cls.getString("ClassID"),
                    "TermID", param(params, "TermID"));
            if (grade != null) {
                rows.add(copy(grade, fields).put("ClassID", cls.getString("ClassID"))
                        .put("ClassName", cls.getString("ClassName")));
            }
        }
        return SchoolServer.success(rows);
    }

    /** The seven days from LocalDate: a row for each day, then one for each homework of that day. */
    private JSONObject homework(Map<String, String> params, boolean html) throws JSONException {
        JSONObject student = student(params);
        if (student == null) {
            return SchoolServer.error("Student not found");
        }
        List<JSONObject> rows = new ArrayList<>();
        LocalDate from = LocalDate.parse(param(params, "LocalDate"));
        for (int d = 0; d < 7; d++) {
            String date = from.plusDays(d).toString();
            rows.add(blank(HOMEWORK_FIELDS).put("Homework_date", date).put("Homework_day", dayName(date))
                    .put("student", student.getString("StudentID")));
            for (JSONObject cls : classes(student)) {
                for (JSONObject hw : server.rows("homework", "DistrictCode", student.getString("DistrictCode"),
                        "ClassID", cls.getString("ClassID"), "Date", date)) {
                    rows.add(new JSONObject()
                            .put("Homework_date", date)
                            .put("Homework_day", dayName(date))
                            .put("Homework_duedate", hw.getString("DueDate"))
                            .put("Homework_title", hw.getString("Title"))
                            .put("Homework_summary", summary(hw.getString("Summary"), html))
                            .put("Homework_item", hw.optString("Items"))
                            .put("student", student.getString("StudentID"))
                            .put("Class", cls.getString("ClassID"))
                            .put("HWType", hw.optString("HWType"))
                            .put("Class_name", cls.getString("ClassName")));
                }
            }
        }
        return SchoolServer.success(rows);
    }

    /** The seven days from LocalDate: a row for each day, then one for each lesson plan of that day. */
    private JSONObject lessonPlans(Map<String, String> params, boolean html) throws JSONException {
        JSONObject student = student(params);
        if (student == null) {
            return SchoolServer.error("Student not found");
        }
        List<JSONObject> rows = new ArrayList<>();
        LocalDate from = LocalDate.parse(param(params, "LocalDate"));
        for (int d = 0; d < 7; d++) {
            String date = from.plusDays(d).toString();
            rows.add(blank(LESSON_FIELDS).put("Lesson_date", date).put("Lesson_day", dayName(date)));
            for (JSONObject cls : classes(student)) {
                for (JSONObject lesson : server.rows("lessonPlans", "DistrictCode", student.getString("DistrictCode"),
                        "ClassID", cls.getString("ClassID"), "Date", date)) {
                    rows.add(new JSONObject()
                            .put("Lesson_date", date)
                            .put("Lesson_day", dayName(date))
                            .put("Lesson_title", lesson.getString("Title"))
                            .put("Lesson_summary", summary(lesson.getString("Summary"), html))
                            .put("Class_name", cls.getString("ClassName")));
                }
            }
        }
        return SchoolServer.success(rows);
    }

    /** Absences and tardies of each of the student's classes, counted from FromDate to ToDate. */
    private JSONObject attendance(Map<String, String> params) throws JSONException {
        JSONObject student = student(params);
        if (student == null) {
            return SchoolServer.error("Student not found");
        }
        String from = param(params, "FromDate");
        String to = param(params, "ToDate");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject cls : classes(student)) {
            int absent = 0;
            int tardy = 0;
            for (JSONObject mark : server.rows("attendance", "DistrictCode", student.getString("DistrictCode"),
                    "StudentID", student.getString("StudentID"), "ClassID", cls.getString("ClassID"))) {
                if (within(mark.getString("Date"), from, to)) {
                    if ("Tardy".equalsIgnoreCase(mark.getString("Type"))) {
                        tardy++;
                    } else {
                        absent++;
                    }
                }
            }
            rows.add(new JSONObject().put("ClassID", cls.getString("ClassID")).put("Title", cls.getString("ClassName"))
                    .put("Absent", String.valueOf(absent)).put("Tardy", String.valueOf(tardy)));
        }
        return SchoolServer.success(rows);
    }

    /** The student's behavior incidents dated within the term. */
    private JSONObject behavior(Map<String, String> params) throws JSONException {
        JSONObject student = student(params);
        if (student == null) {
            return SchoolServer.error("Student not found");
        }
        JSONObject term = server.row("terms", "DistrictCode", student.getString("DistrictCode"), "TermID", param(params, "TermID"));
        if (term == null) {
            return SchoolServer.error("Term not found");
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject incident : server.rows("behavior", "DistrictCode", student.getString("DistrictCode"),
                "StudentID", student.getString("StudentID"))) {
            if (within(incident.getString("Date"), term.getString("FirstDay"), term.getString("LastDay"))) {
                rows.add(copy(incident, "Date", "Event", "Outcome", "MeritValue", "MeritName", "Comment", "Sort", "ReportedBy"));
            }
        }
        return SchoolServer.success(rows);
    }

    /** The student's classes of the year that meet on Date: on one of their Days, within a term. */
    private JSONObject schedule(Map<String, String> params) throws JSONException {
        JSONObject student = student(params);
        if (student == null) {
            return SchoolServer.error("Student not found");
        }
        String date = param(params, "Date");
        String year = param(params, "YearID");
        boolean schoolDay = false;
        for (JSONObject term : server.rows("terms", "DistrictCode", student.getString("DistrictCode"),
                "SchoolCode", student.getString("SchoolCode"), "YearID", year)) {
            schoolDay |= within(date, term.getString("FirstDay"), term.getString("LastDay"));
        }
        String day = String.valueOf("MTWRFSU".charAt(LocalDate.parse(date).getDayOfWeek().getValue() - 1));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject cls : classes(student)) {
            if (schoolDay && cls.getString("YearID").equals(year) && cls.getString("Days").contains(day)) {
                rows.add(copy(cls, "ClassID", "ClassName", "Faculty", "FacultyEmail", "MeetingTime", "PeriodLabel", "Room")
                        .put("Scheduled", "1"));
            }
        }
        return SchoolServer.success(rows);
    }

    /** The announcements of the student's classes, with class and teacher. */
    private JSONObject announcements(Map<String, String> params) throws JSONException {
        JSONObject student = student(params);
        if (student == null) {
            return SchoolServer.error("Student not found");
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject cls : classes(student)) {
            for (JSONObject ann : server.rows("classAnnouncements", "DistrictCode", student.getString("DistrictCode"),
                    "ClassID", cls.getString("ClassID"))) {
                rows.add(new JSONObject()
                        .put("AnnouncementID", ann.getString("AnnouncementID"))
                        .put("Announcement_Title", ann.getString("Title"))
                        .put("Announcement_Details", ann.getString("Details"))
                        .put("Announcements_Summary", ann.optString("Summary"))
                        .put("Announcement_Image", ann.optString("Image"))
                        .put("Announcement_Image_Small", ann.optString("ImageSmall"))
                        .put("BeginDate", ann.getString("BeginDate"))
                        .put("EndDate", ann.getString("EndDate"))
                        .put("Announcement_Class", cls.getString("ClassName"))
                        .put("Announcement_Teacher", cls.getString("Faculty")));
            }
        }
        return SchoolServer.success(rows);
    }

    /** The student's medical permission and blood type. */
    private JSONObject medicalGeneral(Map<String, String> params) throws JSONException {
        JSONObject student = student(params);
        if (student == null) {
            return SchoolServer.error("Student not found");
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject profile : server.rows("medicalProfiles", "DistrictCode", student.getString("DistrictCode"),
                "StudentID", student.getString("StudentID"))) {
            rows.add(copy(profile, "Permission", "Blood_Type"));
        }
        return SchoolServer.success(rows);
    }

    /** The student's doctor, dentist or insurance (table medicalContacts, by Kind). */
    private JSONObject medicalContact(Map<String, String> params, String kind) throws JSONException {
        JSONObject student = student(params);
        if (student == null) {
            return SchoolServer.error("Student not found");
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject contact : server.rows("medicalContacts", "DistrictCode", student.getString("DistrictCode"),
                "StudentID", student.getString("StudentID"), "Kind", kind)) {
            rows.add(copy(contact, "Name", "Phone", "Address", "Policy", "InsuranceGroup"));
        }
        return SchoolServer.success(rows);
    }

    /** The student's medical records of one Kind (table medicalRecords), with that kind's fields. */
    private JSONObject medicalRecords(Map<String, String> params, String kind, String... fields) throws JSONException {
        JSONObject student = student(params);
        if (student == null) {
            return SchoolServer.error("Student not found");
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject record : server.rows("medicalRecords", "DistrictCode", student.getString("DistrictCode"),
                "StudentID", student.getString("StudentID"), "Kind", kind)) {
            rows.add(copy(record, fields));
        }
        return SchoolServer.success(rows);
    }

    /** The syllabi of the student's classes of the year. */
    private JSONObject syllabi(Map<String, String> params) throws JSONException {
        JSONObject student = student(params);
        if (student == null) {
            return SchoolServer.error("Student not found");
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject cls : classes(student)) {
            for (JSONObject syllabus : server.rows("syllabi", "DistrictCode", student.getString("DistrictCode"),
                    "ClassID", cls.getString("ClassID"), "YearID", param(params, "YearID"))) {
                rows.add(new JSONObject().put("Title", syllabus.getString("Title")).put("Name", cls.getString("ClassName"))
                        .put("Syllabus_Text", syllabus.getString("Syllabus_Text")));
            }
        }
        return SchoolServer.success(rows);
    }

    /** A parameter by name in any letter case (the medical screens send "studentID"). */
    private static String param(Map<String, String> params, String name) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(name)) {
                return entry.getValue();
            }
        }
        return null;
    }

    private JSONObject student(Map<String, String> params) throws JSONException {
        return server.row("students", "DistrictCode", param(params, "DistrictCode"), "StudentID", param(params, "StudentID"));
    }

    /** The classes the student is enrolled in, in the order of the enrollments. */
    private List<JSONObject> classes(JSONObject student) throws JSONException {
        List<JSONObject> classes = new ArrayList<>();
        for (JSONObject enrollment : server.rows("enrollments", "DistrictCode", student.getString("DistrictCode"),
                "StudentID", student.getString("StudentID"))) {
            JSONObject cls = server.row("classes", "DistrictCode", student.getString("DistrictCode"),
                    "ClassID", enrollment.getString("ClassID"));
            if (cls != null) {
                classes.add(cls);
            }
        }
        return classes;
    }

    private static JSONObject copy(JSONObject record, String... fields) throws JSONException {
        JSONObject row = new JSONObject();
        for (String field : fields) {
            row.put(field, record.optString(field));
        }
        return row;
    }

    private static JSONObject blank(String... fields) throws JSONException {
        JSONObject row = new JSONObject();
        for (String field : fields) {
            row.put(field, "");
        }
        return row;
    }

    private static String dayName(String date) {
        return LocalDate.parse(date).getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US);
    }

    /** The summary as entered (HTML), or for the plain request with its tags left out. */
    private static String summary(String summary, boolean html) {
        return html ? summary : summary.replaceAll("<[^>]*>", "");
    }

    private static boolean within(String date, String from, String to) {
        return from != null && to != null && date.compareTo(from) >= 0 && date.compareTo(to) <= 0;
    }
}
