/*
 * Runs POP mailbox operations driven by string options: paged retrieval, retrieval after a date,
 * fetching one MIME part, deleting, a connect check and closing cached connections. Each public
 * operation opens a client, either new or reused from a static cache shared by all instances,
 * works through it, and calls closeConnection in finally, which disconnects only uncached clients.
 * Message data flows from the client's getters into options.currentItem() through fillHeaders and
 * the recursive fillMessageParts, and each finished item is committed. The client calls back into
 * onUidMatch during uid lookups and into log for protocol traffic.
 */
package VelroDor;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

public class PopCore extends CoreBase implements PopListener
{
  /**
   * Set by openConnection and cleared by closeConnection, so it is only usable between those
   * calls.
   */
  private PopClient popClient;
  private boolean useCache;
  /**
   * Static, because connectionCache is shared by every instance; it guards cache lookups and
   * removals.
   */
  private static final Object cacheLock = new Object();
  /** Stores the next page index, or -1 when there is no further page. */
  private int nextPageIndex = 0;
  /** If true the whole message is retrieved, otherwise only its headers. */
  private boolean includeMessage = false;

  /** If true then attachments will be saved to the file system. */
  private boolean downloadAttachments = false;

  /** If not empty, specifies the local file name to store the message part in. */
  private String localFile = "";

  /** If not empty, specifies the file name of the mime part to retrieve. */
  private String partFileName = "";

  /** If not empty, specifies the mime part id to retrieve. */
  private String partId = "";

  /** Set if searching with unique ids (uid). */
  private boolean searchingUid = false;

  /** The message index whose uid matched the searched uid. */
  private int matchedIndex = 0;

  /** The uid to search for. */
  private String targetUid = "";

  /** Cached connections, keyed by their connection settings. */
  private static Hashtable<String, PopClient> connectionCache = new Hashtable<String, PopClient>();

  /**
   * Only keeps the options; no connection is made until an operation calls openConnection.
   */
  public PopCore(CoreOptions options)
    throws CoreException
  {
    this.options = options;
  }

  /**
   * A reused cached client that is still connected skips configureConnection, so option changes
   * only reach a client on a fresh connect. Any connect failure is rethrown as a CoreException
   * that carries the underlying message.
   */
  private void openConnection()
    throws CoreException
  {
    if (useCache) {
      String key = buildConnectionKey();
      synchronized (cacheLock) {
        findConnection(key);
      }
    }
    else {
      popClient = new PopClient(this);
    }
    if (!popClient.isConnected()) {
      configureConnection();
      try {
        popClient.connect();
      }
      catch (Exception e) {
        throw ErrorFactory.create("POP Core", "Error while connecting to the POP server {0}", new Object[] { Utils.errorMessage(e) });
      }
    }
  }

  /**
   * Opens and then closes at once, so a bad server or bad credentials surface as an exception and
   * an uncached client is not left open.
   */
  public void connect()
    throws CoreException
  {
    try {
      openConnection();
    }
    finally {
      closeConnection();
    }
  }

  /**
   * Cache keys for one setting form a chain: the base key, then base+"1", base+"2" and so on. The
   * walk stops at the first missing key; for K, K1 and K2 it visits all three and stops at K3.
   * Idle clients are disconnected, removed and listed in the returned text, and busy ones are left
   * alone.
   */
  public String disconnectAll()
    throws CoreException
  {
    String baseKey = buildConnectionKey();
    String key = baseKey;
    String text = "";
    synchronized (cacheLock) {
      int i = 1;
      while (connectionCache.containsKey(key)) {
        PopClient client = connectionCache.get(key);
        if (client.isIdle()) {
          client.setListener(this);
          client.disconnect();

          connectionCache.remove(key);
          text = text + "Disconnected: " + client.getMailServer() + " for user: " + client.getUser() + " ";
        }
        key = baseKey + i;
        i++;
      }
    }
    return text;
  }

