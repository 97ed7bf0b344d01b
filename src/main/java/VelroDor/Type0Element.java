package VelroDor;

class Type0Element extends Element {
}
