package VelroDor;

class Type17Element extends Element {
}
