/*
 * Callable-statement parameter metadata for this driver, taking all behaviour from
 * BaseParameterMetaData over the given parameter list.
 */
package cdata.jdbc.email;

import VelroDor.BaseParameterMetaData;
import VelroDor.ParameterList;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

public class EmailCallableParameterMetaData
  extends BaseParameterMetaData
  implements ParameterMetaData
{
  public EmailCallableParameterMetaData(ParameterList parameters)
    throws SQLException
  {
    super(parameters);
  }
}
