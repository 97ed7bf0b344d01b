/*
 * Models typed binary elements and reads a run of them from a byte array. parseElements reads one
 * type byte, createByType maps it to a subclass, then the element's decodeFrom reads its own
 * payload from the same stream, so each decodeFrom must consume exactly its bytes for the next
 * type byte to line up. getEncodedLength measures an element by encoding it into a scratch stream.
 * The base class decodes and encodes nothing.
 */
package VelroDor;

import java.util.Vector;

class Element
{
  /**
   * Stays -1 for an element built directly; createByType overwrites it with the code it was asked
   * for.
   */
  protected int type = -1;

  public int getType() {
    return type;
  }

  public boolean isValid() {
    return true;
  }

  public void decodeFrom(ByteStream in) {
  }

  public void encodeTo(ByteStream out) {
  }

  /**
   * Measures by running a full encodeTo into a new stream, so it costs as much as encoding and
   * reflects whatever the subclass writes.
   */
  public int getEncodedLength()
  {
    ByteStream out = new ByteStream();
    encodeTo(out);
    return out.length();
  }

  /**
   * Several codes share one class (2-3, 8-15, 18-19, 22-23), and the type field set afterwards is
   * what tells them apart. Code 31 and any code not listed, negative ones included, get a plain
   * Element, whose decodeFrom reads nothing past the type byte.
   */
  public static Element createByType(int type)
  {
    Element element = null;

    switch (type) {
    case 0:
      element = new Type0Element();
      break;
    case 1:
      element = new Type1Element();
      break;
    case 2:
      element = new Type2Or3Element();
      break;
    case 3:
      element = new Type2Or3Element();
      break;
    case 4:
      element = new Type4Element();
      break;
    case 5:
      element = new Type5Element();
      break;
    case 6:
      element = new Type6Element();
      break;
    case 7:
      element = new Type7Element();
      break;
    case 8:
      element = new Type8To15Element();
      break;
    case 9:
      element = new Type8To15Element();
      break;
    case 10:
      element = new Type8To15Element();
      break;
    case 11:
      element = new Type8To15Element();
      break;
    case 12:
      element = new Type8To15Element();
      break;
    case 13:
      element = new Type8To15Element();
      break;
    case 14:
      element = new Type8To15Element();
      break;
    case 15:
      element = new Type8To15Element();
      break;
    case 16:
      element = new Type16Element();
      break;
    case 17:
      element = new Type17Element();
      break;
    case 18:
      element = new Type18Or19Element();
      break;
    case 19:
      element = new Type18Or19Element();
      break;
    case 20:
      element = new Type20Element();
      break;
    case 21:
      element = new Type21Element();
      break;
    case 22:
      element = new Type22Or23Element();
      break;
    case 23:
      element = new Type22Or23Element();
      break;
    case 24:
      element = new Type24Element();
      break;
    case 25:
      element = new Type25Element();
      break;
    case 26:
      element = new Type26Element();
      break;
    case 27:
      element = new Type27Element();
      break;
    case 28:
      element = new Type28Or29Element(28);
      break;
    case 29:
      element = new Type28Or29Element(29);
      break;
    case 30:
      element = new Type30Element();
      break;
    case 31:
    default:
      element = new Element();
    }

    // Runs after every constructor, so it replaces any type a subclass set, including the value
    // passed to Type28Or29Element.
    element.type = type;
    return element;
  }

  /**
   * Returns an empty Vector for an empty array. An element whose decodeFrom reads too few bytes
   * makes the leftover payload bytes get read as further type codes.
   */
  public static Vector parseElements(byte[] data)
  {
    Vector elements = new Vector();
    ByteStream in = new ByteStream(data);

    while (in.remaining() > 0) {
      Element element = createByType(in.readByte());
      element.decodeFrom(in);
      elements.add(element);
    }

    return elements;
  }
}
