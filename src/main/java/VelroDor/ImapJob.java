package VelroDor;

public class ImapJob extends MailJob {
  public void run(CoreOptions options) throws Exception {
    throw new UnsupportedOperationException("TODO ImapJob");
  }
}
