package VelroDor;

class Type6Element extends Element {
}
