/*
 * Singleton that runs a chat client's MQTT session: it keeps static endpoint and URL settings,
 * builds FAQ page URLs, and opens the connection through ABKCPMqttHelper. Outgoing commands go
 * through sendToServer and are recorded in sendList by command name. onResponse dispatches each
 * incoming message by its "cmd" value, either to the UI helpers in ABMqttUtil or to the matching
 * pending command, which is then dropped. startConnect must run before sendToServer, because it
 * creates topicInfo. sendLoginCommand does nothing until init() has been called.
 */
package com.miraro.chatbot.mqtt;

import com.miraro.chatbot.ChatMainActivity;
import com.miraro.chatbot.ChatMainFragment;
import com.miraro.chatbot.controller.ElvaServiceController;
import com.miraro.chatbot.core.mqtt.NetMQTT;
import com.miraro.chatbot.core.mqtt.ResponseData;
import com.miraro.chatbot.core.mqtt.TopicInfo;
import com.miraro.chatbot.data.ElvaData;
import com.miraro.chatbot.net.AbstractMsgCommand;
import com.miraro.chatbot.net.command.CBLoginCommand;
import com.miraro.chatbot.net.command.CBLogoutCommand;
import com.miraro.chatbot.utils.ABJsonUtil;
import com.miraro.chatbot.utils.ABMqttUtil;
import com.miraro.chatbot.utils.CommonUtils;
import com.miraro.chatbot.utils.Log;
import com.miraro.chatbot.view.ChatServiceActivity;

import java.util.HashMap;
import java.util.Map;

public class ABKCPMqtt {
    /**
     * Static flag shared by all callers; startConnect sets it when called as a reconnect, and
     * while it is true reConnect sends no new connection request.
     */
    private static boolean reConnectStarted = false;
    /**
     * Public and static; connect, reConnect and disconnect clear it. While it is true startConnect
     * returns early, and while it is false sendToServer drops every command except login.
     */
    public static boolean connected = false;
    /**
     * Pending commands keyed by command name, so there is one entry per name: a second command
     * with the same name replaces the first before its reply arrives.
     */
    private static Map<String,AbstractMsgCommand> sendList = new HashMap<String, AbstractMsgCommand>();
    /**
     * Set only by init(); sendLoginCommand checks it first.
     */
    private boolean isInited = false;
    /**
     * Recorded by connect and reConnect, then passed to the login parameters, NetMQTT.connect and
     * the local welcome text.
     */
    private boolean vipChat = false;
    /**
     * Null until startConnect builds it; sendToServer and disconnect derive their topic strings
     * from it.
     */
    private TopicInfo topicInfo;

    /**
     * Each suffix is appended to the client's normal topic and registered as a publish topic in
     * startConnect.
     */
    private String[]strs={"/login","/logout","/alice.message.chat","/alice.faq.like",
            "/chat.private","/alice.chat.evaluate","/points.read.balance","/points.send.reward","/alice.chat.read"
    };



    public boolean isInited() {
        return isInited;
    }

    /**
     * Default port; startConnect also falls back to 1883 when this has been set to 0.
     */
    private static int mPort=1883;
    private static String mKcpIp= "203.0.113.10";
    /**
     * Base page that getFAQUrl appends its query string to.
     */
    private static String showUrl = "https://garrimex.net/elva/mFAQ/show.aspx";

    /**
     * These URL and domain settings start empty and hold whatever their setters last stored; this
     * class only stores and returns them.
     */
    private static String uploadUrl = "";
    private static String uploadpingUrl = "";
    private static String uploadpingCallbackUrl = "";

    private static String forumUrl = "";
    private static String forumBestUrl = "";

    private static String apiDomain = "";

    private static String vipChatDomain = "";

    private static String faqDataUrl = "";
    private static String faqYYDataUrl = "";
    private static String faqDataUrlForm = "";

    private static String logUrl = "";

    private static boolean isReward = false;

    public static boolean isReceiveEvaluationInfo = false;

    public static String getUploadUrl() {
        return uploadUrl;
    }

    public static void setUploadUrl(String url) {
        uploadUrl = url;
    }

    public static String getUploadpingUrl() {
        return uploadpingUrl;
    }

    public static void setUploadpingUrl(String ping) {
        uploadpingUrl = ping;
    }

