package VelroDor;

public class ResultContext {
}
