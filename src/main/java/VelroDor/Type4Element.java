package VelroDor;

class Type4Element extends Element {
}
