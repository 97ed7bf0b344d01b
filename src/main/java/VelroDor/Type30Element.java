package VelroDor;

class Type30Element extends Element {
}