  /**
   * Must be called holding cacheLock. The first idle client along the key chain is adopted and
   * made to report to this instance; any later idle ones are disconnected and dropped. If nothing
   * is idle, a new client is stored under the first free key: with K and K1 both busy it goes
   * under K2.
   */
  private void findConnection(String baseKey) 
  {
    String key = baseKey;
    int i = 1;
    while (connectionCache.containsKey(key)) {
      PopClient client = connectionCache.get(key);
      if (client.isIdle()) {
        if (popClient == null) {
          popClient = client;
          popClient.setListener(this);
        }
        else
        {
          if (client.isConnected()) {
            client.disconnect();
          }
          connectionCache.remove(key);
        }
      }
      key = baseKey + i;
      i++;
    }
    if (popClient == null)
      createConnection(key);
  }

  /** Creates a new connection to the POP server and caches it under the given key. */
  private void createConnection(String key) 
  {
    popClient = new PopClient(this);
    connectionCache.put(key, popClient);
  }

  /**
   * Cached clients stay connected for later reuse, but the reference is always cleared, including
   * when disconnect throws.
   */
  private void closeConnection()
    throws CoreException
  {
    if ((popClient != null) && (!useCache)) {
      if (popClient.isConnected()) {
        try {
          popClient.disconnect();
        }
        catch (Exception e) {
          throw ErrorFactory.create("POP Core", "Error while disconnecting from the POP server {0}", new Object[] { Utils.errorMessage(e) });
        }
      }
    }

    popClient = null;
  }

  /**
   * Joins connection id, server, port, login and password with "&", using "*" for empty values and
   * "110" for an empty port, and ends with "|". Email wins over user. For server "srv", user "u"
   * and nothing else set, the key is "*&srv&110&u&*|". Because the password is part of the key, a
   * changed password gets its own cache chain.
   */
  private String buildConnectionKey()
    throws CoreException
  {
    StringBuffer key = new StringBuffer();

    if (!Utils.isEmpty(options.get("connectionid")))
      key.append(options.get("connectionid"));
    else {
      key.append("*");
    }
    key.append("&");

    if (!Utils.isEmpty(options.get("server")))
      key.append(options.get("server"));
    else {
      key.append("*");
    }
    key.append("&");
    key.append(Utils.defaultIfEmpty(options.get("port"), "110"));
    key.append("&");
    if (!Utils.isEmpty(options.get("email")))
      key.append(options.get("email"));
    else if (!Utils.isEmpty(options.get("user")))
      key.append(options.get("user"));
    else {
      key.append("*");
    }
    key.append("&");
    if (!Utils.isEmpty(options.get("password")))
      key.append(options.get("password"));
    else {
      key.append("*");
    }
    key.append("|");

    return key.toString();
  }

