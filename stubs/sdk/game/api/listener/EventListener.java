// Stand-in for the Xiaomi game SDK (a device's own service): any event listener.
package sdk.game.api.listener;

public interface EventListener {
}
