/*
 * Part of the stand-in for the school's JSON web service (see SchoolServer): what Home loads, the
 * school's colours and header (Login.ashx GetAPPColors), the family's students (StudentData.ashx
 * GetStudents) and the user's permissions (Login.ashx GetPWPermissions). The banner image named by
 * a school's HomePageGraphicURL is served from stubs/data/files/<district>/Banner/.
 */
package com.lanvilio.stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class HomeRequests {

    private final SchoolServer server;

    HomeRequests(SchoolServer server) {
        this.server = server;
        server.on("Login", "GetAPPColors", this::appColors);
        server.on("StudentData", "GetStudents", this::students);
        server.on("Login", "GetPWPermissions", this::permissions);
    }

    /** The colours and header of the chosen school (table appColors). */
    private JSONObject appColors(Map<String, String> params) throws JSONException {
        JSONObject colors = server.row("appColors", "DistrictCode", params.get("DistrictCode"),
                "SchoolCode", params.get("SchoolCode"));
        if (colors == null) {
            return SchoolServer.error("No app colors for school " + params.get("SchoolCode"));
        }
        return SchoolServer.success(Collections.singletonList(colors));
    }

    /** The family's students at the chosen school, or at every school for a district-wide user. */
    private JSONObject students(Map<String, String> params) throws JSONException {
        boolean districtWide = !"0".equals(params.getOrDefault("DistrictWide", "0"));
        List<JSONObject> students = new ArrayList<>();
        for (JSONObject student : server.rows("students", "DistrictCode", params.get("DistrictCode"),
                "FamilyID", params.get("FamilyID"))) {
            if (districtWide || student.getString("SchoolCode").equalsIgnoreCase(params.get("SchoolCode"))) {
                students.add(student);
            }
        }
        return SchoolServer.success(students);
    }

    /** The user's permission record (table permissions: DistrictCode, UserID and every pw_* key). */
    private JSONObject permissions(Map<String, String> params) throws JSONException {
        return SchoolServer.success(server.rows("permissions", "DistrictCode", params.get("DistrictCode"),
                "UserID", params.get("UserID")));
    }
}
