package unnamed;

/**
 * Receives the action of a Command: the action number and the payload the command was built with.
 */
public interface ActionHandler {
   /**
    * The action number's meaning is up to each implementer.
    */
   void handleCommand(int action, Object payload);
}
