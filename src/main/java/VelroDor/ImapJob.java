/*
 * Runs one mail operation against an IMAP server, chosen by the operation option, and reports
 * results by filling and committing items on the options object. Each call opens its own
 * connection and picks the mailbox. It resolves message ids with a raw SEARCH or SORT command,
 * then loads and fetches those messages. With that set it lists messages, extracts a part, changes
 * flags or labels, moves messages or deletes them. Ids are sequence numbers unless uidmode is set,
 * in which case UIDs are used throughout. Message bodies are split into MIME parts recursively,
 * with part ids built as dotted paths.
 */
package VelroDor;

import jakarta.mail.FetchProfile;
import jakarta.mail.Flags;
import jakarta.mail.Folder;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Store;
import jakarta.mail.UIDFolder;
import jakarta.mail.internet.ContentType;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeUtility;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import org.eclipse.angus.mail.iap.Response;
import org.eclipse.angus.mail.imap.IMAPFolder;
import org.eclipse.angus.mail.imap.protocol.IMAPResponse;

public class ImapJob extends MailJob {
  public void run(CoreOptions options) throws Exception {
    String operation = Utils.coalesce(options.get("operation"), "").toLowerCase();
    // Disconnect needs no session, so it returns before any connection is opened.
    if (operation.equals("imapdisconnect")) {
      return;
    }
    // The store is closed when the block ends, including on the early returns below.
    try (Store store = open(options)) {
      // connect only proves the login works, since open has already thrown if it did not.
      if (operation.equals("connect")) {
        return;
      }
      if (operation.equals("imaplistmailboxes")) {
        for (Folder folder : store.getDefaultFolder().list("*")) {
          // Folders that cannot hold messages are skipped. INBOX in any case is reported as Inbox,
          // while the full name is kept separately.
          if ((folder.getType() & Folder.HOLDS_MESSAGES) != 0) {
            String name = folder.getFullName().equalsIgnoreCase("INBOX") ? "Inbox" : folder.getFullName();
            commit(options, "Id", name, "TableName", name, "other:FullTableName", folder.getFullName(),
                "CatalogName", ScriptQueryProcessor.CATALOG, "SchemaName", ScriptQueryProcessor.SCHEMA, "Type", "TABLE");
          }
        }
        return;
      }
      // Without a mailbox option the INBOX folder is used.
      IMAPFolder folder = (IMAPFolder) store.getFolder(Utils.defaultIfEmpty(options.get("mailbox"), "INBOX"));
      if (operation.equals("imapput")) {
        // Appending needs no open folder; the message is composed with an empty session
        // configuration.
        folder.appendMessages(new Message[] { OutgoingMailJob.compose(options, Session.getInstance(new Properties())) });
        commit(options, "Success", "true");
        return;
      }
      // The folder is opened read-write because the later branches store flags, move messages and
      // expunge.
      folder.open(Folder.READ_WRITE);
      boolean uid = Utils.toBoolean(options.get("uidmode"), false);
      // In uid mode every command gets the UID prefix, so the id option is read as a UID set
      // rather than sequence numbers.
      String prefix = uid ? "UID " : "", id = options.get("id");
      if (operation.equals("imaplistmessages") || operation.equals("imapsearch")) {
        list(options, folder, uid);
        return;
      }
      if (Utils.isEmpty(id)) {
        throw new OperationException("Id must be specified.");
      }
      // The id option becomes the search key, e.g. id 5:7 with uid on sends UID SEARCH UID 5:7.
      List<Long> ids = find(folder, prefix + "SEARCH " + prefix + id);
      Message[] messages = load(folder, uid, ids);
      switch (operation) {
      case "imapgetpart":
        if (Utils.isEmpty(options.get("partid")) && Utils.isEmpty(options.get("partfilename"))) {
          throw new OperationException("PartId or PartFileName must be specified.");
        }
        // Only the first matching message is searched for the requested part.
        if (messages.length > 0) {
          fill(options, folder, fetch(folder, messages)[0], uid, true);
        }
        // fill sets content only when a part matched the requested id or file name, so no content
        // means nothing matched.
        if (options.currentItem().get("content") == null) {
          throw new OperationException("The requested attachment part or file could not be found.");
        }
        options.commitItem();
        return;
      case "imapsetflags":
      case "imapsetlabels":
        boolean flags = operation.equals("imapsetflags");
        String type = Utils.coalesce(options.get("operationType"), "").toLowerCase();
        StringBuilder values = new StringBuilder();
        // Values split on commas or whitespace, and each flag without a leading backslash gets
        // one, e.g. Seen,Flagged becomes \Seen \Flagged.
        for (String value : Utils.coalesce(options.get(flags ? "flags" : "labels"), "").split("[,\\s]+")) {
          values.append(values.length() > 0 ? " " : "").append(flags && !value.startsWith("\\") ? "\\" : "").append(value);
        }
        // operationType add or remove gives +FLAGS or -FLAGS, and anything else replaces the set.
        // Labels use X-GM-LABELS, and the id is sent as given, e.g. STORE 5 +FLAGS (\Seen).
        command(folder, prefix + "STORE " + id + (type.equals("add") ? " +" : type.equals("remove") ? " -" : " ") + (flags ? "FLAGS (" : "X-GM-LABELS (") + values + ")");
        break;
      case "imapmoveemails":
        folder.moveMessages(messages, store.getFolder(options.get("destination")));
        break;
      case "imapdelete":
        // Marks the loaded messages deleted and then expunges just those messages.
        folder.setFlags(messages, new Flags(Flags.Flag.DELETED), true);
        folder.expunge(messages);
        break;
      default:
        throw new OperationException("The operation [" + operation + "] is not supported with IMAP.");
      }
      // One success item is committed for each id the search returned.
      for (Long found : ids) {
        commit(options, "Id", String.valueOf(found), "Success", "true");
      }
    }
  }

