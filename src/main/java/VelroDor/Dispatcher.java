/*
 * Offers a package-private static release call that accepts any owner object.
 */
package VelroDor;

class Dispatcher {
    static void release(Object owner) {
    }
}
