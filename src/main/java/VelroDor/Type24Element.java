package VelroDor;

class Type24Element extends Element {
}
