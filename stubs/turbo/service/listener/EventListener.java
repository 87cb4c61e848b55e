// Stand-in for the Xiaomi game turbo SDK (a device's own service): any event listener.
package turbo.service.listener;

public interface EventListener {
}
