package VelroDor;

class Type7Element extends Element {
}
