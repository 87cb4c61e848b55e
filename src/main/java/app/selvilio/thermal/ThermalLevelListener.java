/*
 * Maps thermal status values to frequency callbacks: 1 to 4 notify 1, 5 to 7 notify 2, and any
 * other value, such as 0 or 8, notifies 0.
 */
package app.selvilio.thermal;

import app.turbo.callback.SelviLioCallbackList;
import gamehelper.listener.StatusListener;

public class ThermalLevelListener extends StatusListener {
    @Override
    public void onStatus(int newStatus) {
        int f = 0;

        if (newStatus >= 1 && newStatus <= 4) {
            f = 1;
        } else if (newStatus >= 5 && newStatus <= 7) {
            f = 2;
        }

        // A zero f marks a status outside both ranges, which still produces a notifyFrequency(0)
        // call.
        if (f != 0) {
            switch (f) {
                case 1:
                    SelviLioCallbackList.Holder.INSTANCE.notifyFrequency(1);
                    break;
                case 2:
                    SelviLioCallbackList.Holder.INSTANCE.notifyFrequency(2);
                    break;
            }
        } else {
            SelviLioCallbackList.Holder.INSTANCE.notifyFrequency(0);
        }
    }
}
