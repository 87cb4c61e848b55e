/*
 * Asks a web service, on a worker thread, whether this app's package name and auth code are
 * accepted, then hands the answer to the client's handler. The request is sent synchronously. Only
 * a successful response whose JSON holds a code field produces a message, and that message asks
 * the client to bind with the code attached.
 */
package tms.client;

import android.os.Message;
import android.util.Log;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckGuidTask implements Runnable {
    public final TmsClient client;

    public CheckGuidTask(TmsClient client) {
        this.client = client;
    }

    @Override // java.lang.Runnable
    public void run() {
        // This local shadows the field of the same name, so this.client below still refers to the
        // TmsClient.
        OkHttpClient client = new OkHttpClient();
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"packageName\":\"");
        sb.append(this.client.application.getPackageName());
        sb.append("\",");
        sb.append("\"guid\":\"");
        // The auth code is inserted as it is, and when it is null the text null is sent in quotes.
        sb.append(TmsClient.getAuthCode(this.client));
        sb.append("\"");
        sb.append("}");
        String json = sb.toString();
        RequestBody body = RequestBody.create(mediaType, json);
        Request request = new Request.Builder().url("https://developer.transsion.com/api/teop/checkGuid").post(body).build();
        Response response = null;
        try {
            response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                Log.d(TmsClient.TAG, "[downloadFile] connect failed!!!!");
            } else {
                String value = response.body().string();
                Log.d(TmsClient.TAG, "run: " + value);
                JSONObject jsonObject = new JSONObject(value);
                Message message = new Message();
                message.what = 2;
                // get throws a JSONException when code is absent, so in that case no message is
                // sent and no bind is attempted.
                message.obj = jsonObject.get("code");
                this.client.handler.sendMessage(message);
            }
            response.close();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }
}
