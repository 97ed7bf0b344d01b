/*
 * Turns a SQL statement against a mailbox table into a mail job and streams the job's results back
 * as rows. initialize reads the statement and builds search criteria. It then fills the shared
 * attributes with paging, service flags and resolved table names, picks an operation and job by
 * action and by IMAP or POP3 mode, and passes the job, the attributes and itself to
 * session.execute. The session calls fillResult once per returned row, and fillResult reshapes and
 * emits that row. The flags that initialize sets (includeMessage, downloadAttachments,
 * isMailboxListing, idColumn, writeMode, partMode) steer fillResult, so initialize must finish
 * first.
 */
package VelroDor;

public class MailCommand extends BaseCommand implements RowHandler, Command {
    protected String mailboxName = "";
    protected String folderName = "";
    protected String idColumn = "";
    protected boolean includeMessage = false;
    protected boolean downloadAttachments = false;
    protected SearchCriteriaBuilder searchCriteria = null;
    protected SqlAction action;
    protected boolean writeMode = false;
    protected boolean isMailboxListing = false;

    /**
     * Parallel to attributeNames: index i pairs a per-item key with the joined column name, so
     * both arrays need the same length and order; copyListAttributes splits the joined values into
     * these keys before the job, and joinListAttributes rebuilds them on each row.
     */
    protected static String[] attributeKeys = { "attachment", "AttachmentData", "InlineImage", "InlineImageData", "part:contenttype",
            "part:filename", "part:id", "part:size" };
    protected static String[] attributeNames = { "Attachments", "AttachmentData", "InlineImage", "InlineImageData", "PartContentTypes",
            "PartFilenames", "PartIds", "PartSizes" };

    @Override
    public String getCommandText() { return null;  }

