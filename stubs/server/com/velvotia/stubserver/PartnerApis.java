/*
 * Stand-in for the partner APIs the app calls outside its main backend: POEditor's export and
 * word files, EmployStream auth and REST, RGS, Bullhorn (auth, login, REST), TempWorks, DynamicJS,
 * the employee portal and the pay-stub APIs (TempWorks pay, SM pay and hours, Bold). Partner tokens
 * it hands out are checked on the calls that need them; answers come from {@link BackendState}.
 */
package com.velvotia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;

import com.velvotia.stubserver.LocalBackend.Call;
import com.velvotia.stubserver.LocalBackend.Reply;

import static com.velvotia.stubserver.MainBackendApi.intOr;
import static com.velvotia.stubserver.MainBackendApi.str;

final class PartnerApis {

    private final BackendState state;

    PartnerApis(BackendState state) {
        this.state = state;
    }

    Reply handle(Call call) {
        String p = call.path;
        if (p.equals("/v2/projects/export")) return poEditorExport(call);
        if (p.startsWith("/poeditor/files/")) return words(p);
        if (p.startsWith("/files/")) return file(p);
        if (p.equals("/oauth/token")) return esToken(call);
        if (p.startsWith("/es/")) return employStream(call, p.substring(4));
        if (p.startsWith("/rgs/")) return rgs(call, p.substring(5));
        if (p.startsWith("/bullhorn/")) return bullhorn(call, p.substring(10));
        if (p.startsWith("/tempworks/")) return tempWorks(call, p.substring(11));
        if (p.startsWith("/dynamicjs/")) return dynamicJs(call, p.substring(11));
        if (p.startsWith("/portal/")) return portal(call, p.substring(8));
        if (p.startsWith("/sm/")) return smPay(call);
        if (p.startsWith("/bold/")) return bold(call, p.substring(6));
        return null;
    }

