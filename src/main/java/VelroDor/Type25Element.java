package VelroDor;

class Type25Element extends Element {
}