    /**
     * Prepares the mail operation for the statement in the given context and starts it.
     */
    @Override
    public void initialize(CommandContext context) throws ProviderException {
        initializeBase(context);
        // The table name doubles as the mailbox: it becomes the Mailbox attribute, the key for
        // table metadata in resolveTableNames and the value fillResult puts on each row.
        mailboxName = commandContext.getStatement().getTableName();

        action = commandContext.getAction();
        // Any action other than SELECT counts as a write, so fillResult emits an extra
        // affected-rows row before each result row.
        writeMode = (action != SqlAction.SELECT);

        // A missing EmailService counts as Gmail because coalesce substitutes "Gmail"; "Outlook"
        // gives false. applyServiceOptions later reads the same attribute with no such default.
        boolean isGmail = Utils.equalsIgnoreCase(Utils.coalesce(connectionProperties.get("EmailService"), "Gmail"), "Gmail");
        searchCriteria = new SearchCriteriaBuilder(isGmail);

        // Procedures skip the column lookup, so columns keeps whatever value it held before this
        // method.
        if (!commandContext.isProcedure()) {
            columns = MetadataHelper.getColumns(session, mailboxName);
        }

        // add the table columns to the search criteria
        searchCriteria.addColumns(columns);

        // add the statement context to the search criteria
        searchCriteria.applyContext(commandContext);

        // determine if the message should be included for a SELECT
        includeMessage = (action == SqlAction.SELECT) && Utils.parseBoolean(attributes.get("IncludeMessage"), false);

        // empty set for update
        if ((action == SqlAction.UPDATE || action == SqlAction.DELETE) && MessageIdLookup.find(queryIdsFor(commandContext.getStatement()), (MailConnectionProperties) connectionProperties).length == 0 ) {
            //cancel when there is not a record that matched
            return;
        }

        // determine if attachments should be downloaded
        downloadAttachments = Utils.parseBoolean(attributes.get("DownloadAttachments"), false);
          // The attribute wins; only when it is false is the DownloadAttachments value in the
          // WHERE clause consulted. A true value found there is written back so that applyPaging
          // and the job see it too.
          if (!downloadAttachments) {
            downloadAttachments = Utils.parseBoolean(MetadataHelper.getCriteriaValue(commandContext.getStatement().getCriteria(), "DownloadAttachments"), false);
            if (downloadAttachments) {
            	attributes.set("DownloadAttachments", "true");
            }
        }
          
        // determine if the message should be included
        	includeMessage = Utils.parseBoolean(attributes.get("IncludeMessage"), false);
          // This recomputes includeMessage from the attribute and criteria for every action,
          // replacing the SELECT-only value computed above.
          if (!includeMessage) {
            includeMessage = Utils.parseBoolean(MetadataHelper.getCriteriaValue(commandContext.getStatement().getCriteria(), "IncludeMessage"), false);
            if (includeMessage) {
            	attributes.set("IncludeMessage", "true");
            }
          }
        
        idColumn = searchCriteria.getIdColumn();
        folderName = searchCriteria.getFolder();
        // A non-empty folder marks a mailbox listing, which sends prepareSelect to MailboxListJob
        // and fillResult to its message-count branch.
        isMailboxListing = !(Utils.isNullOrEmpty(folderName)); 
        
        // File-copy mode needs both DownloadAttachments and a non-empty AttachmentFolder
        // criterion, and in that mode any filter the server cannot apply is rejected.
        boolean useFileCopyMode = downloadAttachments && (!Utils.isNullOrEmpty(MetadataHelper.getCriteriaValue(commandContext.getStatement().getCriteria(), "AttachmentFolder")));
        if (useFileCopyMode && searchCriteria.getClientFilters().size() > 0) {
          throw ErrorFactory.create("MailMessages", "Filters that can't be supported server-side should not be included in the criteria when downloading attachments.");  
        }

        // handle paged specifications
        applyPaging();
        
        // handle option adjustments
        applyServiceOptions();
        
        // resolve the mailbox table names
        resolveTableNames();
        
        // imapMode is inherited state set before this method; POP3 has its own action rules in
        // preparePop.
        if (imapMode) {
            dispatchByAction(attributes);
        } else { // POP3 mode
        	preparePop(attributes);
        }
        
        // collect attribute collections
        copyListAttributes(attributes, attributeKeys, attributeNames);
        
        // Wrapping comes after dispatch because prepareInsert and prepareSelect may replace job,
        // and prepareSelect may clear imapMode.
        wrapJob();

        // set the operation
        attributes.set("operation", operation);
        // Part mode is matched without regard to case and makes fillResult run handlePartRow on
        // every row.
        partMode = Utils.equalsIgnoreCase(operation, "popGetPart");

        //see if additional instructions necessary
        if (job instanceof OutgoingMailJob) {
            // Only outgoing jobs get the defaults, and setDefault leaves any value already
            // supplied.
            setDefaultOptions();
        }

        // Passing this as the handler is what makes the session call fillResult back for each row
        // the job produces.
        session.execute(job, attributes, this);
    }

    @Override
    protected void wrapJob() {
      // Only an ImapJob in IMAP mode is wrapped; a mailbox listing has already cleared imapMode,
      // so its job stays as it is.
      if (job instanceof ImapJob && imapMode) {
          job = wrap(new DelegateJob());
      }

    }

    private void setDefaultOptions() throws ProviderException {
        setDefault("importance", "UNSPECIFIED");
        setDefault("priority", "UNSPECIFIED");
        setDefault("sensitivity", "UNSPECIFIED");
        setDefault("useipv6", "false");
        setDefault("charset", "UTF-8");
    }

    private void setDefault(String propertyName, String value) throws ProviderException {
        // coalesce keeps an existing value, so a configured charset of ISO-8859-1 stays while a
        // missing one becomes UTF-8.
        attributes.set(propertyName, Utils.coalesce(attributes.get(propertyName), value));
    }

    

