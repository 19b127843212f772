package com.tencent.mtt.miniqb.base.ui.widget.imagecache;

/**
 * A node of LinkedList that can take itself out of its list.
 */
public class LinkedListNode {
    public LinkedListNode previous;
    public LinkedListNode next;
    public Object object;

    public LinkedListNode(Object object, LinkedListNode next, LinkedListNode previous) {
        this.object = object;
        this.next = next;
        this.previous = previous;
    }

    /**
     * Unlinks the node; calling it again does nothing.
     */
    public void remove() {
        if (previous != null) {
            previous.next = next;
        }
        if (next != null) {
            next.previous = previous;
        }
        previous = null;
        next = null;
    }
}
