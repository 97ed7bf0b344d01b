/*
 * Produces SQLException values from messages or other exceptions.
 */
package VelroDor;

import java.sql.SQLException;

public class SqlExceptions {
  public static SQLException create(String message) {
    return new SQLException(message);
  }

  public static SQLException create(Exception e) {
    // null is returned as null and an SQLException is returned as is.
    if (e == null || e instanceof SQLException) {
      return (SQLException) e;
    }
    return new SQLException(Utils.errorMessage(e), e);
  }
}
