// Stand-in for the customer-service SDK's user info (not served): the fields the game sets, as JSON.
package net.garrimex.config;

public class UserConfig {
    private final String json;

    private UserConfig(String json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return json;
    }

    public static class Builder extends ConfigFields<Builder> {
        public Builder setUserName(String userName) { return put("userName", userName); }
        public Builder setServerId(String serverId) { return put("serverId", serverId); }
        public Builder setUserTags(String userTags) { return put("userTags", userTags); }
        public Builder setCustomData(String customData) { return put("customData", customData); }
        public Builder setAvatarUrl(String avatarUrl) { return put("avatarUrl", avatarUrl); }

        public UserConfig build() {
            return new UserConfig(toString());
        }
    }
}
