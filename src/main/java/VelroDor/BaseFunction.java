package VelroDor;

public abstract class BaseFunction {
}
