package VelroDor;

public abstract class MailJob {
  public abstract void run(CoreOptions options) throws Exception;
}
