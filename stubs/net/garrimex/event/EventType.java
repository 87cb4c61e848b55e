// Stand-in for the customer-service SDK's event kinds (not served): the events the game listens to.
package net.garrimex.event;

public enum EventType {
    INITIALIZATION, URL_CLICK, USER_LOGIN
}
