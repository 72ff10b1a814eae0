/*
 * Stand-in backend answers for the requester side: pages of the requester's sessions, its job-order
 * reports, and the request fields a submitted request form fills in (job title, date and time,
 * a job's shift dates, place, action attributes).
 */
package com.velvotia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.velvotia.stubserver.LocalBackend.Reply;

final class RequesterApi {

    private RequesterApi() {
    }

    /** Body {page, page_size, status_filter: [status types]} → {request_list, total_count}. */
    static Reply sessions(BackendState state, JsonObject user, JsonObject body) {
        List<Integer> statuses = new ArrayList<>();
        if (body.has("status_filter")) {
            for (JsonElement status : body.getAsJsonArray("status_filter")) {
                statuses.add(status.getAsInt());
            }
        }
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject request : state.requests) {
            int status = request.getAsJsonObject("status").get("type").getAsInt();
            if (request.get("requester_id").getAsInt() == user.get("user_id").getAsInt()
                    && (statuses.isEmpty() || statuses.contains(status))) {
                mine.add(request);
            }
        }
        mine.sort(Comparator.comparing((JsonObject r) -> text(r, "request_date")).thenComparing(r -> r.get("request_id").getAsInt()));
        return page(mine, body, "request_list");
    }

    /**
     * Body {page, page_size, as_of_date, order_by_field (5 submit date, 2 start date),
     * order_ascending} → {job_order_reports, total_count}: one report per job order of the
     * requester that ends on or after as_of_date.
     */
    static Reply jobOrderReports(BackendState state, JsonObject user, JsonObject body) {
        Map<String, List<JsonObject>> orders = new LinkedHashMap<>();
        for (JsonObject request : state.requests) {
            if (request.get("requester_id").getAsInt() == user.get("user_id").getAsInt() && request.get("job_id").getAsInt() != 0) {
                orders.computeIfAbsent(request.get("job_id").getAsInt() + "/" + request.get("job_instance").getAsInt(), k -> new ArrayList<>()).add(request);
            }
        }
        String asOf = body.has("as_of_date") ? body.get("as_of_date").getAsString().substring(0, 10) : "";
        List<JsonObject> reports = new ArrayList<>();
        for (List<JsonObject> shifts : orders.values()) {
            shifts.sort(Comparator.comparing(r -> text(r, "request_date")));
            JsonObject first = shifts.get(0);
            String start = text(first, "request_date").substring(0, 10);
            String end = text(shifts.get(shifts.size() - 1), "request_date").substring(0, 10);
            if (end.compareTo(asOf) < 0) {
                continue;
            }
            int filled = 0;
            String next = null;
            for (JsonObject shift : shifts) {
                filled += shift.get("provider_id").getAsInt() != 0 ? 1 : 0;
                if (next == null && text(shift, "request_date").compareTo(LocalDate.now().toString()) >= 0) {
                    next = text(shift, "request_date");
                }
            }
            JsonObject user1 = state.user(first.get("requester_id").getAsInt());
            JsonObject report = new JsonObject();
            report.addProperty("key_attrib", text(first, "job_title"));
            report.addProperty("job_name", text(first, "job_title"));
            report.addProperty("job_order_id", first.get("job_id").getAsInt());
            report.addProperty("job_start_date", start);
            report.addProperty("job_end_date", end);
            report.addProperty("job_start_time", text(first, "start_time", "08:00") + ":00");
            report.addProperty("job_end_time", text(first, "end_time", "16:00") + ":00");
            report.addProperty("job_submit_date", text(first, "submit_date", start));
            report.addProperty("next_shift", next);
            report.addProperty("current_worker_count", filled);
            report.addProperty("total_worker_count", shifts.size());
            report.addProperty("requester_first_name", text(user1, "first_name"));
            report.addProperty("requester_last_name", text(user1, "last_name"));
            report.add("status", first.get("status").deepCopy());
            report.addProperty("type", String.valueOf(first.has("when_type") ? first.get("when_type").getAsInt() : 1));
            reports.add(report);
        }
        String field = body.has("order_by_field") && body.get("order_by_field").getAsInt() == 2 ? "job_start_date" : "job_submit_date";
        Comparator<JsonObject> order = Comparator.comparing(r -> text(r, field));
        boolean ascending = body.has("order_ascending") && body.get("order_ascending").getAsBoolean();
        reports.sort(ascending ? order : order.reversed());
        return page(reports, body, "job_order_reports");
    }

    /**
     * Reads a submitted form's attrib_list into the request fields: the date (date_time, or a job's
     * start_date), the start time, a job's range end and weekdays, the place, the job template as
     * title, and the attributes themselves as the request's action attributes.
     */
    static void fillFromForm(BackendState state, JsonObject body) {
        if (!body.has("attrib_list")) {
            return;
        }
        body.addProperty("submit_date", LocalDate.now().toString());
        for (JsonElement element : body.getAsJsonArray("attrib_list")) {
            JsonObject attribute = element.getAsJsonObject();
            String name = text(attribute, "name");
            String value = text(attribute, "value_text");
            if ((name.equals("date_time") || name.equals("start_date")) && value.length() >= 10) {
                body.addProperty("request_date", value.substring(0, 10));
                if (value.length() >= 16) body.addProperty("start_time", value.substring(11, 16));
            } else if (name.equals("end_date") && value.length() >= 10) {
                body.addProperty("end_date", value.substring(0, 10));
            } else if (name.equals("days") && attribute.has("value_list")) {
                body.add("days", attribute.get("value_list"));
            } else if (name.equals("start_time") && !value.isEmpty()) {
                body.addProperty("start_time", value);
            } else if (name.equals("job_template") || name.equals("job_title")) {
                body.addProperty("job_title", value);
            } else if (attribute.has("value_location")) {
                JsonObject place = place(state, attribute.get("value_location").getAsInt());
                if (place != null) {
                    body.add("location_id", attribute.get("value_location"));
                    body.addProperty("location", text(place, "name"));
                    body.addProperty("address", text(place, "address"));
                }
            }
        }
        body.add("action_attributes", actionAttributes(state, body.getAsJsonArray("attrib_list")));
    }

    /**
     * The dates of a job order's shifts: each of its weekdays (attribute "days", 0 Sunday to 6
     * Saturday) from the start date to the end of its date range, or the start date alone.
     */
    static List<String> shiftDates(JsonObject body) {
        LocalDate first = LocalDate.parse(text(body, "request_date").substring(0, 10));
        if (!body.has("end_date") || !body.has("days")) {
            return List.of(first.toString());
        }
        List<String> dates = new ArrayList<>();
        for (LocalDate day = first; !day.isAfter(LocalDate.parse(text(body, "end_date"))); day = day.plusDays(1)) {
            if (body.getAsJsonArray("days").contains(new JsonPrimitive(day.getDayOfWeek().getValue() % 7))) {
                dates.add(day.toString());
            }
        }
        return dates;
    }

    /**
     * Puts a shift on its date at its local start time (default 08:00) in this machine's zone, as
     * an instant, and gives it the minutes up to the end time (default 16:00; past midnight when
     * the end comes first).
     */
    static void setTimes(JsonObject request, String date) {
        LocalTime start = LocalTime.parse(text(request, "start_time", "08:00"));
        request.addProperty("request_date", LocalDateTime.of(LocalDate.parse(date), start).atZone(ZoneId.systemDefault()).toInstant().toString());
        request.addProperty("duration", Math.floorMod(Duration.between(start, LocalTime.parse(text(request, "end_time", "16:00"))).toMinutes(), 1440));
    }

    /**
     * A request's action attributes: its submitted attributes as the service request's, list values
     * as choices and a place as the location.
     */
    static JsonObject actionAttributes(BackendState state, JsonArray attribList) {
        JsonArray attributes = new JsonArray();
        for (JsonElement element : attribList) {
            JsonObject attribute = element.getAsJsonObject().deepCopy();
            if (!attribute.has("attrib_id")) {
                continue;
            }
            attribute.add("attribute_id", attribute.remove("attrib_id"));
            if (attribute.has("value_list")) {
                JsonArray choices = new JsonArray();
                for (JsonElement id : attribute.getAsJsonArray("value_list")) {
                    JsonObject choice = new JsonObject();
                    choice.add("id", id);
                    choices.add(choice);
                }
                attribute.add("value_list", choices);
            }
            if (attribute.has("value_location")) {
                attribute.add("value_location", place(state, attribute.get("value_location").getAsInt()));
            }
            attributes.add(attribute);
        }
        JsonObject actionAttributes = new JsonObject();
        actionAttributes.add("service_request_attributes", attributes);
        return actionAttributes;
    }

    private static JsonObject place(BackendState state, int locationId) {
        for (JsonElement place : state.seed.getAsJsonArray("places")) {
            if (place.getAsJsonObject().get("id").getAsInt() == locationId) {
                return place.getAsJsonObject().deepCopy();
            }
        }
        return null;
    }

    private static Reply page(List<JsonObject> all, JsonObject body, String key) {
        int size = Math.max(1, MainBackendApi.intOr(body, "page_size", 50));
        int from = Math.max(0, MainBackendApi.intOr(body, "page", 1) - 1) * size;
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            list.add(all.get(i).deepCopy());
        }
        JsonObject json = new JsonObject();
        json.addProperty("success", true);
        json.add(key, list);
        json.addProperty("total_count", all.size());
        return Reply.ok(json);
    }

    private static String text(JsonObject json, String key) {
        return text(json, key, "");
    }

    private static String text(JsonObject json, String key, String fallback) {
        String value = json == null ? null : MainBackendApi.str(json, key);
        return value == null ? fallback : value;
    }
}
