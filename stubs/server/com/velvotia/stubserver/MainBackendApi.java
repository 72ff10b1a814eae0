/*
 * Stand-in for the main backend (ServerInterface): POST /api/{snake_case method name} with a JSON
 * body. Accounts log in and out by token; profiles, marketplaces, requests (created by a
 * requester, offered to, accepted, declined, checked in and out of by a worker, with breaks),
 * timesheets and reviews are read and changed in {@link BackendState}. A call whose token holds
 * no session is answered 403, which the app's ForbiddenInterceptor takes as "log in again"; other
 * refusals use other codes.
 */
package com.velvotia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.velvotia.stubserver.LocalBackend.Call;
import com.velvotia.stubserver.LocalBackend.Reply;

final class MainBackendApi {

    // Request status types as the app reads them
    static final int ACTIVE = 1, HIRED = 2, OPEN = 4, COMPLETE = 5, DENIED = 6, CANCELLED = 7, INTEREST = 8;

    private final BackendState state;

    MainBackendApi(BackendState state) {
        this.state = state;
    }

    Reply handle(Call call) {
        String name = call.path.substring("/api/".length());
        JsonObject body = call.json();
        switch (name) {
            case "rx_get_initial_data":
            case "get_initial_data":
                return initialData(body);
            case "rx_get_initial_attributes":
                return initialAttributes(body);
            case "get_reg_info":
                return regInfo(body);
            case "register_new_user":
                return register(body);
            case "rx_login":
                return login(body);
            case "rx_auto_login":
                return autoLogin(body);
            case "forgot_password":
                return remind(body, "email", null, "password_reset_sent");
            case "forgot_username":
                return remind(body, "email_or_phone", str(body, "market_place_id"), "username_reminder_sent");
            default:
                break;
        }
        if (name.startsWith("saml/")) {
            return html(call, name);
        }
        JsonObject user = state.userOfToken(call.header("Authorization"));
        if (user == null) {
            return Reply.json(403, LocalBackend.error("Not logged in"));
        }
        switch (name) {
            case "logout":
                state.sessions.remove(call.header("Authorization").replaceFirst("^Token\\s+", "").trim());
                return ok();
            case "set_push_notification":
                user.add("push_token", body.get("push_token"));
                return ok();
            case "update_multi_marketplace_user":
                user.add("linked_user", body);
                return ok();
            case "disable_user":
                return disable(user, body);
            case "upload_resume":
                return upload(call);
            case "get_s3_absolute_url":
                return fileUrl(body);
            case "get_profile_info":
                return profile(user, body);
            case "set_profile_info":
                return setProfile(user, body);
            case "set_availability_status":
                user.add("available_status", body.get("status"));
                return ok();
            case "get_realm_attributes":
                return realmAttributes(body);
            case "get_places":
                return listOf("location_list", state.seed.get("places"));
            case "get_jobs":
                return listOf("job_list", state.seed.get("job_templates"));
            case "submit_service_request":
                return createRequests(user, body, false);
            case "schedule_job":
                return createRequests(user, body, true);
            case "get_request_details":
                return requestDetails(body);
            case "get_requests":
                return requestsOf(user);
            case "get_requester_sessions":
                return RequesterApi.sessions(state, user, body);
            case "get_job_order_reports":
                return RequesterApi.jobOrderReports(state, user, body);
            case "complete_service_request":
                return setStatus(user, body, "cancel".equals(str(body, "action")) ? CANCELLED : COMPLETE, true);
            case "cancel_bundled_and_unbundled_jobs":
                return cancelJobs(user, body);
            case "accept_request":
                return accept(user, body);
            case "decline_request":
                return setStatus(user, body, DENIED, false);
            case "check_in":
                return checkIn(user, body);
            case "apply_request":
            case "remove_interest":
                return interest(user, body, name.equals("apply_request"));
            case "start_break":
            case "end_break":
                return breakTime(user, body, name.equals("start_break"));
            case "check_out":
                return checkOut(user, body);
            case "submit_review":
                return review(user, body);
            case "get_time_sheet_choices":
                return timeSheetChoices(user, body);
            case "get_time_sheet_shifts":
                return timeSheetShifts(user, body);
            case "verify_shifts":
            case "un_verify_shifts":
                return verify(user, body, name.equals("verify_shifts"));
            case "create_job_order_note":
            case "send_sixcel_application":
                return apply(user, name, body);
            case "get_prism_pay_any_hours":
                return prism(user, body);
            case "get_earnings":
                return earnings(user);
            case "get_mapped_e_recruit_list":
                return mappedERecruit(body);
            default:
                return null;
        }
    }

