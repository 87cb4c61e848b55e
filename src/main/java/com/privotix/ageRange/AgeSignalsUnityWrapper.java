/*
 * Bridges a Unity game to the Play Age Signals API. Unity calls Init to pick the real or fake
 * manager and store the activity and target GameObject, then calls requestAgeSignals, whose
 * asynchronous results are turned into JSON and delivered with UnitySendMessage. Access is
 * requested first, and only an access status of 1 goes on to checkAgeSignals to fetch age data;
 * any other status sends a result whose age fields are -1, empty or 0. Both success paths call
 * OnAgeSignalsSuccess with the same set of keys, and failures go to OnAgeSignalsError with an
 * errorCode and a message. setTestResponse reads the same JSON shape to queue the fake manager's
 * answers, so a test run can drive each branch.
 */
package com.privotix.ageRange;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.agesignals.AgeSignalsAccessRequest;
import com.google.android.play.agesignals.AgeSignalsAccessResult;
import com.google.android.play.agesignals.AgeSignalsException;
import com.google.android.play.agesignals.AgeSignalsManager;
import com.google.android.play.agesignals.AgeSignalsManagerFactory;
import com.google.android.play.agesignals.AgeSignalsRequest;
import com.google.android.play.agesignals.AgeSignalsResult;
import com.google.android.play.agesignals.testing.FakeAgeSignalsManager;
import com.unity3d.player.UnityPlayer;

import java.util.Date;

import org.json.JSONObject;

/**
 * Age Signals API 的 Unity 接口，结果通过 UnitySendMessage 回传给 Unity。
 */
public class AgeSignalsUnityWrapper {
    /**
     * Status codes in the JSON shared with Unity, which differ from the API's own values: the API
     * value 1 is reported as SHARED, 3 as VERIFICATION_REQUIRED, and any other value as
     * NOT_SHARED.
     */
    private static final int ACCESS_STATUS_SHARED = 0;
    private static final int ACCESS_STATUS_NOT_SHARED = 1;
    private static final int ACCESS_STATUS_VERIFICATION_REQUIRED = 2;

    /**
     * Static state set by Init and read by every later call, so Init must run first; only
     * requestAgeSignals guards against a null manager.
     */
    public static Activity _activity;
    public static String _gameObjectName;
    public static AgeSignalsManager _ageSignalsManager;


