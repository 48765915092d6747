/*
 * Part of the stand-in for the school's JSON web service (see SchoolServer): the Family and PayCenter
 * screens. FamilyData.ashx answers the family profile, the family's accounting balances (summed from
 * its charges) and the service hours, whose entries a parent adds, changes and removes;
 * OnlineOrdering.ashx GetDetailsForBalancePayment and FactsData.ashx's Sso* requests answer the address
 * of an outside payment page (here a page of this server that shows what the app sent), and
 * GetFactsBalance the family's PayCenter balances, one group per school and term.
 */
package com.lanvilio.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Creating one registers every handler of this class with the given server, so it needs no other
 * call to take effect. Each handler reads the request's parameters as strings, looks rows up in
 * the server's tables, and answers through SchoolServer.success or SchoolServer.error; only the
 * service-hours handlers change a table.
 */
class FamilyRequests {

    /**
     * The only state kept here; every table read or written belongs to this server.
     */
    private final SchoolServer server;

    /**
     * The lambdas choose which parameter names the person: parents come as PersonID, students as
     * studentID. Saving a new entry and updating one share saveServiceHours, told apart by its
     * flag.
     */
    FamilyRequests(SchoolServer server) {
        this.server = server;
        server.on("FamilyData", "getfamilyprofile", this::profile);
        server.on("FamilyData", "GetFamilyAccountingBalance", this::accountingBalance);
        server.on("OnlineOrdering", "GetDetailsForBalancePayment", this::balancePayment);
        server.on("FamilyData", "getfamilyservicehours_summary", this::serviceHoursSummary);
        server.on("FamilyData", "GetParentServiceHours", params -> serviceHours(params, params.get("PersonID"), true));
        server.on("FamilyData", "GetStudentServiceHours", params -> serviceHours(params, params.get("studentID"), false));
        server.on("FamilyData", "SaveParentServiceHours_New", params -> saveServiceHours(params, false));
        server.on("FamilyData", "saveparentservicehours_update", params -> saveServiceHours(params, true));
        server.on("FamilyData", "deleteParentServiceHours", this::deleteServiceHours);
        server.on("FactsData", "GetFactsBalance", this::factsBalance);
        server.on("FactsData", "SsoFactsHome", params -> factsPage(params, "Home"));
        server.on("FactsData", "SsoFactsAddFunds", params -> factsPage(params, "AddFunds"));
        server.on("FactsData", "SsoFactsMakePayment", params -> factsPage(params, "MakePayment"));
    }

    /** The family the request names, or null when the district has no such family. */
    private JSONObject family(Map<String, String> params) throws JSONException {
        // Both district and family must match, so a family ID from another district counts as not
        // found. Most handlers call this first and answer an error when it gives null.
        return server.row("families", "DistrictCode", params.get("DistrictCode"), "FamilyID", params.get("FamilyID"));
    }

    private static String money(double amount) {
        // Locale.US keeps a dot as the decimal sign whatever the default locale is: 12.5 gives
        // "12.50", and -3 gives "-3.00".
        return String.format(Locale.US, "%.2f", amount);
    }

    private static String encode(String value) {
        try {
            // A null value is sent as an empty parameter rather than the text "null".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this exception is not expected here.
            throw new IllegalStateException(e);
        }
    }

