/*
 * Recasts a ColumnInfo as a procedure parameter under the procedure's name, copying its name,
 * type, catalog, schema and description.
 */
package VelroDor;

import java.sql.DatabaseMetaData;

public class ProcedureParameterInfo extends ColumnInfo {
  public final int parameterType;

  public ProcedureParameterInfo(String procedure, ColumnInfo column, boolean input) {
    super(procedure, column.getColumnName(), column.getDataType());
    // Input columns become procedureColumnIn; all others become procedureColumnResult.
    this.parameterType = input ? DatabaseMetaData.procedureColumnIn : DatabaseMetaData.procedureColumnResult;
    setCatalog(column.getCatalog(), column.getSchema());
    setDescription(column.getDescription());
  }
}
