package VelroDor;

class Type20Element extends Element {
}
