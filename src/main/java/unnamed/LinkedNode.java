/*
 * A singly linked list node that holds an arbitrary value and a link to the following node.
 */
package unnamed;

public final class LinkedNode {

    public Object value;
    public LinkedNode next;

    public LinkedNode(Object v) {
        value = v;
        next = null;
    }

    public LinkedNode(Object v, LinkedNode n, LinkedNode p) {
        value = v;
        next = null;
    }

}
