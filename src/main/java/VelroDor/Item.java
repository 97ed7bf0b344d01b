/*
 * Attribute set for one result record, as ImapJob fills and commits.
 */
package VelroDor;

public class Item extends AttributeSet {
}