    private static JsonObject obj(Object... pairs) {
        JsonObject json = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            json.add((String) pairs[i], value instanceof JsonElement ? (JsonElement) value
                    : value == null ? null : value instanceof Number ? new JsonPrimitive((Number) value)
                    : value instanceof Boolean ? new JsonPrimitive((Boolean) value) : new JsonPrimitive(value.toString()));
        }
        return json;
    }

    private static Reply unauthorized() {
        return Reply.json(401, LocalBackend.error("Missing or expired token"));
    }

    private boolean tokenOf(Call call, String header, String owner) {
        String value = call.header(header);
        if (value == null) value = call.query.get(header);
        if (value == null) return false;
        String token = value.replaceFirst("^\\s*(Bearer|Token)\\s+", "").trim();
        return owner.equals(state.partnerTokens.get(token));
    }

    // POEditor

    private Reply poEditorExport(Call call) {
        JsonObject config = state.seed.getAsJsonObject("poeditor");
        String language = call.form.get("language");
        boolean known = config.get("api_token").getAsString().equals(call.form.get("api_token"))
                && config.get("project_id").getAsString().equals(call.form.get("id"));
        if (!known) {
            return Reply.json(403, obj("response", obj("status", "fail", "code", "4011", "message", "Invalid API Token")));
        }
        if (language == null || !state.seed.getAsJsonObject("words").has(language)) {
            return Reply.json(404, obj("response", obj("status", "fail", "code", "4044", "message", "Language not found")));
        }
        String url = state.baseUrl + "/poeditor/files/" + call.form.get("id") + "/" + language + "." + call.form.getOrDefault("type", "json");
        return Reply.ok(obj("response", obj("status", "success", "code", "200", "message", "OK"), "result", obj("url", url)));
    }

    private Reply words(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String language = name.contains(".") ? name.substring(0, name.indexOf('.')) : name;
        JsonObject words = state.seed.getAsJsonObject("words");
        return words.has(language) ? Reply.ok(words.get(language).deepCopy()) : null;
    }

    private Reply file(String path) {
        byte[] bytes = state.files.get(path.substring(1));
        return bytes == null ? null : Reply.text(200, new String(bytes, StandardCharsets.ISO_8859_1), "application/octet-stream");
    }

    // EmployStream

    private Reply esToken(Call call) {
        JsonObject body = call.json();
        boolean known = String.valueOf(state.partnerInfo(1, "client_id")).equals(str(body, "client_id"))
                && String.valueOf(state.partnerInfo(1, "client_secret")).equals(str(body, "client_secret"))
                && String.valueOf(state.partnerInfo(1, "audience")).equals(str(body, "audience"));
        if (!known) {
            return Reply.json(401, obj("error", "access_denied"));
        }
        int lifetime = state.seed.getAsJsonObject("employstream").get("token_lifetime_seconds").getAsInt();
        return Reply.ok(obj("access_token", state.newToken("es"), "expires_in", lifetime, "token_type", "Bearer"));
    }

    private Reply employStream(Call call, String path) {
        if (!tokenOf(call, "Authorization", "es")) {
            return unauthorized();
        }
        String[] parts = path.split("/");
        JsonObject es = state.seed.getAsJsonObject("employstream");
        if (parts[0].equals("employees") && parts.length == 3) {
            JsonObject user = state.userByEmployeeId(parts[1]);
            return user == null ? Reply.json(404, LocalBackend.error("Unknown employee"))
                    : Reply.ok(obj("applicant_id", "A" + parts[1]));
        }
        if (parts[0].equals("workflow-url")) {
            return Reply.ok(obj("signing_url", state.baseUrl + "/es/sign"));
        }
        if (parts[0].equals("applicants") && parts.length == 3) {
            String applicant = parts[1];
            switch (parts[2]) {
                case "login-url":
                    return Reply.ok(obj("login_url", state.baseUrl + "/es/login?applicant=" + applicant));
                case "workflows":
                    return Reply.ok(es.get("workflows").deepCopy());
                case "workflow-token":
                    return Reply.ok(obj("access_token", state.newToken("es-workflow:" + applicant)));
                default:
                    break;
            }
        }
        return null;
    }

    // RGS

    private Reply rgs(Call call, String path) {
        if (path.equals("authenticate")) {
            JsonObject body = call.json();
            if (String.valueOf(state.credential(5, "rgs_username")).equals(str(body, "username"))
                    && String.valueOf(state.credential(5, "rgs_password")).equals(str(body, "password"))) {
                return Reply.ok(obj("token", state.newToken("rgs")));
            }
            return Reply.json(401, LocalBackend.error("Wrong RGS credentials"));
        }
        if (!tokenOf(call, "Authorization", "rgs")) {
            return unauthorized();
        }
        switch (path) {
            case "branches/coordinates":
                return branches(Double.parseDouble(call.query.get("lat")), Double.parseDouble(call.query.get("long")),
                        Integer.parseInt(call.query.get("radius")));
            case "branches/postal-code": {
                for (JsonElement element : state.seed.getAsJsonArray("rgs_branches")) {
                    JsonObject branch = element.getAsJsonObject();
                    JsonObject location = branch.getAsJsonObject("Location");
                    if (location.get("PostalCode").getAsString().equals(call.query.get("postalCode"))) {
                        return branches(location.get("Lat").getAsDouble(), location.get("Long").getAsDouble(),
                                Integer.parseInt(call.query.get("radius")));
                    }
                }
                return Reply.ok(new JsonArray());
            }
            case "search":
                return rgsSearch(call);
            case "apply":
                return rgsApply(call);
            default:
                return null;
        }
    }

    /** Branches within the radius (miles) of the point, nearest first, with their distance. */
    private Reply branches(double lat, double lon, int radius) {
        JsonArray result = new JsonArray();
        java.util.List<JsonObject> found = new java.util.ArrayList<>();
        for (JsonElement element : state.seed.getAsJsonArray("rgs_branches")) {
            JsonObject branch = element.getAsJsonObject().deepCopy();
            JsonObject location = branch.getAsJsonObject("Location");
            double distance = miles(lat, lon, location.get("Lat").getAsDouble(), location.get("Long").getAsDouble());
            if (distance <= radius) {
                branch.addProperty("Distance", distance);
                found.add(branch);
            }
        }
        found.sort((a, b) -> Double.compare(a.get("Distance").getAsDouble(), b.get("Distance").getAsDouble()));
        found.forEach(result::add);
        return Reply.ok(result);
    }

    static double miles(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private Reply rgsSearch(Call call) {
        JsonObject query = call.json();
        String keywords = str(query, "keywords");
        String stateName = str(query, "state");
        String brand = call.query.get("brandCode");
        JsonArray results = new JsonArray();
        for (JsonObject job : state.externalJobs("rgs")) {
            JsonObject data = job.getAsJsonObject("data");
            String text = (str(data, "Title") + " " + str(data, "Description")).toLowerCase(Locale.ROOT);
            boolean keywordOk = keywords == null || keywords.isEmpty() || text.contains(keywords.toLowerCase(Locale.ROOT));
            boolean stateOk = stateName == null || stateName.isEmpty()
                    || stateName.equalsIgnoreCase(str(data.getAsJsonObject("StateProvince"), "Name"));
            boolean brandOk = brand == null || brand.isEmpty() || brand.equals(str(data, "BrandCode"));
            if (keywordOk && stateOk && brandOk) {
                results.add(data.deepCopy());
            }
        }
        return Reply.ok(obj("search_results", results));
    }

    private Reply rgsApply(Call call) {
        JsonObject body = call.json();
        long position = body.get("positionERecruitId").getAsLong();
        if (state.externalJob("rgs", position) == null) {
            return Reply.json(404, LocalBackend.error("Unknown position"));
        }
        return record("rgs", position, str(body, "candidateERecruitId"), body);
    }

    /** One application per candidate and order; a second is refused. */
    private Reply record(String partner, long orderId, String candidate, JsonObject body) {
        for (JsonObject application : state.applications) {
            if (partner.equals(str(application, "partner")) && application.get("order_id").getAsLong() == orderId
                    && String.valueOf(candidate).equals(str(application, "candidate")) && !application.has("cancelled")) {
                return Reply.json(409, LocalBackend.error("Already applied"));
            }
        }
        int id = state.newId();
        JsonObject application = obj("partner", partner, "order_id", orderId, "candidate", candidate, "id", id, "body", body);
        state.applications.add(application);
        return Reply.ok(obj("success", true, "id", id));
    }

    private JsonObject application(String partner, int id) {
        for (JsonObject application : state.applications) {
            if (partner.equals(str(application, "partner")) && application.get("id").getAsInt() == id) {
                return application;
            }
        }
        return null;
    }

    // Bullhorn

    private Reply bullhorn(Call call, String path) {
        switch (path) {
            case "auth/oauth/authorize": {
                boolean known = String.valueOf(state.credential(4, "bh_client_id")).equals(call.query.get("client_id"))
                        && String.valueOf(state.credential(4, "bh_api_username")).equals(call.query.get("username"))
                        && String.valueOf(state.credential(4, "bh_api_password")).equals(call.query.get("password"));
                // Real Bullhorn OAuth redirects the browser to the client's registered redirect
                // URI with the code, but this stub checks only client_id, username and password,
                // never reads a redirect URI, and always redirects to its own /bullhorn/auth/done
                // path.
                return known ? Reply.redirect(state.baseUrl + "/bullhorn/auth/done?code=" + state.newToken("bh-code"))
                        : Reply.json(401, obj("error", "invalid_grant"));
            }
            case "auth/oauth/token": {
                String code = call.query.containsKey("code") ? call.query.get("code") : call.form.get("code");
                if (!"bh-code".equals(state.partnerTokens.remove(code))
                        || !String.valueOf(state.credential(4, "bh_client_secret")).equals(
                        call.query.containsKey("client_secret") ? call.query.get("client_secret") : call.form.get("client_secret"))) {
                    return Reply.json(400, obj("error", "invalid_grant"));
                }
                return Reply.ok(obj("access_token", state.newToken("bh-access"), "expires_in", 600));
            }
            case "login/login":
                if (!"bh-access".equals(state.partnerTokens.get(call.query.get("access_token")))) {
                    return Reply.json(401, obj("errorMessage", "Invalid access token"));
                }
                return Reply.ok(obj("BhRestToken", state.newToken("bh-rest"), "restUrl", state.baseUrl + "/bullhorn/rest/"));
            default:
                break;
        }
        if (!path.startsWith("rest/")) {
            return null;
        }
        if (!tokenOf(call, "BhRestToken", "bh-rest")) {
            return unauthorized();
        }
        String[] parts = path.substring(5).split("/");
        if (parts.length == 3 && parts[1].equals("JobOrder") && call.method.equals("GET")) {
            JsonObject job = state.externalJob("bullhorn", Long.parseLong(parts[2]));
            return job == null ? Reply.json(404, obj("errorMessage", "No such JobOrder")) : Reply.ok(obj("data", job.get("data").deepCopy()));
        }
        if (parts.length == 2 && parts[1].equals("JobSubmission") && call.method.equals("PUT")) {
            JsonObject body = call.json();
            long order = body.getAsJsonObject("jobOrder").get("id").getAsLong();
            if (state.externalJob("bullhorn", order) == null) {
                return Reply.json(404, obj("errorMessage", "No such JobOrder"));
            }
            Reply reply = record("bullhorn", order, body.getAsJsonObject("candidate").get("id").getAsString(), body);
            return reply.status != 200 ? reply : Reply.ok(obj("changedEntityType", "JobSubmission",
                    "changedEntityId", state.applications.get(state.applications.size() - 1).get("id"), "changeType", "INSERT"));
        }
        if (parts.length == 3 && parts[1].equals("JobSubmission") && call.method.equals("POST")) {
            JsonObject application = application("bullhorn", Integer.parseInt(parts[2]));
            if (application == null) {
                return Reply.json(404, obj("errorMessage", "No such JobSubmission"));
            }
            JsonObject body = call.json();
            if (body.has("isDeleted") && body.get("isDeleted").getAsBoolean()) {
                application.addProperty("cancelled", true);
            }
            application.add("status", body.get("status"));
            return Reply.ok(obj("changedEntityType", "JobSubmission", "changedEntityId", Integer.parseInt(parts[2]), "changeType", "UPDATE"));
        }
        return null;
    }

    // TempWorks

    private Reply tempWorks(Call call, String path) {
        // The TempWorks REST API requires an authorization token on each call, but these routes
        // check no token or header at all. Only tempWorksPay, the pay side, checks the x-tw-token
        // header.
        String[] parts = path.split("/");
        JsonObject body = call.json();
        if ((parts[0].equals("joborders") || parts[0].equals("external")) && call.method.equals("GET")) {
            JsonObject job = state.externalJob("tempworks", Long.parseLong(parts[parts.length - 1]));
            return job == null ? Reply.json(404, LocalBackend.error("No such order")) : Reply.ok(job.get("data").deepCopy());
        }
        if (parts[0].equals("joborders") && parts.length == 3 && parts[2].equals("candidates")) {
            long order = Long.parseLong(parts[1]);
            if (state.externalJob("tempworks", order) == null || state.userByEmployeeId(str(body, "employeeId")) == null) {
                return Reply.json(404, LocalBackend.error("Unknown order or employee"));
            }
            Reply reply = record("tempworks", order, str(body, "employeeId"), body);
            return reply.status != 200 ? reply : Reply.ok(obj("jobOrderCandidateId", state.applications.get(state.applications.size() - 1).get("id")));
        }
        if (parts[0].equals("joborders") && parts.length == 5 && parts[4].equals("status")) {
            JsonObject application = application("tempworks", Integer.parseInt(parts[3]));
            if (application == null || application.get("order_id").getAsLong() != Long.parseLong(parts[1])) {
                return Reply.json(404, LocalBackend.error("No such candidate on this order"));
            }
            application.add("status", body.get("jobOrderCandidateStatusId"));
            application.addProperty("cancelled", true);
            return Reply.ok(obj("success", true));
        }
        if (parts[0].equals("employees") && parts.length >= 3) {
            JsonObject user = state.userByEmployeeId(parts[1]);
            if (user == null) {
                return Reply.json(404, LocalBackend.error("Unknown employee"));
            }
            if (parts[2].equals("workflows") && parts.length == 3) {
                return Reply.ok(obj("data", state.seed.getAsJsonObject("tempworks").get("workflows").deepCopy()));
            }
            if (parts[2].equals("workflows") && parts.length == 5) {
                return Reply.ok(obj("url", state.baseUrl + "/tempworks/forms/" + parts[3] + "?token=" + state.newToken("tw-form:" + parts[1])));
            }
            if (parts[2].equals("availability")) {
                user.add("availability", body);
                return Reply.ok(obj("success", true));
            }
        }
        return null;
    }

    // DynamicJS

    private Reply dynamicJs(Call call, String path) {
        String auth = call.header("Authorization");
        if (auth == null || !auth.equals(state.partnerInfo(state.seed.getAsJsonObject("dynamicjs").get("partner_id").getAsInt(), "authorization"))) {
            return unauthorized();
        }
        switch (path) {
            case "api/WorkNExternal/jobsearch": {
                JsonObject body = call.json();
                JsonArray orders = new JsonArray();
                for (JsonObject job : state.externalJobs("dynamicjs")) {
                    JsonObject data = job.getAsJsonObject("data");
                    JsonObject location = data.getAsJsonObject("location");
                    boolean near = !body.has("Latitude") || body.get("Latitude").isJsonNull() || miles(body.get("Latitude").getAsDouble(),
                            body.get("Longitude").getAsDouble(), location.get("latitude").getAsDouble(),
                            location.get("longitude").getAsDouble()) <= intOr(body, "Radius", Integer.MAX_VALUE);
                    if (near) {
                        orders.add(data.deepCopy());
                    }
                }
                return Reply.ok(obj("success", true, "totalOrders", orders.size(), "orders", orders));
            }
            case "api/WorkNExternal/jobapplicationlist": {
                JsonArray list = new JsonArray();
                for (JsonObject application : state.applications) {
                    if ("dynamicjs".equals(str(application, "partner")) && !application.has("cancelled")
                            && String.valueOf(call.query.get("CandidateId")).equals(str(application, "candidate"))) {
                        list.add(state.externalJob("dynamicjs", application.get("order_id").getAsLong()).get("data").deepCopy());
                    }
                }
                return Reply.ok(obj("applications", list));
            }
            case "api/WorkNExternal/jobapply": {
                JsonObject body = call.json();
                long order = body.get("OrderId").getAsLong();
                if (state.externalJob("dynamicjs", order) == null) {
                    return Reply.json(404, LocalBackend.error("No such order"));
                }
                if (body.get("IsApply").getAsBoolean()) {
                    return record("dynamicjs", order, str(body, "CandidateId"), body);
                }
                for (JsonObject application : state.applications) {
                    if ("dynamicjs".equals(str(application, "partner")) && application.get("order_id").getAsLong() == order
                            && str(body, "CandidateId").equals(str(application, "candidate"))) {
                        application.addProperty("cancelled", true);
                        return Reply.ok(obj("success", true));
                    }
                }
                return Reply.json(404, LocalBackend.error("No application to cancel"));
            }
            default:
                return null;
        }
    }

    // Employee portal

    private Reply portal(Call call, String path) {
        if (path.equals("authorize")) {
            JsonObject body = call.json();
            JsonObject portal = state.seed.getAsJsonObject("employee_portal");
            if (!portal.get("client_id").getAsString().equals(str(body, "clientId"))
                    || !portal.get("client_secret").getAsString().equals(str(body, "clientSecret"))) {
                return Reply.json(401, LocalBackend.error("Unknown client"));
            }
            return Reply.ok(obj("accessToken", state.newToken("portal:" + str(body, "clinicianId"))));
        }
        if (path.equals("access-url")) {
            String token = call.header("accessToken");
            return token != null && String.valueOf(state.partnerTokens.get(token)).startsWith("portal:")
                    ? Reply.ok(obj("accessURL", state.baseUrl + "/portal/home")) : unauthorized();
        }
        return null;
    }

    // Pay stubs

    /** The employee's paychecks, newest first. */
    private JsonArray paychecksOf(String employeeId) {
        JsonArray list = new JsonArray();
        for (JsonObject paycheck : state.paychecks) {
            if (paycheck.get("employee_id").getAsString().equals(employeeId)) {
                list.add(paycheck);
            }
        }
        list.asList().sort((a, b) -> str(b.getAsJsonObject(), "check_date").compareTo(str(a.getAsJsonObject(), "check_date")));
        return list;
    }

    /** TempWorks pay, at the root of the HTTPS side. */
    Reply tempWorksPay(Call call) {
        if (!state.seed.getAsJsonObject("pay").get("tw_token").getAsString().equals(call.header("x-tw-token"))) {
            return unauthorized();
        }
        if (call.path.equals("/DataLists/paycheckDeliveryCodes")) {
            return Reply.ok(state.seed.getAsJsonObject("pay").get("delivery_codes").deepCopy());
        }
        String[] parts = call.path.substring(1).split("/");
        if (parts.length < 3 || !parts[0].equals("Employees")) {
            return null;
        }
        JsonArray paychecks = paychecksOf(parts[1]);
        if (parts[2].equals("PayrollSetup")) {
            JsonObject user = state.userByEmployeeId(parts[1]);
            return user == null ? Reply.json(404, LocalBackend.error("Unknown employee")) : Reply.ok(state.seed.getAsJsonObject("pay").get("payroll_setup").deepCopy());
        }
        if (parts.length == 3) {
            JsonArray summaries = new JsonArray();
            for (JsonElement paycheck : paychecks) {
                summaries.add(paycheck.getAsJsonObject().get("tw").deepCopy());
            }
            return Reply.ok(obj("data", summaries, "totalCount", summaries.size()));
        }
        for (JsonElement paycheck : paychecks) {
            JsonObject tw = paycheck.getAsJsonObject().getAsJsonObject("tw");
            if (tw.get("paycheckId").getAsString().equals(parts[3])) {
                return Reply.ok(tw.deepCopy());
            }
        }
        return Reply.json(404, LocalBackend.error("No such paycheck"));
    }

    private Reply smPay(Call call) {
        JsonObject body = call.json();
        JsonObject user = state.userByEmployeeId(str(body, "eRecruitId"));
        if (user == null) {
            return Reply.json(404, LocalBackend.error("Unknown employee"));
        }
        int weeks = intOr(body, "numberOfWeeks", 1);
        JsonArray payAndHours = new JsonArray();
        for (JsonElement paycheck : paychecksOf(str(body, "eRecruitId"))) {
            if (payAndHours.size() < weeks) {
                payAndHours.add(paycheck.getAsJsonObject().get("sm").deepCopy());
            }
        }
        return Reply.ok(payAndHours);
    }

    private Reply bold(Call call, String path) {
        JsonObject bold = state.seed.getAsJsonObject("pay").getAsJsonObject("bold");
        if (path.isEmpty()) {
            if (!bold.get("client_id").getAsString().equals(call.form.get("client_id"))
                    || !bold.get("client_secret").getAsString().equals(call.form.get("client_secret"))) {
                return Reply.json(401, obj("error", "invalid_client"));
            }
            return Reply.ok(obj("access_token", state.newToken("bold"), "token_type", "Bearer", "expires_in", 3600));
        }
        if (!tokenOf(call, "Authorization", "bold")) {
            return unauthorized();
        }
        String[] parts = path.split("/");
        if (parts[0].equals("v2") && parts[2].equals("paycheck")) {
            JsonArray paychecks = paychecksOf(parts[3]);
            if (parts.length == 4) {
                JsonArray list = new JsonArray();
                for (JsonElement paycheck : paychecks) {
                    list.add(paycheck.getAsJsonObject().get("bold").deepCopy());
                }
                return Reply.ok(obj("results", list));
            }
            for (JsonElement paycheck : paychecks) {
                JsonObject detail = paycheck.getAsJsonObject().getAsJsonObject("bold");
                if (detail.get("paymentCheckGuid").getAsString().equals(parts[4])) {
                    return parts[5].equals("detail") ? Reply.ok(detail.deepCopy()) : pdf("Paystub " + parts[4]);
                }
            }
            return Reply.json(404, LocalBackend.error("No such paycheck"));
        }
        if (parts[0].equals("v1") && parts[1].equals("talent") && parts.length == 4) {
            JsonObject forms = bold.getAsJsonObject("tax_statements");
            JsonArray list = new JsonArray();
            String kind = parts[3].toLowerCase(Locale.ROOT);
            if (forms.has(kind)) {
                for (JsonElement form : forms.getAsJsonArray(kind)) {
                    if (str(form.getAsJsonObject(), "applicantId").equals(parts[2])) {
                        list.add(form.deepCopy());
                    }
                }
            }
            return Reply.ok(list);
        }
        if (parts[0].equals("v1") && parts[1].equals("reports")) {
            return pdf(String.join(" ", parts).substring(11));
        }
        return null;
    }

    /** A one-page PDF naming the document, Base64 in a JSON string (the app reads a String). */
    private static Reply pdf(String title) {
        String text = "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
                + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 300 100]/Contents 4 0 R>>endobj\n"
                + "4 0 obj<</Length " + (title.length() + 30) + ">>stream\nBT /F1 12 Tf 20 50 Td (" + title + ") Tj ET\nendstream endobj\ntrailer<</Root 1 0 R>>\n%%EOF";
        return Reply.ok(new JsonPrimitive(Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8))));
    }
}