    public static String getUploadpingCallbackUrl() {
        return uploadpingCallbackUrl;
    }

    public static void setUploadpingCallbackUrl(String ping) {
        uploadpingCallbackUrl = ping;
    }

    public static String getForumUrl() {
        return forumUrl;
    }

    public static void setForumUrl(String url) {
        forumUrl = url;
    }

    public static String getForumBestUrl() {
        return forumBestUrl;
    }

    public static void setForumBestUrl(String bestUrl) {
        forumBestUrl = bestUrl;
    }

    public static String getApiDomain() {
        return apiDomain;
    }

    public static void setApiDomain(String url) {
        apiDomain = url;
    }

    public static String getVipChatDomain() {
        return vipChatDomain;
    }

    public static void setVipChatDomain(String domain){
        vipChatDomain = domain;
    }

    public static String getFaqDataUrlForm() {
        return faqDataUrlForm;
    }

    public static void setFaqDataUrlForm(String faqDataUrlForm) {
        ABKCPMqtt.faqDataUrlForm = faqDataUrlForm;
    }

    public static String getFaqYYDataUrl() {
        return faqYYDataUrl;
    }

    public static void setFaqYYDataUrl(String faqYYDataUrl) {
        ABKCPMqtt.faqYYDataUrl = faqYYDataUrl;
    }

    public static String getFaqDataUrl() {
        return faqDataUrl;
    }

    public static void setFaqDataUrl(String faqDataUrl) {
        ABKCPMqtt.faqDataUrl = faqDataUrl;
    }

    /**
     * Gives "disconnect" while the connected flag is false, and an empty string otherwise.
     */
    public String getE_type() {
        if(!connected)
            return "disconnect";
        return "";
    }

    public static String getLogUrl() {
        return logUrl;
    }

    public static void setLogUrl(String url) {
        logUrl = url;
    }

    public static boolean getIsReward() {
        return isReward;
    }

    public static void setIsReward(boolean reward) {
        isReward = reward;
    }

    /**
     * Holder-class idiom: the instance is created when getInstance first touches LazyHolder, and
     * the JVM's class initialization makes that creation happen once.
     */
    private static class LazyHolder {
        private static final ABKCPMqtt instance = new ABKCPMqtt();
    }

    private ABKCPMqtt() {

    }

    public static synchronized ABKCPMqtt getInstance(){
        return LazyHolder.instance;
    }

    private static String getFAQUrl(int type){
        // Language and app id are read on every call, so each URL reflects the current user and
        // manufacturer settings.
        String lang = ElvaData.getInstance().getUserLanguage();
        String appId = ElvaServiceController.getInstance().getManufacturerInfo().getAppId();

        // Values are appended without URL encoding, e.g. type 2 gives
        // "<showUrl>?type=2&l=<lang>&appid=<appId>&sectionid=<id>".
        String url = showUrl + "?type=" + type + "&l=" + lang + "&appid=" + appId;
        return url;
    }

    /**
     * The public builders differ only in the type code: 1 gives the full FAQ list, 2 adds
     * sectionid and 3 adds faqid.
     */
    public static String getFAQsUrl(){

        return getFAQUrl(1);
    }

    public static String getFAQSectionUrl(String sectionid){

        return getFAQUrl(2) + "&sectionid=" + sectionid;
    }

    public static String getSingleFAQUrl(String faqid){
        return getFAQUrl(3) + "&faqid=" + faqid;
    }

    private static String getKcpIp(){
        return mKcpIp;
    }

    public static void setKcpIp(String domain){
        mKcpIp = domain;
    }

    private static int getPort(){
        return mPort;
    }

    public static void setPort(int port){
        mPort = port;
    }

    public static void setShowUrl(String showUrl) {
        ABKCPMqtt.showUrl = showUrl;
    }



    /**
     * Login is sent even while disconnected, because sendToServer lets CBLoginCommand through. The
     * command is then recorded under its name so that responseLogin can hand the reply to it. Null
     * params from ABMqttUtil skip both steps.
     */
    public void sendLoginCommand()
    {
        if(isInited) {
            Map params = ABMqttUtil.getLoginCommand(vipChat);
            if (params != null) {
                CBLoginCommand loginCommand = new CBLoginCommand(params);
                sendToServer(loginCommand);
                sendList.put(loginCommand.getCommandName(), loginCommand);
            }
        }
    }

