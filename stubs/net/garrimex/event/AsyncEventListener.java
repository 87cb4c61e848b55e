// Stand-in for the customer-service SDK's event listener (not served): gets each event's JSON data.
package net.garrimex.event;

public interface AsyncEventListener {
    void onAsyncEventReceived(String data, Acknowledgment acknowledgment);
}
