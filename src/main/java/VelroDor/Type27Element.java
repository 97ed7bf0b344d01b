package VelroDor;

class Type27Element extends Element {
}
