// Stand-in for the customer-service SDK's login settings (not served): the user id to log in with.
package net.garrimex.config;

public class LoginConfig {
    private final String userId;

    private LoginConfig(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public static class Builder {
        private String userId;

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public LoginConfig build() {
            return new LoginConfig(userId);
        }
    }
}