  static Store open(CoreOptions options) throws Exception {
    // Port 993 or implicit SSL mode selects imaps; otherwise imap is used, with STARTTLS enabled
    // only for explicit mode.
    String protocol = "993".equals(options.get("Port")) || Utils.equalsIgnoreCase(options.get("SSLMode"), "implicit") ? "imaps" : "imap";
    Properties properties = new Properties();
    // peek stops reading message content from setting the Seen flag.
    properties.setProperty("mail." + protocol + ".peek", "true");
    properties.setProperty("mail." + protocol + ".starttls.enable", String.valueOf(Utils.equalsIgnoreCase(options.get("SSLMode"), "explicit")));
    // Timeout is in seconds, default 60, and is converted to milliseconds, e.g. 30 becomes 30000.
    properties.setProperty("mail." + protocol + ".connectiontimeout", String.valueOf(Utils.toInt(options.get("Timeout"), 60) * 1000));
    Store store = Session.getInstance(properties).getStore(protocol);
    try {
      // A missing port becomes -1, which lets the library use the protocol's default port.
      store.connect(options.get("Server"), Utils.toInt(options.get("Port"), -1), options.get("User"), options.get("Password"));
    } catch (MessagingException e) {
      // Connection failures are rethrown as a core error carrying the server's message.
      throw ErrorFactory.create("IMAP Core", "Error while connecting to the IMAP server {0}", Utils.errorMessage(e));
    }
    return store;
  }

  private static void commit(CoreOptions options, String... values) throws CoreException {
    // values alternate name and value, e.g. Id, 5, Success, true sets two attributes on one item
    // before committing it.
    for (int i = 0; i < values.length; i += 2) {
      options.currentItem().put(values[i], values[i + 1]);
    }
    options.commitItem();
  }

  private static Response[] command(IMAPFolder folder, String command) throws MessagingException {
    // Runs the raw command on the folder's protocol connection, and handleResult throws if the
    // final tagged response reports failure.
    return (Response[]) folder.doCommand(protocol -> {
      Response[] responses = protocol.command(command, null);
      protocol.handleResult(responses[responses.length - 1]);
      return responses;
    });
  }