  /**
   * Copies the options onto popClient; openConnection calls it only before a fresh connect. Email
   * wins over user, the timeout defaults to 60 and the port to 110.
   */
  private void configureConnection()
    throws CoreException
  {
    popClient.setSslStartMode(getSslMode());
    popClient.setMailServer(options.get("server"));
    popClient.setMailPort(Utils.toInt(options.get("port"), 110));

    if (!Utils.isEmpty(options.get("email")))
      popClient.setUser(options.get("email"));
    else if (!Utils.isEmpty(options.get("user"))) {
      popClient.setUser(options.get("user"));
    }
    if (!Utils.isEmpty(options.get("password"))) {
      popClient.setPassword(options.get("password"));
    }

    int timeout = Utils.toInt(options.get("timeout"), 60);
    popClient.setTimeout(timeout);

    if (!Utils.isEmpty(options.get("firewall_server"))) {
      popClient.enableFirewall();
      popClient.setFirewallHost(options.get("firewall_server"));

      // Maps none, tunnel, socks4 and socks5 to types 0 to 3; any other value leaves the client's
      // firewall type unchanged.
      String firewallType = Utils.defaultIfEmpty(options.get("firewall_type"), "none").toLowerCase();

      if (firewallType.equals("none"))
        popClient.setFirewallType(0);
      else if (firewallType.equals("tunnel"))
        popClient.setFirewallType(1);
      else if (firewallType.equals("socks4"))
        popClient.setFirewallType(2);
      else if (firewallType.equals("socks5")) {
        popClient.setFirewallType(3);
      }
      if (!Utils.isEmpty(options.get("firewall_port"))) {
        popClient.setFirewallPort((int)NumberParser.parse(options.get("firewall_port")));
      }
      if (!Utils.isEmpty(options.get("firewall_user"))) {
        popClient.setFirewallUser(options.get("firewall_user"));
      }
      if (!Utils.isEmpty(options.get("firewall_password"))) {
        popClient.setFirewallPassword(options.get("firewall_password"));
      }
    }
    popClient.config("SynchronizeEvents=false");

    ConnectionConfig connection = (ConnectionConfig)options.getObject("connection");

    ConnectionHelper.configure(popClient, connection);
    connectionInfo = ConnectionHelper.getInfo(connection);

    popClient.config("SSLIncludeCertChain=true");
    // Exposes the client to the base class through the shared component field.
    component = popClient;
    int useSslProvider;
    // When UseManagedSecurityAPI is not true, the client is also given SSL provider 1.
    if (Utils.toBoolean(options.get("UseManagedSecurityAPI"), false)) {
      useSslProvider = 0;
      popClient.config("UseManagedSecurityAPI=true");
    }
    else {
      useSslProvider = 1;
      popClient.config("UseManagedSecurityAPI=false");
    }
    if (useSslProvider != 0)
      popClient.setSslProvider(1);
    String recordToFile = options.get("recordtofile");

    // The path is wrapped in double quotes inside the config string.
    if (!Utils.isEmpty(recordToFile))
      popClient.config("RecordToFile=\"" + recordToFile + "\"");
  }

  /**
   * Port 995 forces mode 1 whatever sslmode says. Otherwise explicit gives 2, implicit gives 1,
   * none or an empty value gives 3, and any other text gives 0, all compared case-insensitively;
   * for example port 110 with "Explicit" gives 2.
   */
  private int getSslMode()
    throws CoreException
  {
    String sslMode = Utils.defaultIfEmpty(options.get("sslmode"), "NONE");
    String port = Utils.defaultIfEmpty(options.get("port"), "110");

    if (port.equals("995")) {
      return 1;
    }
    if (sslMode != null) {
      if (sslMode.toLowerCase().equals("explicit"))
        return 2;
      if (sslMode.toLowerCase().equals("implicit"))
        return 1;
      if (sslMode.toLowerCase().equals("none")) {
        return 3;
      }
      return 0;
    }
    return 3;
  }

  /**
   * Does nothing when dateAfter is empty, and refuses to run when any paging option is set. A
   * numeric dateAfter is taken as a Unix timestamp, with zero or negative meaning time zero;
   * anything else is parsed as a date, and any parse failure becomes a CoreException.
   */
  public void retrieveAfterDate()
    throws CoreException
  {
    String dateAfter = options.get("dateAfter");
    if (Utils.isEmpty(dateAfter))
      return;
    if ((!Utils.stringEquals(Utils.defaultIfEmpty(options.get("maxitems"), "0"), "0")) || (!Utils.isEmpty(options.get("itemsperpage"))) || (!Utils.isEmpty(options.get("startpageindex"))) || (!Utils.stringEquals(Utils.defaultIfEmpty(options.get("startid"), "0"), "0")))
    {
      throw new CoreException("PopCore", "the maxitems, itemsperpage and startpageindex attributes must be empty when dateafter was been set");
    }

    DateValue afterDate = null;
    try
    {
      if (Utils.isNumeric(dateAfter)) {
        long timestamp = Utils.toInt(dateAfter, 0);
        if (timestamp <= 0L)
          afterDate = new DateValue(0L);
        else
          afterDate = DateValue.fromTimestamp(Utils.toLong(dateAfter, 0L), true);
      }
      else {
        afterDate = DateValue.parse(dateAfter);
      }

    }
    catch (Throwable e)
    {
      throw new CoreException("PopCore", "parse dateAfter error, please check whether dateAfter is set to a legal unix timeStamp or date format");
    }

    try
    {
      openConnection();

      includeMessage = Utils.toBoolean(options.get("IncludeMessage"), false);

      downloadAttachments = Utils.toBoolean(options.get("DownloadAttachments"), false);
      // Walks from the highest message number down and commits each message dated after the
      // cutoff. It stops at the first older message whose diff from the cutoff is 1 or more, so
      // older messages that are closer than that are skipped and the walk goes on.
      int i = popClient.getMessageCount();
      while (i > 0) {
        popClient.setMessageNumber(i);

        popClient.retrieveHeaders();
        DateValue messageDate = DateValue.parse(popClient.getMessageDate());
        if (messageDate.compare(afterDate) > 0) {
          // With IncludeMessage the full message is fetched and split into parts; otherwise only
          // header fields are stored.
          if (includeMessage) {
            popClient.retrieve();
            fillMessageParts( options.currentItem(), i, popClient.getMessageHeaders(), popClient.getMessageText(), "");
            fillHeaders(options.currentItem(), i);
          }
          else {
            popClient.retrieveHeaders();
            fillHeaders(options.currentItem(), i);
          }
          options.commitItem();
        }
        else {
          long daysBefore = afterDate.diff(messageDate, 1);
          if (daysBefore >= 1L)
            break;
        }
        i--;
      }
    }
    finally {
      closeConnection(); } 
  }

