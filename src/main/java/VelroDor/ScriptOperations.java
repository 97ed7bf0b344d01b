/*
 * Dispatches named script operations to mail commands, metadata lookups and cache or license
 * actions, writing any result rows into the given session. Each case reads its inputs from the
 * attribute set, and rows reach the caller through session.emit, which buffers them as the
 * session's current output. An operation name that matches no case raises a Script error.
 */
package VelroDor;

import java.sql.JDBCType;

public class ScriptOperations {
  public static void call(String op, ScriptSession session, AttributeSet attributes) throws Exception {
    CoreConnection connection = session.getConnection();
    switch (op) {
    case "emailadoMailMessages":
      new MailCommand().initialize(new CommandContext(session, attributes));
      break;
    case "emailadoExecuteOperation":
      // The Operation attribute is compared without regard to case, so a null value is treated as
      // not matching and falls through to the generic command.
      if (Utils.equalsIgnoreCase(attributes.get("Operation"), "sendMailMessage")) {
        new MailCommand().initialize(new CommandContext(session, attributes));
      } else {
        new BaseCommand().run(new CommandContext(session, attributes));
      }
      break;
    case "emailadoSysTables":
      BaseCommand command = new BaseCommand();
      // initializeBase must run first because it sets imapMode, which decides between a live
      // mailbox listing and the fixed single-table answer.
      command.initializeBase(new CommandContext(session, attributes));
      if (command.imapMode) {
        // Rewrites the caller's attribute set in place so the same command lists IMAP mailboxes as
        // tables.
        attributes.set("Operation", "imapListMailboxes");
        command.run(new CommandContext(session, attributes));
      } else {
        // Without IMAP only one table, Inbox, is reported, in the processor's fixed catalog and
        // schema.
        AttributeSet inbox = new AttributeSet();
        inbox.set("Id", "Inbox");
        inbox.set("TableName", "Inbox");
        inbox.set("other:FullTableName", "Inbox");
        inbox.set("CatalogName", ScriptQueryProcessor.CATALOG);
        inbox.set("SchemaName", ScriptQueryProcessor.SCHEMA);
        inbox.set("Type", "TABLE");
        session.emit(inbox);
      }
      break;
    case "emailadoSysTableColumns":
      String table = attributes.get("TableName");
      if (table == null) {
        throw ErrorFactory.create("Script", "The input [TableName] is required.");
      }
      for (ColumnInfo column : MetadataHelper.tableColumns(connection, table, "attr")) {
        AttributeSet row = new AttributeSet();
        row.set("ColumnName", column.getColumnName());
        row.set("IsKey", String.valueOf(column.isKey()));
        // JDBCType.valueOf throws IllegalArgumentException for a type code it does not know, which
        // ends the whole listing.
        row.set("SystemDataType", JDBCType.valueOf(column.getDataType()).getName());
        row.set("IsReadOnly", String.valueOf(column.isReadOnly()));
        row.set("Description", column.getDescription());
        session.emit(row);
      }
      break;
    case "coreListIndexes":
      // Each key column becomes its own index row, always flagged unique and primary; a null
      // TableName yields no rows.
      for (KeyInfo key : ScriptQueryProcessor.keys(connection, attributes.get("TableName"))) {
        AttributeSet row = new AttributeSet();
        row.set("IndexName", key.keyName);
        row.set("ColumnName", key.column);
        row.set("TableName", key.table);
        row.set("CatalogName", key.catalog);
        row.set("SchemaName", key.schema);
        row.set("IsUnique", "true");
        row.set("IsPrimary", "true");
        row.set("Type", "PRIMARY");
        row.set("SortOrder", "A");
        session.emit(row);
      }
      break;
    case "coreClearMetadataCache":
      connection.getMetadataCache().clear();
      break;
    case "coreInstallLicense":
      LicenseManager.install(attributes.get("ProductKey"), attributes.get("Name"), attributes.get("Email"), attributes.get("FileLocation"));
      break;
    default:
      throw ErrorFactory.create("Script", "The operation [{0}] is not supported.", op);
    }
  }
}
