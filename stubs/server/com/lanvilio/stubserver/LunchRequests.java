/*
 * Part of the stand-in for the school's JSON web service (see SchoolServer): lunch ordering.
 * StudentData.ashx GetStudentLunchOrderSummary (a month grid's days) and GetStudentLunchOrder (a day
 * and the lunch days around it); OnlineOrdering.ashx checkConfiguration, SaveWebLunchOrderMethodOne,
 * saveordersinprecheckout and checkoutlunchorders. Paying happens on an outside payment site: the
 * checkout only answers that site's address, and orders stay unpaid here.
 *
 * Tables: lunchConfiguration (DistrictCode, ConfigurationName, Value); lunchOrdering, one per school
 * (DistrictCode, SchoolCode, LunchMethod, OrderEnabled, BeginWebLunch, EndWebLunch as yyyy/MM/dd);
 * lunchMenus, the school's weekly menu (DistrictCode, SchoolCode, Weekday, ItemID, ItemNumber,
 * ItemName, FullPrice, ReducedPrice); lunchOrders (DistrictCode, FamilyID, StudentID, SchoolCode,
 * Date as yyyy-MM-dd, ItemID, Count, UnitPrice, Paid "0"/"1").
 */
package com.lanvilio.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class LunchRequests {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter WINDOW = DateTimeFormatter.ofPattern("yyyy/MM/dd");

    private final SchoolServer server;

    LunchRequests(SchoolServer server) {
        this.server = server;
        server.on("OnlineOrdering", "checkConfiguration", this::checkConfiguration);
        server.on("StudentData", "GetStudentLunchOrderSummary", this::summary);
        server.on("StudentData", "GetStudentLunchOrder", this::dayOrders);
        server.on("OnlineOrdering", "SaveWebLunchOrderMethodOne", this::saveOne);
        server.on("OnlineOrdering", "saveordersinprecheckout", this::saveBeforeCheckout);
        server.on("OnlineOrdering", "checkoutlunchorders", this::checkout);
    }

    /** The district's setting of the name asked for (StudentLunch and FamilyAccounting ask for AndroidPayNowEnable). */
    private JSONObject checkConfiguration(Map<String, String> params) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject setting : server.rows("lunchConfiguration", "DistrictCode", params.get("DistrictCode"),
                "ConfigurationName", params.get("ConfigurationName"))) {
            rows.add(new JSONObject().put("ConfigurationName", setting.getString("ConfigurationName"))
                    .put("Value", setting.getString("Value")));
        }
        return SchoolServer.success(rows);
    }

    /**
     * One row for each day from StartDate to LastDate (the month grid's first and last cell), then the
     * family's amount due, whether ordering is on, and the ordering window of the student's school.
     */
    private JSONObject summary(Map<String, String> params) throws JSONException {
        String district = params.get("DistrictCode");
        JSONObject student = student(district, params.get("StudentID"));
        if (student == null) {
            return SchoolServer.error("Student not found");
        }
        JSONObject ordering = ordering(district, student.getString("SchoolCode"));
        LocalDate first = date(params.get("StartDate"));
        LocalDate last = date(params.get("LastDate"));
        if (ordering == null || first == null || last == null) {
            return SchoolServer.error("Lunch ordering is not set up for this school");
        }
        List<JSONObject> days = new ArrayList<>();
        for (LocalDate day = first; !day.isAfter(last); day = day.plusDays(1)) {
            List<JSONObject> menu = menu(student, day);
            int ordered = 0;
            int unpaid = 0;
            for (JSONObject order : orders(student, day)) {
                ordered++;
                if ("0".equals(order.getString("Paid"))) {
                    unpaid++;
                }
            }
            boolean open = !menu.isEmpty() && orderable(ordering, day);
            List<String> names = new ArrayList<>();
            for (JSONObject item : menu) {
                names.add(item.getString("ItemName"));
            }
            days.add(new JSONObject()
                    .put("Date", DAY.format(day))
                    .put("TodayDate", DAY.format(LocalDate.now()))
                    .put("LunchOrderCount", ordered > 0 ? "1" : "0")
                    .put("Paid", ordered > 0 && unpaid == 0 ? "1" : "0")
                    .put("LunchMethod", ordering.getString("LunchMethod"))
                    .put("LunchOrdering", open ? "1" : "0")
                    .put("LunchMenu", open ? "Orders available" : String.join(", ", names)));
        }
        JSONObject due = new JSONObject().put("TransactionPrice", String.format(Locale.US, "%.2f",
                amountDue(district, params.get("FamilyID"))));
        JSONObject enabled = new JSONObject().put("orderEnabled", ordering.getString("OrderEnabled"));
        JSONObject window = new JSONObject()
                .put("BeginWebLunch", ordering.getString("BeginWebLunch"))
                .put("EndWebLunch", ordering.getString("EndWebLunch"));
        return SchoolServer.success(days, Collections.singletonList(due), Collections.singletonList(enabled),
                Collections.singletonList(window));
    }

    /**
     * The menu of the selected day and of the lunch days just before and after it (within StartDate and
     * LastDate, the ordering window), with the orders of each of the family's students (of the student
     * alone for a student's login); by date, then student. LunchID1 is "null" on the selected day when
     * no later lunch day follows.
     */
    private JSONObject dayOrders(Map<String, String> params) throws JSONException {
        String district = params.get("DistrictCode");
        List<JSONObject> students = "Student".equalsIgnoreCase(params.get("UserType"))
                ? server.rows("students", "DistrictCode", district, "StudentID", params.get("StudentID"))
                : server.rows("students", "DistrictCode", district, "FamilyID", params.get("FamilyID"));
        LocalDate selected = date(params.get("Date"));
        if (students.isEmpty() || selected == null) {
            return SchoolServer.error("No students found for lunch ordering");
        }
        LocalDate first = date(params.get("StartDate"));
        LocalDate last = date(params.get("LastDate"));
        LocalDate before = null;
        for (LocalDate day = selected.minusDays(1); first != null && !day.isBefore(first) && before == null; day = day.minusDays(1)) {
            before = lunchDay(students, day) ? day : null;
        }
        LocalDate after = null;
        for (LocalDate day = selected.plusDays(1); last != null && !day.isAfter(last) && after == null; day = day.plusDays(1)) {
            after = lunchDay(students, day) ? day : null;
        }
        List<JSONObject> rows = new ArrayList<>();
        for (LocalDate day : new LocalDate[] {before, selected, after}) {
            if (day == null) {
                continue;
            }
            for (JSONObject student : students) {
                JSONObject ordering = ordering(district, student.getString("SchoolCode"));
                for (JSONObject item : menu(student, day)) {
                    JSONObject order = order(student, day, item.getString("ItemID"));
                    String itemID = item.getString("ItemID");
                    rows.add(new JSONObject()
                            .put("StudentID", student.getString("StudentID"))
                            .put("Grade", student.optString("GradeLevel"))
                            .put("Date", DAY.format(day) + "T00:00:00")
                            .put("TodayDate", DAY.format(LocalDate.now()))
                            .put("LunchMenu", item.getString("ItemName"))
                            .put("LunchID", itemID)
                            .put("LunchOrderCount", order == null ? "0" : order.getString("Count"))
                            .put("Paid", order != null && "1".equals(order.getString("Paid")) ? "true" : "false")
                            .put("ItemNumber", item.getString("ItemNumber"))
                            .put("LunchID1", day.equals(selected) && after == null ? "null" : itemID)
                            .put("Price", item.getString("FullPrice"))
                            .put("FullPrice", item.getString("FullPrice"))
                            .put("ReducedPrice", item.getString("ReducedPrice"))
                            .put("LunchMethod", ordering == null ? "0" : ordering.getString("LunchMethod"))
                            .put("LunchOrdering", ordering != null && orderable(ordering, day) ? "1" : "0"));
                }
            }
        }
        return SchoolServer.success(rows);
    }

    /** Lunch method "0": Save "0" adds one of the item to the student's day, "1" removes one. */
    private JSONObject saveOne(Map<String, String> params) throws JSONException {
        String district = params.get("DistrictCode");
        JSONObject student = student(district, params.get("StudentID"));
        LocalDate day = date(params.get("Date"));
        String refused = refusal(district, student, day, params.get("ItemID"));
        if (refused != null) {
            return SchoolServer.error(refused);
        }
        JSONObject order = order(student, day, params.get("ItemID"));
        int count = order == null ? 0 : Integer.parseInt(order.getString("Count"));
        if ("1".equals(params.get("Save"))) {
            if (count == 0) {
                return SchoolServer.error("There is no order of this item to remove");
            }
            count--;
        } else {
            count++;
        }
        return SchoolServer.success(Collections.singletonList(setCount(student, day, params.get("ItemID"), count)));
    }

    /** Lunch method "1": OrderItemDetails, a JSON list of the day's picks, each with the item's new Count. */
    private JSONObject saveBeforeCheckout(Map<String, String> params) throws JSONException {
        String district = params.get("DistrictCode");
        JSONArray items;
        try {
            items = new JSONArray(params.getOrDefault("OrderItemDetails", ""));
        } catch (JSONException e) {
            return SchoolServer.error("The order items could not be read");
        }
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String refused = refusal(district, student(district, item.optString("StudentID")),
                    date(item.optString("Date")), item.optString("ItemID"));
            if (refused != null) {
                return SchoolServer.error(refused);
            }
        }
        List<JSONObject> saved = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject student = student(district, item.getString("StudentID"));
            saved.add(setCount(student, date(item.getString("Date")), item.getString("ItemID"),
                    Math.max(0, Integer.parseInt(item.getString("Count")))));
        }
        return SchoolServer.success(saved);
    }

    /** The outside payment site's page for the family and the amount the app sends. */
    private JSONObject checkout(Map<String, String> params) throws JSONException {
        String district = param(params, "DistrictCode");
        String family = params.get("FamilyID");
        if (server.row("families", "DistrictCode", district, "FamilyID", family) == null) {
            return SchoolServer.error("Family not found");
        }
        if (amountDue(district, family) <= 0) {
            return SchoolServer.error("There are no unpaid lunch orders");
        }
        String url = "https://" + district.toLowerCase() + ".client.schoolportal.example/LunchPayment/Checkout.cfm?"
                + "DistrictCode=" + district + "&FamilyID=" + family + "&Amount=" + params.get("TotalAmount");
        return SchoolServer.success(Collections.singletonList(new JSONObject().put("PaymentUrl", url)));
    }

    /** Why an order of the item for the student's day cannot be changed, or null when it can. */
    private String refusal(String district, JSONObject student, LocalDate day, String itemID) throws JSONException {
        if (student == null || day == null) {
            return "Student not found";
        }
        JSONObject ordering = ordering(district, student.getString("SchoolCode"));
        if (ordering == null || !orderable(ordering, day)) {
            return "Lunch ordering is closed for " + DAY.format(day);
        }
        boolean onMenu = false;
        for (JSONObject item : menu(student, day)) {
            onMenu |= item.getString("ItemID").equals(itemID);
        }
        if (!onMenu) {
            return "This item is not on the menu of " + DAY.format(day);
        }
        JSONObject order = order(student, day, itemID);
        if (order != null && "1".equals(order.getString("Paid"))) {
            return "This order has been paid and cannot be changed";
        }
        return null;
    }

    /** Sets the count of the student's unpaid order of the item on the day; a count of 0 drops it. */
    private JSONObject setCount(JSONObject student, LocalDate day, String itemID, int count) throws JSONException {
        JSONArray all = server.table("lunchOrders");
        JSONObject order = order(student, day, itemID);
        if (order == null) {
            JSONObject price = null;
            for (JSONObject item : menu(student, day)) {
                price = item.getString("ItemID").equals(itemID) ? item : price;
            }
            order = new JSONObject()
                    .put("DistrictCode", student.getString("DistrictCode"))
                    .put("FamilyID", student.getString("FamilyID"))
                    .put("StudentID", student.getString("StudentID"))
                    .put("SchoolCode", student.getString("SchoolCode"))
                    .put("Date", DAY.format(day))
                    .put("ItemID", itemID)
                    .put("Count", "0")
                    .put("UnitPrice", price.getString("FullPrice"))
                    .put("Paid", "0");
            all.put(order);
        }
        order.put("Count", String.valueOf(count));
        if (count == 0) {
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i) == order) {
                    all.remove(i);
                    break;
                }
            }
        }
        return order;
    }

    /** The sum of Count x UnitPrice over the family's unpaid orders. */
    private double amountDue(String district, String family) throws JSONException {
        double due = 0;
        for (JSONObject order : server.rows("lunchOrders", "DistrictCode", district, "FamilyID", family, "Paid", "0")) {
            due += Integer.parseInt(order.getString("Count")) * Double.parseDouble(order.getString("UnitPrice"));
        }
        return due;
    }

    /** A day can be ordered when ordering is on, the day is in the window, and it is not past. */
    private static boolean orderable(JSONObject ordering, LocalDate day) throws JSONException {
        LocalDate begin = windowDate(ordering.getString("BeginWebLunch"));
        LocalDate end = windowDate(ordering.getString("EndWebLunch"));
        return "1".equals(ordering.getString("OrderEnabled")) && begin != null && end != null
                && !day.isBefore(begin) && !day.isAfter(end) && !day.isBefore(LocalDate.now());
    }

    private boolean lunchDay(List<JSONObject> students, LocalDate day) throws JSONException {
        for (JSONObject student : students) {
            if (!menu(student, day).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** The items of the student's school's menu for the day's weekday. */
    private List<JSONObject> menu(JSONObject student, LocalDate day) throws JSONException {
        return server.rows("lunchMenus", "DistrictCode", student.getString("DistrictCode"),
                "SchoolCode", student.getString("SchoolCode"),
                "Weekday", day.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US));
    }

    private List<JSONObject> orders(JSONObject student, LocalDate day) throws JSONException {
        return server.rows("lunchOrders", "DistrictCode", student.getString("DistrictCode"),
                "StudentID", student.getString("StudentID"), "Date", DAY.format(day));
    }

    private JSONObject order(JSONObject student, LocalDate day, String itemID) throws JSONException {
        return server.row("lunchOrders", "DistrictCode", student.getString("DistrictCode"),
                "StudentID", student.getString("StudentID"), "Date", DAY.format(day), "ItemID", itemID);
    }

    private JSONObject student(String district, String studentID) throws JSONException {
        return server.row("students", "DistrictCode", district, "StudentID", studentID);
    }

    private JSONObject ordering(String district, String school) throws JSONException {
        return server.row("lunchOrdering", "DistrictCode", district, "SchoolCode", school);
    }

    /** A parameter whatever the case of its name (checkoutlunchorders sends "districtCode"). */
    private static String param(Map<String, String> params, String name) {
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getKey().equalsIgnoreCase(name)) {
                return param.getValue();
            }
        }
        return null;
    }

    /** yyyy-MM-dd as the app sends it: days and months may come unpadded, and a time may follow a "T". */
    private static LocalDate date(String value) {
        if (value == null) {
            return null;
        }
        try {
            return LocalDate.parse(value.split("T", 2)[0].trim(), DateTimeFormatter.ofPattern("y-M-d"));
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static LocalDate windowDate(String value) {
        try {
            return LocalDate.parse(value, WINDOW);
        } catch (DateTimeParseException e) {
            return null;
        }
    }
}