  /**
   * Works out a start number and a count, then fetches start down to start-count. For example, 100
   * messages with itemsperpage 10 give start=100 and count=10, fetching 100..91 with nextpageindex 1.
   * Startid 50 with startpageindex 2 gives start=30, fetching 30..21.
   */
  public void retrieveMessages()
    throws CoreException
  {
    try
    {
      openConnection();

      int start = 0;
      try {
        // In uidmode this is a uid lookup, whose not-found OperationException is not caught here.
        start = Utils.isEmpty(options.get("startid")) ? 0 : messageNumber(options.get("startid"));
      }
      catch (NumberFormatException e) {
        // A startid that is not a number outside uidmode leaves the start at 0.
      }
      // A positive maxitems caps the count. A startid below it lowers the cap: maxitems 20 with
      // startid 5 gives total 5.
      int total = Utils.toInt(options.get("maxitems"), 0);

      if ((start > 0) && (total > start)) {
        total = start;
      }
      // Zero, negative or too-large totals fall back to the number of messages on the server.
      if (total <= 0) {
        total = popClient.getMessageCount();
      }
      else if (total > popClient.getMessageCount()) {
        total = popClient.getMessageCount();
      }

      int count = 0;
      // Without paging, everything from start down is fetched in one go and no nextpageindex is
      // written.
      if ((Utils.isEmpty(options.get("itemsperpage"))) || (Utils.parseInt(options.get("itemsperpage")) <= 0))
      {
        if (start == 0) {
          start = total;
        }
        nextPageIndex = -1;
        count = total;
      }
      else {
        if (!Utils.isEmpty(options.get("startpageindex"))) {
          // Pages already seen are skipped: startpageindex 2 with itemsperpage 10 moves start back
          // by 20.
          count = Utils.parseInt(options.get("startpageindex")) * Utils.parseInt(options.get("itemsperpage"));
          if (start == 0) {
            start = total;
          }
          start -= count;
          nextPageIndex = (Utils.parseInt(options.get("startpageindex")) + 1);
        }
        else {
          if (start == 0) {
            start = total;
          }
          nextPageIndex = 1;
        }

        // On the last page, count shrinks to what is left and paging ends (-1).
        if (count + Utils.parseInt(options.get("itemsperpage")) >= total) {
          count = total - count;
          nextPageIndex = -1;
        }
        else
        {
          count = Utils.parseInt(options.get("itemsperpage"));
        }
      }

      // retrieveRange excludes its end, so this fetches count messages.
      retrieveRange(start, start - count);
    }
    catch (Exception e) {
      // Every failure, CoreExceptions included, reaches the caller wrapped in an
      // OperationException.
      throw new OperationException(e);
    }
    finally {
      closeConnection(); } 
  }

