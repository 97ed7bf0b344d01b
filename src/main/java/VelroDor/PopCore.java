package VelroDor;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Runs POP operations for one set of options and also listens to its own client, so uid matches
 * and protocol log lines come back through the callbacks below.
 */
public class PopCore extends CoreBase implements PopListener
{
  private PopClient popClient;
  private boolean useCache;
  /**
   * Guards connectionCache, which every PopCore instance shares, so that probing a chain of keys
   * and adding to it happen as one step.
   */
  private static final Object cacheLock = new Object();
  /// <summary>
  /// Stores the next page index, or -1 when there is no further page.
  /// </summary>
  private int nextPageIndex = 0;
  /// <summary>
  /// If true the whole message is retrieved, otherwise only its headers.
  /// </summary>   
  private boolean includeMessage = false;

  /// <summary>
  /// If true then attachments will be saved to the file system.
  /// </summary>
  private boolean downloadAttachments = false;

  /// <summary>
  /// If not empty, specifies the local file name to store the message part in.
  /// </summary>
  private String localFile = "";

  /// <summary>
  /// If not empty, specifies the file name of the mime part to retrieve.
  /// </summary>
  private String partFileName = "";

  /// <summary>
  /// If not empty, specifies the mime part id to retrieve.
  /// </summary>
  private String partId = "";

  /// <summary>
  /// Set if searching with unique ids (uid).
  /// </summary>
  private boolean searchingUid = false;

  /// <summary>
  /// The message index whose uid matched the searched uid.
  /// </summary>
  private int matchedIndex = 0;

  /// <summary>
  /// The uid to search for.
  /// </summary>
  private String targetUid = "";

  /// <summary>
  /// Cached connections, keyed by their connection settings.
  /// </summary>
  private static Hashtable connectionCache = new Hashtable();

  public PopCore(CoreOptions pConnectionOptions)
    throws CoreException
  {
    options = pConnectionOptions;
  }

