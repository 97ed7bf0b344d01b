package VelroDor;

public class StoredProcedureResultSetBase extends ResultSetBase {
  public StoredProcedureResultSetBase(ResultData rows, CoreConnection connection) {
    super(rows, connection);
  }
}