  private static List<Long> find(IMAPFolder folder, String command) throws MessagingException {
    List<Long> ids = new ArrayList<Long>();
    for (Response response : command(folder, command)) {
      // Numbers are read from untagged SEARCH or SORT responses until readLong returns a negative
      // value at the end of the line.
      if (response instanceof IMAPResponse && (((IMAPResponse) response).keyEquals("SEARCH") || ((IMAPResponse) response).keyEquals("SORT"))) {
        for (long id = response.readLong(); id >= 0; id = response.readLong()) {
          ids.add(id);
        }
      }
    }
    return ids;
  }

  private static Message[] load(IMAPFolder folder, boolean uid, List<Long> ids) throws MessagingException {
    if (!uid) {
      // Sequence numbers are narrowed to int, as getMessages requires.
      return folder.getMessages(ids.stream().mapToInt(Long::intValue).toArray());
    }
    // UIDs that no longer exist come back as null and are dropped.
    return Arrays.stream(folder.getMessagesByUID(ids.stream().mapToLong(Long::longValue).toArray())).filter(Objects::nonNull).toArray(Message[]::new);
  }

  private static Message[] fetch(IMAPFolder folder, Message[] messages) throws MessagingException {
    // Flags, size, UID and headers are fetched in one batch before fill reads them.
    FetchProfile profile = new FetchProfile();
    profile.add(FetchProfile.Item.FLAGS);
    profile.add(FetchProfile.Item.SIZE);
    profile.add(UIDFolder.FetchProfileItem.UID);
    profile.add(IMAPFolder.FetchProfileItem.HEADERS);
    folder.fetch(messages, profile);
    return messages;
  }

  private static void list(CoreOptions options, IMAPFolder folder, boolean uid) throws Exception {
    String prefix = uid ? "UID " : "", set = options.get("messagestolist"), sort = options.get("sortcriteria");
    // Combines an optional message set with the search criteria, e.g. uid on, set 1:100 and
    // criteria UNSEEN give UID 1:100 UNSEEN.
    String keys = ((Utils.isEmpty(set) ? "" : prefix + set) + " " + Utils.coalesce(options.get("searchcriteria"), "")).trim();
    // Empty keys fall back to ALL. With sort criteria a UTF-8 SORT is sent and the server's order
    // kept; otherwise ids are sorted in descending order.
    List<Long> ids = find(folder, prefix + (Utils.isEmpty(sort) ? "SEARCH " : "SORT (" + sort + ") UTF-8 ") + (keys.isEmpty() ? "ALL" : keys));
    if (Utils.isEmpty(sort)) {
      ids.sort(Collections.reverseOrder());
    }
    int max = Utils.toInt(options.get("maxitems"), 0), size = Utils.toInt(options.get("itemsperpage"), 0), page = Utils.toInt(options.get("startpageindex"), 0);
    // maxitems caps the list first, then itemsperpage and startpageindex pick one page; e.g. 25
    // ids, size 10 and page 2 give indices 20 to 25.
    ids = ids.subList(0, max > 0 ? Math.min(max, ids.size()) : ids.size());
    int start = size > 0 ? Math.min(page * size, ids.size()) : 0, end = size > 0 ? Math.min(start + size, ids.size()) : ids.size();
    Message[] messages = fetch(folder, load(folder, uid, ids.subList(start, end)));
    for (Message message : messages) {
      fill(options, folder, message, uid, Utils.toBoolean(options.get("IncludeMessage"), false));
      // When ids remain past this page, each item carries the next page index and the original set
      // so the caller can ask for it.
      if (end < ids.size()) {
        options.currentItem().put("nextpageindex", String.valueOf(page + 1));
        options.currentItem().put("messagestolist", set);
      }
      options.commitItem();
    }
  }

