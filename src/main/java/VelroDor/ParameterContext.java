package VelroDor;

public class ParameterContext {
}
