/*
 * Holds a process-wide, read-only catalogue of inline RSBScript XML documents, keyed first by
 * upper-cased schema name and then by upper-cased script file name. The static initializer fills
 * it once, registering one schema, "EMAIL", with the connection, data, metadata, message-operation
 * and licensing scripts. forSchema, and getEmail through it, hands out a new SystemScripts
 * instance whose scripts field refers to the shared inner table for that schema. getScript,
 * hasScript and getScriptNames then read only that table. Each lookup key is upper-cased first, so
 * file and schema names match regardless of case.
 */
package VelroDor;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Instances are created only through the static factories, because the constructor is private. An
 * instance carries no state of its own beyond the reference to one schema's script table.
 */
public class SystemScripts {
  // Create a static cache info for each schema
  private static Hashtable<String, Hashtable<String, String>> schemas = new Hashtable<String, Hashtable<String, String>>();

  static {
    // The same local is reused for each schema table. It is assigned to a fresh Hashtable before
    // every use.
    Hashtable<String, String> schemaEntry = null;
    // Email
    schemaEntry = new Hashtable<String, String>();
    // The table is registered before it is filled. This works because schemas stores a reference
    // to the same Hashtable object, so the puts below are visible through schemas.get("EMAIL").
    // The key becomes "EMAIL", the form hasSchema and forSchema look up after upper-casing.
    schemas.put("Email".toUpperCase(), schemaEntry);
    // Script keys are stored already upper-cased because getScript upper-cases the requested name
    // before lookup. A key added here with any lower-case letter could never be found. This script
    // sets Operation to connect and pushes the toout output of emailadoExecuteOperation, passing
    // pop and imap as ignoreprefix.
    schemaEntry.put("SYS_CONNECT.RSD",  // Sys_connect.rsd
      "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
      "  <rsb:info title=\"Sys_Connect\" description=\"This is a system table that allows you to test a connection to the IMAP or POP server.\">" +
      "  </rsb:info>" +
      "  <rsb:set attr=\"Operation\" value=\"connect\" />" +
      "  <rsb:call op=\"emailadoExecuteOperation\" out=\"toout\" ignoreprefix=\"pop,imap\">" +
      "    <rsb:push item=\"toout\"/>" +
      "  </rsb:call>" +
      "  </rsb:script>");
    
    // The single sys_data document holds four nested scripts selected by method: GET, MERGE, POST
    // and DELETE. Each one differs only in the action value it sets before the same
    // emailadoMailMessages call. Table is the only input marked required.
    schemaEntry.put("SYS_DATA.RSD", // Sys_data.rsd
      "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" + 
      "  <rsb:info title=\"sys_data\" description=\"This is a system table which provides data from the specified Email mailbox. " +
        "Normally you do not use this table directly. It is used when you access data from custom lists.\">" +
      "    <input name=\"*\"          desc=\"Input varies depending on the table.\" />" +
      "    <input name=\"Table\"      desc=\"The name of the table.\" required=\"true\" />" +
      "  </rsb:info>" +
      "  <!-- Operation definitions -->" +
      "  <rsb:script method=\"GET\">" +     
      "     <rsb:set attr=\"action\" value=\"Get\" />" +
      "    <rsb:call op=\"emailadoMailMessages\" out=\"toout\" ignoreprefix=\"imap,pop\">" +
      "      <rsb:push item=\"toout\"/>" +
      "    </rsb:call>" + 
      "  </rsb:script>" +
      "  <rsb:script method=\"MERGE\">" +
      "    <rsb:set attr=\"action\" value=\"Merge\" />" +
      "    <rsb:call op=\"emailadoMailMessages\" out=\"toout\" ignoreprefix=\"imap,pop\">" +
      "      <rsb:push item=\"toout\"/>" +
      "    </rsb:call>" + 
      "  </rsb:script>" +
      "  <rsb:script method=\"POST\">" +
      "    <rsb:set attr=\"action\" value=\"Post\" />" +
      "    <rsb:call op=\"emailadoMailMessages\" out=\"toout\" ignoreprefix=\"imap,pop\">" +
      "      <rsb:push item=\"toout\"/>" +
      "    </rsb:call>" + 
      "  </rsb:script>" +
      "  <rsb:script method=\"DELETE\">" +
      "    <rsb:set attr=\"action\" value=\"Delete\" />" +
      "    <rsb:call op=\"emailadoMailMessages\" out=\"toout\" ignoreprefix=\"imap,pop\">" +
      "      <rsb:push item=\"toout\"/>" +
      "    </rsb:call>" + 
      "  </rsb:script>" +
      "</rsb:script>");
    
    // Branches on _connection.Protocol. IMAP sets Operation to imapDisconnect with ignoreprefix
    // imap, and POP sets popDisconnect with ignoreprefix pop. Only the branch matching the
    // protocol value runs its call.
    schemaEntry.put("SYS_DISCONNECT.RSD",  // Sys_disconnect.rsd
      "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
      "  <rsb:info title=\"Sys_Disconnect\" description=\"This is a system table that disconnects any idle IMAP or POP connections, open with KeepAlive=true, when calling disconnect.\">" +
      "  </rsb:info>  " +      
      "  <rsb:equals attr=_connection.Protocol value=\"IMAP\">" +
      "    <rsb:set attr=\"Operation\" value=\"imapDisconnect\" />" +
      "    <rsb:call op=\"emailadoExecuteOperation\" out=\"toout\" ignoreprefix=\"imap\">" +
      "      <rsb:push item=\"toout\"/>" +
      "    </rsb:call>" +
      "    </rsb:equals>" +
      "  <rsb:equals attr=_connection.Protocol value=\"POP\">" +
      "    <rsb:set attr=\"Operation\" value=\"popDisconnect\" />" +
      "    <rsb:call op=\"emailadoExecuteOperation\" out=\"toout\" ignoreprefix=\"pop\">" +
      "      <rsb:push item=\"toout\"/>" +
      "    </rsb:call>" +
      "    </rsb:equals>" +
      "</rsb:script>");
    
    // Unlike the emailado-backed scripts, this one pushes the generic coreListIndexes operation
    // directly, with no rsb:call and no Operation attribute. The attr list describes the columns
    // of each returned row.
    schemaEntry.put("SYS_INDEXES.RSD",  // Sys_indexes.rsd
      "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
      "  <rsb:info title=\"Sys_Indexes\" description=\"This is a system table that lists the indexes of the table.\">" +
      "    <attr name=\"IndexName\"                    desc=\"The name of the index.\" />" +
      "    <attr name=\"ColumnName\"                   desc=\"The name of the column.\" />" +
      "    <attr name=\"CatalogName\"                  desc=\"The name of the catalog.\" />" +
      "    <attr name=\"SchemaName\"                   desc=\"The name of the schema.\" />" +
      "    <attr name=\"TableName\"                    desc=\"The name of the table.\" />" +
      "    <attr name=\"IsUnique\"   xs:type=\"boolean\" desc=\"Indicates whether the index value is unique.\"/>" +
      "    <attr name=\"IsPrimary\"  xs:type=\"boolean\" desc=\"Indicates whether the column is primary key.\"  />" +
      "    <attr name=\"Type\"                         desc=\"The type of the column.\" />" +
      "    <attr name=\"SortOrder\"                    desc=\"The order used in the collation of the index.\" />" +
      "    " +
      "    <input name=\"TableName\" desc=\"The name of the table to list indexes for.\" />" +
      "  </rsb:info>" +
      "  <rsb:push op=\"coreListIndexes\" />" +
      "</rsb:script>");

    // Describes five output columns, with IsKey and IsReadOnly typed boolean, and takes TableName
    // as input. The rows come from the emailadoSysTableColumns call.
    schemaEntry.put("SYS_TABLECOLUMNS.RSD",  // Sys_tableColumns.rsd
      "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
      "  <rsb:info title=\"sys_tablecolumns\" description=\"This is a system table which lists the metadata of the table columns.\">" +
      "    <attr name=\"ColumnName\" desc=\"The name of the column.\" />" +
      "    <attr name=\"IsKey\" desc=\"Whether or no the column is a key.\" xs:type=\"boolean\" />" +      
      "    <attr name=\"SystemDataType\" desc=\"The data type of the column.\" />" +
      "    <attr name=\"IsReadOnly\" desc=\"Whether or not the column is read-only.\" xs:type=\"boolean\" />" +
      "    <attr name=\"Description\" desc=\"The description of the column.\" />" +
      "    <input name=\"TableName\" desc=\"The name of the table to describe.\" />" +
      "  </rsb:info>" +
      "  <rsb:call op=\"emailadoSysTableColumns\" out=\"toout\" ignoreprefix=\"pop,imap\">" +
      "    <rsb:push item=\"toout\"/>" + 
      "  </rsb:call>" +
      "</rsb:script>");

    // Lists mailboxes as tables through emailadoSysTables. The trailing TableType# attr is
    // preceded by a tab character inside the string literal rather than spaces.
    schemaEntry.put("SYS_TABLES.RSD",  // Sys_tables.rsd
      "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
      "  <rsb:info title=\"sys_tables\" description=\"Lists the name of all Email mailboxes for the user account.\">" +
      "    <attr name=\"Id\" />" +
      "    <attr name=\"SchemaName\" />" +
      "    <attr name=\"CatalogName\" />" +
      "    <attr name=\"Type\" />" +
      "    <attr name=\"TableName\" desc=\"The name of the table.\" />" + 
      "\t<attr name=\"TableType#\" desc=\"type of columns\"  />" + 
      "  </rsb:info>" +
      "  <rsb:call op=\"emailadoSysTables\" out=\"toout\" ignoreprefix=\"imap,pop\">" +
      "    <rsb:push item=\"toout\"/>" + 
      "  </rsb:call>" +
      "</rsb:script>");

    // Sets Operation to imapGetPart and sets constraintType to an empty value. It passes only imap
    // as ignoreprefix, unlike the POP twin below, which passes pop. Either PartID or PartFileName
    // is described as required, but neither input carries a required flag.
    schemaEntry.put("GETPARTIMAP.RSB",  // Getpartimap.rsb
      "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
      "  <rsb:info title=\"GetPartIMAP\" description=\"Gets the message part specified by LocalFile or PartId from the message specified by Id on the IMAP server.\">" +
      "    <input name=\"ID\" description=\"The Id of the message that contains the part.\" /> " +
      "    <input name=\"LocalFile\" description=\"The local file where the content of the part will be written to.\" /> " +
      "    <input name=\"Mailbox\" description=\"The mailbox of the message that contains the part.\" /> " +
      "    <input name=\"PartFileName\" description=\"The part file name of the part to retrieve. Either the PartId or the PartFileName input must be specified.\" /> " +
      "    <input name=\"PartID\" description=\"The part Id of the part to retrieve. Either the part Id or the part file name input must be specified.\" /> " +
      "    <input name=\"UIDMode\" description=\"If true, permanent message Ids are used instead of the default temporary Ids.\" />" +
      "    <output name=\"Content\"     desc=\"If the LocalFile input is not specified, the base64 encoded content will be output. Otherwise, the path to the file containing the content will be output.\"/> " +
      "    <output name=\"ContentType\" desc=\"The content type.\"/> " +
      "    <output name=\"Size\"        desc=\"The size of the message part.\"/> " +
      "    <output name=\"FileName\"    desc=\"The filename of the message part.\"/> " +
      "    <output name=\"To\"          desc=\"The list of recipients\"/>     " +
      "    <output name=\"From\"        desc=\"The sender of the current message.\"/>     " +
      "    <output name=\"CC\"          desc=\"The list of CCed recipients.\"/>" +
      "    <output name=\"Subject\"     desc=\"The subject of the current message.\"/>         " +
      "    <output name=\"Flags\"       desc=\"The flags set on the current message.\"/>" +
      "    <output name=\"Date\"        desc=\"The date the current message was sent.\"/>   " +      
      "  </rsb:info>" +
      "  <rsb:set attr=\"Operation\" value=\"imapGetPart\" />" +			  
      "  <rsb:set attr=\"constraintType\"   value=\"\"/>" +
      "  <rsb:call op=\"emailadoExecuteOperation\" out=\"toout\" ignoreprefix=\"imap\">" +
      "    <rsb:push item=\"toout\" />" +
      "  </rsb:call>" +
      "</rsb:script>");

    // Mirrors GETPARTIMAP with Operation popGetPart, but has no Mailbox input and declares UIDMode
    // with a FALSE default.
    schemaEntry.put("GETPARTPOP.RSB",  // Getpartpop.rsb
      "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
      "  <rsb:info title=\"GetPartPOP\" description=\"Gets the message part specified by LocalFile or PartId from the message specified by Id on the POP server.\">" +
      "    <input name=\"ID\"           description=\"The Id of the message that contains the part.\" /> " +
      "    <input name=\"LocalFile\"    description=\"The local file where the content of the part will be written to.\" /> " +
      "    <input name=\"PartFileName\" description=\"The part file name of the part to retrieve. Either the part Id or the part file name input must be specified.\" /> " +
      "    <input name=\"PartID\"       description=\"The part Id of the part to retrieve. Either the part Id or the part file name input must be specified.\" /> " +
      "    <input name=\"UIDMode\"      description=\"If true, permanent message Ids are used instead of the default temporary Ids.\" default=\"FALSE\" />" +
      "    <output name=\"Content\"     desc=\"If the LocalFile input is not specified, the base64 encoded content will be output. Otherwise, the path to the file containing the content will be output.\"/> " +
      "    <output name=\"ContentType\" desc=\"The content type.\"/> " +
      "    <output name=\"Size\"        desc=\"The size of the message part.\"/> " +
      "    <output name=\"FileName\"    desc=\"The filename of the message part.\"/>" +
      "    <output name=\"To\"          desc=\"The list of recipients\"/>     " +
      "    <output name=\"From\"        desc=\"The sender of the current message.\"/>" +
      "    <output name=\"CC\"          desc=\"The list of CCed recipients.\"/>" +
      "    <output name=\"Subject\"     desc=\"The subject of the current message.\"/>" +  
      "    <output name=\"Flags\"       desc=\"The flags set on the current message.\"/>" +
      "    <output name=\"Date\"        desc=\"The date the current message was sent.\"/>" +        
      "  </rsb:info>" +
      "  <rsb:set attr=\"Operation\" value=\"popGetPart\" />" +			  
      "  <rsb:set attr=\"constraintType\"   value=\"\"/>" +
      "  <rsb:call op=\"emailadoExecuteOperation\" out=\"toout\" ignoreprefix=\"pop\">" +
      "    <rsb:push item=\"toout\" />" +
      "  </rsb:call>" +
      "</rsb:script>");

    // Sets constraintType to update. Its rsb:call has no ignoreprefix attribute, which differs
    // from the read-only scripts above. Mailbox and Destination both default to Inbox and are
    // marked required.
    schemaEntry.put("MOVEEMAILS.RSB",  // Moveemails.rsb
      "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
      "  <rsb:info title=\"MoveEmails\" description=\"Moves the messages specified by Ids to the mailbox specified by Mailbox .\">" +
      "    <input name=\"Mailbox\"       desc=\"The mailbox where the message is currently located.\" default=\"Inbox\" required=\"true\" />" +   
      "    <input name=\"Id\"            desc=\"This inputs indicates the set of messages to operate on. It may consist of a single message id, a range of messages specified by two message numbers separated by ':' (e.g. '1:5'), and/or individual message numbers separated by ',' (e.g. '1:5,7,10').\" required=\"true\" />" +
      "    <input name=\"Destination\"   desc=\"The mailbox where the message will be moved.\" default=\"Inbox\" required=\"true\" />" +
      "    <output name=\"Success\" desc=\"Boolean response indicating whether or not the operation was successful.\" /> " + 
      "  </rsb:info>" +
      "  <rsb:set attr=\"Operation\" value=\"imapMoveEmails\" />" +			  
      "  <rsb:set attr=\"constraintType\"   value=\"update\"/>" +
      "  <rsb:call op=\"emailadoExecuteOperation\"  out=\"toout\">" +
      "    <rsb:push item=\"toout\"/>" + 
      "  </rsb:call>" +
      "</rsb:script>");

    // This is the only script here that sets all three of Operation, action and constraintType,
    // using sendMailMessage, Post and insert. To and Subject are the required inputs. The two
    // *Content inputs are flagged streaminput. IsHTML, Importance, Priority, Sensitivity and
    // Charset carry defaults, and the last three of those list allowed values.
    schemaEntry.put("SENDMAILMESSAGE.RSB",  // Sendmailmessage.rsb
			  "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
			  "   <rsb:info title=\"SendMailMessage\" description=\"Sends the message to the specified recipient.\">" +
			  "     <input   name=\"To\"                     desc=\"The semicolon-separated list of names and email addresses of the recipients.\"                                                                                                                                                                              required=\"true\"   />" +
			  "     <input   name=\"Subject\"                desc=\"The subject of the mail message.\"                                                                                                                                                                                                                          required=\"true\"   />" +
			  "     <input   name=\"From\"                   desc=\"The email address of the sender.\"                                                                                                                                                                                                                                            />" +
			  "     <input   name=\"MessageBody\"            desc=\"The message body. \"                                                                                                                                                                                                                                                          />" +  
			  "     <input   name=\"CC\"                     desc=\"The semicolon-separated list of names and email addresses of the CCed recipients.\"                                                                                                                                                                                           />" +  
			  "     <input   name=\"BCC\"                    desc=\"The semicolon-separated list of names and email addresses of the BCCed recipients.\"                                                                                                                                                                                          />" +
			  "     <input   name=\"Attachment#\"            desc=\"Semicolon-separated list of the attachment file names (with path if reading from a file) included in the message.\"                                                                                                                                                           />" +
			  "     <input   name=\"AttachmentData#\"        desc=\"Semicolon-separated list of the base-64-encoded attachment data included in the message. (You must still specify the filename in Attachments.)\"                                                                                                                              />" +
			  "     <input   name=\"AttachmentContent\"      desc=\"The content as InputStream to be uploaded.\"                                                                                                                                                                                           streaminput=\"true\"                     />" +
			  "     <input   name=\"InlineImage#\"           desc=\"Semicolon-separated list of the inline image identifiers (cids) to be included in the message.\"                                                                                                                                                                              />" +   
			  "     <input   name=\"InlineImageData#\"       desc=\"Semicolon-separated list of the base-64-encoded image data to be included in the message.\"                                                                                                                                                                                   />" +  
			  "     <input   name=\"InlineImageContent\"     desc=\"The content as InputStream to be uploaded.\"                                                                                                                                                                                           streaminput=\"true\"                     />" +
			  "     <input   name=\"IsHTML\"                 desc=\"Whether the email is HTML or plain text.\"                                                                                                         default=\"TRUE\"                                                                                                             />" +
			  "     <input   name=\"Importance\"             desc=\"Importance of the mail message.\"                                                                                                                  default=\"UNSPECIFIED\"   values=\"UNSPECIFIED,LOW,NORMAL,HIGH\"                                                               />" +  
			  "     <input   name=\"Priority\"               desc=\"Priority of the mail message.\"                                                                                                                    default=\"UNSPECIFIED\"   values=\"UNSPECIFIED,NONURGENT,URGENT,NORMAL\"                                                       />" +  
			  "     <input   name=\"Sensitivity\"            desc=\"Sensitivity of the mail message.\"                                                                                                                 default=\"UNSPECIFIED\"   values=\"UNSPECIFIED,PERSONAL,PRIVATE,COMPANYCONFIDENTIAL\"                                          />" +  
			  "     <input   name=\"DeliveryNotification\"   desc=\"Email address to send a delivery notification to.\"                                                                                                                                                                                                                           />" +  
			  "     <input   name=\"ReadReceipt\"            desc=\"Email address to send a read receipt to.\"                                                                                                                                                                                                                                    />" +
			  "     <input   name=\"Charset\"                desc=\"The character set to use in the message.\"                                                                                                         default=\"UTF-8\"                                                                                                            />" +
			  "     <output  name=\"MessageId\"              desc=\"The Id for the message as returned by the server.\"                                                                                                                                                                                                                           />" + 
			  "   </rsb:info>" +
			  "   <rsb:set attr=\"Operation\" value=\"sendMailMessage\" />" +
			  "   <rsb:set attr=\"action\" value=\"Post\" />" +
			  "   <rsb:set attr=\"constraintType\" value=\"insert\" />" +
			  "  <rsb:call op=\"emailadoExecuteOperation\" out=\"toout\" ignoreprefix=\"imap,pop\">" +
			  "    <rsb:push item=\"toout\" />" +
			  "   </rsb:call>" +
			  "</rsb:script>");


	// Runs imapSetFlags with constraintType update. OperationType accepts ADD, REPLACE or REMOVE
	// and defaults to REPLACE, and Flags defaults to Seen.
	schemaEntry.put("SETFLAGS.RSB",  // Setflags.rsb
		"<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
		"  <rsb:info title=\"SetFlags\" description=\"Adds or Rpelaces exeisting flags with the specified flags.\">" +
		"    <input name=\"Mailbox\"         desc=\"The mailbox where the message is located.\" default=\"Inbox\" required=\"true\" />" +   
		"    <input name=\"Id\"              desc=\"This inputs indicates the set of messages to operate on. It may consist of a single message id, a range of messages specified by two message numbers separated by ':' (e.g. '1:5'), and/or individual message numbers separated by ',' (e.g. '1:5,7,10').\" required=\"true\" />" +
		"    <input name=\"Flags\"           desc=\"Sets the specified flags to the message specified by message set. (e.g., Seen, Deleted, Draft). Flags should be specified as comma separated list(e.g. Seen,Deleted)\" required=\"true\" default=\"Seen\" />\");" +      
		"    <input name=\"OperationType\"   desc=\"This indicates weather the specified flags should be added,removed or replace existing flags list.\" default=\"REPLACE\" values=\"ADD,REPLACE,REMOVE\" />" +
		"    <output name=\"Success\" desc=\"Boolean response indicating whether or not the operation was successful.\" />" + 
		"  </rsb:info>" +
		"  <rsb:set attr=\"Operation\" value=\"imapSetFlags\" />" +			  
		"  <rsb:set attr=\"constraintType\"   value=\"update\"/>" +
		"  <rsb:call op=\"emailadoExecuteOperation\"  out=\"toout\">" +
		"    <rsb:push item=\"toout\"/>" + 
		"  </rsb:call>" +
		"</rsb:script>");

	   // Has the same shape as SETFLAGS but runs imapSetLabels. Labels has no default, so the
	   // caller must supply it.
	   schemaEntry.put("SETLABELS.RSB",  // Setlabels.rsb
		"<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
		"  <rsb:info title=\"SetLabels\" description=\"Adds or Rpelaces exeisting Labels with the specified Labels.\">" +
		"    <input name=\"Mailbox\"         desc=\"The Gmail mailbox where the message is located.\" default=\"Inbox\" required=\"true\" />" +   
		"    <input name=\"Id\"              desc=\"This inputs indicates the set of messages to operate on. It may consist of a single message id, a range of messages specified by two message numbers separated by ':' (e.g. '1:5'), and/or individual message numbers separated by ',' (e.g. '1:5,7,10').\" required=\"true\" />" +
		"    <input name=\"Labels\"          desc=\"List of labels to be set to the message specified by the MessageSet property. This input should be set to a comma separate list of labels.\" required=\"true\" />" +                  
		"    <input name=\"OperationType\"   desc=\"This indicates weather the specified labels should be added,removed or replace existing labels list.\" default=\"REPLACE\" values=\"ADD,REPLACE,REMOVE\" />" +
		"    <output name=\"Success\" desc=\"Boolean response indicating whether or not the operation was successful.\" />" + 
		"  </rsb:info>" +
		"  <rsb:set attr=\"Operation\" value=\"imapSetLabels\" />" +			  
		"  <rsb:set attr=\"constraintType\"   value=\"update\"/>" +
		"  <rsb:call op=\"emailadoExecuteOperation\"  out=\"toout\">" +
		"    <rsb:push item=\"toout\"/>" + 
		"  </rsb:call>" +
		"</rsb:script>");
    // Marked hidden through other:ishidden. It pushes coreInstallLicense with required ProductKey
    // and FileLocation inputs.
    schemaEntry.put("SYS_ACTIVATELICENSE.RSB",  // sys_activatelicense.rsb
        "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
        "  <rsb:info title=\"SYS_ACTIVATELICENSE\" description=\"\" other:ishidden=\"true\">" +
        "    <input name=\"ProductKey\"   required =\"true\"     desc=\"The product key to be activated.\"/>" +
        "    <input name=\"FileLocation\" required =\"true\"     desc=\"The location to store the license file.\"/>" +
        "  </rsb:info>" +
        "  <rsb:push op=\"coreInstallLicense\"/>" +
        "</rsb:script>");
    
    // Hidden script that pushes coreClearMetadataCache. CacheType is restricted to the listed
    // values and Name selects a single table or procedure, but neither input is marked required.
    schemaEntry.put("SYS_CLEARMETADATACACHE.RSB",  // sys_clearmetadatacache.rsb
           "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
           "  <rsb:info title=\"SYS_CLEARMETADATACACHE\" description=\"\" other:ishidden=\"true\">" +
           "    <input name=\"CacheType\" desc=\"The cache type.\" values=\"All,Tables,Views,TableColumns,Procedures,ProcedureParameters\" />" +
           "    <input name=\"Name\" desc=\"The table or procedure name.\"/>" +
           "  </rsb:info>" +
           "  <rsb:push op=\"coreClearMetadataCache\"/>" +
           "</rsb:script>");
    
    // Pushes the same coreInstallLicense operation as SYS_ACTIVATELICENSE.RSB. The two scripts are
    // told apart only by their inputs: Name and Email here, ProductKey there.
    schemaEntry.put("SYS_INSTALLTRIALLICENSE.RSB",  // sys_installtriallicense.rsb
          "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
          "  <rsb:info title=\"SYS_INSTALLTRIALLICENSE\" description=\"\" other:ishidden=\"true\">" +
          "    <input name=\"Name\"         required =\"true\"     desc=\"The user name.\"/>" +
          "    <input name=\"Email\"        required =\"true\"     desc=\"The user email address.\"/>" +
          "    <input name=\"FileLocation\" required =\"true\"     desc=\"The location to store the license file.\"/>" +
          "  </rsb:info>" +
          "  <rsb:push op=\"coreInstallLicense\"/>" +
          "</rsb:script>");

      // Contains only an info block and no call or push, so it declares the extension column
      // NextPageToken, a string of column size 255, without producing rows itself.
      schemaEntry.put("SYS_EXTENSIONCOLUMNS.RSD",  // sys_extensionColumns.rsd
          "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
          "  <rsb:info title=\"sys_extensionColumns\" description=\"A list of extension columns\" other:isinternal=\"true\">" +
          "    <attr name=\"NextPageToken\" xs:type=\"string\" columnsize=\"255\" description=\"The token of the next page data.\" other:extension=\"api_call\" />" + 
          "  </rsb:info>" +
          "</rsb:script>");
  }

