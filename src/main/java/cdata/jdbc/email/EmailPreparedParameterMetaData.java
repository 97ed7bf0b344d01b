/*
 * Parameter metadata for prepared statements; all behavior comes from the base class, which
 * receives the parameter list and its context unchanged.
 */
package cdata.jdbc.email;

import VelroDor.ParameterContext;
import VelroDor.ParameterInfo;
import VelroDor.ParameterMetaDataBase;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.util.List;

public class EmailPreparedParameterMetaData extends ParameterMetaDataBase implements ParameterMetaData {
  public EmailPreparedParameterMetaData(List<ParameterInfo> parameters, ParameterContext context) throws SQLException {
    super(parameters, context);
  }
}
