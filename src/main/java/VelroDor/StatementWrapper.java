package VelroDor;

public interface StatementWrapper {
  StatementBase getStatement();
}
