package VelroDor;

public enum NormalizeOption {
  FixUniqueAlias
}
