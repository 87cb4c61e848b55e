package net.garrimex.common;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.data.localize.data.FaqHelper;
import net.garrimex.data.model.init.PrivacyControlEntity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All settings here are public static fields with no synchronization, so a reader on another
 * thread can see a reset half done. The defaults exist twice: once as field initializers and once
 * as the assignments in resetToDefaults. A changed default must be changed in both places, or
 * first launch and a later reset will disagree. resetToDefaults covers only ThemeConfig,
 * HelpCenterSettings and ChatSettings. UploadLimits and FeedbackSettings keep whatever was last
 * assigned to them. The size limits are in bytes: 1024 * 1024 * 5 = 5,242,880 and 1024 * 1024 * 30
 * = 31,457,280. As ints they cannot exceed 2,147,483,647, just under 2048 MB.
 */
public abstract class ConfigDefaults {

    /**
     * Creates a default gradient style JSONObject.
     *
     * @return JSONObject representing default gradient style
     */
    public static JSONObject createDefaultStyle() {
        // org.json declares put as throwing JSONException, so the chain needs a try. The default
        // is gradient off, no colors, direction 1.
        try {
            return new JSONObject()
                    .put("enabled", false)
                    .put("colors", new JSONArray())
                    .put("direction", 1);
        } catch (Exception e) {
            // The fallback is an empty object rather than null, so callers always get a JSONObject
            // but must tolerate the enabled, colors and direction keys being absent.
            return new JSONObject();
        }
    }

    /**
     * Resets the theme, help center and chat settings to their default values.
     */
    public static void resetToDefaults() {
        // ── ThemeConfig defaults ──
        ThemeConfig.backgroundColor = "#FFFFFF";
        // fontScale and every alpha field except alpha are doubles; the float literal 1.0f widens
        // to exactly 1.0.
        ThemeConfig.fontScale = 1.0f;
        ThemeConfig.textColor = "#333940";
        // A new object is created on each reset, so edits made through a kept reference to the
        // previous gradientStyle do not leak into the defaults.
        ThemeConfig.gradientStyle = createDefaultStyle();
        ThemeConfig.buttonTextColor = "#FFFFFF";
        // Every alpha value returns to 1.0, the fully opaque end of the 0.0 to 1.0 range.
        ThemeConfig.buttonAlpha = 1.0f;
        ThemeConfig.iconColor = "#FFFFFF";
        ThemeConfig.logoUrl = "";
        ThemeConfig.avatarUrl = "";
        ThemeConfig.chatBackgroundColor = "#F2F3F4";
        ThemeConfig.chatAlpha = 1.0f;
        ThemeConfig.chatTextColor = "#333940";
        ThemeConfig.accentColor = "#FA8A1B";
        ThemeConfig.userBubbleColor = "#1B8AFA";
        ThemeConfig.sendButtonColor = "#1B8AFA";
        ThemeConfig.inputAlpha = 1.0f;
        // alpha is a float, unlike the double alpha fields above. customized is not reset here and
        // keeps its current value.
        ThemeConfig.alpha = 1.0f;

        // ── HelpCenterSettings defaults ──
        HelpCenterSettings.welcomeTitle = "";
        HelpCenterSettings.welcomeSubtitle = "";
        HelpCenterSettings.maxAttachmentCount = 3;
        HelpCenterSettings.maxImageCount = 3;
        HelpCenterSettings.contactEmail = "";
        HelpCenterSettings.contactPhone = "";
        HelpCenterSettings.showFaq = true;
        HelpCenterSettings.showTicketEntry = true;
        // showBulletin and showLogo are the only display flags in this group that default to
        // false.
        HelpCenterSettings.showBulletin = false;
        HelpCenterSettings.showTaskCenter = true;
        HelpCenterSettings.showSearchBar = true;
        HelpCenterSettings.showLogo = false;
        HelpCenterSettings.allowAttachments = true;
        HelpCenterSettings.allowVoice = true;
        HelpCenterSettings.allowPhotoUpload = true;
        HelpCenterSettings.allowVideoUpload = true;
        HelpCenterSettings.allowRating = true;
        // Cleared in place rather than replaced, so every holder of a reference to this list sees
        // it emptied. The three lists cleared below behave the same way.
        HelpCenterSettings.blockedFaqIds.clear();

        // ── HelpCenter feature defaults (persistentFlag is left as is) ──
        HelpCenterSettings.showOngoingTasks = true;
        HelpCenterSettings.showEvaluation = true;
        HelpCenterSettings.showSkipButton = true;
        HelpCenterSettings.showBackstep = true;
        HelpCenterSettings.showCreateTicket = true;
        HelpCenterSettings.showNote = true;
        HelpCenterSettings.showLikeButton = true;
        HelpCenterSettings.showFeedbackButton = true;
        HelpCenterSettings.showMessageAck = true;
        HelpCenterSettings.showLoadingTrack = true;
        HelpCenterSettings.showHistory = true;
        HelpCenterSettings.showDetail = true;
        HelpCenterSettings.showAiSearch = true;
        // enableDebugMode is the only flag in this group reset to false; all the others return to
        // true.
        HelpCenterSettings.enableDebugMode = false;

        // ── HelpCenter UI Customization defaults ──
        HelpCenterSettings.helpCenterTitleText = "Help Center";
        HelpCenterSettings.headerImageUrl = "";
        HelpCenterSettings.inputPlaceholder = "Please describe your problem";
        HelpCenterSettings.hotTopicsTitle = "Top Questions";
        HelpCenterSettings.faqTitle = "FAQs";
        HelpCenterSettings.ongoingTicketsTitle = "Ongoing Tickets";
        HelpCenterSettings.ongoingTasksTitle = "Ongoing Tasks";
        HelpCenterSettings.selfServiceTitle = "Self Service";
        // The raw "[]" and the emptied quickEntryList below both describe an empty quick entry
        // set; keep them in step when changing either.
        HelpCenterSettings.quickEntriesJson = "[]";
        HelpCenterSettings.contactUsTitle = "Contact Us";
        // These lists are emptied before FaqHelper.INSTANCE.resetHotTopicAndNotification() runs at
        // the end of the reset.
        HelpCenterSettings.hotTopicList.clear();
        HelpCenterSettings.notificationList.clear();
        HelpCenterSettings.quickEntryList.clear();

        // ── ChatSettings defaults (enableVibration is left as is) ──
        ChatSettings.supportName = "";
        ChatSettings.supportEmail = "";
        ChatSettings.supportPhone = "";
        ChatSettings.supportUrl = "";
        ChatSettings.hideNotification = false;
        // Every ChatSettings boolean reset here goes to false, matching its initializer.
        ChatSettings.showTimestamp = false;
        ChatSettings.showAvatar = false;
        ChatSettings.showReadReceipt = false;
        ChatSettings.enableSound = false;
        ChatSettings.chatTitle = "Customer Service";
        ChatSettings.welcomeMessage = "How can we help you?";
        ChatSettings.emptyInputHint = "Please enter content";
        ChatSettings.chatSubtitle = "";

        // ── FaqHelper HotTopic and Notification defaults ──
        FaqHelper.INSTANCE.resetHotTopicAndNotification();
    }