    private static Reply ok() {
        JsonObject json = new JsonObject();
        json.addProperty("success", true);
        json.addProperty("message", "");
        return Reply.ok(json);
    }

    private static Reply listOf(String key, JsonElement list) {
        JsonObject json = new JsonObject();
        json.addProperty("success", true);
        json.add(key, list == null ? new JsonArray() : list.deepCopy());
        return Reply.ok(json);
    }

    private boolean knownApp(JsonObject body) {
        String token = str(body, "app_token");
        for (JsonElement known : state.seed.getAsJsonArray("app_tokens")) {
            if (known.getAsString().equals(token)) {
                return true;
            }
        }
        return false;
    }

    private Reply initialData(JsonObject body) {
        if (!knownApp(body)) {
            return Reply.json(401, LocalBackend.error("Unknown app token"));
        }
        JsonObject marketplace = state.marketplace(str(body, "market_place_id"));
        if (marketplace == null) {
            return Reply.json(404, LocalBackend.error("Unknown marketplace"));
        }
        JsonObject json = new JsonObject();
        json.addProperty("success", true);
        json.add("api_info", state.seeded("api_info"));
        json.add("market_place_list", state.seed.get("marketplaces").deepCopy());
        json.add("mobile_partners", state.seeded("mobile_partners"));
        // The marketplace's own entries override the shared ones of the same name.
        JsonArray general = new JsonArray();
        List<String> names = new ArrayList<>();
        for (JsonElement element : marketplace.getAsJsonArray("general_data")) {
            general.add(element.deepCopy());
            names.add(element.getAsJsonObject().get("data_name").getAsString());
        }
        for (JsonElement element : state.seeded("general_data").getAsJsonArray()) {
            if (!names.contains(element.getAsJsonObject().get("data_name").getAsString())) {
                general.add(element);
            }
        }
        json.add("general_data", general);
        return Reply.ok(json);
    }

    private Reply initialAttributes(JsonObject body) {
        if (!knownApp(body)) {
            return Reply.json(401, LocalBackend.error("Unknown app token"));
        }
        return listOf("attrib_list", state.seed.get("attributes"));
    }

    private Reply regInfo(JsonObject body) {
        JsonArray list = new JsonArray();
        for (JsonElement element : state.seed.getAsJsonArray("registration_info")) {
            JsonObject info = element.getAsJsonObject();
            if (!info.has("user_type") || info.get("user_type").getAsString().equals(str(body, "user_type"))) {
                list.add(info);
            }
        }
        return listOf("registration_info", list);
    }

    private Reply register(JsonObject body) {
        String username = firstString(body, "username", "email", "email_address");
        String password = firstString(body, "password");
        if (username == null || password == null || username.isEmpty() || password.isEmpty()) {
            return Reply.json(400, LocalBackend.error("Username and password are required"));
        }
        if (state.userByName(username) != null) {
            return Reply.json(409, LocalBackend.error("An account with this username exists"));
        }
        JsonObject user = body.deepCopy();
        user.addProperty("user_id", state.newId());
        user.addProperty("username", username);
        user.addProperty("password", password);
        if (!user.has("user_type")) {
            user.addProperty("user_type", 4);
        }
        if (!user.has("profile_info")) {
            user.add("profile_info", new JsonArray());
        }
        state.users.add(user);
        return ok();
    }

    private Reply login(JsonObject body) {
        JsonObject user = state.userByName(String.valueOf(str(body, "username")));
        if (user == null || !user.get("password").getAsString().equals(str(body, "password"))) {
            return Reply.json(401, LocalBackend.error("Wrong username or password"));
        }
        if (user.has("disabled") && user.get("disabled").getAsBoolean()) {
            return Reply.json(401, LocalBackend.error("This account is disabled"));
        }
        return Reply.ok(session(user));
    }

    private Reply autoLogin(JsonObject body) {
        JsonObject user = body.has("user_id") ? state.user(body.get("user_id").getAsInt()) : null;
        if (user == null || (user.has("disabled") && user.get("disabled").getAsBoolean())) {
            return Reply.json(401, LocalBackend.error("Unknown user"));
        }
        return Reply.ok(session(user));
    }

