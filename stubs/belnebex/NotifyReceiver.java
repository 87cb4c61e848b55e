// Stand-in for the OPlus game boost SDK (a device's own service): the receiver of its notices.
package belnebex;

public interface NotifyReceiver {
    void onNotify(String result);
}