    /**
     * Page size comes from the attribute, then the ItemsPerPage criterion, then "1000" unless
     * DateAfter is set (POP3 refuses paging beside it). If IncludeMessage or DownloadAttachments
     * is true, a set page size is forced to "25", so ItemsPerPage=500 with IncludeMessage=true
     * still sends 25.
     */
    private void applyPaging() throws ProviderException {
        // handle paged specifications
        String itemsPerPage = Utils.coalesce(attributes.get("ItemsPerPage"), null);

        // if it's empty, assign the default
        if (Utils.isNullOrEmpty(itemsPerPage)) {
            itemsPerPage = Utils.coalesce(MetadataHelper.getCriteriaValue(commandContext.getStatement().getCriteria(), "ItemsPerPage"), Utils.isNullOrEmpty(attributes.get("DateAfter")) ? "1000" : null);
        }

        // The flags are read from attributes, which is why initialize writes criteria-derived true
        // values back before calling this.
        boolean isGetAttachments = Utils.parseBoolean(attributes.get("IncludeMessage"), false) || Utils.parseBoolean(attributes.get("DownloadAttachments"), false);

        // if messages or attachments are requested, use a smaller page size
        if (isGetAttachments && !Utils.isNullOrEmpty(itemsPerPage)) {
            itemsPerPage = "25";
        }
        attributes.set("ItemsPerPage", itemsPerPage);

        // handle paging
        String pageInfo = attributes.get("rows@next");
        // Parses the marker that fillResult writes: "3;17,18" splits at the first semicolon into
        // startpageindex "3" and messagestolist "17,18"; a marker without a semicolon sets only
        // startpageindex.
        if (!Utils.isNullOrEmpty(pageInfo)) {
            if (pageInfo.contains(";")) {
                attributes.set("startpageindex", pageInfo.substring(0, pageInfo.indexOf(";")));
                attributes.set("messagestolist", pageInfo.substring(pageInfo.indexOf(";") + 1));
            } else {
                attributes.set("startpageindex", pageInfo);
            }
        }
    }

    private void applyServiceOptions() throws ProviderException {
        
        // determine behavior of gmail options
        String emailService = attributes.get("EmailService");
        // Gmail keeps labels and thread ids. Outlook forces ShowLabels and ShowThreadId to FALSE.
        // Any other service also forces ShowMsgID off. The parses below then turn the forced FALSE
        // into "false" rather than the default true.
        if (Utils.equalsIgnoreCase(emailService, "gmail")) {
            attributes.set("isgmailspecial", "true");
        } else if (Utils.equalsIgnoreCase(emailService, "outlook")) {
            attributes.set("isoutlookspecial", "true");
            attributes.set("ShowLabels", "FALSE");
            attributes.set("ShowThreadId", "FALSE");
        } else  {
            attributes.set("ShowLabels", "FALSE");
            attributes.set("ShowThreadId", "FALSE");
            attributes.set("ShowMsgID", "FALSE");
        }

        // set the mailbox
        attributes.set("Mailbox", mailboxName);

        // set the default values
        attributes.set("uidmode", Utils.parseBoolean(attributes.get("uidmode"), false) + ""); // no uid mode by default
        // Each flag is rewritten as the literal "true" or "false", so later readers such as
        // lookupOption always find a normalized value.
        attributes.set("IsHTML", Utils.parseBoolean(attributes.get("IsHTML"), true) + ""); // allow html by default
        attributes.set("ShowLabels", Utils.parseBoolean(attributes.get("ShowLabels"), true) + ""); // show labels by default
        attributes.set("ShowThreadId", Utils.parseBoolean(attributes.get("ShowThreadId"), true) + ""); // show thread ids by default
        attributes.set("ShowMsgId", Utils.parseBoolean(attributes.get("ShowMsgId"), true) + ""); // show message ids by default
        attributes.set("Overwrite", Utils.parseBoolean(attributes.get("Overwrite"), false) + ""); // do not overwrite by default

        // maxitems is only set when the criteria gave a positive limit; preparePop may later
        // override it with 1.
        if (searchCriteria.getMaxItems() > 0) {
            attributes.set("maxitems", Utils.intToString(searchCriteria.getMaxItems()));
        }

        // set the orderby/sort
        if (imapMode) {
            // Sort and search strings are IMAP-only; POP3 selection uses the startid and maxitems
            // that preparePop sets.
            attributes.set("sortcriteria", searchCriteria.getSortCriteria());
            attributes.set("searchcriteria", searchCriteria.getSearchCriteria());
        }
        
        // The id criterion is copied even when it is absent.
        String messageId = MetadataHelper.getCriteriaValue(commandContext.getStatement().getCriteria(), "id");
        attributes.set("id", messageId);
    }
    
