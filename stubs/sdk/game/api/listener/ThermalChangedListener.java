// Stand-in for the Xiaomi game SDK (a device's own service): the thermal level listener.
package sdk.game.api.listener;

public interface ThermalChangedListener extends EventListener {
    void onThermalChanged(int level);
}
