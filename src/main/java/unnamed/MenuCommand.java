package unnamed;

/**
 * A Command whose handler is a CommandHandler.
 */
public class MenuCommand extends Command {
   /**
    * The handler is taken as a CommandHandler; the rest goes to Command unchanged.
    */
   public MenuCommand(String label, CommandHandler handler, int action, Object payload) {
      super(label, handler, action, payload);
   }
}