    /**
     * Maps the columns of a returned row.
     */
    @Override
    public void fillResult(AttributeSet e) throws ProviderException {
        // For a mailbox listing, the id column holds the message count, falling back to the unread
        // count when messagecount is missing.
        if (isMailboxListing) {
            e.set(idColumn, Utils.coalesce(e.get("messagecount"), e.get("unreadmessagecount")));
        } else {
            if (commandContext.isProcedure()) {
                // The message id is read before removeAttributes runs on the current row, so that
                // it survives as the value set on the row.
                String messageId = e.get("messageid");
                session.currentRow().removeAttributes(null);
                session.setValue("messageid", messageId);
            } else {
                e.set("Mailbox", mailboxName);
                
                // The placeholder text appears only when the body is empty and includeMessage is
                // off; with includeMessage on, an empty body is passed through as it is.
                if (Utils.isNullOrEmpty(e.get("body")) && (!includeMessage)) {
                    e.set("MessageBody", "Available when specifying only a single message Id or setting IncludeMessage connection property to true.");
                } else {
                    e.set("MessageBody", e.get("body"));
                }
                
                if (Utils.isNullOrEmpty(e.get("headers")) && (!includeMessage)) {
                    e.set("Headers", "Available when specifying only a single message Id or setting IncludeMessage connection property to true.");
                }
                
                // The AttachmentData placeholder is used whenever the row carries no data and
                // either downloadAttachments or includeMessage is off.
                if (e.count("AttachmentData") == 0 && 
                (!downloadAttachments ||
                !includeMessage)) {
                    e.set("AttachmentData", "Available when specifying only a single message Id and DownloadAttachments=true.");
                }
    
                // set the paging marker from nextpageindex/messagestolist
                if (!Utils.isNullOrEmpty(e.get("nextpageindex"))) {
                    if (!Utils.isNullOrEmpty(e.get("messagestolist"))) {
                        // Writes the marker that applyPaging parses on the next page:
                        // nextpageindex "4" and messagestolist "9,10" give "4;9,10".
                        e.set("rows@next", e.get("nextpageindex") + ";" + e.get("messagestolist"));
                    } else {
                        e.set("rows@next", e.get("nextpageindex"));
                    }
                }
                
                // join the attributes
                joinListAttributes(e, attributeKeys, attributeNames);
    
                if (partMode) {
                    handlePartRow(e);
                }
    
                if (writeMode) {
                    applyAffectedRows(e);
                }
                
                // collapse repeated spaces in the date
                if (!Utils.isNullOrEmpty(e.get("date"))) {
                    e.set("date", collapseSpaces(e.get("date")));
                }
            }
        }
        
        // Every branch ends here, so each row the job returns is emitted exactly once more after
        // any affected-rows row.
        session.emitRow();
    }
    
    private String collapseSpaces(String date) throws ProviderException {
      char[] chars = date.toCharArray();
      StringBuilder buffer = new StringBuilder();

      for (int x = 0; x < chars.length; x++) {
        // A space is dropped only when the last kept character is already a space, so "Mon,  3
        // Jun" becomes "Mon, 3 Jun". Tabs are not touched, and a single leading or trailing space
        // is kept.
        if (!(chars[x] == ' ' && buffer.length() > 0 && buffer.charAt(buffer.length() - 1) == ' ')) {
          buffer.append(chars[x]);
        }
      }

      return buffer.toString();
    }
    
