// Stand-in for the Honor scheduling kit (a device's own service): the app's registration.
package app.scheduling;

public class SchedulingState {
    public int appId = -1;
}
