package VelroDor;

public interface ClassFactory {
}
