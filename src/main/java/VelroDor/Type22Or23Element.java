package VelroDor;

class Type22Or23Element extends Element {
}
