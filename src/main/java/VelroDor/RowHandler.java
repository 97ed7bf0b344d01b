package VelroDor;

public interface RowHandler {
  void fillResult(AttributeSet e) throws ProviderException;
}
