package VelroDor;

public class ForeignKeyInfo {
}
