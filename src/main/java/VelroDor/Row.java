package VelroDor;

public interface Row {
  Object[] getValues();
}
