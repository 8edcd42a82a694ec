package unnamed;

import javax.microedition.lcdui.Command;

/**
 * A source action command which carries the name of a show action.
 */
public final class ShowCommand extends ActionCommand {
    /**
     * The "show" default lasts only until the constructor assigns the argument, and a null
     * argument replaces it.
     */
    private String actionName = "show";

    /**
     * Construct a new show command.
     *
     * @param commandLabel The command label.
     * @param commandType  Unused, the command type is always OK.
     * @param commandPriority    Unused, the priority is always 1.
     * @param commandAction   The show action name.
     */
    public ShowCommand(String commandLabel, int commandType,
                       int commandPriority, String commandAction) {
        // Type and priority are fixed to OK and 1. The action name is kept here rather than handed
        // to the superclass.
        super(commandLabel, Command.OK, 1);
        this.actionName = commandAction;
    }

    /**
     * Return the show action name.
     *
     * @return Returns the show action name.
     */
    public final String getActionName() {
        return actionName;
    }
}
