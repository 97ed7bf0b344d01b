package VelroDor;

import jakarta.mail.Folder;
import jakarta.mail.Store;

public class MailboxListJob extends MailJob {
  public void run(CoreOptions options) throws Exception {
    try (Store store = ImapJob.open(options)) {
      Folder folder = store.getFolder(Utils.defaultIfEmpty(options.get("mailbox"), "INBOX"));
      options.currentItem().put("messagecount", String.valueOf(folder.getMessageCount()));
      options.currentItem().put("unreadmessagecount", String.valueOf(folder.getUnreadMessageCount()));
      options.commitItem();
    }
  }
}