    private void applyAffectedRows(AttributeSet e) throws ProviderException {
        // Snapshots the current row into a fresh set, keeping its mark, so that the row can be
        // cleared for the count row and then restored.
        AttributeSet eLastResult = session.createAttributes();
        if (e.isMarked()) {
            eLastResult.setMarked(true);  
        }
        
        Utils.copyAttributes(session.currentRow(), eLastResult, false);
        session.currentRow().removeAttributes("*");
        session.setValue("@affectedrows", "1");
        // Emits a row whose only value is @affectedrows=1; copying the snapshot back lets
        // fillResult's final emitRow still send the original data.
        session.emitRow();
      
        // restore the saved attributes
        Utils.copyAttributes(eLastResult, session.currentRow(), false);
    }

    private String queryIdsFor(SqlStatement source) throws ProviderException {
	// Reruns the statement's WHERE clause as SELECT Id on the same table through an internal
	// query; the string result feeds MessageIdLookup.find in initialize.
	ParsedQuery queryBuilder = ParsedQuery.parse("SELECT Id FROM [" + source.getTableName() + "]");
	queryBuilder.getSelect().setWhere(source.getCriteria());
	
	QueryRunner connection;
	try {
	    connection = QueryRunner.create();
	    connection.getSettings().setInternal(true);
	    return connection.run(queryBuilder.getSelect());
	} catch (Exception e) {
	    
	    // Any failure, including parse errors, surfaces as a ProviderException with code "500" and
	    // the original message.
	    throw new ProviderException("500", Utils.errorMessage(e));
	}

    }

    private void dispatchByAction(AttributeSet e) throws ProviderException {
        // SELECT is tested first, so a procedure whose action is SELECT is routed to
        // prepareSelect, and only other procedures go to prepareInsert. Other actions leave
        // operation unchanged.
        if (action == SqlAction.SELECT) {
            prepareSelect(e);
        } else if (action == SqlAction.INSERT || commandContext.isProcedure()) {
            prepareInsert(e);
        } else if (action == SqlAction.UPDATE) {
            prepareUpdate(e);
        } else if (action == SqlAction.DELETE) {
	    if (Utils.isNullOrEmpty(MetadataHelper.getCriteriaValue(commandContext.getStatement().getCriteria(), "Id")))
		throw ErrorFactory.create("MailMessages", "You must specify the Id of the mail item to delete.");
	    operation = "imapDelete";
	}
    }
    
