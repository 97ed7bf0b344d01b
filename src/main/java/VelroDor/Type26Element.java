package VelroDor;

class Type26Element extends Element {
}
