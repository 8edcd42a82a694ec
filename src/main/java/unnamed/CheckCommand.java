package unnamed;

import javax.microedition.lcdui.Command;

/**
 * A source action command which has a boolean state.
 */
public final class CheckCommand extends ActionCommand {
    private boolean checked;

    /**
     * Construct a new check command
     *
     * @param commandLabel The command label.
     * @param commandType  Unused, the command type is always OK.
     * @param commandPriority    Unused, the priority is always 1.
     * @param commandAction   The command action name.
     * @param commandChecked    The checked state.
     */
    public CheckCommand(String commandLabel, int commandType,
                        int commandPriority, String commandAction,
                        boolean commandChecked) {
        // The type and priority arguments are ignored. Every check command is built as an OK
        // command with priority 1, and the action name is passed through.
        super(commandLabel, Command.OK, 1, commandAction);
        // The state is fixed at construction, since this class has no setter for it.
        this.checked = commandChecked;
    }

    /**
     * Is the check on?
     *
     * @return Returns true if so.
     */
    public final boolean isChecked() {
        return checked;
    }
}
