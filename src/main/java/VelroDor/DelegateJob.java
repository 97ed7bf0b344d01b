package VelroDor;

public class DelegateJob extends MailJob {
  private MailJob job;

  public void setJob(MailJob job) {
    this.job = job;
  }

  public void run(CoreOptions options) throws Exception {
    job.run(options);
  }
}
