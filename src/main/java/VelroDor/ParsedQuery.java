package VelroDor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ParsedQuery extends ParsedSql {
  private static final List<String> KEYWORDS = Arrays.asList("FROM", "WHERE", "ORDER", "LIMIT", "JOIN", "INNER", "ON", "AS", "GROUP",
      "UNION", "OFFSET", "LEFT", "RIGHT", "SET", "VALUES", "SELECT", "AND", "OR", "NOT");
  private final List<String> tokens = new ArrayList<String>();
  private final List<Character> types = new ArrayList<Character>();
  private int position;

  private ParsedQuery(String sql) throws ProviderException {
    tokenize(sql);
    while (type() != 'e') {
      if (!accept(";")) {
        statements.add(statement());
        if (type() != 'e') {
          expect(";");
        }
      }
    }
    if (statements.isEmpty()) {
      throw ErrorFactory.create("Parser", "The SQL statement is empty.");
    }
  }

  public static ParsedQuery parse(String sql) throws ProviderException {
    return new ParsedQuery(sql);
  }

  public SelectStatement getSelect() {
    return (SelectStatement) getStatement().getBody();
  }

  private void tokenize(String sql) throws ProviderException {
    int i = 0;
    while (i < sql.length()) {
      char c = sql.charAt(i);
      int start = i;
      if (Character.isWhitespace(c)) {
        i++;
        continue;
      }
      if (c == '\'') {
        StringBuilder text = new StringBuilder();
        for (i++; i < sql.length() && (sql.charAt(i) != '\'' || sql.startsWith("''", i)); i++) {
          text.append(sql.charAt(i));
          i += sql.startsWith("''", i) ? 1 : 0;
        }
        add('s', text.toString());
        if (i++ >= sql.length()) {
          throw ErrorFactory.create("Parser", "Unterminated string literal.");
        }
      } else if (c == '[' || c == '"' || c == '`') {
        int end = sql.indexOf(c == '[' ? ']' : c, i + 1);
        if (end < 0) {
          throw ErrorFactory.create("Parser", "Unterminated identifier.");
        }
        add('q', sql.substring(i + 1, end));
        i = end + 1;
      } else if (Character.isLetter(c) || c == '_' || c == '@') {
        while (i < sql.length() && (Character.isLetterOrDigit(sql.charAt(i)) || "_@#$".indexOf(sql.charAt(i)) >= 0)) {
          i++;
        }
        add('i', sql.substring(start, i));
      } else if (Character.isDigit(c) || (c == '.' && i + 1 < sql.length() && Character.isDigit(sql.charAt(i + 1)))) {
        while (i < sql.length() && (Character.isDigit(sql.charAt(i)) || sql.charAt(i) == '.')) {
          i++;
        }
        add('n', sql.substring(start, i));
      } else {
        String two = sql.substring(i, Math.min(i + 2, sql.length()));
        String op = two.equals("<=") || two.equals(">=") || two.equals("<>") || two.equals("!=") ? two : String.valueOf(c);
        if ("=<>+-*/%(),.;?!".indexOf(c) < 0) {
          throw ErrorFactory.create("Parser", "Unexpected character [{0}].", c);
        }
        add(c == '?' ? '?' : 'o', op);
        i += op.length();
      }
    }
    add('e', "");
  }

  private void add(char type, String text) {
    types.add(type);
    tokens.add(text);
  }

  private char type() {
    return types.get(position);
  }

  private String text() {
    return tokens.get(position);
  }

  private boolean is(String word) {
    return type() != 's' && type() != 'q' && text().equalsIgnoreCase(word);
  }

  private boolean isAt(int offset, String word) {
    int i = Math.min(position + offset, tokens.size() - 1);
    return types.get(i) != 's' && types.get(i) != 'q' && tokens.get(i).equalsIgnoreCase(word);
  }

  private boolean accept(String word) {
    if (is(word)) {
      position++;
      return true;
    }
    return false;
  }

  private void expect(String word) throws ProviderException {
    if (!accept(word)) {
      throw ErrorFactory.create("Parser", "Expected [{0}] but found [{1}].", word, type() == 'e' ? "end of statement" : text());
    }
  }

  private String identifier() throws ProviderException {
    if (type() != 'i' && type() != 'q') {
      throw ErrorFactory.create("Parser", "Expected a name but found [{0}].", type() == 'e' ? "end of statement" : text());
    }
    return tokens.get(position++);
  }

  private boolean isAlias() {
    return type() == 'q' || (type() == 'i' && !KEYWORDS.contains(text().toUpperCase()));
  }

  private SqlStatement statement() throws ProviderException {
    if (accept("SELECT")) {
      return new SqlStatement(select());
    }
    StatementBody body;
    if (accept("INSERT")) {
      expect("INTO");
      body = new StatementBody(SqlAction.INSERT, tableName());
      expect("(");
      List<String> names = new ArrayList<String>();
      do {
        names.add(identifier());
      } while (accept(","));
      expect(")");
      expect("VALUES");
      expect("(");
      for (int i = 0; i < names.size(); i++) {
        if (i > 0) {
          expect(",");
        }
        body.getColumns().add(new ColumnExpression(names.get(i), expression(), null));
      }
      expect(")");
    } else if (accept("UPDATE")) {
      body = new StatementBody(SqlAction.UPDATE, tableName());
      expect("SET");
      assignments(body);
      body.setCriteria(accept("WHERE") ? expression() : null);
    } else if (accept("DELETE")) {
      accept("FROM");
      body = new StatementBody(SqlAction.DELETE, tableName());
      body.setCriteria(accept("WHERE") ? expression() : null);
    } else if (accept("EXEC") || accept("EXECUTE")) {
      body = new ExecStatement(tableName());
      if (type() == 'i' || type() == 'q') {
        assignments(body);
      }
    } else {
      throw ErrorFactory.create("Parser", "Unsupported statement starting with [{0}].", text());
    }
    return new SqlStatement(body);
  }

  private void assignments(StatementBody body) throws ProviderException {
    do {
      String name = identifier().replaceFirst("^@", "");
      expect("=");
      body.getColumns().add(new ColumnExpression(name, expression(), null));
    } while (accept(","));
  }

  private SelectStatement select() throws ProviderException {
    SelectStatement select = new SelectStatement(new TableReference(""));
    if (accept("TOP")) {
      select.setLimit(Integer.parseInt(tokens.get(position++)));
    }
    do {
      select.getColumns().add(selectItem());
    } while (accept(","));
    if (accept("FROM")) {
      select.setTable(source());
    }
    if (accept("WHERE")) {
      select.setWhere(expression());
    }
    if (accept("ORDER")) {
      expect("BY");
      do {
        Expression order = expression();
        boolean descending = accept("DESC");
        if (!descending) {
          accept("ASC");
        }
        select.addOrder(order, descending);
      } while (accept(","));
    }
    if (accept("LIMIT")) {
      select.setLimit(Integer.parseInt(tokens.get(position++)));
      if (accept("OFFSET")) {
        select.setOffset(Integer.parseInt(tokens.get(position++)));
      }
    }
    return select;
  }

  private ColumnExpression selectItem() throws ProviderException {
    if (accept("*")) {
      return new WildcardColumn(null);
    }
    if ((type() == 'i' || type() == 'q') && isAt(1, ".") && isAt(2, "*")) {
      TableReference table = new TableReference(identifier());
      position += 2;
      return new WildcardColumn(table);
    }
    Expression expression;
    if (is("FROM") && (isAt(1, ",") || isAt(1, "FROM"))) {
      expression = new ColumnReference(tokens.get(position++));
    } else {
      expression = expression();
    }
    String alias = accept("AS") || isAlias() ? identifier() : null;
    if (expression instanceof ColumnReference) {
      ((ColumnReference) expression).setAlias(alias);
      return (ColumnReference) expression;
    }
    return new ColumnExpression(null, expression, alias);
  }

  private TableReference source() throws ProviderException {
    TableReference table = tableReference();
    while (is("JOIN") || is("INNER")) {
      accept("INNER");
      expect("JOIN");
      TableReference joined = tableReference();
      expect("ON");
      table.addJoin(joined, expression());
    }
    return table;
  }

  private TableReference tableReference() throws ProviderException {
    TableReference table;
    if (accept("(")) {
      expect("SELECT");
      SelectStatement inner = select();
      expect(")");
      accept("AS");
      return new DerivedTableSource(new SqlStatement(inner), identifier());
    }
    table = tableName();
    if (accept("AS") || isAlias()) {
      table.setAlias(identifier());
    }
    return table;
  }

  private TableReference tableName() throws ProviderException {
    List<String> parts = new ArrayList<String>();
    do {
      parts.add(identifier());
    } while (accept("."));
    int n = parts.size();
    return new TableReference(n > 2 ? parts.get(n - 3) : null, n > 1 ? parts.get(n - 2) : null, parts.get(n - 1));
  }

  private Expression expression() throws ProviderException {
    Expression left = and();
    while (accept("OR")) {
      left = new OperatorExpression("OR", left, and());
    }
    return left;
  }

  private Expression and() throws ProviderException {
    Expression left = not();
    while (accept("AND")) {
      left = new OperatorExpression("AND", left, not());
    }
    return left;
  }

  private Expression not() throws ProviderException {
    return accept("NOT") ? new OperatorExpression("NOT", not()) : comparison();
  }

  private Expression comparison() throws ProviderException {
    Expression left = additive();
    if (accept("IS")) {
      boolean negated = accept("NOT");
      expect("NULL");
      return new OperatorExpression(negated ? "IS NOT NULL" : "IS NULL", left);
    }
    boolean negated = accept("NOT");
    if (accept("LIKE")) {
      return new OperatorExpression(negated ? "NOT LIKE" : "LIKE", left, additive());
    }
    if (accept("IN")) {
      List<Expression> operands = new ArrayList<Expression>();
      operands.add(left);
      expect("(");
      do {
        operands.add(expression());
      } while (accept(","));
      expect(")");
      return new OperatorExpression(negated ? "NOT IN" : "IN", operands);
    }
    if (negated) {
      throw ErrorFactory.create("Parser", "Expected [LIKE] or [IN] after [NOT].");
    }
    for (String op : new String[] { "=", "<>", "!=", "<=", ">=", "<", ">" }) {
      if (type() == 'o' && accept(op)) {
        return new OperatorExpression(op, left, additive());
      }
    }
    return left;
  }

  private Expression additive() throws ProviderException {
    Expression left = multiplicative();
    while (type() == 'o' && (is("+") || is("-"))) {
      left = new OperatorExpression(tokens.get(position++), left, multiplicative());
    }
    return left;
  }

  private Expression multiplicative() throws ProviderException {
    Expression left = unary();
    while (type() == 'o' && (is("*") || is("/") || is("%"))) {
      left = new OperatorExpression(tokens.get(position++), left, unary());
    }
    return left;
  }

  private Expression unary() throws ProviderException {
    if (type() == 'o' && accept("-")) {
      return new OperatorExpression("NEG", unary());
    }
    return primary();
  }

  private Expression primary() throws ProviderException {
    char type = type();
    String text = text();
    if (type == 'o' && accept("(")) {
      Expression inner = expression();
      expect(")");
      return inner;
    }
    if (type == 'n') {
      position++;
      return new Literal(LiteralType.NUMBER, text.contains(".") ? (Object) new java.math.BigDecimal(text) : (Object) Long.valueOf(text));
    }
    if (type == 's') {
      position++;
      return new Literal(LiteralType.STRING, text);
    }
    if (type == '?') {
      position++;
      return new Literal(++parameterCount);
    }
    if (type == 'i' && (accept("NULL") || accept("TRUE") || accept("FALSE"))) {
      return text.equalsIgnoreCase("NULL") ? new Literal(LiteralType.NULL, null) : new Literal(LiteralType.BOOLEAN, Boolean.valueOf(text));
    }
    String name = identifier();
    if (type == 'i' && accept("(")) {
      ExpressionList<Expression> arguments = new ExpressionList<Expression>();
      if (!accept(")")) {
        do {
          arguments.add(accept("*") ? new WildcardColumn(null) : expression());
        } while (accept(","));
        expect(")");
      }
      return new FunctionCall(name, arguments);
    }
    if (accept(".")) {
      return new ColumnReference(new TableReference(name), identifier(), null);
    }
    return new ColumnReference(name);
  }
}