  /**
   * In uidmode the id is a server uid and is looked up; otherwise it is the message number.
   */
  private int messageNumber(String id)
    throws CoreException
  {
    return Utils.toBoolean(options.get("uidmode"), false) ? findIndexByUid(id) : Utils.parseInt(id);
  }

  /**
   * Needs an open popClient. Listing the uids makes the client call onUidMatch, which records the
   * number of the first matching uid in matchedIndex; a value of 0 afterwards means no match.
   */
  public int findIndexByUid(String uid)
    throws OperationException
  {
    searchingUid = true;
    targetUid = uid;

    popClient.listMessageUids();

    if (matchedIndex == 0) {
      throw new OperationException("MessageUID (" + uid + ") not found.");
    }

    return matchedIndex;
  }

  /**
   * Counts down and excludes end, so (100, 90) fetches 100 to 91. When a full retrieve fails, the
   * error is logged at status level and the rest of the range is dropped; items already committed
   * stay.
   */
  public void retrieveRange(int start, int end)
    throws CoreException
  {
    includeMessage = Utils.toBoolean(options.get("IncludeMessage"), false);
    downloadAttachments = Utils.toBoolean(options.get("DownloadAttachments"), false);
    for (int i = start; i > end; i--) {
      popClient.setMessageNumber(i);

      if (includeMessage) {
        try {
          popClient.retrieve();
        }
        catch (Exception e) {
          log(2, Utils.errorMessage(e));

          return;
        }
        fillMessageParts( options.currentItem(), i, popClient.getMessageHeaders(), popClient.getMessageText(), "");
        fillHeaders( options.currentItem(), i);
      }
      else {
        popClient.retrieveHeaders();
        fillHeaders( options.currentItem(), i);
      }

      fillNextPageIndex( options.currentItem());
      options.commitItem();
    }
  }

  /**
   * Id is the server uid in uidmode and the given number otherwise. The raw header block is added
   * only when the full message was retrieved.
   */
  public void fillHeaders(Item item, int number)
    throws CoreException
  {
    if (Utils.toBoolean(options.get("uidmode"), false))
      item.put("Id", popClient.getMessageUid());
    else {
      item.put("Id", Utils.formatNumber(number));
    }
    item.put("Size", Utils.formatNumber(popClient.getMessageSize()));
    item.put("Subject", popClient.getMessageSubject());
    item.put("Date", popClient.getMessageDate());
    item.put("From", popClient.getMessageFrom());
    item.put("To", popClient.getMessageTo());
    item.put("CC", popClient.getMessageCc());

    if (includeMessage) {
      item.put("Headers", popClient.getMessageHeaders());
    }
  }

