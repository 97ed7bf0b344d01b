/*
 * A typed, modifiable list of expression nodes that adds nothing to ArrayList.
 */
package VelroDor;

import java.util.ArrayList;

public class ExpressionList<T extends Expression> extends ArrayList<T> {
}
