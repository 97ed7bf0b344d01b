package VelroDor;

class Type16Element extends Element {
}
