package com.tencent.mtt.miniqb.base.ui.widget.imagecache;

/**
 * A doubly linked list whose nodes are handed out, so a node can be moved to the front or removed
 * in constant time. The cache keeps its most recently used keys at the front.
 */
public class LinkedList {
    private final LinkedListNode head;

    public LinkedList() {
        head = new LinkedListNode("head", null, null);
        head.next = head;
        head.previous = head;
    }

    public LinkedListNode getLast() {
        LinkedListNode node = head.previous;
        return node == head ? null : node;
    }

    /**
     * Puts a node (taken out of its list before) at the front.
     */
    public LinkedListNode addFirst(LinkedListNode node) {
        node.next = head.next;
        node.previous = head;
        node.previous.next = node;
        node.next.previous = node;
        return node;
    }

    public LinkedListNode addFirst(Object object) {
        return addFirst(new LinkedListNode(object, null, null));
    }

    public void clear() {
        LinkedListNode node = getLast();
        while (node != null) {
            node.remove();
            node = getLast();
        }
        head.next = head;
        head.previous = head;
    }
}