    // ──────────────────────────────────────────────
    //  Theme configuration
    // ──────────────────────────────────────────────

    /**
     * Theme-related configuration.
     */
    public static abstract class ThemeConfig {

        /** Global background color (hex, e.g. "#FFFFFF"). */
        public static String backgroundColor = "#FFFFFF";

        /** Font scale multiplier applied to SDK UI text. */
        public static double fontScale = 1.0f;

        /** Primary text color (hex). */
        public static String textColor = "#333940";

        /** Gradient style JSONObject. */
        public static JSONObject gradientStyle = ConfigDefaults.createDefaultStyle();

        /** Button text color (hex). */
        public static String buttonTextColor = "#FFFFFF";

        /** Button alpha/transparency (0.0 - 1.0). */
        public static double buttonAlpha = 1.0f;

        /** Icon color (hex). */
        public static String iconColor = "#FFFFFF";

        /** Logo URL. */
        public static String logoUrl = "";

        /** User avatar URL. */
        public static String avatarUrl = "";

        /** Chat area background color (hex). */
        public static String chatBackgroundColor = "#F2F3F4";

        /** Chat area alpha/transparency (0.0 - 1.0). */
        public static double chatAlpha = 1.0f;

        /** Chat text color (hex). */
        public static String chatTextColor = "#333940";

        /** Accent color (hex). */
        public static String accentColor = "#FA8A1B";

        /** User message bubble color (hex). */
        public static String userBubbleColor = "#1B8AFA";

        /** Send button color (hex). */
        public static String sendButtonColor = "#1B8AFA";

