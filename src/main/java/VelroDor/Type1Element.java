package VelroDor;

class Type1Element extends Element {
}
