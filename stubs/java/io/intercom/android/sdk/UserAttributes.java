// Stand-in for the Intercom Android SDK (io.intercom.android:intercom-sdk-base), NOT the library:
// the user attributes the app sets, kept as a map.
package io.intercom.android.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class UserAttributes {
    private final Map<String, Object> values;

    private UserAttributes(Map<String, Object> values) {
        this.values = values;
    }

    public Map<String, Object> toMap() {
        return new LinkedHashMap<>(values);
    }

    public static class Builder {
        private final Map<String, Object> values = new LinkedHashMap<>();
        private final Map<String, Object> custom = new LinkedHashMap<>();

        public Builder withName(String name) {
            values.put("name", name);
            return this;
        }

        public Builder withPhone(String phone) {
            values.put("phone", phone);
            return this;
        }

        public Builder withEmail(String email) {
            values.put("email", email);
            return this;
        }

        public Builder withCustomAttributes(Map<String, ?> attributes) {
            if (attributes != null) custom.putAll(attributes);
            return this;
        }

        public UserAttributes build() {
            Map<String, Object> all = new LinkedHashMap<>(values);
            if (!custom.isEmpty()) all.put("custom_attributes", new LinkedHashMap<>(custom));
            return new UserAttributes(all);
        }
    }
}
