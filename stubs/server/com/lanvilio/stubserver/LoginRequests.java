/*
 * Part of the stand-in for the school's JSON web service (see SchoolServer): sign-in and the
 * subscription check of Login.ashx. Like any licence server here, it always refuses a subscription:
 * a purchase that is reported is recorded, and refused all the same.
 */
package com.lanvilio.stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class LoginRequests {

    private final SchoolServer server;

    LoginRequests(SchoolServer server) {
        this.server = server;
        server.on("Login", "ConfirmIP", params -> SchoolServer.success());
        server.on("Login", "Authenticate", this::authenticate);
        server.on("Login", "checksubscriptionexpiry", params -> SchoolServer.error("new"));
        server.on("Login", "UpdateSubscriptionDetails", this::updateSubscription);
    }

    private JSONObject authenticate(Map<String, String> params) throws JSONException {
        String district = params.get("DistrictCode");
        List<JSONObject> users = new ArrayList<>();
        for (JSONObject user : server.rows("users", "DistrictCode", district, "UserName", params.get("UserName"))) {
            if (passwordHash(user.getString("Password")).equalsIgnoreCase(params.get("Password"))) {
                users.add(user);
            }
        }
        if (users.isEmpty()) {
            return SchoolServer.error("Invalid user name or password");
        }
        String loginType = params.getOrDefault("LoginType", "");
        if (loginType.isEmpty() && users.size() > 1) {
            return SchoolServer.success(Collections.singletonList(new JSONObject().put("SelectType", "1")));
        }
        JSONObject user = users.get(0);
        for (JSONObject candidate : users) {
            if (candidate.getString("LoginType").equalsIgnoreCase(loginType)) {
                user = candidate;
            }
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject member : server.rows("memberships", "DistrictCode", district, "PersonID", user.getString("PersonID"))) {
            JSONObject family = server.row("families", "DistrictCode", district, "FamilyID", member.getString("FamilyID"));
            JSONObject school = server.row("schools", "DistrictCode", district, "SchoolCode", member.getString("SchoolCode"));
            rows.add(new JSONObject()
                    .put("FirstName", user.getString("FirstName"))
                    .put("LastName", user.getString("LastName"))
                    .put("PersonID", user.getString("PersonID"))
                    .put("LoginType", user.getString("LoginType"))
                    .put("DistrictWide", user.optString("DistrictWide", "0"))
                    .put("FamilyID", family.getString("FamilyID"))
                    .put("FamilyName", family.getString("FamilyName"))
                    .put("SchoolCode", school.getString("SchoolCode"))
                    .put("SchoolName", school.getString("SchoolName"))
                    .put("ConfigSchoolID", school.getString("ConfigSchoolID")));
        }
        JSONObject session = new JSONObject()
                .put("UUID", UUID.randomUUID().toString())
                .put("CurrentTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return SchoolServer.success(rows, Collections.singletonList(session));
    }

    private JSONObject updateSubscription(Map<String, String> params) throws JSONException {
        JSONObject transaction = new JSONObject();
        for (String field : new String[] {"DistrictCode", "FamilyID", "UserName", "Date", "TransactionID", "PurchaseDate"}) {
            transaction.put(field, params.getOrDefault(field, ""));
        }
        server.table("subscriptionTransactions").put(transaction);
        return SchoolServer.error("The subscription could not be verified");
    }

    /** The password's hash as Login sends it: MD5 of its UTF-16LE bytes, in lower-case hex. */
    static String passwordHash(String password) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_16LE))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
