// Stand-in for the customer-service SDK's event acknowledgment (not served): handed with each event;
// the game answers none.
package net.garrimex.event;

public interface Acknowledgment {
}