    private void prepareUpdate(AttributeSet e) throws ProviderException {
        String labels = MetadataHelper.getColumnValue(commandContext.getStatement().getColumns(), "Labels");
        String flags = MetadataHelper.getColumnValue(commandContext.getStatement().getColumns(), "Flags");

        // At most one target may change: Labels, Flags, or the DestinationMailbox session property
        // (a property here, not a column). Any two together are rejected.
        if ((!Utils.isNullOrEmpty(labels) && !Utils.isNullOrEmpty(flags)) || (!Utils.isNullOrEmpty(session.getProperty("DestinationMailbox")) && !Utils.isNullOrEmpty(labels)) || (!Utils.isNullOrEmpty(session.getProperty("DestinationMailbox")) && !Utils.isNullOrEmpty(flags))) {
            throw ErrorFactory.create("MailMessages", "You cannot update multiple Labels, Flags, or Mailboxes at the same time.");
        } else {
            if (!Utils.isNullOrEmpty(labels)) {
                // isgmailspecial is set by applyServiceOptions, which runs before dispatch, so
                // this check depends on that order.
                if (Utils.parseBoolean(e.get("isgmailspecial"), false)) {
                    e.set("operationType", "replace");

                    // build labels list
                    StringBuilder labelsBuilder = new StringBuilder();

                    // The comma list becomes a space-separated list without trimming: "Work,Home"
                    // gives "Work Home".
                    String[] labelsArray = Utils.split(MetadataHelper.getColumnValue(commandContext.getStatement().getColumns(), "labels"), ",");
                    for (int i = 0; i < labelsArray.length; i++) {
                        labelsBuilder.append((labelsBuilder.length() == 0 ? "" : " ") + labelsArray[i]);
                    }

                    e.set("labels", labelsBuilder.toString());

                    this.operation = "imapSetLabels";
                } else {
                    throw ErrorFactory.create("MailMessages", "This feature is limited to use with Google only.");
                }
            } else if (!Utils.isNullOrEmpty(flags)) {
                e.set("operationType", "replace");
                String[] flagsArray = Utils.split(MetadataHelper.getColumnValue(commandContext.getStatement().getColumns(), "flags"), ",");

                // build a flag list
                StringBuilder flagsBuilder = new StringBuilder();
                for (int i = 0; i < flagsArray.length; i++) {
                    // Each flag gets a backslash prefix: "Seen,Flagged" becomes "\Seen \Flagged",
                    // and operationType replace swaps out the message's current flags.
                    flagsBuilder.append((flagsBuilder.length() == 0 ? "" : " ") + "\\" + flagsArray[i]);
                }

                e.set("flags", flagsBuilder.toString());

                this.operation = "imapSetFlags";
            } else {
                if (Utils.isNullOrEmpty(MetadataHelper.getColumnValue(commandContext.getStatement().getColumns(), "Mailbox"))) {
                    // Before the generic refusal, each SET column is checked against the table so
                    // that an unknown column gets a more specific error.
                    for (NamedExpression column : commandContext.getStatement().getColumns()) {
                        if (columns.findColumn(column.getName(), column.getName()) == -1) {
                            throw ErrorFactory.create("MailMessages", "The column [{0}] does not exist.", column.getName());
                        }
                    }
                    throw ErrorFactory.create("MailMessages", "You cannot update this column.");
                }

                this.operation = "imapMoveEmails";
                e.set("destination", MetadataHelper.getColumnValue(commandContext.getStatement().getColumns(), "Mailbox"));
                resolveTableNames();
                // The move source comes from the Table attribute, and the move needs both it and
                // an Id.
                e.set("Mailbox", e.get("Table"));
                
                // validate
                if (Utils.isNullOrEmpty(e.get("Mailbox")) || Utils.isNullOrEmpty(e.get("Id"))) {
                    throw ErrorFactory.create("MailMessages", "You must specify both the the Message Id of the message you want to move.");
                }
            }
        }
    }

    private String lookupOption(String propertyName) throws ProviderException {
        // A value in the INSERT's column list takes precedence over the connection attribute of
        // the same name.
        return Utils.coalesce(MetadataHelper.getColumnValue(commandContext.getStatement().getColumns(), propertyName), attributes.get(propertyName));
    }
    