    /**
     * 供 Unity 端调用的初始化方法
     * @param useTestAPI 是否使用测试 API（FakeAgeSignalsManager），正式版应当设为false
     */
    public static void Init(Context context, boolean useTestAPI, String gameObjectName) {

        // Test mode uses FakeAgeSignalsManager, whose answers come from setTestResponse rather
        // than from Play.
        if (!useTestAPI) {
            _ageSignalsManager = AgeSignalsManagerFactory.create(context);
        }
        else {
            _ageSignalsManager = new FakeAgeSignalsManager();
        }
        // A context that is not an Activity, such as the application context, leaves _activity
        // null, and that null is then passed to the access request builder.
        _activity = context instanceof Activity ? (Activity) context : null;
        _gameObjectName = gameObjectName;
    }
    /**
     * 供 Unity 端调用
     * 按照传入的 json 设置测试用的 setNextAgeSignalsAccessResult 和 setNextAgeSignalsResult，仅在使用测试 API 时生效
     */
    public static void setTestResponse(String args) {
        // Throwable is caught and ignored at the end, so malformed JSON gets no reply to Unity and
        // may leave some or none of the fake results set.
        try {
            // Returns at once with the real manager, and also before Init, because instanceof is
            // false for null.
            if (!(_ageSignalsManager instanceof FakeAgeSignalsManager)) {
                return;
            }

            JSONObject obj = new JSONObject(args);

            // 将 Unity 端的 accessStatus 转换为 Age Signals 的状态值
            int accessStatus = obj.optInt("accessStatus", -1);
            // Maps the Unity status to the API value: 1 (NOT_SHARED) becomes 2, 2
            // (VERIFICATION_REQUIRED) becomes 3, and anything else, including 0 or a missing key
            // read as -1, becomes 1. requestAgeSignals treats 1 as shared.
            int ageSignalsStatus = accessStatus == ACCESS_STATUS_NOT_SHARED
                    ? 2
                    : (accessStatus == ACCESS_STATUS_VERIFICATION_REQUIRED
                    ? 3
                    : 1);

            AgeSignalsAccessResult fakeAccessResult = AgeSignalsAccessResult.builder()
                    .setAgeSignalsStatus(ageSignalsStatus)
                    .build();

            AgeSignalsResult.Builder ageSignalsBuilder = AgeSignalsResult.builder();
            // Negative or missing numeric fields are skipped and the builder's default is kept,
            // matching the -1 that checkAgeSignals sends for null fields.
            if (obj.has("ageRangeSource") && obj.optInt("ageRangeSource", -1) >= 0) {
                ageSignalsBuilder.setAgeRangeSource(obj.optInt("ageRangeSource", -1));
            }

            int lower = obj.optInt("ageLower", -1);
            if (lower >= 0) {
                ageSignalsBuilder.setAgeLower(lower);
            }

            int upper = obj.optInt("ageUpper", -1);
            if (upper >= 0) {
                ageSignalsBuilder.setAgeUpper(upper);
            }

            // An empty installId counts as absent, the same as the empty string sent for a null
            // id.
            String installId = obj.optString("installId", "");
            if (installId.length() > 0) {
                ageSignalsBuilder.setInstallId(installId);
            }

            if (obj.has("significantChangeStatus") && obj.optInt("significantChangeStatus", -1) >= 0) {
                ageSignalsBuilder.setSignificantChangeStatus(obj.optInt("significantChangeStatus", -1));
            }

            // Epoch milliseconds; values of 0 or below set no approval date. For example, 1000
            // becomes a Date one second after the epoch.
            long approvalDate = obj.optLong("significantChangeApprovalDate", 0);
            if (approvalDate > 0) {
                ageSignalsBuilder.setSignificantChangeApprovalDate(new java.util.Date(approvalDate));
            }

            AgeSignalsResult fakeAgeResult = ageSignalsBuilder.build();

            // Both results are queued on the fake manager for its next access request and age
            // check.
            FakeAgeSignalsManager manager = (FakeAgeSignalsManager) _ageSignalsManager;
            manager.setNextAgeSignalsAccessResult(fakeAccessResult);
            manager.setNextAgeSignalsResult(fakeAgeResult);

        } catch (Throwable ignored) {}
    }

    /**
     * 供 Unity 端调用
     */
    public static void requestAgeSignals() {
        // Returns before Init with no callback, so Unity waits with no answer.
        if (_ageSignalsManager == null) {
            return;
        }
        AgeSignalsAccessRequest request = AgeSignalsAccessRequest.builder().setActivity(_activity).build();

        // Listeners run asynchronously, so the result reaches Unity after this method has
        // returned.
        _ageSignalsManager.requestAgeSignalsAccess(request)
                .addOnSuccessListener(new OnSuccessListener<AgeSignalsAccessResult>() {
                    @Override
                    public void onSuccess(AgeSignalsAccessResult result) {
                        int accessStatus = result.ageSignalsStatus();

                        // Only status 1 starts the second call, so the access request and the age
                        // check always run in that order.
                        if (accessStatus == 1) {
                            checkAgeSignals();
                            return;
                        }

                        // Every status other than 1 and 3 is reported as NOT_SHARED.
                        int mappedStatus = ACCESS_STATUS_NOT_SHARED;
                        if (accessStatus == 3) {
                            mappedStatus = ACCESS_STATUS_VERIFICATION_REQUIRED;
                        }
                        sendUnsharedResult(mappedStatus);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // The access request and the age check share sendError, so the callback
                        // does not show which of the two steps failed.
                        sendError(e);
                    }
                });
    }

