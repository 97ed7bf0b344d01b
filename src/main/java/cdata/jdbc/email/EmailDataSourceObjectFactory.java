/*
 * Rebuilds EmailDataSource or EmailConnectionPoolDataSource objects from JNDI References written
 * by getReference. The class and _url entries must both be present, and the URL must be non-empty.
 * The class name must exactly match one of the two supported classes, otherwise an SQLException is
 * thrown.
 */
package cdata.jdbc.email;

import VelroDor.SqlExceptions;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

public class EmailDataSourceObjectFactory
  implements ObjectFactory
{
  public static final String DATA_SOURCE = EmailDataSource.class
    .getName();

  public static final String POOLED_DATA_SOURCE = EmailConnectionPoolDataSource.class
    .getName();

  public Object getObjectInstance(Object object, Name name, Context context, Hashtable environment)
    throws Exception
  {
    Reference reference = (Reference)object;
    RefAddr address = reference.get(EmailDataSource.REF_NAME_CLASS);
    if ((null == address) || (null == address.getContent())) {
      throw SqlExceptions.create("Invalid class name of the DataSource Reference.");
    }
    address = reference.get(EmailDataSource.REF_NAME_URL);
    // An empty URL string is rejected the same way as a missing one.
    if ((null == address) || (null == address.getContent()) || (((String)address.getContent()).length() == 0)) {
      throw SqlExceptions.create("Invalid url connection string of DataSource Reference.");
    }
    String url = (String)address.getContent();
    address = reference.get(EmailDataSource.REF_NAME_CLASS);
    String className;
    // The match is on the exact class name, so a subclass's reference is rejected.
    if (DATA_SOURCE.equals((className = (String)address.getContent())))
      return new EmailDataSource(url);
    if (POOLED_DATA_SOURCE.equals(className)) {
      return new EmailConnectionPoolDataSource(url);
    }
    throw SqlExceptions.create("Invalid EmailDataSource Reference.");
  }
}
