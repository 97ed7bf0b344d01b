package VelroDor;

class Type2Or3Element extends Element {
}