    private void prepareInsert(AttributeSet e) throws ProviderException {
        String from = lookupOption("From");
        String to = lookupOption("To");
        String cc = lookupOption("cc");
        String bcc = lookupOption("bcc");
        String subject = lookupOption("Subject");
        String mailboxName = lookupOption("Mailbox");
        String body = lookupOption("MessageBody");
        e.set("Attachment", Utils.coalesce(lookupOption("Attachments"), e.get("Attachment")));
        e.set("AttachmentData", Utils.coalesce(lookupOption("AttachmentData"), e.get("AttachmentData")));
        boolean isHtml = Utils.parseBoolean(lookupOption("IsHTML"), false);

        boolean hasRecipients = (!Utils.isNullOrEmpty(to) || !Utils.isNullOrEmpty(cc) || !Utils.isNullOrEmpty(bcc));

        // validate; only IMAP can put, so in POP3 a mailbox does not stand in for the subject
        if (!hasRecipients || (Utils.isNullOrEmpty(subject) && (!imapMode || Utils.isNullOrEmpty(mailboxName)))) {
            throw ErrorFactory.create("MailMessages", "To send an email, you must specify the ToEmail and Subject.  To put an email, you must specify a mailbox.");
        }        

        if (Utils.isNullOrEmpty(body)) {
            throw ErrorFactory.create("MailMessages", "You must specify a MessageBody.");
        }        

        if (Utils.isNullOrEmpty(from)) {
            // When no sender is given, the connection's User property becomes From.
            e.set("From", connectionProperties.get("User"));
        } else {
            e.set("From", from);
        }

        // Semicolon separators are turned into commas, so "a;b" is sent as "a,b".
        e.set("To", Utils.replace(to, ";", ","));
        e.set("cc", Utils.replace(cc, ";", ","));
        e.set("bcc", Utils.replace(bcc, ";", ","));
        // applyServiceOptions has already stored IsHTML as "true" unless it was set otherwise, so
        // without an IsHTML column the body normally goes under html despite the false default
        // here.
        e.set((isHtml ? "html" : "text"), body);

        // Validation guarantees a recipient, so this branch means the subject is empty and a
        // mailbox must therefore be set, which makes it an IMAP put. With a subject, or in POP3
        // mode, the job becomes a SendJob.
        if (!(hasRecipients && !Utils.isNullOrEmpty(subject)) && imapMode) {
            if (!Utils.isNullOrEmpty(mailboxName)) {
                this.operation = "imapPut";
                e.set("mailbox", MetadataHelper.getTableInfo(session, mailboxName, true).get("other:FullTableName"));
            }
        } else {
            // INSERT with recipients and subject sends the message
            job = new SendJob();
        }

        e.set("subject", subject);

        // process the collections
        copyListAttributes(e, new String[] { "attachment" }, new String[] { "Attachment" });
        // Splits semicolon lists into indexed attachment and attachmentData entries, as
        // copyListAttributes does for result parts.
        copyListAttributes(e, new String[] { "attachmentData" }, new String[] { "AttachmentData" });

        // Zero AttachmentData items is allowed; otherwise the counts must match, so two attachment
        // names with one data item fail.
        if (e.count("Attachment") != e.count("AttachmentData") && e.count("AttachmentData") > 0) {
            throw ErrorFactory.create("MailMessages", "Attachments and AttachmentData must contain the same number of items when specifying attachment data.");
        }
    }

    private void prepareSelect(AttributeSet e) throws ProviderException {
        if (isMailboxListing) {
            e.set("Id", mailboxName);
            operation = "emailadoMailboxes";
            // Clearing imapMode here means wrapJob will not wrap the MailboxListJob.
            imapMode = false;
            job = new MailboxListJob(); 
        } else {
            // With no message ids and no SearchCriteria attribute, the messages are just listed;
            // otherwise a search over the given ids runs.
            if (Utils.isNullOrEmpty(searchCriteria.getMessageIds()) && Utils.isNullOrEmpty(e.get("SearchCriteria"))) {
                operation = "imapListMessages";
            } else {
                String messageIds = searchCriteria.getMessageIds();
                // A single id with no comma turns message inclusion on even when it was not
                // requested: "42" does, "42,43" does not.
                if (!includeMessage) { includeMessage = ((!Utils.isNullOrEmpty(messageIds)) && (!Utils.contains(messageIds, ",", false))); }
                if (includeMessage) { e.set("IncludeMessage", "TRUE"); }

                e.set("messagestolist", messageIds);

                operation = "imapSearch";
            }
        }
    }
    
