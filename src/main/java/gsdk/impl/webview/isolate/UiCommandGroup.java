/*
 * Command group for the UI route, level 0, which CommandDispatcher consults when the route
 * argument is 0.
 */
package gsdk.impl.webview.isolate;

public class UiCommandGroup extends CommandGroup {

    private static final String LEVEL_NAME = "UILevelCommands";

    public UiCommandGroup() {
        super();
    }

    /**
     * get route
     */
    @Override
    int getLevel() {
        return 0;
    }
}