        /** Input area alpha/transparency (0.0 - 1.0). */
        public static double inputAlpha = 1.0;

        /** Global alpha value. */
        public static float alpha = 1.0f;

        /** Whether the theme has been customized. */
        public static boolean customized = false;
    }

    // ──────────────────────────────────────────────
    //  Help center settings
    // ──────────────────────────────────────────────

    /**
     * Help center configuration.
     */
    public static abstract class HelpCenterSettings {

        /** Welcome title displayed on the help center home page. */
        public static String welcomeTitle = "";

        /** Welcome subtitle displayed on the help center home page. */
        public static String welcomeSubtitle = "";

        /** Maximum number of attachments per ticket message. */
        public static int maxAttachmentCount = 3;

        /** Maximum number of images per ticket message. */
        public static int maxImageCount = 3;

        /** Contact email address. */
        public static String contactEmail = "";

        /** Contact phone number. */
        public static String contactPhone = "";

        /** Whether FAQ section is visible in help center. */
        public static boolean showFaq = true;

        /** Whether ticket entry is visible in help center. */
        public static boolean showTicketEntry = true;

        /** Whether bulletin section is visible. */
        public static boolean showBulletin = false;

        /** Whether task center is visible. */
        public static boolean showTaskCenter = true;

        /** Whether the search bar is visible on help center home. */
        public static boolean showSearchBar = true;

        /** Whether the logo is visible on help center home. */
        public static boolean showLogo = false;

        /** Whether attachments are allowed for ticket creation. */
        public static boolean allowAttachments = true;

        /** Whether voice messages are allowed. */
        public static boolean allowVoice = true;

        /** Whether photo upload is allowed. */
        public static boolean allowPhotoUpload = true;

        /** Whether video upload is allowed. */
        public static boolean allowVideoUpload = true;

        /** Whether rating is allowed. */
        public static boolean allowRating = true;

        /** Blocked FAQ IDs list. */
        public static List blockedFaqIds = new ArrayList<>();

        // ── HelpCenter feature config ──

        /** Show ongoing ticket/task in Help Center home. */
        public static boolean showOngoingTasks = true;

        /** Ticket/Task can be evaluated directly in Help Center. */
        public static boolean showEvaluation = true;

        /** Feature flag that is not cleared by resetToDefaults(). */
        public static boolean persistentFlag = false;

        /** Whether the skip function is shown. */
        public static boolean showSkipButton = true;

        /** Whether the back step function is shown. */
        public static boolean showBackstep = true;

        /** Whether the create ticket button is shown. */
        public static boolean showCreateTicket = true;

        /** Whether the note function is shown. */
        public static boolean showNote = true;

        /** Whether the FAQ like button is shown. */
        public static boolean showLikeButton = true;

        /** Whether the FAQ feedback button is shown. */
        public static boolean showFeedbackButton = true;

        /** Whether message acknowledgement is used. */
        public static boolean showMessageAck = true;

        /** Whether the loading track is shown. */
        public static boolean showLoadingTrack = true;

        /** Show history function in Help Center home. */
        public static boolean showHistory = true;

        /** Show details function for historical Ticket/Task. */
        public static boolean showDetail = true;

        /** Show AI Search. */
        public static boolean showAiSearch = true;

        /** Enable debug mode. */
        public static boolean enableDebugMode = false;

        // ── HelpCenter UI Customization ──

        /** Help Center title text. */
        public static String helpCenterTitleText = "Help Center";

        /** Header image URL. */
        public static String headerImageUrl = "";

        /** Input placeholder text. */
        public static String inputPlaceholder = "Please describe your problem";

        /** Top Questions section title. */
        public static String hotTopicsTitle = "Top Questions";

        /** FAQ section title. */
        public static String faqTitle = "FAQs";

        /** Ongoing Tickets section title. */
        public static String ongoingTicketsTitle = "Ongoing Tickets";

        /** Ongoing Tasks section title. */
        public static String ongoingTasksTitle = "Ongoing Tasks";

        /** Self Service section title. */
        public static String selfServiceTitle = "Self Service";

        /** Quick Entries JSON raw string. */
        public static String quickEntriesJson = "[]";

        /** Contact Us section title. */
        public static String contactUsTitle = "Contact Us";

        /** Hot Topic list. */
        public static List hotTopicList = new ArrayList<>();