    public void startConnect(boolean isReconnect)
    {

        // Resetting mqttType and the welcome-text flag happens before the connected check, so it
        // takes effect even when the method returns early.
        ABKCPMqttHelper.mqttType = -1;
        // Set has the local welcome text
        ABMqttUtil.setUseLocalWelcomeText(false);
        if (connected){
            return;
        }
        String appId;
        String userId;
        appId = ElvaServiceController.getInstance().getManufacturerInfo().getAppId();
        userId = ElvaServiceController.getInstance().getUserInfo().getUserId();
        // A null or empty user id falls back to the device id.
        if (userId == null || userId.equals("")){
            userId = ElvaServiceController.getInstance().getDeviceInfo().getDeviceId();
        }
        // When useDeviceId is set, the topic is keyed by the device id even if a user id exists.
        if(ElvaServiceController.getInstance().useDeviceId)
            topicInfo = new TopicInfo(ElvaServiceController.getInstance().getDeviceInfo().getDeviceId(), appId);
        else
            topicInfo = new TopicInfo(userId, appId);
        String kcpIp = getKcpIp();
        // An empty configured host falls back to the built-in default; a port of 0 is treated as
        // unset in the same way.
        String ip = !CommonUtils.isEmpty(kcpIp) ? kcpIp:"203.0.113.10";
        int port = getPort();
        if(port == 0){
            port = 1883;
        }
                try
                {
                    // Order matters: the status task starts first, then every publish topic is
                    // registered, and only then does the connection subscribe. An exception
                    // anywhere is printed and swallowed, so the welcome text and the reconnect
                    // flag are then left unset.
                    ABKCPMqttHelper.getInstance().startRunConnStatusTask();
                for(String sub:strs){
                    ABKCPMqttHelper.getInstance().kcpMqttAddPubTopics(topicInfo.getClientNormalTopic() +  sub);
                }
                    ABKCPMqttHelper.getInstance().kcpMqttConnection(appId, topicInfo.getClientSubTopic(), ip, port);
                    ABMqttUtil.setLocalWelcomeText(vipChat,isReconnect);
                if(isReconnect){
                    ABKCPMqtt.setReConnectStarted(true);
                }
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }

    private static boolean isReConnectStarted( ) {
        return reConnectStarted;
    }

    public static void setReConnectStarted(boolean isReConnectStarted) {
        ABKCPMqtt.reConnectStarted = isReConnectStarted;
    }


    /**
     * To connect with KCP MQTT
     */
    public void sendNetMqttConnReq() {
        // Only forwards the stored vipChat choice to NetMQTT; the connection itself is opened
        // elsewhere.
        NetMQTT.getInstance().connect(vipChat);
    }

    /**
     * Always clears connected and requests a connection. reConnect does the same, but only while
     * no reconnect has started.
     */
    public void connect(boolean vipChat) {
        this.vipChat = vipChat;
        ABKCPMqttHelper.mqttType = 1;
        ABKCPMqtt.connected = false;
        ABKCPMqtt.getInstance().sendNetMqttConnReq();
    }

    public  void reConnect(boolean vipChat) {
        this.vipChat = vipChat;
        if(!isReConnectStarted()) {
            ABKCPMqttHelper.mqttType = 1;
            ABKCPMqtt.connected = false;
            ABKCPMqtt.getInstance().sendNetMqttConnReq();
        }
    }

    public void logout() {
        this.disconnect();
    }

    public void disconnect()
    {
        // connected is cleared first, so sendToServer stops sending non-login commands even when
        // topicInfo is null and the helper is never called.
        connected = false;
        if(topicInfo != null) {
            ABKCPMqttHelper.getInstance().cancelRunConnStatusTask();
            // The normal topic is passed for both arguments.
            ABKCPMqttHelper.getInstance().kcpMqttLogout(topicInfo.getClientNormalTopic(), topicInfo.getClientNormalTopic());
        }
    }

    /*****************
     * response method
     *****************/
    public void onResponse(Map<String, Object>  response)
    {
        // Full routing happens only while the chat activity or fragment exists. Otherwise only
        // "alice.message.complete" or "logout" does anything, and both disconnect.
        ChatMainActivity activity = ChatServiceActivity.getChatActivity();
        ChatMainFragment fragment = ChatServiceActivity.getChatFragment();
        ResponseData respose;
        String cmd;
        if ((response != null) && ((activity != null) || (fragment != null)))
        {
            respose = (ResponseData)response.get("params");
            cmd = (String)response.get("cmd");
            // Login and the two points commands go to their pending command. The push messages go
            // to the UI through ABMqttUtil, "logout" disconnects, and any other name is matched
            // against sendList.
            switch (cmd)
            {
                case "login":
                    responseLogin(cmd, respose);
                    break;
                case "pushOverflagChat":
                    ABMqttUtil.responsePushOverflagChat(activity, fragment, respose);
                    break;
                case "pushFormChat":
                    ABMqttUtil.responsePushFormChat(activity, fragment, respose);
                    break;
                case "pushChat":
                    ABMqttUtil.responsePushChat(activity, fragment, respose);
                    break;
                case "points.read.balance":
                    responseReadBalance(cmd, respose);
                    break;
                case "points.send.reward":
                    responsePointsSendReward(cmd, respose);
                    break;
                case "logout":
                    logout();
                    break;
                default:
                    responseOtherMsg(cmd, respose);
                    break;
            }
        }
        else if (response != null) {
            cmd = (String) response.get("cmd");
            if (cmd.equals("alice.message.complete") || cmd.equals("logout")) {
                logout();
            }
        }
    }

    // points.send.reward
    private void responsePointsSendReward(String command, ResponseData responseData) {
        // The same pattern appears in the login and balance handlers: look up the pending command
        // by name, let it handle the data, then remove it. A reply with no pending command is
        // ignored.
        AbstractMsgCommand msgCmd = sendList.get(command);
        if (msgCmd != null) {
            msgCmd.handleResponse(responseData);
            sendList.remove(command);
        }
    }

    // points.read.balance
    private void responseReadBalance(String command, ResponseData responseData) {
        AbstractMsgCommand msgCmd = sendList.get(command);
        if (msgCmd != null) {
            msgCmd.handleResponse(responseData);
            sendList.remove(command);
        }
    }

    /*************************
     * response server login or registration
     *************************/
    private void responseLogin(String command, ResponseData respose) {
        AbstractMsgCommand msgCmd = sendList.get(command);
        if (msgCmd != null)
        {
            msgCmd.handleResponse(respose);
            sendList.remove(command);
        }
    }

    private void responseOtherMsg(String command, ResponseData respose)
    {
        // Map keys are unique, so the loop handles at most one entry. Removing after the loop
        // keeps the map unchanged while it is being iterated, and the key is removed even when its
        // value was null.
        if (sendList.containsKey(command))
        {
            for (Map.Entry<String, AbstractMsgCommand> msgCommand : sendList.entrySet())
            {
                if ((msgCommand.getKey().equals(command)) && (msgCommand.getValue() != null))
                {
                    msgCommand.getValue().handleResponse(respose);
                }
            }
            sendList.remove(command);
        }
    }

    public void init()
    {
        isInited = true;
    }

    /*****************************
     * All messages to the server are sent by this method
     ****************************/
    public void sendToServer(AbstractMsgCommand msgCommand)
    {
        // The topic is the normal topic plus "/" plus the command name, and the payload is the
        // command's parameters as JSON. This method does not record the command; callers use
        // addToSendList for that.
        if (connected || msgCommand instanceof CBLoginCommand )
        {
            String jsonParam = ABJsonUtil.getGameInfoJson(msgCommand.getParam());
            Log.o().out1("Elva kcp sendToServer topic:" + topicInfo.getClientNormalTopic() + "/" + msgCommand.getCommandName() );
            Log.o().out1("Elva kcp sendToServer json:" + jsonParam );
            ABKCPMqttHelper.getInstance().kcpMqttSendMsg(topicInfo.getClientNormalTopic() + "/" + msgCommand.getCommandName(), jsonParam);
        }
    }


    /**
     * add to send list
     */
    public void addToSendList(AbstractMsgCommand msgCommand)
    {
        // Logout commands are never recorded, so no reply is routed to them. Any other command
        // replaces an earlier entry with the same name.
        if (!(msgCommand instanceof CBLogoutCommand))
        {
            sendList.put(msgCommand.getCommandName(), msgCommand);
        }
    }
}
