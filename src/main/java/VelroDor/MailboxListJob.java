package VelroDor;

public class MailboxListJob extends MailJob {
  public void run(CoreOptions options) throws Exception {
    throw new UnsupportedOperationException("TODO MailboxListJob");
  }
}