  private static void fill(CoreOptions options, IMAPFolder folder, Message message, boolean uid, boolean full) throws Exception {
    Item item = options.currentItem();
    MimeMessage mime = (MimeMessage) message;
    // Id matches the mode used to find the message, either UID or sequence number.
    item.put("Id", String.valueOf(uid ? folder.getUID(message) : message.getMessageNumber()));
    for (String name : new String[] { "Subject", "From", "To", "CC", "Date" }) {
      String value = mime.getHeader(name, ",");
      // Headers are unfolded and MIME-decoded; repeated headers are joined with commas, and
      // missing ones become empty strings.
      item.put(name, value == null ? "" : MimeUtility.decodeText(MimeUtility.unfold(value)));
    }
    item.put("Size", String.valueOf(message.getSize()));
    item.put("Flags", message.getFlags().toString());
    if (full) {
      // Rebuilds the header block with CRLF and a blank line so the decoder sees headers and body
      // as one message; the raw body is read as UTF-8.
      String headers = String.join("\r\n", Collections.list(mime.getAllHeaderLines())) + "\r\n\r\n";
      String body = new String(mime.getRawInputStream().readAllBytes(), StandardCharsets.UTF_8);
      item.put("Headers", headers);
      parts(options, item, headers, body, "");
      // If no text part became the body, the raw body text is stored instead.
      if (item.get("body") == null) {
        item.put("body", body);
      }
    }
  }

  private static void parts(CoreOptions options, Item item, String headers, String body, String prefix) throws Exception {
    MimeDecoder decoder = new MimeDecoder();
    decoder.setHeaders(headers);
    decoder.setBody(body);
    try {
      decoder.decode();
    } catch (MimeException e) {
      // One specific decoder error code is tolerated so parsing continues with what was decoded;
      // every other MIME error propagates.
      if (e.getCode() != 282) {
        throw e;
      }
    }
    String partId = options.get("partid"), fileName = options.get("partfilename"), localFile = options.get("localfile");
    for (int i = 0; i < decoder.getPartCount(); i++) {
      // Part ids are 1-based and dotted by nesting, e.g. the second part inside part 1 is 1.2.
      String id = prefix + (i + 1), type = decoder.getPartContentType(i), name = decoder.getPartFilename(i);
      byte[] data = decoder.getPartData(i);
      if (type.toLowerCase().startsWith("multipart")) {
        // Multipart parts recurse with their own headers and this id plus a dot as the prefix.
        parts(options, item, decoder.getPartHeaders(i), Utils.bytesToString(data), id + ".");
        continue;
      }
      // The first unnamed text/plain or text/html part becomes the body, decoded with its charset
      // or, without one, UTF-8.
      if (item.get("body") == null && name.isEmpty() && type.matches("(?i)text/(plain|html)")) {
        item.put("body", Utils.decodeBytes(data, Utils.coalesce(new ContentType(type + ";" + decoder.getPartContentTypeAttributes(i)).getParameter("charset"), "UTF-8")));
      } else if (Utils.toBoolean(options.get("DownloadAttachments"), false) && !name.isEmpty()) {
        item.put("attachment#", name);
        item.put("AttachmentData#", Utils.encodeToString(data));
      }
      // A part id filter takes priority over a file name filter. Parts that do not match are
      // skipped before their details are recorded, and with neither filter every leaf part is
      // recorded.
      if (!Utils.isEmpty(partId) ? !partId.equals(id) : !Utils.isEmpty(fileName) && !fileName.equals(name)) {
        continue;
      }
      if (!Utils.isEmpty(partId) || !Utils.isEmpty(fileName)) {
        // With localfile set, the data is written there and content holds the path; otherwise
        // content holds the encoded data.
        if (!Utils.isEmpty(localFile)) {
          Utils.writeBytes(options, data, localFile);
        }
        item.put("content", Utils.isEmpty(localFile) ? Utils.encodeToString(data) : localFile);
      }
      item.put("part:contenttype#", type);
      item.put("part:filename#", name);
      item.put("part:id#", id);
      item.put("part:size#", String.valueOf(data.length));
    }
  }
}
