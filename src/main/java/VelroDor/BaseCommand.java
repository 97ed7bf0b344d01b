package VelroDor;

public class BaseCommand implements RowHandler {
  protected CommandContext commandContext;
  protected ScriptSession session;
  protected AttributeSet attributes;
  protected ConnectionConfig connectionProperties;
  protected ColumnSchema columns;
  protected boolean imapMode;
  protected MailJob job;
  protected String operation;
  protected boolean partMode;

  protected void initializeBase(CommandContext context) {
    commandContext = context;
    session = context.getSession();
    attributes = context.getAttributes();
    connectionProperties = session.getConnection().getConfig();
    imapMode = Utils.equalsIgnoreCase(connectionProperties.get("Protocol"), "IMAP");
    operation = attributes.get("Operation");
    job = imapMode ? new ImapJob() : new PopJob();
  }

  public void run(CommandContext context) throws ProviderException {
    initializeBase(context);
    partMode = Utils.contains(operation, "GetPart", false);
    wrapJob();
    attributes.set("operation", operation);
    session.execute(job, attributes, this);
  }

  protected MailJob wrap(DelegateJob wrapper) {
    wrapper.setJob(job);
    return wrapper;
  }

  protected void wrapJob() {
  }

  protected void handlePartRow(AttributeSet e) {
    e.set("Content", e.get("content"));
    e.set("ContentType", e.get("part:contenttype"));
    e.set("Size", e.get("part:size"));
    e.set("FileName", e.get("part:filename"));
  }

  public void fillResult(AttributeSet e) throws ProviderException {
    if (partMode) {
      handlePartRow(e);
    }
    session.emitRow();
  }
}
