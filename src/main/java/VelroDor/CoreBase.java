package VelroDor;

public abstract class CoreBase {
  protected CoreOptions options;
  protected Object component;
  protected String connectionInfo;
}