    /**
     * Called only from the access callback after status 1, so _ageSignalsManager is already set.
     */
    private static void checkAgeSignals() {
        AgeSignalsRequest request = AgeSignalsRequest.builder().build();
        _ageSignalsManager.checkAgeSignals(request)
                .addOnSuccessListener(new OnSuccessListener<AgeSignalsResult>() {
                    @Override
                    public void onSuccess(AgeSignalsResult result) {
                        try {
                            JSONObject data = new JSONObject();
                            data.put("accessStatus", ACCESS_STATUS_SHARED);
                            // Null fields become -1, or an empty string for installId, which
                            // matches the values sendUnsharedResult uses so Unity parses a single
                            // shape.
                            Integer source = result.ageRangeSource();
                            data.put("ageRangeSource", source == null ? -1 : source);

                            Integer lower = result.ageLower();
                            data.put("ageLower", lower == null ? -1 : lower);

                            Integer upper = result.ageUpper();
                            data.put("ageUpper", upper == null ? -1 : upper);

                            String installId = result.installId();
                            data.put("installId", installId == null ? "" : installId);

                            Integer significantChangeStatus = result.significantChangeStatus();
                            data.put("significantChangeStatus", significantChangeStatus == null ? -1 : significantChangeStatus);

                            java.util.Date approvalDate = result.significantChangeApprovalDate();
                            long approvalDateMillis = approvalDate == null ? 0 : approvalDate.getTime();
                            // Sent as a string of epoch milliseconds, so a null date gives "0",
                            // while sendUnsharedResult puts the number 0.
                            data.put("significantChangeApprovalDate", String.valueOf(approvalDateMillis));

                            UnityPlayer.UnitySendMessage(_gameObjectName, "OnAgeSignalsSuccess", data.toString());
                        } catch (Exception e) {
                            // A JSON failure is reported through OnAgeSignalsError with code -100
                            // rather than through the success callback.
                            sendJsonError(e);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        sendError(e);
                    }
                });
    }

    /**
     * Reports a non-shared status through the same success callback as a shared result, with every
     * age field set to its absent value.
     */
    private static void sendUnsharedResult(int accessStatus) {
        try {
            JSONObject data = new JSONObject();
            data.put("accessStatus", accessStatus);
            data.put("ageRangeSource", -1);
            data.put("ageLower", -1);
            data.put("ageUpper", -1);
            data.put("installId", "");
            data.put("significantChangeStatus", -1);
            data.put("significantChangeApprovalDate", 0);
            UnityPlayer.UnitySendMessage(_gameObjectName, "OnAgeSignalsSuccess", data.toString());
        } catch (Exception e) {
            sendJsonError(e);
        }
    }

    private static void sendError(Exception e) {
        try {
            // Errors that are not AgeSignalsException get -100, the same code used for
            // serialization failures, and a null message becomes "Unknown error".
            int errorCode = e instanceof AgeSignalsException ? ((AgeSignalsException) e).getErrorCode() : -100;
            JSONObject data = new JSONObject();
            data.put("errorCode", errorCode);
            data.put("message", e.getMessage() != null ? e.getMessage() : "Unknown error");
            UnityPlayer.UnitySendMessage(_gameObjectName, "OnAgeSignalsError", data.toString());
        } catch (Exception err) {
            // The hard-coded JSON string still gets an error to Unity when building the JSONObject
            // fails.
            UnityPlayer.UnitySendMessage(_gameObjectName, "OnAgeSignalsError", "{\"errorCode\":-100,\"message\":\"Error serialization failed\"}");
        }
    }

    /**
     * Used when building the success JSON fails; the nested catch uses a fixed string so Unity is
     * still told.
     */
    private static void sendJsonError(Exception e) {
        try {
            JSONObject data = new JSONObject();
            data.put("errorCode", -100);
            data.put("message", "JSON serialization failed: " + e.getMessage());
            UnityPlayer.UnitySendMessage(_gameObjectName, "OnAgeSignalsError", data.toString());
        } catch (Exception err) {
            UnityPlayer.UnitySendMessage(_gameObjectName, "OnAgeSignalsError", "{\"errorCode\":-100,\"message\":\"JSON serialization failed\"}");
        }
    }
}
