/*
 * Holds the single backend host; the two getters add the http or https prefix, so callers append
 * only the path.
 */
package com.dralerex.app.utils;

public class Constants {

    public static class URL {
        private static final String HOST = "web.backend-service.example";

        public static String getHost() {
            return "http://" + HOST;
        }

        public static String getHostHttps() {
            return "https://" + HOST;
        }
    }
}
