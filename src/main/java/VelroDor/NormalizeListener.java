package VelroDor;

public interface NormalizeListener {
}
