package VelroDor;

class Type21Element extends Element {
}
