package unnamed;

/**
 * A labelled action: running it hands action and payload to its handler. A command with no handler
 * does nothing when run (e.g. the "back" row of a menu, which only closes the menu).
 */
public class Command {
   public String label;
   public ActionHandler handler;
   public int action;
   public Object payload;

   public Command(String label, ActionHandler handler, int action, Object payload) {
      this.label = label;
      this.handler = handler;
      this.action = action;
      this.payload = payload;
   }

   /**
    * action and payload are passed on as stored, and payload may be null.
    */
   public final void execute() {
      if (this.handler != null) {
         this.handler.handleCommand(this.action, this.payload);
      }
   }
}
