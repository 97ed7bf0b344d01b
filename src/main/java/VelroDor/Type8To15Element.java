package VelroDor;

class Type8To15Element extends Element {
}
