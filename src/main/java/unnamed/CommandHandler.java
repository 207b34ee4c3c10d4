package unnamed;

/**
 * The handler type of a MenuCommand; the same callback as ActionHandler.
 */
public interface CommandHandler extends ActionHandler {
}
