package VelroDor;

import java.util.ArrayList;
import java.util.List;

public class ResultBuilder {
  private final ConnectionSettings settings;
  private ResultReader reader;

  public ResultBuilder(ConnectionSettings settings, ResultReader reader) {
    this.settings = settings;
    this.reader = reader;
  }

  public ResultBuilder fromRows(ColumnInfo[] columns, List<Object[]> rows) {
    reader = new ResultData(columns, new ArrayList<Object[]>(rows), -1);
    return this;
  }

  public ResultBuilder project(EvaluationContext context, StatementBody body, boolean sourceResolvesAliases) throws Exception {
    if (body instanceof SelectStatement) {
      ExpressionResultReader projection = new ExpressionResultReader(settings, body, reader);
      projection.setSchema(new ColumnSchema(reader.getColumns()));
      projection.setContext(context);
      projection.initialize();
      reader = projection;
    }
    return this;
  }

  public ResultReader build() {
    return reader;
  }
}