  /**
   * partIdPrefix is the id prefix for nested parts, so part 1 inside part 2 gets id "2.1". Items
   * are filled by calling this again for each multipart part.
   */
  public void fillMessageParts(Item item, int number, String headers, String body, String partIdPrefix)
    throws CoreException
  {
    MimeDecoder message = new MimeDecoder();
    message.setHeaders(headers);

    message.setBody(body);

    // Backslashes become forward slashes and a trailing slash is added, so "C:\out" becomes
    // "C:/out/".
    String attachmentFolder = Utils.defaultIfEmpty(options.get("AttachmentFolder"), "");
    String emlFolder = Utils.defaultIfEmpty(options.get("EMLFolder"), "");
    String subfolder = "";

    if (attachmentFolder.contains("\\")) {
      attachmentFolder = attachmentFolder.replaceAll("\\\\", "/");
    }
    if ((!Utils.isEmpty(attachmentFolder)) && (!attachmentFolder.endsWith("/"))) {
      attachmentFolder = attachmentFolder + "/";
    }
    if (emlFolder.contains("\\")) {
      emlFolder = emlFolder.replaceAll("\\\\", "/");
    }
    if ((!Utils.isEmpty(emlFolder)) && (!emlFolder.endsWith("/"))) {
      emlFolder = emlFolder + "/";
    }
    // With more than one message on the server, each message's files go into a subfolder named
    // after its number.
    if (popClient.getMessageCount() > 1)
      subfolder = number + "/";
    boolean overwrite = Utils.toBoolean(options.get("Overwrite"), false);

    // The .eml file holds the headers followed by the body. An existing file is kept unless
    // Overwrite is true.
    if ((downloadAttachments) && (!Utils.isEmpty(emlFolder)) && ((overwrite) || (!Utils.fileExists(emlFolder + subfolder + number + ".eml")))) {
      Utils.writeText( options, headers, emlFolder + subfolder + number + ".eml");
      Utils.writeTextAppend( options, body, emlFolder + subfolder + number + ".eml", true);
    }

    boolean bodyFound = false;
    int j = 0;
    try
    {
      message.decode();
    } catch (MimeException mimeException) {
      // For MimeException code 282 the raw body is stored with empty part fields and nothing else
      // is filled.
      if (mimeException.getCode() == 282) {
        item.put("part:contenttype#", "");
        item.put("part:filename#", "");
        item.put("part:id#", "");
        item.put("part:size#", "");
        item.put("body", body);

        return;
      }

      throw ErrorFactory.create("POP Core", "Could not decode MimeMessage for index id: {0} {1}", new Object[] { Integer.valueOf(number), Utils.errorMessage(mimeException) });
    }
    catch (Exception e) {
      throw ErrorFactory.create("POP Core", "Could not decode MimeMessage for index id: {0} {1}", new Object[] { Integer.valueOf(number), Utils.errorMessage(e) });
    }

    for (j = 0; j < message.getPartCount(); j++) {
      if (message.getPartContentType(j).toLowerCase().startsWith("multipart")) {
        // Multipart parts recurse with their own headers and data, so the nested parts of
        // top-level part 3 get ids 3.1, 3.2 and so on.
        fillMessageParts(item, number, message.getPartHeaders(j), Utils.bytesToString(message.getPartData(j)), j + 1 + ".");
      } else {
        String contentType = message.getPartContentType(j);
        // The first unnamed text/plain or text/html part becomes the body, but only while no body
        // is stored yet. bodyFound records this so the fallback at the end does not overwrite it.
        if ((item.count("body") == 0) && (message.getPartFilename(j).equals("")) && ((contentType.equalsIgnoreCase("text/plain")) || (contentType.equalsIgnoreCase("text/html"))) && (!bodyFound))
        {
          bodyFound = true;

          String contentTypeAttributes = message.getPartContentTypeAttributes(j).toLowerCase();

          int charsetIndex = contentTypeAttributes.indexOf("charset=");
          if (charsetIndex == -1) {
            item.put("body", Utils.bytesToString(message.getPartData(j)));
          } else {
            // For attributes `charset="utf-8"; format=flowed` this takes the text after charset=,
            // cuts it at the semicolon and strips the quotes, leaving utf-8.
            String charset = contentTypeAttributes.substring(charsetIndex + "charset=".length());

            int end = charset.indexOf(';');
            if (end != -1)
              charset = charset.substring(0, end);
            item.put("body", Utils.decodeBytes(message.getPartData(j), charset.replaceAll("\"", "").trim()));
          }
        }
        else if ((downloadAttachments) && (!Utils.isEmpty(message.getPartFilename(j)))) {
          String attachmentName = message.getPartFilename(j);
          if (!Utils.isEmpty(attachmentFolder)) {
            Utils.createDirectories(attachmentFolder + subfolder);
            String attachmentPath = attachmentFolder + subfolder + message.getPartFilename(j);

            if (!overwrite) {
              try {
                attachmentPath = Utils.uniqueFilePath(message.getPartFilename(j), attachmentFolder + subfolder);
                attachmentName = Utils.fileName(attachmentPath);
              }
              catch (IOException e) {
                throw new CoreException("IOException", Utils.errorMessage(e));
              }
            }
            try {
              // Canonical paths catch names that leave the folder through ".." parts. Such a name
              // stops the whole call with a CoreException before anything is written.
              if (!isInsideFolder(attachmentFolder + subfolder, attachmentPath)) {
                throw new CoreException("IOException", "Attachment file name " + message.getPartFilename(j) + " resolves outside the attachment folder.");
              }
            }
            catch (IOException e) {
              throw new CoreException("IOException", Utils.errorMessage(e));
            }
            Utils.writeBytes( options, message.getPartData(j), attachmentPath);

            item.put("AttachmentData#", "Saved to: " + attachmentFolder);
          }
          else if (Utils.isEmpty(attachmentFolder)) {
            item.put("AttachmentData#", Utils.encodeToString(message.getPartData(j)));
          }

          item.put("attachment#", attachmentName);
        }
        // When a part id or file name is requested, non-matching parts hit continue, which also
        // skips their part:* fields. The match goes to localFile if one is set; otherwise it is
        // stored as text, or in encoded form for the popgetpart operation.
        if (!Utils.isEmpty(partId)) {
          if (!partId.equals(partIdPrefix + (j + 1))) {
            continue;
          }
          if (!Utils.isEmpty(localFile)) {
            Utils.writeBytes( options, message.getPartData(j), localFile);
            item.put("content", localFile);
          }
          else if ((Utils.isEmpty(item.get("operation"))) || (!item.get("operation").toLowerCase().equals("popgetpart")))
          {
            item.put("content", Utils.bytesToString(message.getPartData(j)));
          }
          else {
            item.put("content", Utils.bytesToString(Utils.encodeBytes(message.getPartData(j))));
          }
        }
        else if (!Utils.isEmpty(partFileName)) {
          if (!partFileName.equals(Utils.defaultIfEmpty(message.getPartFilename(j), ""))) {
            continue;
          }
          if (!Utils.isEmpty(localFile)) {
            Utils.writeBytes( options, message.getPartData(j), localFile);
            item.put("content", localFile);
          }
          else if ((Utils.isEmpty(item.get("operation"))) || (!item.get("operation").toLowerCase().equals("popgetpart")))
          {
            item.put("content", Utils.bytesToString(message.getPartData(j)));
          }
          else {
            item.put("content", Utils.bytesToString(Utils.encodeBytes(message.getPartData(j))));
          }

        }

        // For popgetpart the header fields are filled with number 0, which appears as the Id
        // unless uidmode is on.
        if ((!Utils.isEmpty(item.get("operation"))) && (item.get("operation").toLowerCase().equals("popgetpart"))) {
          fillHeaders(item, 0);
        }
        // Leaf parts only; multipart containers are described by their own recursive call.
        item.put("part:contenttype#", Utils.defaultIfEmpty(message.getPartContentType(j), ""));
        item.put("part:filename#", Utils.defaultIfEmpty(message.getPartFilename(j), ""));
        item.put("part:id#", partIdPrefix + (j + 1));
        item.put("part:size#", Utils.formatNumber(message.getPartSize(j)));
      }
    }

    // A call that finds no text part stores its own raw data as the body, unless a nested call
    // already stored one.
    if (item.count("body") == 0)
      item.put("body", body);
  }

