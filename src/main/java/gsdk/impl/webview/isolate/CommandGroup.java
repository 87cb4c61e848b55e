/*
 * Holds a name-keyed map of commands for one route level; subclasses supply the level, and
 * registering a command replaces any earlier one with the same name.
 */
package gsdk.impl.webview.isolate;

import java.util.HashMap;

public abstract class CommandGroup {
    private HashMap<String, Named> commands;


    public CommandGroup() {
        this.commands = new HashMap<String, Named>();
    }

    public HashMap<String, Named> getCommands() {
        return commands;
    }

    /**
     * get route
     */
    abstract int getLevel();

    /**
     * register command
     */
    protected void register(Named command) {
        commands.put(command.name(), command);
    }
}
