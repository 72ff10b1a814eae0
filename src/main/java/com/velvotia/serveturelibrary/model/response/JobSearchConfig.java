package com.velvotia.serveturelibrary.model.response;

import java.util.List;

/**
 * The "job_search_config" general data: which profile attribute filters the job search and how.
 * Read with a plain Gson, so the JSON keys are the field names.
 */
public class JobSearchConfig {

    private List<JobSearchConfigFilter> filters;

    public List<JobSearchConfigFilter> getFilters() {
        return filters;
    }

    public static class JobSearchConfigFilter {

        private String attribute;
        private boolean isExtCode;
        private boolean isLookUp;
        private String map_action;
        private String search_field;

        public String getAttribute() {
            return attribute;
        }

        public boolean isExtCode() {
            return isExtCode;
        }

        public boolean isLookUp() {
            return isLookUp;
        }

        public String getMap_action() {
            return map_action;
        }

        public String getSearch_field() {
            return search_field;
        }
    }
}