    private void preparePop(AttributeSet e) throws ProviderException {
        // determine the action
        if (action == SqlAction.SELECT)  {
            
            String messageId = this.searchCriteria.getMessageIds();

            // a single message id fetches only that message
            if (!Utils.isNullOrEmpty(messageId) && !Utils.contains(messageId, ",", false)) {
                // A single id makes POP3 fetch just that message with its content, overriding any
                // maxitems set by applyServiceOptions.
                e.set("startid", messageId);
                e.set("maxitems", "1"); 
                e.set("IncludeMessage", "TRUE");
                includeMessage = true;
            }
            
            operation = "popListMessages";
        } else if (action == SqlAction.DELETE) {
	if (Utils.isNullOrEmpty(MetadataHelper.getCriteriaValue(commandContext.getStatement().getCriteria(), "Id")))
		throw ErrorFactory.create("MailMessages", "You must specify the Id of the mail item to delete.");
	// As in IMAP, a delete needs an Id in the criteria.
	operation = "popDelete";
	
        } else if (action == SqlAction.INSERT || commandContext.isProcedure()) {
            // Because imapMode is false in this path, prepareInsert always makes a SendJob here
            // rather than a put.
            prepareInsert(e);
        } else {
            // UPDATE has no POP3 equivalent, so it always ends here.
            throw ErrorFactory.create("MailMessages", "Action not supported. You must execute SELECT, INSERT, or DELETE.");
        }
    }
    
    /**
     * For each pair, every value under targets[i] is split on ';', trimmed and written as
     * consecutive indexed entries under sources[i]. Quotes are stripped only for PartFilenames, so
     * "\"a.txt\"; \"b.pdf\"" gives part:filename entries a.txt and b.pdf.
     */
    protected void copyListAttributes(AttributeSet e, String[] sources, String[] targets) throws ProviderException {
        // process the collections
        for (int i = 0; i < sources.length; i++) {
            int rows = e.count(targets[i]);
            // The index restarts for each pair but runs on across rows, so pieces from several
            // values of one name land in one sequence.
            int insertIndex = 0;
    
            for (int x = 0; x < rows; x++) {
                String[] attributes = e.getAt(targets[i], x).split(";");
                for (int y = 0; y < attributes.length; y++) {
                    attributes[y] = attributes[y].trim();
                    if (targets[i].equals("PartFilenames")) {
                        e.setAt(sources[i], Utils.replace(attributes[y], "\"", ""), insertIndex);
                    } else {
                        e.setAt(sources[i], attributes[y], insertIndex);
                    }
                    insertIndex++;
                }
            }
        }
    }

    /**
     * Here targets holds the per-item keys and sources the joined names, the reverse of
     * copyListAttributes' parameters. Items are joined with "; ", and file names are quoted again,
     * so a.txt and b.pdf give "\"a.txt\"; \"b.pdf\"".
     */
    protected void joinListAttributes(AttributeSet e, String[] targets, String[] sources) throws ProviderException {
        // process the collections
        for (int i = 0; i < targets.length; i++) {
            int rows = e.count(targets[i]);
            String aggregate = "";
            
            // When a key has no entries, the joined attribute is left as the job set it.
            if (rows > 0) {
                for (int x = 0; x < rows; x++) {
                    if (aggregate.length() > 0) { aggregate = aggregate + "; "; }
                    if (sources[i].equals("PartFilenames")) {
                        aggregate = aggregate + "\"" + e.getAt(targets[i], x) + "\"";
                    } else {
                        aggregate = aggregate + e.getAt(targets[i], x);
                    }
                }
    
                // set the joined
                e.set(sources[i], aggregate);
            }
        }
    }
    
    protected void resolveTableNames() throws ProviderException {
        if (commandContext.isProcedure()) {
            return;
        }

        // The mailbox attribute is replaced with the table's other:FullTableName metadata;
        // procedures return above and keep the plain name.
        String inTableStructure = MetadataHelper.getTableInfo(session, mailboxName, true).get("other:FullTableName");
        attributes.set("mailbox", inTableStructure);

        String mailbox = attributes.get("destination");
        if (!Utils.isNullOrEmpty(mailbox)) {
            // A destination, when present, is resolved the same way.
            String destTableStructure = MetadataHelper.getTableInfo(session, mailbox, true).get("other:FullTableName");
            attributes.set("destination", destTableStructure);
        }
    }
    
    
}
