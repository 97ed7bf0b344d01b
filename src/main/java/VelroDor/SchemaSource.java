package VelroDor;

public interface SchemaSource {
  String getScript(String name) throws Exception;
}
