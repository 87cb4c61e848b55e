// Stand-in for the benchmark SDK's entry point (not served by any registry): it holds the
// configuration the SDK was started with.
package com.benchmark.port;

public class ByteBench {
    public static class Configuration {
        private final String baseUrl;

        public Configuration(String baseUrl) {
            this.baseUrl = baseUrl;
        }

        public String getBaseUrl() {
            return baseUrl;
        }
    }

    private static Configuration sConfiguration = new Configuration("");

    public static void init(Configuration configuration) {
        sConfiguration = configuration;
    }

    public static Configuration getConfiguration() {
        return sConfiguration;
    }
}