  /**
   * With caching on, the client is taken from the shared cache or added to it; otherwise a fresh
   * client is made for this call. Settings are applied only when the client is not yet connected,
   * so a reused connected client keeps the settings it was opened with.
   */
  private void openConnection()
    throws CoreException
  {
    if (useCache) {
      String str = buildConnectionKey();
      synchronized (cacheLock) {
        findConnection(str);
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
      catch (Exception localException) {
        throw ErrorFactory.create("POP Core", "Error while connecting to the POP server {0}", new Object[] { Utils.errorMessage(localException) });
      }
    }
  }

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
   * Walks the keys key, key+"1", key+"2", and so on, stopping at the first key not present. Only
   * idle clients are disconnected and removed; busy ones stay cached. Returns an empty string when
   * nothing was closed.
   */
  public String disconnectAll()
    throws CoreException
  {
    String baseKey = buildConnectionKey();
    String str = baseKey;
    String text = "";
    synchronized (cacheLock) {
      int i = 1;
      while (connectionCache.containsKey(str)) {
        PopClient localChannel = (PopClient)connectionCache.get(str);
        if (localChannel.isIdle()) {
          localChannel.setListener(this);
          localChannel.disconnect();

          connectionCache.remove(str);
          text = text + "Disconnected: " + localChannel.getMailServer() + " for user: " + localChannel.getUser() + " ";
        }
        str = baseKey + i;
        i++;
      }
    }
    return text;
  }

  /**
   * Must be called with cacheLock held. Probes the same key chain as disconnectAll. If popClient
   * is still null when the probe ends, a new client is cached under the first free key. For
   * example, with entries at key and key+"1", the new client goes under key+"2".
   */
  private void findConnection(String paramString) 
  {
    String str = paramString;
    int i = 1;
    while (connectionCache.containsKey(str)) {
      PopClient localChannel1 = (PopClient)connectionCache.get(str);
      if (localChannel1.isIdle()) {
        if (popClient == null) {
          popClient = localChannel1;
          popClient.setListener(this);
        }
        else
        {
          if (localChannel1.isConnected()) {
            localChannel1.disconnect();
          }
          connectionCache.remove(str);
        }
      }
      str = paramString;
      str = str + i;
      i++;
    }
    if (popClient == null)
      createConnection(str);
  }

  /// <summary>
  /// Creates a new connection to the POP server and caches it under the given key.
  /// </summary>
  /// <param name="cacheFlag">The cache key.</param>
  private void createConnection(String cacheFlag) 
  {
    popClient = new PopClient(this);
    connectionCache.put(cacheFlag, popClient);
  }

  /**
   * Cached clients stay connected so they can be reused, and only an uncached client is
   * disconnected. The field is cleared in both cases, so the next openConnection looks the client
   * up again.
   */
  private void closeConnection()
    throws CoreException
  {
    if ((popClient != null) && (!useCache)) {
      if (popClient.isConnected()) {
        try {
          popClient.disconnect();
        }
        catch (Exception localException) {
          throw ErrorFactory.create("POP Core", "Error while disconnecting from the POP server {0}", new Object[] { Utils.errorMessage(localException) });
        }
      }
    }

    popClient = null;
  }

  /**
   * Key layout is connectionid&server&port&user&password| with "*" for any empty part. For
   * example, only server "srv" set gives "*&srv&110&*&*|". The password is part of the key, so
   * different credentials never share a client.
   */
  private String buildConnectionKey()
    throws CoreException
  {
    StringBuffer localStringBuffer = new StringBuffer();

    if (!Utils.isEmpty(options.get("connectionid")))
      localStringBuffer.append(options.get("connectionid"));
    else {
      localStringBuffer.append("*");
    }
    localStringBuffer.append("&");

    if (!Utils.isEmpty(options.get("server")))
      localStringBuffer.append(options.get("server"));
    else {
      localStringBuffer.append("*");
    }
    localStringBuffer.append("&");
    localStringBuffer.append(Utils.defaultIfEmpty(options.get("port"), "110"));
    localStringBuffer.append("&");
    if (!Utils.isEmpty(options.get("email")))
      localStringBuffer.append(options.get("email"));
    else if (!Utils.isEmpty(options.get("user")))
      localStringBuffer.append(options.get("user"));
    else {
      localStringBuffer.append("*");
    }
    localStringBuffer.append("&");
    if (!Utils.isEmpty(options.get("password")))
      localStringBuffer.append(options.get("password"));
    else {
      localStringBuffer.append("*");
    }
    localStringBuffer.append("|");

    return localStringBuffer.toString();
  }

  /**
   * Email takes precedence over user, matching buildConnectionKey, so the key and the login name
   * always agree.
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

    int i = Utils.toInt(options.get("timeout"), 60);
    popClient.setTimeout(i);

    if (!Utils.isEmpty(options.get("firewall_server"))) {
      popClient.enableFirewall();
      popClient.setFirewallHost(options.get("firewall_server"));

      // The value is lowercased here, so the comparisons below ignore case. An unknown firewall
      // type leaves the client's type unchanged.
      String str = Utils.defaultIfEmpty(options.get("firewall_type"), "none").toLowerCase();

      if (str.equals("none"))
        popClient.setFirewallType(0);
      else if (str.equals("tunnel"))
        popClient.setFirewallType(1);
      else if (str.toLowerCase().equals("socks4"))
        popClient.setFirewallType(2);
      else if (str.equals("socks5")) {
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
    // Exposes the client to the base class.
    component = popClient;
    int useSslProvider;
    if (Utils.toBoolean(options.get("UseManagedSecurityAPI"), false)) {
      useSslProvider = 0;
      popClient.config("UseManagedSecurityAPI=true");
    }
    else {
      useSslProvider = 1;
      popClient.config("UseManagedSecurityAPI=false");
    }
    // The provider is set only when the managed API is off; otherwise the client keeps its own
    // provider.
    if (useSslProvider != 0)
      popClient.setSslProvider(1);
    String str1 = options.get("recordtofile");

    if (!Utils.isEmpty(str1))
      popClient.config("RecordToFile=\"" + str1 + "\"");
  }

  /**
   * Port 995 always gives 1 whatever sslmode says. Otherwise explicit gives 2, implicit gives 1,
   * and none or empty gives 3, all matched without regard to case. Any other value gives 0.
   */
  private int getSslMode()
    throws CoreException
  {
    String str1 = Utils.defaultIfEmpty(options.get("sslmode"), "NONE");
    String str2 = Utils.defaultIfEmpty(options.get("port"), "110");

    if ((str2 != null) && (!str2.equals("")) && (str2.equals("995"))) {
      return 1;
    }
    if (str1 != null) {
      if (str1.toLowerCase().equals("explicit"))
        return 2;
      if (str1.toLowerCase().equals("implicit"))
        return 1;
      if (str1.toLowerCase().equals("none")) {
        return 3;
      }
      return 0;
    }
    return 3;
  }

  /**
   * Does nothing when dateAfter is empty. Messages are walked from the highest number down, so
   * higher numbers are taken to be newer.
   */
  public void retrieveAfterDate()
    throws CoreException
  {
    String str1 = options.get("dateAfter");
    if (Utils.isEmpty(str1))
      return;
    // A maxitems or startid of "0" counts as unset, since paging cannot be combined with the date
    // filter.
    if ((!Utils.stringEquals(Utils.defaultIfEmpty(options.get("maxitems"), "0"), "0")) || (!Utils.isEmpty(options.get("itemsperpage"))) || (!Utils.isEmpty(options.get("startpageindex"))) || (!Utils.stringEquals(Utils.defaultIfEmpty(options.get("startid"), "0"), "0")))
    {
      throw new CoreException("PopCore", "the maxitems, itemsperpage and startpageindex attributes must be empty when dateafter was been set");
    }

    DateValue afterDate = null;
    try
    {
      // A numeric value is read as a unix timestamp, and zero or negative becomes time 0. Anything
      // else goes through the date parser.
      if (Utils.isNumeric(str1)) {
        long l = Utils.toInt(str1, 0);
        if (l <= 0L)
          afterDate = new DateValue(0L);
        else
          afterDate = DateValue.fromTimestamp(Utils.toLong(str1, 0L), true);
      }
      else {
        afterDate = DateValue.parse(str1);
      }

    }
    catch (Throwable localThrowable)
    {
      throw new CoreException("PopCore", "parse dateAfter error, please check whether dateAfter is set to a legal unix timeStamp or date format");
    }

    try
    {
      openConnection();

      includeMessage = Utils.toBoolean(options.get("IncludeMessage"), false);

      downloadAttachments = Utils.toBoolean(options.get("DownloadAttachments"), false);
      int i = popClient.getMessageCount();
      while (i > 0) {
        popClient.setMessageNumber(i);

        popClient.retrieveHeaders();
        DateValue messageDate = DateValue.parse(popClient.getMessageDate());
        int j = messageDate.compare(afterDate);
        if (j > 0) {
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
          // A message that is not newer ends the walk only when it lies at least 1 unit before
          // afterDate. Closer messages are skipped, and the walk goes on to older numbers.
          long k = afterDate.diff(messageDate, 1);
          if (k >= 1L)
            break;
        }
        i--;
      }
    }
    finally {
      closeConnection(); } 
  }

  /**
   * Works out a start number j and a count m, then fetches j down to j-m. For example, 100
   * messages with itemsperpage 10 give j=100 and m=10, fetching 100..91 with nextpageindex 1.
   * Startid 50 with startpageindex 2 gives j=30, fetching 30..21.
   */
  public void retrieveMessages()
    throws CoreException
  {
    try
    {
      openConnection();

      int i = 0;
      try {
        i = Utils.isEmpty(options.get("startid")) ? 0 : messageNumber(options.get("startid"));
      }
      catch (NumberFormatException localException) {
        // A startid that is not a number outside uidmode leaves the start at 0.
      }
      int j = i;
      int k = Utils.toInt(options.get("maxitems"), 0);

      // Caps the count at the start number, so the range never goes below message 1. For example,
      // startid 40 with maxitems 50 gives 40.
      if ((j > 0) && (k > j)) {
        k = j;
      }
      if (k <= 0) {
        k = popClient.getMessageCount();
      }
      else if (k > popClient.getMessageCount()) {
        k = popClient.getMessageCount();
      }

      int m = 0;
      // Without paging, every capped message is returned and no nextpageindex is emitted.
      if ((Utils.isEmpty(options.get("itemsperpage"))) || (Utils.parseInt(options.get("itemsperpage")) <= 0))
      {
        if (j == 0) {
          j = k;
        }
        nextPageIndex = -1;
        m = k;
      }
      else {
        if (!Utils.isEmpty(options.get("startpageindex"))) {
          m = Utils.parseInt(options.get("startpageindex")) * Utils.parseInt(options.get("itemsperpage"));
          if (j == 0) {
            j = k;
          }
          j -= m;
          nextPageIndex = (Utils.parseInt(options.get("startpageindex")) + 1);
        }
        else {
          if (j == 0) {
            j = k;
          }
          nextPageIndex = 1;
        }

        // On the last page, m shrinks to what is left and paging ends (-1).
        if (m + Utils.parseInt(options.get("itemsperpage")) >= k) {
          m = k - m;
          nextPageIndex = -1;
        }
        else
        {
          m = Utils.parseInt(options.get("itemsperpage"));
        }
      }

      retrieveRange(j, j - m);
    }
    catch (Exception localException) {
      // Every failure, including CoreException, surfaces as OperationException.
      throw new OperationException(localException);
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
   * matchedIndex is set from onUidMatch while listMessageUids runs. A value of 0 afterwards means
   * no message had that uid.
   */
  public int findIndexByUid(String paramString)
    throws OperationException
  {
    searchingUid = true;
    targetUid = paramString;

    popClient.listMessageUids();

    if (matchedIndex == 0) {
      throw new OperationException("MessageUID (" + paramString + ") not found.");
    }

    return matchedIndex;
  }

  /**
   * Counts down from the first bound and stops before the second, so (100, 90) fetches 100..91. A
   * failed full retrieve is logged at level 2 and ends the whole range. Items committed before
   * that are kept.
   */
  public void retrieveRange(int paramInt1, int paramInt2)
    throws CoreException
  {
    includeMessage = Utils.toBoolean(options.get("IncludeMessage"), false);
    downloadAttachments = Utils.toBoolean(options.get("DownloadAttachments"), false);
    for (int i = paramInt1; i > paramInt2; i--) {
      popClient.setMessageNumber(i);

      if (includeMessage) {
        try {
          popClient.retrieve();
        }
        catch (Exception localException) {
          log(2, Utils.errorMessage(localException));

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
   * Id is the server uid in uidmode and the message number otherwise.
   */
  public void fillHeaders(Item item, int paramInt)
    throws CoreException
  {
    if (Utils.toBoolean(options.get("uidmode"), false))
      item.put("Id", popClient.getMessageUid());
    else {
      item.put("Id", Utils.formatNumber(paramInt));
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
   * paramString3 is the id prefix for nested parts, so part 1 inside part 2 gets id "2.1". Items
   * are filled by calling this again for each multipart part.
   */
  public void fillMessageParts(Item item, int paramInt, String paramString1, String paramString2, String paramString3)
    throws CoreException
  {
    MimeDecoder message = new MimeDecoder();
    message.setHeaders(paramString1);

    message.setBody(paramString2);

    String str1 = Utils.defaultIfEmpty(options.get("AttachmentFolder"), "");
    String str2 = Utils.defaultIfEmpty(options.get("EMLFolder"), "");
    String str3 = "";

    // Backslashes become forward slashes and a trailing slash is added, so paths can be joined by
    // plain concatenation.
    if (str1.contains("\\")) {
      str1 = str1.replaceAll("\\\\", "/");
    }
    if ((!Utils.isEmpty(str1)) && (!str1.endsWith("/"))) {
      str1 = str1 + "/";
    }
    if (str2.contains("\\")) {
      str2 = str2.replaceAll("\\\\", "/");
    }
    if ((!Utils.isEmpty(str2)) && (!str2.endsWith("/"))) {
      str2 = str2 + "/";
    }
    // With more than one message in the mailbox, files go into a per-message subfolder, for
    // example "7/" for message 7.
    if (popClient.getMessageCount() > 1)
      str3 = paramInt + "/";
    boolean bool = Utils.toBoolean(options.get("Overwrite"), false);

    // The .eml file is written as headers followed by the body. An existing file is kept unless
    // Overwrite is set.
    if ((downloadAttachments) && (!Utils.isEmpty(str2)) && ((bool) || (!Utils.fileExists(str2 + str3 + paramInt + ".eml")))) {
      Utils.writeText( options, paramString1, str2 + str3 + paramInt + ".eml");
      Utils.writeTextAppend( options, paramString2, str2 + str3 + paramInt + ".eml", true);
    }

    int i = 0;
    int j = 0;
    try
    {
      message.decode();
    } catch (MimeException mimeException) {
      // For code 282, the raw text becomes the body and the part fields are emptied instead of
      // failing the item.
      if (mimeException.getCode() == 282) {
        item.put("part:contenttype#", "");
        item.put("part:filename#", "");
        item.put("part:id#", "");
        item.put("part:size#", "");
        item.put("body", paramString2);

        return;
      }

      throw ErrorFactory.create("POP Core", "Could not decode MimeMessage for index id: {0} {1}", new Object[] { Integer.valueOf(paramInt), Utils.errorMessage(mimeException) });
    }
    catch (Exception localException) {
      throw ErrorFactory.create("POP Core", "Could not decode MimeMessage for index id: {0} {1}", new Object[] { Integer.valueOf(paramInt), Utils.errorMessage(localException) });
    }

    for (j = 0; j < message.getPartCount(); j++) {
      if (message.getPartContentType(j).toLowerCase().startsWith("multipart")) {
        fillMessageParts(item, paramInt, message.getPartHeaders(j), Utils.bytesToString(message.getPartData(j)), j + 1 + ".");
      } else {
        String str4 = message.getPartContentType(j);
        // The first unnamed text/plain or text/html part becomes the body, but only while no body
        // is stored yet. i records this so the fallback at the end does not overwrite it.
        if ((item.count("body") == 0) && (message.getPartFilename(j).equals("")) && ((str4.equalsIgnoreCase("text/plain")) || (str4.equalsIgnoreCase("text/html"))) && (i == 0))
        {
          i = 1;

          String str5 = message.getPartContentTypeAttributes(j).toLowerCase();

          // Extracts the charset from lowercased attributes. For example, `text/plain;
          // charset="utf-8"; format=flowed` gives utf-8. Without a charset, the default conversion
          // is used.
          int n = str5.indexOf("charset=");
          if (n == -1) {
            item.put("body", Utils.bytesToString(message.getPartData(j)));
          } else {
            String str6 = str5.substring(n + "charset=".length());

            int i1 = str6.indexOf(';');
            if (i1 != -1)
              str6 = str6.substring(0, i1);
            String str7 = str6.replaceAll("\"", "").trim();
            item.put("body", Utils.decodeBytes(message.getPartData(j), str7));
          }
        }
        else if ((downloadAttachments) && (!Utils.isEmpty(message.getPartFilename(j)))) {
          String str8 = message.getPartFilename(j);
          if (!Utils.isEmpty(str1)) {
            Utils.createDirectories(str1 + str3);
            String str9 = str1 + str3 + message.getPartFilename(j);

            // With Overwrite, the original name is reused and any existing file is replaced.
            // Otherwise a free name is chosen, and the reported attachment name follows it.
            if (!bool) {
              try {
                str9 = Utils.uniqueFilePath(message.getPartFilename(j), str1 + str3);
                str8 = Utils.fileName(str9);
              }
              catch (IOException localIOException) {
                throw new CoreException("IOException", Utils.errorMessage(localIOException));
              }
            }
            try {
              // Resolves the path before writing, so a part name such as "../x" that leaves the
              // attachment folder is rejected.
              if (!isInsideFolder(str1 + str3, str9)) {
                throw new CoreException("IOException", "Attachment file name " + message.getPartFilename(j) + " resolves outside the attachment folder.");
              }
            }
            catch (IOException localIOException) {
              throw new CoreException("IOException", Utils.errorMessage(localIOException));
            }
            Utils.writeBytes( options, message.getPartData(j), str9);

            item.put("AttachmentData#", "Saved to: " + str1);
          }
          else if (Utils.isEmpty(str1)) {
            item.put("AttachmentData#", Utils.encodeToString(message.getPartData(j)));
          }

          item.put("attachment#", str8);
        }
        // Only the part whose full dotted id matches is returned. Other parts skip the rest of the
        // loop, including their part:* fields.
        if (!Utils.isEmpty(partId)) {
          if (!partId.equals(paramString3 + (j + 1))) {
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

        // For popgetpart, the header fields are added with number 0, so Id is "0" unless uidmode
        // is on.
        if ((!Utils.isEmpty(item.get("operation"))) && (item.get("operation").toLowerCase().equals("popgetpart"))) {
          fillHeaders(item, 0);
        }
        item.put("part:contenttype#", Utils.defaultIfEmpty(message.getPartContentType(j), ""));
        item.put("part:filename#", Utils.defaultIfEmpty(message.getPartFilename(j), ""));
        item.put("part:id#", paramString3 + (j + 1));
        item.put("part:size#", Utils.formatNumber(message.getPartSize(j)));
      }
    }

    // A call that finds no text part stores its own raw data as the body, unless a nested call
    // already stored one.
    if (item.count("body") == 0)
      item.put("body", paramString2);
  }

  /**
   * A separator is appended so that a folder "/a/att" does not accept "/a/attx/f". Both paths are
   * made canonical first, so ".." and links are resolved.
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
      downloadAttachments = false;

      int i = messageNumber(options.get("id"));

      popClient.setMessageNumber(i);
      popClient.retrieve();

      fillMessageParts( options.currentItem(), i, popClient.getMessageHeaders(), popClient.getMessageText(), "");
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
   * Only positive indexes are written, so the -1 end marker and 0 are left out.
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

      int i = messageNumber(options.get("Id"));

      popClient.setMessageNumber(i);
      popClient.delete();
    }
    catch (Exception localException)
    {
      throw ErrorFactory.create("POP Core", "Error deleting POP message. {0}", new Object[] { Utils.errorMessage(localException) });
    }
    finally {
      closeConnection();
    }
  }

  /**
   * Only the first matching uid is recorded, because searchingUid is cleared at once.
   */
  @Override
  public void onUidMatch(int paramInt1, String paramString, int paramInt2)
  {
    if ((searchingUid) && (targetUid.equals(paramString))) {
      matchedIndex = paramInt1;
      searchingUid = false;
    }
  }

  @Override
  public void onMessageData(int paramInt1, long paramLong, int paramInt2, byte[] paramArrayOfByte, boolean paramBoolean)
  {
  }

  @Override
  public void onEvent(String paramString1, String paramString2)
  {
  }

  /**
   * Levels 0, 1 and 2 are client, server and status lines. Verbosity 2 writes only status lines,
   * and anything above 2 writes everything. Errors are swallowed, so logging never interrupts a
   * mail operation.
   */
  @Override
  public void log(int paramInt, String paramString)
  {
    String prefix = "";

    if (paramInt == 0)
      prefix = "POP Client: ";
    else if (paramInt == 1)
      prefix = "POP Server: ";
    else if (paramInt == 2) {
      prefix = "POP Status: ";
    }
    try
    {
      if ( options != null) {
        String str1 =  options.get("logfile");
        int i = Utils.toInt( options.get("verbosity"), 0);
        String str2 =  options.get("connectionid");
        if (!Utils.isEmpty(str2)) {
          prefix = Utils.format("[Connection: {0}]\t{1}", new String[] { str2, prefix });
        }
        LogFile logFile = LogFile.forPath(str1);

        // Hides the password in client command lines.
        if ((paramInt == 0) && (paramString.contains("PASS"))) {
          paramString = "PASS *****";
        }
        if ((logFile != null) && (((i == 2) && (paramInt == 2)) || (i > 2)))
          logFile.write(paramInt == 2 ? 2 : 3, "{0}{1}", new String[] { prefix, paramString });
      }
    }
    catch (Exception localException)
    {
    }
  }
}
