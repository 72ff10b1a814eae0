/*
 * Stand-in backend's memory: what backend-data.json seeds (marketplaces, accounts, requests,
 * external jobs, paychecks, the word files) and what the calls change (sessions, new accounts,
 * requests, applications, tokens). "{base}" in seeded partner URLs stands for this server, "{tls}"
 * for the host and port of its HTTPS side.
 */
package com.velvotia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class BackendState {

    String baseUrl;
    String tlsHost;
    final JsonObject seed;
    final List<JsonObject> users = new ArrayList<>();
    final List<JsonObject> requests = new ArrayList<>();
    final List<JsonObject> externalJobs = new ArrayList<>();
    final List<JsonObject> applications = new ArrayList<>();
    final List<JsonObject> paychecks = new ArrayList<>();
    /**
     * Sessions, tokens and every other change live only in this object, so a login is forgotten
     * once LocalBackend.reset seeds a new BackendState, unlike the app's hosted backend, which
     * keeps its sessions between runs.
     */
    final Map<String, Integer> sessions = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    /** Partner tokens handed out (ES, RGS, Bullhorn, Bold, portal) and what they stand for. */
    final Map<String, String> partnerTokens = new HashMap<>();
    int nextId = 5000;

    BackendState(JsonObject seed) {
        this.seed = seed;
        addAll(seed, "users", users);
        addAll(seed, "requests", requests);
        for (JsonObject request : requests) {
            request.add("action_attributes", RequesterApi.actionAttributes(this, request.getAsJsonArray("attrib_list")));
        }
        addAll(seed, "external_jobs", externalJobs);
        addAll(seed, "paychecks", paychecks);
    }

    private static void addAll(JsonObject seed, String key, List<JsonObject> into) {
        if (seed.has(key)) {
            for (JsonElement element : seed.getAsJsonArray(key)) {
                into.add(element.getAsJsonObject());
            }
        }
    }

    int newId() {
        return nextId++;
    }

    String newToken(String owner) {
        // Partner tokens are random hex strings known only to this map; no partner service issues
        // or checks them, so they count only when presented back to this server.
        String token = UUID.randomUUID().toString().replace("-", "");
        partnerTokens.put(token, owner);
        return token;
    }

    /** A seeded value with every "{base}" replaced by this server's URL and "{tls}" by its HTTPS host. */
    JsonElement seeded(String key) {
        JsonElement element = seed.has(key) ? seed.get(key) : new JsonArray();
        return JsonParser.parseString(element.toString().replace("{base}", baseUrl).replace("{tls}", tlsHost));
    }

    JsonObject marketplace(String id) {
        JsonArray list = seed.getAsJsonArray("marketplaces");
        for (JsonElement element : list) {
            JsonObject marketplace = element.getAsJsonObject();
            if (id != null && !id.isEmpty() && marketplace.get("id").getAsString().equals(id)) {
                return marketplace;
            }
        }
        return id == null || id.isEmpty() ? list.get(0).getAsJsonObject() : null;
    }

    JsonObject user(int userId) {
        for (JsonObject user : users) {
            if (user.get("user_id").getAsInt() == userId) {
                return user;
            }
        }
        return null;
    }

    JsonObject userByName(String username) {
        for (JsonObject user : users) {
            if (user.get("username").getAsString().equalsIgnoreCase(username)) {
                return user;
            }
        }
        return null;
    }

    JsonObject userByEmployeeId(String employeeId) {
        for (JsonObject user : users) {
            if (user.has("ext_employee_id") && user.get("ext_employee_id").getAsString().equals(employeeId)) {
                return user;
            }
        }
        return null;
    }

    /** The user of an "Authorization: Token ..." header, or null when no session holds it. */
    JsonObject userOfToken(String authorization) {
        if (authorization == null) {
            return null;
        }
        Integer userId = sessions.get(authorization.replaceFirst("^(Token|Bearer)\\s+", "").trim());
        return userId == null ? null : user(userId);
    }

    JsonObject request(int requestId) {
        for (JsonObject request : requests) {
            if (request.get("request_id").getAsInt() == requestId) {
                return request;
            }
        }
        return null;
    }

    JsonObject externalJob(String partner, long orderId) {
        for (JsonObject job : externalJobs) {
            if (job.get("partner").getAsString().equals(partner) && job.get("order_id").getAsLong() == orderId) {
                return job;
            }
        }
        return null;
    }

    List<JsonObject> externalJobs(String partner) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject job : externalJobs) {
            if (job.get("partner").getAsString().equals(partner)) {
                result.add(job);
            }
        }
        return result;
    }

    /** Credential value of a seeded api_info entry, or null. */
    String credential(int apiId, String fieldName) {
        for (JsonElement api : seeded("api_info").getAsJsonArray()) {
            if (api.getAsJsonObject().get("api_id").getAsInt() == apiId) {
                for (JsonElement credential : api.getAsJsonObject().getAsJsonArray("credentials")) {
                    JsonObject c = credential.getAsJsonObject();
                    if (c.get("field_name").getAsString().equals(fieldName)) {
                        return c.get("field_value").getAsString();
                    }
                }
            }
        }
        return null;
    }

    /** partner_info value of a seeded mobile partner, or null. */
    String partnerInfo(int partnerId, String key) {
        for (JsonElement partner : seeded("mobile_partners").getAsJsonArray()) {
            JsonObject p = partner.getAsJsonObject();
            if (p.get("partner_id").getAsInt() == partnerId && p.getAsJsonObject("partner_info").has(key)) {
                return p.getAsJsonObject("partner_info").get(key).getAsString();
            }
        }
        return null;
    }
}
