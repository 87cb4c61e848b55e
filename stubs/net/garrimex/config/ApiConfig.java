// Stand-in for the customer-service SDK's show settings (not served): the entrance and welcome text
// the help center opens with, as JSON.
package net.garrimex.config;

public class ApiConfig {
    private final String json;

    private ApiConfig(String json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return json;
    }

    public static class Builder extends ConfigFields<Builder> {
        public Builder setEntranceId(String entranceId) { return put("entranceId", entranceId); }
        public Builder setWelcomeMessage(String welcomeMessage) { return put("welcomeMessage", welcomeMessage); }

        public ApiConfig build() {
            return new ApiConfig(toString());
        }
    }
}