    /**
     * Forgotten password or username: the account whose email (or phone) matches, in the given
     * marketplace if one is named, is marked as sent a reminder.
     */
    private Reply remind(JsonObject body, String key, String marketplaceId, String mark) {
        String contact = str(body, key);
        for (JsonObject user : state.users) {
            boolean matches = contact != null && (contact.equalsIgnoreCase(str(user, "email_address"))
                    || contact.equals(str(user, "mobile_phone")));
            if (matches && (marketplaceId == null || marketplaceId.equals(str(user, "market_place_id")))) {
                user.addProperty(mark, true);
                return ok();
            }
        }
        return Reply.json(404, LocalBackend.error("No account was found for " + contact));
    }

    /** A new session token for the user, answered as the user response the app stores. */
    private JsonObject session(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        state.sessions.put(token, user.get("user_id").getAsInt());
        JsonObject json = user.deepCopy();
        json.remove("password");
        json.remove("profile_info");
        json.addProperty("success", true);
        json.addProperty("token", token);
        json.addProperty("user_id", user.get("user_id").getAsString());
        JsonObject marketplace = state.marketplace(str(user, "market_place_id"));
        json.add("market_place_info", marketplace == null ? null : marketplace.deepCopy());
        json.add("api_info", state.seeded("api_info"));
        if (marketplace != null && marketplace.has("config_info")) {
            json.add("config_info", marketplace.get("config_info").deepCopy());
        }
        json.add("location_list", state.seed.get("places").deepCopy());
        return json;
    }

    private Reply disable(JsonObject user, JsonObject body) {
        JsonObject target = body.has("user_id") ? state.user(body.get("user_id").getAsInt()) : null;
        if (target == null || target != user) {
            return Reply.json(400, LocalBackend.error("Only the logged-in account can be disabled"));
        }
        target.addProperty("disabled", true);
        state.sessions.values().removeIf(id -> id == target.get("user_id").getAsInt());
        return ok();
    }

    private Reply upload(Call call) {
        String key = "files/" + UUID.randomUUID();
        state.files.put(key, call.raw);
        JsonObject json = new JsonObject();
        json.addProperty("success", true);
        json.addProperty("file_key", key);
        return Reply.ok(json);
    }

    private Reply fileUrl(JsonObject body) {
        String key = str(body, "file_key");
        if (key == null || !state.files.containsKey(key)) {
            return Reply.json(404, LocalBackend.error("No such file"));
        }
        JsonObject json = new JsonObject();
        json.addProperty("success", true);
        json.addProperty("file_url", state.baseUrl + "/" + key);
        return Reply.ok(json);
    }

    private Reply profile(JsonObject user, JsonObject body) {
        JsonObject target = user;
        if (body.has("user_id") && !body.get("user_id").isJsonNull()) {
            target = state.user(body.get("user_id").getAsInt());
        } else if (body.has("request_id") && !body.get("request_id").isJsonNull()) {
            JsonObject request = state.request(body.get("request_id").getAsInt());
            target = request == null || !request.has("provider_id") ? null : state.user(request.get("provider_id").getAsInt());
        }
        if (target == null) {
            return Reply.json(404, LocalBackend.error("No such profile"));
        }
        return listOf("profile_info", target.get("profile_info"));
    }

    /**
     * A profile change ({profile_info: [{name, attrib_id, value_...}], new_username, new_password})
     * is saved so the next read shows it: a value_text/number/date becomes the entry's data, a
     * single or multi list value marks those choice ids selected. A blank email address or mobile
     * phone is refused and nothing is saved.
     */
    private Reply setProfile(JsonObject user, JsonObject body) {
        JsonArray profile = user.getAsJsonArray("profile_info");
        JsonArray changes = body.has("profile_info") ? body.getAsJsonArray("profile_info") : new JsonArray();
        for (JsonElement element : changes) {
            String name = str(element.getAsJsonObject(), "name"), value = str(element.getAsJsonObject(), "value_text");
            if (("email_address".equals(name) || "mobile_phone".equals(name)) && (value == null || value.trim().isEmpty())) {
                return Reply.ok(LocalBackend.error(("email_address".equals(name) ? "An email address" : "A mobile phone number") + " is required"));
            }
        }
        for (JsonElement element : changes) {
            JsonObject change = element.getAsJsonObject();
            JsonObject entry = null;
            for (JsonElement item : profile) {
                if (item.getAsJsonObject().get("name").getAsString().equalsIgnoreCase(str(change, "name"))) {
                    entry = item.getAsJsonObject();
                }
            }
            if (entry == null) {
                entry = new JsonObject();
                entry.add("name", change.get("name"));
                entry.add("attrib_id", change.get("attrib_id"));
                profile.add(entry);
            }
            for (Map.Entry<String, JsonElement> field : change.entrySet()) {
                if (!field.getKey().startsWith("value_")) {
                    continue;
                }
                JsonElement value = field.getValue();
                if (field.getKey().contains("list") && entry.has("choice_list")) {
                    JsonArray chosen = value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
                    if (value.isJsonPrimitive()) {
                        chosen.add(value);
                    }
                    for (JsonElement choice : entry.getAsJsonArray("choice_list")) {
                        choice.getAsJsonObject().addProperty("selected", chosen.contains(choice.getAsJsonObject().get("id")));
                    }
                } else {
                    entry.add("data", value.deepCopy());
                }
            }
        }
        if (str(body, "new_username") != null && !str(body, "new_username").isEmpty()) {
            user.addProperty("username", str(body, "new_username"));
        }
        if (str(body, "new_password") != null && !str(body, "new_password").isEmpty()) {
            user.addProperty("password", str(body, "new_password"));
        }
        return ok();
    }