        /** Notification list. */
        public static List notificationList = new ArrayList<>();

        /** Quick Entry list. */
        public static List quickEntryList = new ArrayList<>();
    }

    // ──────────────────────────────────────────────
    //  Chat settings
    // ──────────────────────────────────────────────

    /**
     * Chat-related configuration.
     */
    public static abstract class ChatSettings {

        /** Support contact name. */
        public static String supportName = "";

        /** Support contact email. */
        public static String supportEmail = "";

        /** Support contact phone. */
        public static String supportPhone = "";

        /** Support contact URL. */
        public static String supportUrl = "";

        /** Whether new message notification is hidden. */
        public static boolean hideNotification = false;

        /** Whether message timestamps are shown. */
        public static boolean showTimestamp = false;

        /** Whether user avatar is shown in chat. */
        public static boolean showAvatar = false;

        /** Whether read receipts are shown. */
        public static boolean showReadReceipt = false;

        /** Whether chat sound is enabled. */
        public static boolean enableSound = false;

        /** Whether chat vibration is enabled. */
        public static boolean enableVibration;

        /** Default chat title. */
        public static String chatTitle = "Customer Service";

        /** Chat subtitle. */
        public static String chatSubtitle = "";

        /** Chat welcome message. */
        public static String welcomeMessage = "How can we help you?";

        /** Empty input hint. */
        public static String emptyInputHint = "Please enter content";
    }

    // ──────────────────────────────────────────────
    //  Upload / file limits
    // ──────────────────────────────────────────────

    /**
     * Upload and file size limit configuration.
     */
    public static abstract class UploadLimits {

        /** Whether image compression is enabled before upload. */
        public static boolean enableCompression = false;

        /** Whether failed uploads are retried automatically. */
        public static boolean enableUploadRetry = false;

        /** Whether upload results are cached locally. */
        public static boolean enableUploadCache = false;

        /** Base upload URL. */
        public static String uploadUrl = "";

        /** Upload bucket name. */
        public static String uploadBucket = "";

        /** Upload region identifier. */
        public static String uploadRegion = "";

        /** Upload path prefix. */
        public static String uploadPrefix = "";

        /** Maximum file size in bytes (default 5 MB). */
        public static int maxFileSizeBytes = 1024 * 1024 * 5;

        /** Maximum video file size in bytes (default 30 MB). */
        public static int maxVideoSizeBytes = 1024 * 1024 * 30;

        /** Maximum log file size in bytes (default 30 MB). */
        public static int maxLogSizeBytes = 1024 * 1024 * 30;
    }

    // ──────────────────────────────────────────────
    //  Feedback / Evaluation configuration
    // ──────────────────────────────────────────────

    /**
     * Feedback and evaluation configuration.
     */
    public static abstract class FeedbackSettings {

        /** App-level feedback thanks text. */
        public static String feedbackThanksText = "Thanks for your feedback!";

        /** Rating thanks text. */
        public static String ratingThanksText = "Thanks for your feedback!";

        /** Rating prompt text shown to user. */
        public static String ratingPrompt = "Please rate our service";

        /** Privacy control configuration for rating and evaluation. */
        public static PrivacyControlEntity privacyControl = null;

        /** Minimum rating stars required to show rating comment (default 2). */
        public static int minRatingStars = 2;

        /** Whether to show the rating comment input box. */
        public static boolean showRatingComment = false;

        /** Whether the rating comment input is mandatory. */
        public static boolean requireRatingComment = false;

        /** Whether to show the rating tags. */
        public static boolean showRatingTags = false;

        /** Whether anonymous feedback is allowed. */
        public static boolean allowAnonymousFeedback = false;

        /** Whether to show the feedback email input on the evaluation page. */
        public static boolean showFeedbackEmail = false;

        /** Whether the rating stars are shown in the evaluation dialog. */
        public static boolean showRatingStars = true;

        /** The highest selectable star rating (default 3). */
        public static int maxRatingStars = 3;

        /** Whether the "Problem has been resolved" checkbox is shown in dialog. */
        public static boolean showFeedbackResolved = false;

        /** Whether the "This feedback is the same as previous" checkbox is shown in dialog. */
        public static boolean showFeedbackAgain = false;

        /** Poll interval in seconds (default 60). */
        public static int pollIntervalSeconds = 60;

        /** Polling timeout in seconds (default 150). */
        public static int pollTimeoutSeconds = 150;
    }
}
