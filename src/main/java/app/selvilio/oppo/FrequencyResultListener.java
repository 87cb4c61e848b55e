/*
 * Turns a notification string into a frequency callback: "LowLimit" reports 1, "HighLimit" reports
 * 2, and any other string reports nothing.
 */
package app.selvilio.oppo;

import app.turbo.callback.SelviLioCallbackList;
import belnebex.NotifyReceiver;

public class FrequencyResultListener implements NotifyReceiver {
    @Override
    public void onNotify(String result) {
        if (result.equals("LowLimit")) {
            SelviLioCallbackList.Holder.INSTANCE.notifyFrequency(1);
        } else if (result.equals("HighLimit")) {
            SelviLioCallbackList.Holder.INSTANCE.notifyFrequency(2);
        }
    }
}