  /**
   * The trailing separator stops a sibling that shares the folder's prefix from passing: for
   * folder "/a/b", "/a/bc/x" is rejected and "/a/b/x" is accepted.
   */
  private static boolean isInsideFolder(String folder, String path)
    throws IOException
  {
    String base = new File(folder).getCanonicalPath();
    String target = new File(path).getCanonicalPath();
    if (!base.endsWith(File.separator)) {
      base = base + File.separator;
    }
    return target.startsWith(base);
  }

  /**
   * Id is a message number, or a uid in uidmode. partid wins over partfilename. Attachments are never saved to
   * folders here, and the call throws when no part produced content.
   */
  public void retrieveAttachment()
    throws CoreException
  {
    openConnection();
    try {
      if (Utils.isEmpty(options.get("id"))) {
        throw ErrorFactory.create("POP Core", "Id must be specified.", new Object[0]);
      }
      if ((Utils.isEmpty(options.get("partid"))) && (Utils.isEmpty(options.get("partfilename")))) {
        throw ErrorFactory.create("POP Core", "PartId or PartFileName must be specified.", new Object[0]);
      }
      if (!Utils.isEmpty(options.get("partid")))
        partId = options.get("partid");
      else if (!Utils.isEmpty(options.get("partfilename"))) {
        partFileName = options.get("partfilename");
      }
      if (!Utils.isEmpty(options.get("localfile"))) {
        localFile = options.get("localfile");
      }
      // Keeps the part loop from saving attachments to disk, so only the requested part's content
      // is produced.
      downloadAttachments = false;

      int number = messageNumber(options.get("id"));

      popClient.setMessageNumber(number);
      popClient.retrieve();

      fillMessageParts( options.currentItem(), number, popClient.getMessageHeaders(), popClient.getMessageText(), "");
      // content is set only when a part matched partid or partfilename.
      if ( options.currentItem().get("content") == null) {
        throw ErrorFactory.create("POP Core", "The requested attachment part or file could not be found.", new Object[0]);
      }

       options.commitItem();
    }
    finally {
      closeConnection();
    }
  }

