/*
 * Turns each engine callback into one tab-separated string and hands it to native code through
 * sendMessage. The first field names the event, and the callback's arguments follow in a fixed
 * order. Booleans are sent as 1 or 0. Several sent names differ from the callback names, so the
 * receiving side must match on the sent name. Apart from a null volume array, every override sends
 * exactly one message and keeps no state between calls. A static version getter and a
 * quality-to-score mapper sit alongside.
 */
package io.agora.unity;

import io.agora.rtc.IRtcEngineEventHandler;

public class AgoraEventHandler extends IRtcEngineEventHandler {
  public static final String TAG = "AgoraEventHandler";

  /**
   * Returned unchanged by the static getJarVersion, so it can be read without an instance or a
   * native library call.
   */
  private static final String jarVersion = "2.2.0.27.r3";

  private int networkQuality = 0;

  // Native methods that should be implemented in c++
  private native void sendMessage(String message);

  // Callbacks
  @Override
  public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    // Fields go name, channel, uid, elapsed; for example channel "room1", uid 42, elapsed 300
    // becomes "onJoinChannelSuccess\troom1\t42\t300". Ints are appended in signed decimal, so a
    // uid with the high bit set arrives as a negative number.
    String message = new String();
    message += "onJoinChannelSuccess";
    message += "\t";
    message += channel;
    message += "\t";
    message += uid;
    message += "\t";
    message += elapsed;
    sendMessage(message);
  }

  @Override
  public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
    // The event is sent as "onRejoinedChannel", not under the callback's own name, with the same
    // three fields as a first join.
    String message = new String();
    message += "onRejoinedChannel";
    message += "\t";
    message += channel;
    message += "\t";
    message += uid;
    message += "\t";
    message += elapsed;
    sendMessage(message);
  }

    @Override
    public void onClientRoleChanged(int oldRole, int newRole) {
        // The old role comes before the new one, matching the parameter order.
        String message = new String();
        message += "onClientRoleChanged";
        message += "\t";
        message += oldRole;
        message += "\t";
        message += newRole;
        sendMessage(message);
    }

  @Override
  public void onWarning(int warn) {
    String message = new String();
    message += "onWarning";
    message += "\t";
    message += warn;
    sendMessage(message);
  }

  @Override
  public void onError(int err) {
    String message = new String();
    message += "onError";
    message += "\t";
    message += err;
    sendMessage(message);
  }

  @Override
  public void onApiCallExecuted(int error, String api, String result) {
    // The api name is sent before the error code, the reverse of the parameter order, so a parser
    // must read the fields as name, api, error, result.
    String message = new String();
    message += "onApiExecuted";
    message += "\t";
    message += api;
    message += "\t";
    message += error;
    message += "\t";
    message += result;
    sendMessage(message);
  }

  @Override
  public void onCameraReady() {
    String message = new String();
    message += "onCameraReady";
    sendMessage(message);
  }

  @Override
  public void onVideoStopped() {
    String message = new String();
    message += "onVideoStopped";
    sendMessage(message);
  }

  @Override
  public void onAudioQuality(int uid, int quality, short delay, short lost) {
    // Sent as "onAudioQualityOfPeer"; the casts widen the shorts to int, which gives the same
    // decimal text that appending the shorts directly would.
    String message = new String();
    message += "onAudioQualityOfPeer";
    message += "\t";
    message += uid;
    message += "\t";
    message += quality;
    message += "\t";
    message += (int) delay;
    message += "\t";
    message += (int) lost;
    sendMessage(message);
  }


  @Override
  public void onLeaveChannel(RtcStats stats) {
    // Sent as "onLeftChannel" with eight stats fields in the same order that onRtcStats uses, so a
    // change to one layout should be made to both.
    String message = new String();
    message += "onLeftChannel";
    message += "\t";
    message += stats.totalDuration;
    message += "\t";
    message += stats.txBytes;
    message += "\t";
    message += stats.rxBytes;
    message += "\t";
    message += stats.txAudioKBitRate;
    message += "\t";
    message += stats.rxAudioKBitRate;
    message += "\t";
    message += stats.txVideoKBitRate;
    message += "\t";
    message += stats.rxVideoKBitRate;
    message += "\t";
    message += stats.users;
    sendMessage(message);
  }

  @Override
  public void onRtcStats(RtcStats stats) {
    // Sent as "onReportRtcStats"; apart from the name it is identical to the leave message.
    String message = new String();
    message += "onReportRtcStats";
    message += "\t";
    message += stats.totalDuration;
    message += "\t";
    message += stats.txBytes;
    message += "\t";
    message += stats.rxBytes;
    message += "\t";
    message += stats.txAudioKBitRate;
    message += "\t";
    message += stats.rxAudioKBitRate;
    message += "\t";
    message += stats.txVideoKBitRate;
    message += "\t";
    message += stats.rxVideoKBitRate;
    message += "\t";
    message += stats.users;
    sendMessage(message);
  }

  @Override
  public void onAudioVolumeIndication(AudioVolumeInfo[] infos, int totalVolume) {
    // On a null array nothing is sent, not even the total volume.
    if (infos == null)
      return;

    String message = new String();
    int size = infos.length;
    message += "onReportAudioVolumeIndications";
    message += "\t";
    // The count comes before the uid and volume pairs so a receiver knows how many pairs to read.
    // Two speakers (uid 7 at volume 100, uid 9 at 20) with total 120 give
    // "onReportAudioVolumeIndications\t2\t7\t100\t9\t20\t120". An empty array gives "...\t0\t120".
    message += size;
    for (int i = 0; i < size; i++) {
      AudioVolumeInfo info = infos[i];
      message += "\t";
      message += info.uid;
      message += "\t";
      message += info.volume;
    }
    message += "\t";
    message += totalVolume;
    sendMessage(message);
  }

  @Override
  public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
    String message = new String();
    // Sent as "onNetworkQualityOfPeer"; transmit quality comes before receive quality.
    message += "onNetworkQualityOfPeer";
    message += "\t";
    message += uid;
    message += "\t";
    message += txQuality;
    message += "\t";
    message += rxQuality;
    sendMessage(message);
  }

  @Override
  public void onLastmileQuality(int quality) {
    String message = new String();
    // The sent name capitalises the M in "LastMile", unlike the callback name.
    message += "onLastMileQuality";
    message += "\t";
    message += quality;
    sendMessage(message);
  }

  @Override
  public void onUserJoined(int uid, int elapsed) {
    String message = new String();
    message += "onUserJoined";
    message += "\t";
    message += uid;
    message += "\t";
    message += elapsed;
    sendMessage(message);
  }

  @Override
  public void onUserOffline(int uid, int reason) {
    String message = new String();
    // The reason code is passed through as a raw int, with no mapping.
    message += "onUserOffline";
    message += "\t";
    message += uid;
    message += "\t";
    message += reason;
    sendMessage(message);
  }

  @Override
  public void onUserMuteAudio(int uid, boolean muted) {
    String message = new String();
    // Sent as "onAudioMutedByPeer"; true becomes 1 and false 0.
    message += "onAudioMutedByPeer";
    message += "\t";
    message += uid;
    message += "\t";
    message += muted ? 1 : 0;
    sendMessage(message);
  }

  @Override
  public void onUserMuteVideo(int uid, boolean muted) {
    String message = new String();
    // Sent as "onVideoMutedByPeer"; the boolean is encoded the same way as for audio.
    message += "onVideoMutedByPeer";
    message += "\t";
    message += uid;
    message += "\t";
    message += muted ? 1 : 0;
    sendMessage(message);
  }

  @Override
  public void onUserEnableVideo(int uid, boolean enabled) {
    String message = new String();
    // Sent as "onVideoEnabledByPeer", while the local-video variant below keeps its callback name.
    message += "onVideoEnabledByPeer";
    message += "\t";
    message += uid;
    message += "\t";
    message += enabled ? 1 : 0;
    sendMessage(message);
  }

  @Override
  public void onUserEnableLocalVideo(int uid, boolean enabled) {
    String message = new String();
    message += "onUserEnableLocalVideo";
    message += "\t";
    message += uid;
    message += "\t";
    message += enabled ? 1 : 0;
    sendMessage(message);
  }

  @Override
  public void onRemoteVideoStats(RemoteVideoStats stats) {
    String message = new String();
    // Seven fields follow the name, ending with the receive stream type as a raw int.
    message += "onRemoteVideoStats";
    message += "\t";
    message += stats.uid;
    message += "\t";
    message += stats.delay;
    message += "\t";
    message += stats.width;
    message += "\t";
    message += stats.height;
    message += "\t";
    message += stats.receivedBitrate;
    message += "\t";
    message += stats.receivedFrameRate;
    message += "\t";
    message += stats.rxStreamType;
    sendMessage(message);
  }

  @Override
  public void onLocalVideoStats(LocalVideoStats stats) {
    String message = new String();
    // Only the sent bitrate and the sent frame rate are forwarded.
    message += "onLocalVideoStats";
    message += "\t";
    message += stats.sentBitrate;
    message += "\t";
    message += stats.sentFrameRate;
    sendMessage(message);
  }

  @Override
  public void onMicrophoneEnabled(boolean enabled) {
    String message = new String();
    message += "onMicrophoneEnabled";
    message += "\t";
    message += enabled ? 1 : 0;
    sendMessage(message);
  }

  @Override
  public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
    String message = new String();
    // Sent as "onFirstRemoteVideoFrameRendered", which tells it apart from the decoded event
    // further down that carries the same four fields.
    message += "onFirstRemoteVideoFrameRendered";
    message += "\t";
    message += uid;
    message += "\t";
    message += width;
    message += "\t";
    message += height;
    message += "\t";
    message += elapsed;
    sendMessage(message);
  }

  @Override
  public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
    String message = new String();
    // Unlike the remote variants, there is no uid field here.
    message += "onFirstLocalVideoFrame";
    message += "\t";
    message += width;
    message += "\t";
    message += height;
    message += "\t";
    message += elapsed;
    sendMessage(message);
  }

  @Override
  public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    String message = new String();
    // Sent as "onFirstRemoteVideoFrameDecoded" with uid, width, height and elapsed.
    message += "onFirstRemoteVideoFrameDecoded";
    message += "\t";
    message += uid;
    message += "\t";
    message += width;
    message += "\t";
    message += height;
    message += "\t";
    message += elapsed;
    sendMessage(message);
  }

  @Override
  public void onVideoSizeChanged(int uid, int width, int height, int rotation) {
    String message = new String();
    // Rotation is the last field, after width and height.
    message += "onVideoSizeChanged";
    message += "\t";
    message += uid;
    message += "\t";
    message += width;
    message += "\t";
    message += height;
    message += "\t";
    message += rotation;
    sendMessage(message);
  }

  @Override
  public void onConnectionLost() {
    // Name-only messages, like this one, contain no tab at all.
    String message = new String();
    message += "onConnectionLost";
    sendMessage(message);
  }

  @Override
  public void onConnectionInterrupted()
  {
    String message = new String();
    message += "onConnectionInterrupted";
    sendMessage(message);
  }

  @Override
  public void onRefreshRecordingServiceStatus(int status) {
    String message = new String();
    // The status is forwarded as a raw int.
    message += "onRefreshRecordingServiceStatus";
    message += "\t";
    message += status;
    sendMessage(message);
  }

  @Override
  public void onStreamMessage(int uid, int streamId, byte[] data) {
    // The bytes are decoded with the platform default charset, so non-ASCII payloads depend on the
    // device's setting.
    String strData = new String(data);

    String message = new String();
    message += "onStreamMessage";
    message += "\t";
    message += uid;
    message += "\t";
    message += streamId;
    message += "\t";
    // The decoded text goes in unescaped as the last field, after uid and stream id.
    message += strData;

    sendMessage(message);
  }

  @Override
  public void onStreamMessageError(int uid, int streamId, int code, int missed, int cached) {
    // The five numeric fields follow the parameter order: uid, stream id, code, missed and cached.
    String message = new String();
    message += "onStreamMessageError";
    message += "\t";
    message += uid;
    message += "\t";
    message += streamId;
    message += "\t";
    message += code;
    message += "\t";
    message += missed;
    message += "\t";
    message += cached;

    sendMessage(message);
  }

  @Override
  public void onMediaEngineLoadSuccess() {
    String message = new String();
    // Sent as "onMediaEngineLoaded" rather than under the callback's name.
    message += "onMediaEngineLoaded";
    sendMessage(message);
  }

  @Override
  public void onMediaEngineStartCallSuccess() {
    String message = new String();
    message += "onMediaEngineStartCallSuccess";
    sendMessage(message);
  }

  @Override
  public void onAudioMixingFinished() {
    String message = new String();
    // The end of audio mixing is reported as "onMediaEngineMixedAudio".
    message += "onMediaEngineMixedAudio";
    sendMessage(message);
  }

  @Override
  public void onRequestToken() {
    String message = new String();
    // Carries no fields, so only the name reaches native code.
    message += "onRequestToken";
    sendMessage(message);
  }

  @Override
  public void onAudioRouteChanged(int routing) {
    String message = new String();
    // The routing value is forwarded as a raw int.
    message += "onAudioRouteChanged";
    message += "\t";
    message += routing;
    sendMessage(message);
  }

  // Static Methods
  public static String getJarVersion() {
    // The value is static, so every instance reports the same version.
    return jarVersion;
  }

  // Maps a quality level (1 = best .. 6 = down) to a descending score
  static String getQualityDesc(int quality) {
    // Quality q from 1 to 6 maps to the text of 6 minus q; for example 2 gives "4" and 6 gives
    // "0". Any other value, including 0 and negatives, gives "unknown".
    switch (quality) {
      case 1:
        return "5";
      case 2:
        return "4";
      case 3:
        return "3";
      case 4:
        return "2";
      case 5:
        return "1";
      case 6:
        return "0";
      default:
        return "unknown";
    }
  }
}
