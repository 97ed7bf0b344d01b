package VelroDor;

public class BaseParameterMetaData extends ParameterMetaDataBase {
  public BaseParameterMetaData(ParameterList parameters) {
    super(parameters, new ParameterContext());
  }
}
