package net.garrimex.common;

public abstract class ApiEndpoints {

    /** Protocol scheme used for all API calls (e.g. https://). */
    public static String scheme = "https://";

    /** Base domain name of the API servers. */
    public static String domain = "support-service.example";

    /** API version used for server communication (e.g. "v5.0"). */
    public static String apiVersion = "v5.0";

    // -----------------------------------------------------------------------
    // SDK API endpoints (/elva/api/<version>/<endpoint>, /sdk/api/<version>/<endpoint>)
    // -----------------------------------------------------------------------

    /** Endpoint for fetching the initial configuration. */
    public static String initGetPath = String.format("/elva/api/%s/initget", apiVersion);

    /** Endpoint for fetching the list of FAQs. */
    public static String faqsPath = String.format("/elva/api/%s/faqs", apiVersion);

    /** Endpoint for fetching a CRM token. */
    public static String crmTokenPath = String.format("/elva/api/%s/crmtoken", apiVersion);

    /** Endpoint for submitting FAQ like feedback. */
    public static String faqLikePath = String.format("/elva/api/%s/faqfeedback/like", apiVersion);

    /** Endpoint for fetching chat messages. */
    public static String messageFetchPath = String.format("/elva/api/%s/message/fetch", apiVersion);

    /** Endpoint for sending a chat message from the SDK. */
    public static String sdkMessagePath = String.format("/elva/api/%s/sdk/message", apiVersion);

    /** Endpoint for translated search. */
    public static String translateSearchPath = String.format("/elva/api/%s/translate/search", apiVersion);

    /** Endpoint for resolving a ticket. */
    public static String ticketResolvePath = String.format("/sdk/api/%s/ticket/resolve", apiVersion);

    /** Endpoint for obtaining a user auth token. */
    public static String userAuthTokenPath = String.format("/sdk/api/%s/user/auth-token", apiVersion);

    /** Endpoint for logging in a user. */
    public static String userLoginPath = String.format("/sdk/api/%s/user/login", apiVersion);

    /** Endpoint for logging out a user. */
    public static String userLogoutPath = String.format("/sdk/api/%s/user/logout", apiVersion);

    /** Endpoint for sending a ticket message. */
    public static String ticketMessagePath = String.format("/sdk/api/%s/ticket/message", apiVersion);

    /** Endpoint for stepping back in a ticket. */
    public static String ticketBackstepPath = String.format("/sdk/api/%s/ticket/backstep", apiVersion);

    /** Endpoint for submitting an evaluation for a ticket. */
    public static String ticketEvaluatePath = String.format("/sdk/api/%s/ticket/evaluate", apiVersion);

    /** Endpoint for skipping the current ticket and starting a new chat. */
    public static String ticketSkipAndNewChatPath = String.format("/sdk/api/%s/ticket/skipandstartnewchat", apiVersion);

    /** Endpoint for uploading logs for a ticket. */
    public static String ticketUploadLogPath = String.format("/sdk/api/%s/ticket/uploadlog", apiVersion);

    /** Endpoint for fetching a user token. */
    public static String userTokenPath = String.format("/elva/api/%s/sdk/getusertoken", apiVersion);

    /** Endpoint for acknowledging ticket messages. */
    public static String ticketMessageAckPath = String.format("/sdk/api/%s/ticket/messageack", apiVersion);

    /** Endpoint for ticket FAQ points. */
    public static String ticketFaqPointPath = String.format("/sdk/api/%s/ticket/faqpoint", apiVersion);


    /** Endpoint for polling a ticket. */
    public static String ticketPollPath = String.format("/sdk/api/%s/ticket/poll", apiVersion);

    /** Endpoint for ticket notes. */
    public static String ticketNotePath = String.format("/sdk/api/%s/ticket/note", apiVersion);

    /** Endpoint for fetching the unread state of the task center. */
    public static String taskUnreadPath = String.format("/sdk/api/%s/taskcenter/unread", apiVersion);

    /** Endpoint for fetching the list of task center tasks. */
    public static String taskListPath = String.format("/sdk/api/%s/taskcenter/list", apiVersion);

    /** Endpoint for fetching the task center history list. */
    public static String taskHistoryListPath = String.format("/sdk/api/%s/taskcenter/historylist", apiVersion);

    /** Endpoint for fetching the task center ongoing list. */
    public static String taskOngoingListPath = String.format("/sdk/api/%s/taskcenter/ongoinglist", apiVersion);

    /** Endpoint for fetching the latest ongoing task. */
    public static String taskLatestOngoingPath = String.format("/sdk/api/%s/taskcenter/latestongoing", apiVersion);

    /** Endpoint for fetching the ticket history list. */
    public static String ticketHistoryListPath = String.format("/sdk/api/%s/ticket/historylist", apiVersion);

    /** Endpoint for fetching a history ticket's detail. */
    public static String ticketHistoryDetailPath = String.format("/sdk/api/%s/ticket/historydetail", apiVersion);

    /** Endpoint for fetching details of a task center task. */
    public static String taskDetailPath = String.format("/sdk/api/%s/taskcenter/detail", apiVersion);

    /** Endpoint for sending a message to a task center task. */
    public static String taskMessagePath = String.format("/sdk/api/%s/taskcenter/message", apiVersion);