  // Class level data and constructors
  private  Hashtable<String, String> scripts = new Hashtable<String, String>();
  /**
   * This fresh empty table is kept for an unknown schema. forSchema replaces it with the shared
   * table when the schema is registered.
   */
  private SystemScripts() {}

  // Get a particular script for the SysScripts object
  public String getScript(String filename) {
    // The result stays null for a null or empty name and for any name not in this schema's table.
    String retValue = null;
    if ((filename != null) && (filename.length() > 0)) {
      // Example: "Sys_Tables.rsd" becomes "SYS_TABLES.RSD", which matches the key stored in the
      // static block.
      String key = filename.toUpperCase();
      if (scripts.containsKey(key)) {
        retValue = scripts.get(key);
      }
    }  
    return retValue;
  }

  // Returns whether or not a specific script exists in the schema
  public boolean hasScript(String filename) {
    // Delegates to getScript, so it inherits the upper-casing and returns false for null or empty
    // names. Because no stored value is null, a found key always yields true.
    return this.getScript(filename) != null;
  }

  // Returns an array of all scripts defined in this schema
  public String[] getScriptNames() {
    // The keys come back in Hashtable enumeration order, not registration order, and in their
    // stored upper-case form, such as "SYS_TABLES.RSD".
    Enumeration enumObj = scripts.keys();
    // The array is sized from the table before walking it. Since no code shown adds entries after
    // static initialization, the count matches the number of keys enumerated.
    String[] retValue = new String[scripts.size()];
    int pos = 0;
    while (enumObj.hasMoreElements()) {
      retValue[pos++] = (String)enumObj.nextElement();
    }
    return retValue;
  }

  // Returns the system scripts of the Email schema
  public static SystemScripts getEmail() throws MailTableException {
    // Equivalent to forSchema("Email"). The string is upper-cased there to "EMAIL", and callers
    // must handle the checked MailTableException that forSchema declares.
    return forSchema("Email");
  }
  
  // Returns whether or not system scripts are defined for a given schema
  public static boolean hasSchema(String schema) {
    // A null schema fails here on toUpperCase with a NullPointerException.
    String key = schema.toUpperCase();
    return schemas.containsKey(key);
  }

  // Return the complete system scripts for a given schema
  public static SystemScripts forSchema(String schema) throws MailTableException {
    // A null schema throws NullPointerException here, as in hasSchema.
    String key = schema.toUpperCase();
    // A new wrapper is built on every call. Instances for the same schema still share one
    // underlying table.
    SystemScripts scripts = new SystemScripts();
    // An unregistered schema does not raise an error. The instance keeps its empty table, so
    // getScript returns null for every name and getScriptNames returns a zero-length array.
    if (schemas.containsKey(key)) {
      // Assigns the Hashtable from the static map by reference, without copying it.
      scripts.scripts = schemas.get(key);
    }
    return scripts;
  }
}
