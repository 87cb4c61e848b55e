// Stand-in for the chat bot SDK's controller (com.miraro.chatbot, not served): the app, user and
// device the chat runs for. Nothing in this project hands it an app or a user, so both stay empty
// and the chat runs under the device id, a random id made once per process.
package com.miraro.chatbot.controller;

import java.util.UUID;

public class ElvaServiceController {
    private static final ElvaServiceController instance = new ElvaServiceController();

    public boolean useDeviceId;
    private final ManufacturerInfo manufacturerInfo = new ManufacturerInfo();
    private final UserInfo userInfo = new UserInfo();
    private final DeviceInfo deviceInfo = new DeviceInfo();

    public static ElvaServiceController getInstance() {
        return instance;
    }

    public ManufacturerInfo getManufacturerInfo() {
        return manufacturerInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public static class ManufacturerInfo {
        private String appId = "";

        public String getAppId() {
            return appId;
        }
    }

    public static class UserInfo {
        private String userId = "";

        public String getUserId() {
            return userId;
        }
    }

    public static class DeviceInfo {
        private final String deviceId = UUID.randomUUID().toString();

        public String getDeviceId() {
            return deviceId;
        }
    }
}