    /** The address of a page of this server for the district, its query carrying the given pairs. */
    private static String page(String district, String path, String... nameValues) {
        // The host is built from the district code in lower case; a null district throws here.
        StringBuilder url = new StringBuilder("https://").append(district.toLowerCase()).append(".client.lanvilio.com/").append(path);
        // Names are appended as given and only values are encoded. A trailing name without a value
        // is dropped: with "FamilyID","12","UserID",null the query is "?FamilyID=12&UserID=", and
        // a fifth odd argument would add nothing.
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            url.append(i == 0 ? '?' : '&').append(nameValues[i]).append('=').append(encode(nameValues[i + 1]));
        }
        return url.toString();
    }

    // ---- profile

    private JSONObject profile(Map<String, String> params) throws JSONException {
        String district = params.get("DistrictCode");
        if (family(params) == null) {
            return SchoolServer.error("Family not found");
        }
        List<JSONObject> members = new ArrayList<>();
        for (JSONObject m : server.rows("familyMembers", "DistrictCode", district, "FamilyID", params.get("FamilyID"))) {
            // optString gives "" for a member without a Photo, which then stays "" instead of
            // becoming an address.
            String photo = m.optString("Photo");
            // Home, cell and work phones become Phone1, Phone2 and Phone3; missing fields become
            // "".
            members.add(new JSONObject()
                    .put("PersonID", m.getString("PersonID"))
                    .put("Name", m.getString("FirstName") + " " + m.getString("LastName"))
                    .put("Type", m.getString("Type"))
                    .put("Photo", photo.isEmpty() ? "" : "https://" + district.toLowerCase() + ".client.lanvilio.com/FTP/" + photo)
                    .put("Phone1", m.optString("HomePhone"))
                    .put("Phone2", m.optString("CellPhone"))
                    .put("Phone3", m.optString("WorkPhone"))
                    .put("Address", m.optString("Address"))
                    .put("Email", m.optString("Email")));
        }
        return SchoolServer.success(members);
    }

    // ---- accounting

    /** One row per account and fiscal year with charges, the balance summed from them, then the Total row. */
    private JSONObject accountingBalance(Map<String, String> params) throws JSONException {
        if (family(params) == null) {
            return SchoolServer.error("Family not found");
        }
        String district = params.get("DistrictCode");
        String familyID = params.get("FamilyID");
        List<JSONObject> rows = new ArrayList<>();
        double total = 0;
        for (JSONObject account : server.rows("familyAccounts", "DistrictCode", district, "FamilyID", familyID)) {
            // Keyed by fiscal year in the order the years first appear. years keeps the last
            // charge seen for a year and serves only for its FiscalYearName, while sums adds every
            // charge of that year.
            Map<String, JSONObject> years = new LinkedHashMap<>();
            Map<String, Double> sums = new LinkedHashMap<>();
            for (JSONObject charge : server.rows("familyCharges", "DistrictCode", district, "FamilyID", familyID,
                    "AccountingSystemID", account.getString("AccountingSystemID"))) {
                String year = charge.getString("FiscalYearID");
                years.put(year, charge);
                // Charges of one year collapse into one row: 100.00 and -40.50 in the same year
                // give a row of "59.50". Charges with no matching account row are never read.
                sums.put(year, sums.getOrDefault(year, 0.0) + Double.parseDouble(charge.getString("Amount")));
            }
            for (Map.Entry<String, JSONObject> year : years.entrySet()) {
                double amount = sums.get(year.getKey());
                total += amount;
                rows.add(new JSONObject()
                        .put("accountingsystemname", account.getString("AccountingSystemName"))
                        .put("accountingsystemid", account.getString("AccountingSystemID"))
                        .put("fiscalyearname", year.getValue().getString("FiscalYearName"))
                        .put("fiscalyearid", year.getKey())
                        .put("amount", money(amount))
                        .put("Block", account.getString("Block"))
                        .put("paymentavailable", account.getString("PaymentAvailable")));
            }
        }
        // The Total row sums every account row above it and is always last. It is always Block "0"
        // and never payable, so the app cannot pick it to pay.
        rows.add(new JSONObject()
                .put("accountingsystemname", "Total")
                .put("accountingsystemid", "")
                .put("fiscalyearname", "")
                .put("fiscalyearid", "")
                .put("amount", money(total))
                .put("Block", "0")
                .put("paymentavailable", "false"));
        return SchoolServer.success(rows);
    }

    /**
     * Checks the amounts the family chose to pay against its accounts and answers the address of the
     * outside payment page, whose query carries what the app sent. Paying itself is not rebuilt.
     */
    private JSONObject balancePayment(Map<String, String> params) throws JSONException {
        if (family(params) == null) {
            return SchoolServer.error("Family not found");
        }
        JSONArray details;
        double total;
        try {
            // A missing AccountDetails counts as an empty list, which the check below rejects. A
            // missing TotalAmount parses "" and fails, so either fault answers the same error.
            details = new JSONArray(params.getOrDefault("AccountDetails", "[]"));
            total = Double.parseDouble(params.getOrDefault("TotalAmount", ""));
        } catch (JSONException | NumberFormatException e) {
            return SchoolServer.error("Invalid payment details");
        }
        double sum = 0;
        for (int i = 0; i < details.length(); i++) {
            JSONObject detail = details.getJSONObject(i);
            JSONObject account = server.row("familyAccounts", "DistrictCode", params.get("DistrictCode"),
                    "FamilyID", params.get("FamilyID"), "AccountingSystemID", detail.optString("AccountingSystemID"));
            // An account can be paid only when its row is found, its Block is exactly "0" and
            // PaymentAvailable is exactly "true". The first detail that fails stops the whole
            // request.
            if (account == null || !"0".equals(account.getString("Block"))
                    || !"true".equals(account.getString("PaymentAvailable"))) {
                return SchoolServer.error("Payment is not available for this account");
            }
            try {
                sum += Double.parseDouble(detail.optString("Amount"));
            } catch (NumberFormatException e) {
                return SchoolServer.error("Invalid payment details");
            }
        }
        // The half-cent tolerance absorbs double rounding: 10.10 plus 20.20 sums to 30.299999…,
        // which still matches a total of 30.30. A total of zero or less is refused even when the
        // details add up to it.
        if (details.length() == 0 || total <= 0 || Math.abs(sum - total) > 0.005) {
            return SchoolServer.error("The amounts to pay do not add up to the payment total");
        }
        // The query carries the total in two decimals and the details as JSON text again, encoded
        // by page().
        String url = page(params.get("DistrictCode"), "payments/BalancePayment.aspx",
                "FamilyID", params.get("FamilyID"), "UserID", params.get("UserID"),
                "TotalAmount", money(total), "AccountDetails", details.toString());
        return SchoolServer.success(Collections.singletonList(new JSONObject().put("PaymentUrl", url)));
    }

    // ---- service hours

    private JSONObject serviceHoursSummary(Map<String, String> params) throws JSONException {
        if (family(params) == null) {
            return SchoolServer.error("Family not found");
        }
        String district = params.get("DistrictCode");
        String familyID = params.get("FamilyID");
        List<JSONObject> rows = new ArrayList<>();
        int order = 0;
        for (JSONObject m : server.rows("familyMembers", "DistrictCode", district, "FamilyID", familyID)) {
            double hours = 0;
            for (JSONObject entry : server.rows("serviceHours", "DistrictCode", district, "FamilyID", familyID,
                    "PersonID", m.getString("PersonID"))) {
                // Hours are parsed from their stored strings, so entries saved by saveServiceHours
                // count too.
                hours += Double.parseDouble(entry.getString("Hours"));
            }
            // Shown with one decimal: entries of 1.5 and 2 give "3.5". Every member gets a row, so
            // a member without entries shows "0.0".
            rows.add(new JSONObject()
                    .put("Name", m.getString("FirstName") + " " + m.getString("LastName"))
                    .put("servicehours", String.format(Locale.US, "%.1f", hours))
                    .put("Type", m.getString("Type"))
                    .put("ID", m.getString("PersonID"))
                    .put("SortOrder", "Child".equals(m.getString("Type")) ? "2" : "1")
                    .put("SortOrder2", String.valueOf(++order)));
        }
        return SchoolServer.success(rows);
    }

    /** A person's entries, latest first; parents' rows carry the year, note and verifier too. */
    private JSONObject serviceHours(Map<String, String> params, String personID, boolean parent) throws JSONException {
        if (family(params) == null) {
            return SchoolServer.error("Family not found");
        }
        List<JSONObject> entries = server.rows("serviceHours", "DistrictCode", params.get("DistrictCode"),
                "FamilyID", params.get("FamilyID"), "PersonID", personID);
        // Latest first by comparing Date strings, which follows the calendar for the
        // yyyy-MM-ddT00:00:00 form saveServiceHours writes. An entry without a Date compares as ""
        // and ends up last.
        entries.sort((a, b) -> b.optString("Date").compareTo(a.optString("Date")));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject entry : entries) {
            JSONObject row = new JSONObject()
                    .put("ServiceRecordID", entry.getString("ServiceRecordID"))
                    .put("PersonID", entry.getString("PersonID"))
                    .put("Description", entry.getString("Description"))
                    .put("Hours", entry.getString("Hours"))
                    .put("Date", entry.getString("Date"));
            // Student rows leave out the year, note and verifier fields.
            if (parent) {
                row.put("YearID", entry.getString("YearID"))
                        .put("SchoolYear", entry.getString("SchoolYear"))
                        .put("Note", entry.optString("Note"))
                        .put("VerifiedBy", entry.optString("VerifiedBy"));
            }
            rows.add(row);
        }
        return SchoolServer.success(rows);
    }

    /**
     * Adds or changes a parent's entry. The date comes as MM/dd/yyyy and is kept as
     * yyyy-MM-ddT00:00:00; the school year is the one whose dates hold it.
     */
    private JSONObject saveServiceHours(Map<String, String> params, boolean update) throws JSONException {
        String district = params.get("DistrictCode");
        String familyID = params.get("FamilyID");
        JSONObject member = server.row("familyMembers", "DistrictCode", district, "FamilyID", familyID,
                "PersonID", params.get("PersonID"));
        // The member must belong to this district and family and must not be of Type "Child".
        // Unlike the reading handlers, there is no separate family lookup.
        if (member == null || "Child".equals(member.getString("Type"))) {
            return SchoolServer.error("Service hours can be saved only for a parent of this family");
        }
        String description = params.getOrDefault("Description", "").trim();
        if (description.isEmpty()) {
            return SchoolServer.error("Please enter a description");
        }
        double hours;
        try {
            // Text that is not a number counts as 0, so it gets the same "enter the hours" error
            // as a zero or negative value.
            hours = Double.parseDouble(params.getOrDefault("Hours", ""));
        } catch (NumberFormatException e) {
            hours = 0;
        }
        if (hours <= 0) {
            return SchoolServer.error("Please enter the hours served");
        }
        SimpleDateFormat in = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        // Strict parsing refuses impossible dates such as 02/30/2024, which lenient parsing would
        // roll into March.
        in.setLenient(false);
        String date;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(in.parse(params.getOrDefault("Date", "")));
        } catch (ParseException e) {
            return SchoolServer.error("Please enter a valid date");
        }
        JSONObject year = null;
        for (JSONObject y : server.rows("serviceYears", "DistrictCode", district)) {
            // Years are matched by comparing strings, with both ends included. The loop does not
            // stop at the first match, so when two years hold the date the one listed last wins.
            if (date.compareTo(y.getString("StartDate")) >= 0 && date.compareTo(y.getString("EndDate")) <= 0) {
                year = y;
            }
        }
        if (year == null) {
            return SchoolServer.error("The date is not in a school year");
        }
        JSONObject entry;
        if (update) {
            // An update finds the entry by ServiceHourID within the district and family only. It
            // keeps the PersonID and CreatedByID already on the entry.
            entry = server.row("serviceHours", "DistrictCode", district, "FamilyID", familyID,
                    "ServiceRecordID", params.get("ServiceHourID"));
            if (entry == null) {
                return SchoolServer.error("Service hour entry not found");
            }
        } else {
            // A new ID is one more than the largest ID in the whole table, across every district:
            // IDs 3 and 7 give "8", and an empty table gives "1".
            int last = 0;
            for (JSONObject e : server.rows("serviceHours")) {
                last = Math.max(last, Integer.parseInt(e.getString("ServiceRecordID")));
            }
            entry = new JSONObject()
                    .put("DistrictCode", district)
                    .put("FamilyID", familyID)
                    .put("PersonID", member.getString("PersonID"))
                    .put("ServiceRecordID", String.valueOf(last + 1))
                    .put("CreatedByID", params.getOrDefault("CreatedByID", ""));
            // The entry is appended before its remaining fields are set below. JSONArray.put keeps
            // the object itself, so those fields still reach the stored row.
            server.table("serviceHours").put(entry);
        }
        entry.put("Description", description)
                .put("Hours", params.get("Hours"))
                .put("Date", date + "T00:00:00")
                .put("YearID", year.getString("YearID"))
                .put("SchoolYear", year.getString("SchoolYear"))
                .put("Note", params.getOrDefault("Note", ""))
                .put("VerifiedBy", params.getOrDefault("VerifiedBy", ""));
        return SchoolServer.success(Collections.singletonList(new JSONObject().put("ServiceRecordID", entry.getString("ServiceRecordID"))));
    }

    private JSONObject deleteServiceHours(Map<String, String> params) throws JSONException {
        JSONArray all = server.table("serviceHours");
        for (int i = 0; i < all.length(); i++) {
            JSONObject entry = all.getJSONObject(i);
            // The district must match ignoring case, while FamilyID and ServiceHourID must match
            // exactly. Only the first matching entry is removed.
            if (entry.getString("DistrictCode").equalsIgnoreCase(params.getOrDefault("DistrictCode", ""))
                    && entry.getString("FamilyID").equals(params.get("FamilyID"))
                    && entry.getString("ServiceRecordID").equals(params.get("ServiceHourID"))) {
                all.remove(i);
                return SchoolServer.success(Collections.singletonList(new JSONObject().put("ServiceRecordID", params.get("ServiceHourID"))));
            }
        }
        return SchoolServer.error("Service hour entry not found");
    }

    // ---- PayCenter

    /** The family's PayCenter balances (of the school asked for, or all), one group per school and term. */
    private JSONObject factsBalance(Map<String, String> params) throws JSONException {
        if (family(params) == null) {
            return SchoolServer.error("Family not found");
        }
        String district = params.get("DistrictCode");
        String school = params.getOrDefault("SchoolCode", "");
        Map<String, JSONObject> groups = new LinkedHashMap<>();
        for (JSONObject b : server.rows("factsBalances", "DistrictCode", district, "FamilyID", params.get("FamilyID"))) {
            // With no SchoolCode every school is kept; otherwise schools match ignoring case.
            if (!school.isEmpty() && !school.equalsIgnoreCase(b.getString("SchoolCode"))) {
                continue;
            }
            // Rows are grouped by school and term, in the order each pair first appears. (A,
            // Fall), (B, Fall), (A, Fall) give two groups, and A/Fall holds two balances.
            String key = b.getString("SchoolCode") + "/" + b.getString("TermName");
            if (!groups.containsKey(key)) {
                groups.put(key, new JSONObject().put("SchoolCode", b.getString("SchoolCode"))
                        .put("TermName", b.getString("TermName")).put("Value", new JSONArray()));
            }
            String studentID = b.optString("StudentID");
            // Student names are looked up only when the balance names a student; no StudentID or
            // an unknown student leaves both names "".
            JSONObject student = studentID.isEmpty() ? null
                    : server.row("students", "DistrictCode", district, "StudentID", studentID);
            groups.get(key).getJSONArray("Value").put(new JSONObject()
                    .put("activityType", b.getString("ActivityType"))
                    .put("termName", b.getString("TermName"))
                    .put("accountName", b.getString("AccountName"))
                    .put("creditBalance", b.getString("CreditBalance"))
                    .put("remainingAmountDue", b.getString("RemainingAmountDue"))
                    .put("studentId", studentID)
                    .put("studentFirstName", student == null ? "" : student.getString("FirstName"))
                    .put("studentLastName", student == null ? "" : student.getString("LastName")));
        }
        return SchoolServer.success(new ArrayList<>(groups.values()));
    }

    /** The address of the outside PayCenter page, its query carrying what the app sent. */
    private JSONObject factsPage(Map<String, String> params, String page) throws JSONException {
        if (family(params) == null) {
            return SchoolServer.error("Family not found");
        }
        // page(...) here calls the static helper: the String parameter with the same name does not
        // hide it, because Java looks up method names apart from variables.
        String url = page(params.get("DistrictCode"), "paycenter/" + page + ".aspx",
                "DistrictCode", params.get("DistrictCode"), "FamilyID", params.get("FamilyID"),
                "UserID", params.get("UserID"), "SchoolCode", params.getOrDefault("SchoolCode", ""));
        return SchoolServer.success(Collections.singletonList(new JSONObject().put("Data", url)));
    }
}
