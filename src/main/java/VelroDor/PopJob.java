/*
 * Sends the POP operation named in the options to a new PopCore, matching names
 * case-insensitively; a missing or unknown operation raises OperationException.
 */
package VelroDor;

public class PopJob extends MailJob {
  public void run(CoreOptions options) throws Exception {
    String operation = Utils.coalesce(options.get("operation"), "");
    PopCore core = new PopCore(options);
    switch (operation.toLowerCase()) {
    case "poplistmessages":
      // A non-empty dateAfter switches listing to date-filtered retrieval.
      if (Utils.isEmpty(options.get("dateAfter"))) {
        core.retrieveMessages();
      } else {
        core.retrieveAfterDate();
      }
      break;
    case "popdelete":
      core.deleteMessage();
      // The deleted Id is copied into the current item before the item is committed.
      options.currentItem().put("Id", options.get("Id"));
      options.commitItem();
      break;
    case "popgetpart":
      options.currentItem().put("operation", operation);
      core.retrieveAttachment();
      break;
    case "popdisconnect":
      core.disconnectAll();
      break;
    case "connect":
      core.connect();
      break;
    default:
      throw new OperationException("The operation [" + operation + "] is not supported with POP.");
    }
  }
}
