package gsdk.impl.webview.isolate;

public class BaseLevelCommands extends CommandGroup {

    private static final String LEVEL_NAME = "BaseLevelCommands";

    public BaseLevelCommands() {
        super();
    }

    @Override
    int getLevel() {
        return 1;
    }
}
