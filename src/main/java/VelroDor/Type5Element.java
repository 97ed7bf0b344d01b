package VelroDor;

class Type5Element extends Element {
}