    /** Endpoint for marking a task center task as resolved. */
    public static String taskResolvePath = String.format("/sdk/api/%s/taskcenter/resolve", apiVersion);

    /** Endpoint for submitting an evaluation for a task center task. */
    public static String taskEvaluatePath = String.format("/sdk/api/%s/taskcenter/evaluate", apiVersion);

    /** Endpoint for submitting feedback on a task center task. */
    public static String taskFeedbackPath = String.format("/sdk/api/%s/taskcenter/feedback", apiVersion);

    /** Endpoint for fetching messages of a task center task. */
    public static String taskFetchPath = String.format("/sdk/api/%s/taskcenter/fetch", apiVersion);

    /** Endpoint for fetching the bulletin list. */
    public static String bulletinListPath = String.format("/sdk/api/%s/bulletin/list", apiVersion);

    /** Endpoint for viewing a bulletin. */
    public static String bulletinViewPath = String.format("/sdk/api/%s/bulletin/view", apiVersion);

    /** Endpoint for fetching the help center home. */
    public static String helpCenterHomePath = String.format("/sdk/api/%s/helpcenter/home", apiVersion);

    /** Endpoint for AI search. */
    public static String aiSearchPath = String.format("/sdk/api/%s/helpcenter/aisearch", apiVersion);

    /** Endpoint for AI search operations. */
    public static String aiSearchOperatePath = String.format("/sdk/api/%s/helpcenter/aisearchoperate", apiVersion);

    /** Endpoint for AI search suggestion. */
    public static String aiSearchSuggestionPath = String.format("/sdk/api/%s/helpcenter/aisearchsuggestion", apiVersion);


    /** Endpoint for submitting initialization data. */
    public static String initSetPath = String.format("/elva/api/%s/initset", apiVersion);

    /** Endpoint for RPA tracking statistics. */
    public static String rpaStatPath = String.format("/elva/api/%s/sdktrack/rpastat", apiVersion);

    /** Endpoint for collecting loading time metrics. */
    public static String collectLoadingTimePath = String.format("/elva/api/%s/sdktrack/collectloadingtime", apiVersion);

    /** Endpoint for collecting extreme loading time metrics. */
    public static String collectExtremeLoadingTimePath = String.format("/elva/api/%s/sdktrack/collectExtremeLoadingTime", apiVersion);

    // -----------------------------------------------------------------------
    // FAQ-related path
    // -----------------------------------------------------------------------

    /** Path of the FAQ index page. */
    public static String faqIndexPath = "/sdk_faq/src/index.html";

    // -----------------------------------------------------------------------
    // File / video upload and tracking paths
    // -----------------------------------------------------------------------

    /** File service upload endpoint. */
    public static String legacyFileUploadPath = "/FileService/api/upload";

    /** Endpoint for uploading videos. */
    public static String videoUploadPath = "/elva/api/uploadapi/video";

    /** Endpoint for uploading files. */
    public static String fileUploadApiPath = "/elva/api/uploadapi/file";

    /** Endpoint for uploading files (same path as fileUploadApiPath). */
    public static String fileUploadPath = "/elva/api/uploadapi/file";

    /** Endpoint for tracking SDK exceptions. */
    public static String exceptionTrackPath = "/elva/api/sdktrack/exceptiontrack";

    /** Base URL of the CDN. */
    public static String cdnBaseUrl = "https://cdn.support-service.example/Elva";

    // -----------------------------------------------------------------------
    // Setting slot fields
    // -----------------------------------------------------------------------

    /** Setting slot 1. */
    public static String settingSlot1 = "";

    /** Setting slot 2. */
    public static String settingSlot2 = "";

    /** Setting slot 3. */
    public static String settingSlot3 = "";

    /** Setting slot 4. */
    public static String settingSlot4 = "";

    /** Setting slot 5. */
    public static String settingSlot5 = "";

    /** Setting slot 6. */
    public static String settingSlot6 = "";

    /** Setting slot 7. */
    public static String settingSlot7 = "";

    /** Setting slot 8. */
    public static String settingSlot8 = "";

    /** Setting slot 9. */
    public static String settingSlot9 = "";

    /** Setting slot 10. */
    public static String settingSlot10 = "";

    /** Setting slot 11. */
    public static String settingSlot11 = "";

    /** Setting slot 12. */
    public static String settingSlot12 = "";

    /** Setting slot 13. */
    public static String settingSlot13 = "";

    /** Setting slot 14. */
    public static String settingSlot14 = "";

    /** Setting slot 15. */
    public static String settingSlot15 = "";

    /** Setting slot 16. */
    public static String settingSlot16 = "";

    // -----------------------------------------------------------------------
    // MQTT connection fields
    // -----------------------------------------------------------------------

    /** MQTT broker host. */
    public static String mqttHost = "wss142.support-service.example";

    /** MQTT broker port. */
    public static String mqttPort = "1883";

    /** MQTT topic. */
    public static String mqttTopic = "topic";

    /** MQTT backup host. */
    public static String mqttBackupHost = "wss142.support-service.example";

    /** MQTT backup port. */
    public static String mqttBackupPort = "1883";
}
