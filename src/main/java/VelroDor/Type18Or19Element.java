package VelroDor;

class Type18Or19Element extends Element {
}
