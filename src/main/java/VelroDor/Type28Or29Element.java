package VelroDor;

class Type28Or29Element extends Element {
  Type28Or29Element(int code) {
    type = code;
  }
}