  /**
   * Zero and -1 write nothing, so the last page and unpaged runs carry no nextpageindex.
   */
  public void fillNextPageIndex(Item item)
    throws CoreException
  {
    if (nextPageIndex > 0)
      item.put("nextpageindex", Utils.formatNumber(nextPageIndex));
  }

  public void deleteMessage()
    throws CoreException
  {
    try
    {
      openConnection();

      // Reads the option "Id" and, in uidmode, treats it as a uid. Any failure, the lookup
      // included, becomes a single "Error deleting" exception.
      int number = messageNumber(options.get("Id"));

      popClient.setMessageNumber(number);
      popClient.delete();
    }
    catch (Exception e)
    {
      throw ErrorFactory.create("POP Core", "Error deleting POP message. {0}", new Object[] { Utils.errorMessage(e) });
    }
    finally {
      closeConnection();
    }
  }

  /**
   * Only the first matching uid in a search is kept; clearing searchingUid makes later callbacks
   * do nothing.
   */
  @Override
  public void onUidMatch(int index, String uid, int size)
  {
    if ((searchingUid) && (targetUid.equals(uid))) {
      matchedIndex = index;
      searchingUid = false;
    }
  }

  /**
   * Results are read from the client's getters after each call, so streamed data and generic
   * events are ignored.
   */
  @Override
  public void onMessageData(int index, long offset, int length, byte[] data, boolean last)
  {
  }

  @Override
  public void onEvent(String name, String value)
  {
  }

  /**
   * Levels 0, 1 and 2 are client, server and status lines, and the connection id is added to the
   * prefix when set. Client lines that contain PASS are masked. Verbosity 2 writes only status
   * lines, anything above 2 writes every level, and lower settings write nothing. Any exception is
   * swallowed so logging cannot break an operation.
   */
  @Override
  public void log(int level, String message)
  {
    String prefix = "";

    if (level == 0)
      prefix = "POP Client: ";
    else if (level == 1)
      prefix = "POP Server: ";
    else if (level == 2) {
      prefix = "POP Status: ";
    }
    try
    {
      if ( options != null) {
        String logPath =  options.get("logfile");
        int verbosity = Utils.toInt( options.get("verbosity"), 0);
        String connectionId =  options.get("connectionid");
        if (!Utils.isEmpty(connectionId)) {
          prefix = Utils.format("[Connection: {0}]\t{1}", new String[] { connectionId, prefix });
        }
        LogFile logFile = LogFile.forPath(logPath);

        if ((level == 0) && (message.contains("PASS"))) {
          message = "PASS *****";
        }
        if ((logFile != null) && (((verbosity == 2) && (level == 2)) || (verbosity > 2)))
          logFile.write(level == 2 ? 2 : 3, "{0}{1}", new String[] { prefix, message });
      }
    }
    catch (Exception e)
    {
    }
  }
}