    private Reply realmAttributes(JsonObject body) {
        List<Integer> realms = new ArrayList<>();
        if (body.has("realm_list")) {
            for (JsonElement element : body.getAsJsonArray("realm_list")) {
                realms.add(element.getAsJsonObject().get("realm").getAsInt());
            }
        }
        JsonArray list = new JsonArray();
        for (JsonElement element : state.seed.getAsJsonArray("attributes")) {
            JsonObject attribute = element.getAsJsonObject();
            if (realms.isEmpty() || (attribute.has("realm") && realms.contains(attribute.get("realm").getAsInt()))) {
                list.add(attribute.deepCopy());
            }
        }
        return listOf("attrib_list", list);
    }

    /**
     * A requester's submission ({when_type, attrib_list: [{attrib_id, name, value_...}]}) becomes
     * one open request, made for the time it is made unless the form names a date, or for a job
     * (schedule_job) one request per shift date (RequesterApi.shiftDates) and worker wanted
     * (attribute "number_of_workers", default 1), all sharing a job id and instance. A shift on a
     * date gets its start time and duration (RequesterApi.setTimes).
     */
    private Reply createRequests(JsonObject user, JsonObject body, boolean job) {
        RequesterApi.fillFromForm(state, body);
        if (!body.has("request_date")) body.addProperty("request_date", now());
        String workers = attributeValue(body, "number_of_workers");
        int count = job && workers != null ? Math.max(1, (int) Double.parseDouble(workers)) : 1;
        int jobId = job ? state.newId() : 0;
        int firstId = 0;
        List<String> dates = job ? RequesterApi.shiftDates(body) : List.of(str(body, "request_date"));
        for (String date : dates) {
            for (int i = 0; i < count; i++) {
                JsonObject request = body.deepCopy();
                int id = state.newId();
                firstId = firstId == 0 ? id : firstId;
                request.addProperty("request_id", id);
                request.addProperty("request_date", date);
                if (date.length() == 10) RequesterApi.setTimes(request, date);
                request.addProperty("requester_id", user.get("user_id").getAsInt());
                request.addProperty("job_id", jobId);
                request.addProperty("job_instance", job ? 1 : 0);
                request.addProperty("provider_id", 0);
                request.add("status", status(OPEN));
                request.add("breaks", new JsonArray());
                state.requests.add(request);
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("success", true);
        json.addProperty("message", job ? dates.size() * count + " shift(s) scheduled" : "Request created");
        json.addProperty("request_id", firstId);
        return Reply.ok(json);
    }

    /** The first value_... of the submitted attribute with that name, as text. */
    private static String attributeValue(JsonObject body, String name) {
        if (!body.has("attrib_list")) {
            return null;
        }
        for (JsonElement element : body.getAsJsonArray("attrib_list")) {
            JsonObject attribute = element.getAsJsonObject();
            if (name.equals(str(attribute, "name"))) {
                for (Map.Entry<String, JsonElement> field : attribute.entrySet()) {
                    if (field.getKey().startsWith("value") && field.getValue().isJsonPrimitive()) {
                        return field.getValue().getAsString();
                    }
                }
            }
        }
        return null;
    }

    private static JsonObject status(int type) {
        JsonObject status = new JsonObject();
        status.addProperty("type", type);
        return status;
    }

    private static int statusOf(JsonObject request) {
        return request.getAsJsonObject("status").get("type").getAsInt();
    }

    private Reply requestDetails(JsonObject body) {
        JsonObject request = state.request(intOr(body, "request_id", -1));
        if (request == null) {
            return Reply.json(404, LocalBackend.error("No such request"));
        }
        JsonObject json = new JsonObject();
        json.addProperty("success", true);
        JsonObject copy = withWorker(request.deepCopy());
        if (!copy.has("action_attributes")) copy.add("action_attributes", new JsonObject());
        json.add("request", copy);
        return Reply.ok(json);
    }

    /** The hired worker as the requester's screens read it: accepted_interpreter and provider_list. */
    private JsonObject withWorker(JsonObject request) {
        JsonObject worker = state.user(intOr(request, "provider_id", 0));
        if (worker == null) return request;
        String name = str(worker, "first_name") + " " + str(worker, "last_name");
        JsonObject interpreter = new JsonObject();
        interpreter.add("id", worker.get("user_id"));
        interpreter.addProperty("name", name);
        JsonObject provider = new JsonObject();
        provider.add("provider_id", worker.get("user_id"));
        provider.addProperty("name", name);
        for (JsonElement info : worker.has("profile_info") ? worker.getAsJsonArray("profile_info") : new JsonArray()) {
            if ("phone".equals(str(info.getAsJsonObject(), "name"))) provider.add("phone", info.getAsJsonObject().get("data"));
        }
        JsonArray providers = new JsonArray();
        providers.add(provider);
        request.add("accepted_interpreter", interpreter);
        request.add("provider_list", providers);
        return request;
    }

    /** A requester sees the requests it made; a worker those offered to all and its own. */
    private Reply requestsOf(JsonObject user) {
        int userId = user.get("user_id").getAsInt();
        JsonArray list = new JsonArray();
        for (JsonObject request : state.requests) {
            boolean mine = request.get("requester_id").getAsInt() == userId || request.get("provider_id").getAsInt() == userId;
            boolean offered = isWorker(user) && (statusOf(request) == OPEN || statusOf(request) == INTEREST) && !declinedBy(request, userId);
            if (mine || offered) {
                JsonObject copy = request.deepCopy();
                if (statusOf(request) == INTEREST) copy.addProperty("is_applied", applicants(request).contains(new JsonPrimitive(userId)));
                list.add(copy);
            }
        }
        return listOf("request_list", list);
    }

    private static JsonArray applicants(JsonObject request) {
        if (!request.has("applicants")) request.add("applicants", new JsonArray());
        return request.getAsJsonArray("applicants");
    }

    /** A worker applies for an interest request (status 8) or withdraws the application. */
    private Reply interest(JsonObject user, JsonObject body, boolean apply) {
        JsonObject request = state.request(intOr(body, "request_id", -1));
        if (request == null || statusOf(request) != INTEREST || !isWorker(user)) {
            return Reply.json(409, LocalBackend.error("Not an open interest"));
        }
        JsonPrimitive userId = new JsonPrimitive(user.get("user_id").getAsInt());
        applicants(request).remove(userId);
        if (apply) applicants(request).add(userId);
        return ok();
    }

    private static boolean isWorker(JsonObject user) {
        return user.get("user_type").getAsInt() == 4;
    }

    private static boolean declinedBy(JsonObject request, int userId) {
        return request.has("declined_by") && request.getAsJsonArray("declined_by").contains(new JsonPrimitive(userId));
    }

    private JsonObject ownRequest(JsonObject user, JsonObject body) {
        JsonObject request = state.request(intOr(body, "request_id", -1));
        int userId = user.get("user_id").getAsInt();
        if (request == null || (request.get("requester_id").getAsInt() != userId && request.get("provider_id").getAsInt() != userId)) {
            return null;
        }
        return request;
    }

    private Reply accept(JsonObject user, JsonObject body) {
        JsonObject request = state.request(intOr(body, "request_id", -1));
        if (request == null || !isWorker(user)) {
            return Reply.json(404, LocalBackend.error("No such request"));
        }
        if (statusOf(request) != OPEN) {
            return Reply.json(409, LocalBackend.error("This request is no longer open"));
        }
        request.addProperty("provider_id", user.get("user_id").getAsInt());
        request.add("status", status(HIRED));
        return ok();
    }

    /** Decline by the worker leaves it open for others; by the requester (complete) closes it. */
    private Reply setStatus(JsonObject user, JsonObject body, int type, boolean requesterOnly) {
        JsonObject request = state.request(intOr(body, "request_id", -1));
        int userId = user.get("user_id").getAsInt();
        if (request == null) {
            return Reply.json(404, LocalBackend.error("No such request"));
        }
        if (requesterOnly) {
            if (request.get("requester_id").getAsInt() != userId) {
                return Reply.json(404, LocalBackend.error("Not your request"));
            }
            request.add("status", status(type));
            request.add("completion", body.deepCopy());
            return ok();
        }
        JsonArray declined = request.has("declined_by") ? request.getAsJsonArray("declined_by") : new JsonArray();
        declined.add(userId);
        request.add("declined_by", declined);
        request.add("decline_reason", body.get("reason"));
        if (request.get("provider_id").getAsInt() == userId) {
            request.addProperty("provider_id", 0);
            request.add("status", status(OPEN));
        }
        return ok();
    }

    private Reply cancelJobs(JsonObject user, JsonObject body) {
        int userId = user.get("user_id").getAsInt();
        int providerId = intOr(body, "provider_id", 0);
        boolean unassignedOnly = body.has("unassigned_only") && body.get("unassigned_only").getAsBoolean();
        int cancelled = 0;
        for (JsonObject request : state.requests) {
            boolean sameJob = request.get("job_id").getAsInt() == intOr(body, "job_id", -1)
                    && request.get("job_instance").getAsInt() == intOr(body, "job_instance", -1);
            boolean assigned = request.get("provider_id").getAsInt() != 0;
            if (sameJob && request.get("requester_id").getAsInt() == userId && statusOf(request) != CANCELLED
                    && (providerId == 0 || request.get("provider_id").getAsInt() == providerId)
                    && !(unassignedOnly && assigned)) {
                request.add("status", status(CANCELLED));
                request.add("cancel_comment", body.get("attrib_list"));
                cancelled++;
            }
        }
        return cancelled == 0 ? Reply.json(404, LocalBackend.error("Nothing to cancel")) : ok();
    }

    private Reply checkIn(JsonObject user, JsonObject body) {
        JsonObject request = ownRequest(user, body);
        if (request == null || statusOf(request) != HIRED) {
            return Reply.json(409, LocalBackend.error("Only a hired request can be checked in"));
        }
        request.addProperty("check_in_date", now());
        request.add("check_in_location", body.get("location"));
        request.add("status", status(ACTIVE));
        return ok();
    }

    private Reply breakTime(JsonObject user, JsonObject body, boolean start) {
        JsonObject request = ownRequest(user, body);
        if (request == null || statusOf(request) != ACTIVE) {
            return Reply.json(409, LocalBackend.error("Breaks need a checked-in request"));
        }
        JsonArray breaks = request.getAsJsonArray("breaks");
        JsonObject last = breaks.size() == 0 ? null : breaks.get(breaks.size() - 1).getAsJsonObject();
        boolean onBreak = last != null && !last.has("end");
        if (start == onBreak) {
            return Reply.json(409, LocalBackend.error(start ? "Already on a break" : "Not on a break"));
        }
        if (start) {
            JsonObject pause = new JsonObject();
            pause.addProperty("start", now());
            breaks.add(pause);
        } else {
            last.addProperty("end", now());
        }
        request.addProperty("on_break", start);
        return ok();
    }

    private Reply checkOut(JsonObject user, JsonObject body) {
        JsonObject request = ownRequest(user, body);
        if (request == null || statusOf(request) != ACTIVE) {
            return Reply.json(409, LocalBackend.error("Only a checked-in request can be checked out"));
        }
        request.addProperty("check_out_date", now());
        if (body.has("breaks")) {
            request.add("breaks", body.get("breaks").deepCopy());
        }
        request.add("service_report", body.deepCopy());
        request.add("status", status(COMPLETE));
        return ok();
    }

    private Reply review(JsonObject user, JsonObject body) {
        JsonObject request = ownRequest(user, body);
        if (request == null || statusOf(request) != COMPLETE) {
            return Reply.json(409, LocalBackend.error("Only a completed request can be reviewed"));
        }
        boolean byRequester = request.get("requester_id").getAsInt() == user.get("user_id").getAsInt();
        request.add(byRequester ? "requester_review" : "provider_review", body.deepCopy());
        return ok();
    }

    /**
     * Jobs of the requester that have completed shifts, grouped by job id and instance, each with
     * its place in the list, the dates of its first and last such shift and their count.
     */
    private Reply timeSheetChoices(JsonObject user, JsonObject body) {
        boolean showVerified = body.has("show_verified") && body.get("show_verified").getAsBoolean();
        Map<String, JsonObject> orders = new LinkedHashMap<>();
        for (JsonObject request : state.requests) {
            String key = request.get("job_id") + "/" + request.get("job_instance");
            boolean verified = request.has("verified") && request.get("verified").getAsBoolean();
            if (request.get("requester_id").getAsInt() == user.get("user_id").getAsInt()
                    && statusOf(request) == COMPLETE && (showVerified || !verified)) {
                String date = str(request, "request_date").substring(0, 10);
                JsonObject order = orders.get(key);
                if (order == null) {
                    orders.put(key, order = new JsonObject());
                    order.add("job_id", request.get("job_id"));
                    order.add("job_instance", request.get("job_instance"));
                    order.add("job_name", request.get("job_title"));
                    order.addProperty("display_order", orders.size());
                    order.addProperty("start_date", date);
                    order.addProperty("end_date", date);
                    order.addProperty("total_count", 0);
                }
                if (date.compareTo(str(order, "start_date")) < 0) order.addProperty("start_date", date);
                if (date.compareTo(str(order, "end_date")) > 0) order.addProperty("end_date", date);
                order.addProperty("total_count", order.get("total_count").getAsInt() + 1);
            }
        }
        JsonArray orderInfo = new JsonArray();
        orders.values().forEach(orderInfo::add);
        JsonObject json = new JsonObject();
        json.addProperty("success", true);
        json.add("billing_info", state.seed.get("billing_info"));
        json.add("order_info", orderInfo);
        return Reply.ok(json);
    }

    private Reply timeSheetShifts(JsonObject user, JsonObject body) {
        String start = str(body, "start_date");
        String end = str(body, "end_date");
        JsonArray list = new JsonArray();
        for (JsonObject request : state.requests) {
            String date = str(request, "request_date");
            if (request.get("requester_id").getAsInt() == user.get("user_id").getAsInt()
                    && request.get("job_id").getAsInt() == intOr(body, "job_id", -1)
                    && request.get("job_instance").getAsInt() == intOr(body, "job_instance", -1)
                    && (start == null || date == null || date.compareTo(start) >= 0)
                    && (end == null || date == null || date.compareTo(end) <= 0 || date.startsWith(end))) {
                JsonObject shift = request.deepCopy();
                shift.addProperty("verified", request.has("verified") && request.get("verified").getAsBoolean());
                shift.addProperty("status", statusOf(request) == CANCELLED ? "Canceled" : "Completed");
                addWorkerAndTimes(shift, request);
                list.add(shift);
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("success", true);
        json.add("request_list", list);
        return Reply.ok(json);
    }

    /** The shift's worker, its start and its check-in/out as UTC date and "HH:mm", as the verify screens read them. */
    private void addWorkerAndTimes(JsonObject shift, JsonObject request) {
        JsonObject worker = state.user(intOr(request, "provider_id", 0));
        if (worker != null) {
            shift.add("worker_user_id", worker.get("user_id"));
            shift.addProperty("worker_name", str(worker, "first_name") + " " + str(worker, "last_name"));
        }
        for (String[] key : new String[][]{{"request_date", "request"}, {"check_in_date", "checkin"}, {"check_out_date", "checkout"}}) {
            String at = str(request, key[0]);
            if (at != null && at.length() >= 16) {
                shift.addProperty(key[1] + "_date", at.substring(0, 10));
                shift.addProperty(key[1] + "_time", at.substring(11, 16));
            }
        }
    }

    /**
     * Every request id found in the body (any key naming request ids) is (un)verified; the
     * requester's corrections sent with a verification ("changes") are kept on the request.
     */
    private Reply verify(JsonObject user, JsonObject body, boolean verified) {
        List<Integer> ids = new ArrayList<>();
        collectIds(body, ids);
        int changed = 0;
        for (int id : ids) {
            JsonObject request = state.request(id);
            if (request != null && request.get("requester_id").getAsInt() == user.get("user_id").getAsInt()) {
                request.addProperty("verified", verified);
                changed++;
            }
        }
        if (verified && body.has("request_list")) {
            for (JsonElement item : body.getAsJsonArray("request_list")) {
                JsonObject request = state.request(intOr(item.getAsJsonObject(), "request_id", -1));
                if (request != null && item.getAsJsonObject().has("changes")) {
                    for (Map.Entry<String, JsonElement> change : item.getAsJsonObject().getAsJsonObject("changes").entrySet()) {
                        request.add(change.getKey(), change.getValue().deepCopy());
                    }
                }
            }
        }
        return changed == 0 ? Reply.json(404, LocalBackend.error("No shift to change")) : ok();
    }

    private static void collectIds(JsonElement element, List<Integer> ids) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                if (entry.getKey().startsWith("request_id") && entry.getValue().isJsonPrimitive()) {
                    ids.add(entry.getValue().getAsInt());
                } else if (entry.getKey().startsWith("request_id") && entry.getValue().isJsonArray()) {
                    for (JsonElement id : entry.getValue().getAsJsonArray()) {
                        ids.add(id.getAsInt());
                    }
                } else {
                    collectIds(entry.getValue(), ids);
                }
            }
        } else if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                collectIds(item, ids);
            }
        }
    }

    private Reply apply(JsonObject user, String kind, JsonObject body) {
        JsonObject application = body.deepCopy();
        application.addProperty("kind", kind);
        application.addProperty("user_id", user.get("user_id").getAsInt());
        state.applications.add(application);
        return ok();
    }

    /** The worker's paychecks dated within the sent range. */
    private Reply prism(JsonObject user, JsonObject body) {
        JsonArray list = new JsonArray();
        for (JsonObject paycheck : state.paychecks) {
            String date = str(paycheck, "check_date");
            if (paycheck.get("employee_id").getAsString().equals(str(user, "ext_employee_id"))
                    && date.compareTo(String.valueOf(firstString(body, "from_date", "start_date", "from"))) >= 0
                    && date.compareTo(String.valueOf(firstString(body, "to_date", "end_date", "to"))) <= 0) {
                list.add(paycheck.deepCopy());
            }
        }
        if (list.size() == 0) {
            return Reply.json(404, LocalBackend.error("No pay in this period"));
        }
        return listOf("data", list);
    }

    /**
     * The worker's completed shifts: hours from check-in to check-out less the breaks, paid at the
     * request's pay_rate, rounded to cents.
     */
    private Reply earnings(JsonObject user) {
        JsonArray list = new JsonArray();
        for (JsonObject request : state.requests) {
            if (request.get("provider_id").getAsInt() != user.get("user_id").getAsInt() || statusOf(request) != COMPLETE
                    || !request.has("check_in_date") || !request.has("check_out_date")) {
                continue;
            }
            long seconds = java.time.Duration.between(java.time.Instant.parse(str(request, "check_in_date")),
                    java.time.Instant.parse(str(request, "check_out_date"))).getSeconds();
            for (JsonElement pause : request.getAsJsonArray("breaks")) {
                JsonObject b = pause.getAsJsonObject();
                if (b.has("start") && b.has("end")) {
                    seconds -= java.time.Duration.between(java.time.Instant.parse(str(b, "start")), java.time.Instant.parse(str(b, "end"))).getSeconds();
                }
            }
            double hours = Math.round(seconds / 36.0) / 100.0;
            JsonObject row = new JsonObject();
            row.add("request_id", request.get("request_id"));
            row.add("job_title", request.get("job_title"));
            row.addProperty("request_date", str(request, "request_date").substring(0, 10));
            row.addProperty("hours", hours);
            row.addProperty("earnings", Math.round(hours * (request.has("pay_rate") ? request.get("pay_rate").getAsDouble() : 0) * 100) / 100.0);
            list.add(row);
        }
        return listOf("earnings_list", list);
    }

    private Reply mappedERecruit(JsonObject body) {
        JsonObject map = state.seed.getAsJsonObject("e_recruit_map");
        JsonObject result = new JsonObject();
        if (body.has("values_id")) {
            for (JsonElement id : body.getAsJsonArray("values_id")) {
                if (!id.isJsonNull() && map.has(id.getAsString())) {
                    result.add(id.getAsString(), map.get(id.getAsString()));
                }
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("success", true);
        json.add("map_result", result);
        return Reply.ok(json);
    }

    /** SAML and Bullhorn time-and-expense pages: a small form page naming the partner and user. */
    private Reply html(Call call, String name) {
        JsonObject user = state.userOfToken(call.header("Authorization"));
        if (user == null) {
            return Reply.json(403, LocalBackend.error("Not logged in"));
        }
        String partner = str(call.json(), "mobile_partner_id");
        String page = "<html><body><form method=\"post\" action=\"" + state.baseUrl + "/portal/sso\">"
                + "<input type=\"hidden\" name=\"partner\" value=\"" + partner + "\"/>"
                + "<input type=\"hidden\" name=\"user\" value=\"" + user.get("user_id").getAsString() + "\"/>"
                + "</form></body></html>";
        JsonObject json = new JsonObject();
        json.addProperty("success", true);
        json.addProperty("html_data", page);
        return Reply.ok(json);
    }

    private static String now() {
        return java.time.Instant.now().toString();
    }

    static String str(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
    }

    static int intOr(JsonObject json, String key, int fallback) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsInt() : fallback;
    }

    private static String firstString(JsonObject json, String... keys) {
        for (String key : keys) {
            if (str(json, key) != null) {
                return str(json, key);
            }
        }
        return null;
    }

    static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
