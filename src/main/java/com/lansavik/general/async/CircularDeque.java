/*
 * Double-ended queue kept in a circular array whose length is always a power of two, so index
 * arithmetic can wrap with "& (length - 1)". head marks the first element and tail the next free
 * slot. The array doubles as soon as an add makes tail meet head. Null elements are rejected
 * because a null slot is how the poll methods detect an empty queue.
 */
package com.lansavik.general.async;

public class CircularDeque<E> {
    private transient E[] elements;
    private transient int head;
    private transient int tail;

    /**
     * Rounds up to the next power of two above numElements by spreading the top set bit right and
     * adding 1. For example, 112 spreads to 127 and becomes 128, and 16 becomes 32; anything below
     * 8 gets 8.
     */
    private void allocateElements(int numElements) {
        int initialCapacity = 8;
        // Find the best power of two to hold elements.
        if (numElements >= initialCapacity) {
            initialCapacity = numElements;
            initialCapacity |= (initialCapacity >>> 1);
            initialCapacity |= (initialCapacity >>> 2);
            initialCapacity |= (initialCapacity >>> 4);
            initialCapacity |= (initialCapacity >>> 8);
            initialCapacity |= (initialCapacity >>> 16);
            initialCapacity++;

            if (initialCapacity < 0) { // Too many elements, must back off
                initialCapacity >>>= 1;// Good luck allocating 2 ^ 30 elements
            }
        }
        this.elements = (E[]) new Object[initialCapacity];
    }

    /**
     * Called only when the array is full. It copies head..end and then 0..head into an array twice
     * as long, so element order is kept. Example with n = 8 and head = 3: slots 3..7 move to 0..4,
     * slots 0..2 move to 5..7, head becomes 0 and tail becomes 8.
     */
    private void doubleCapacity() {
        assert head == tail;
        int p = head;
        int n = elements.length;
        int r = n - p; // number of elements to the right of p
        int newCapacity = n << 1;
        if (newCapacity < 0)
            throw new IllegalStateException("Sorry, deque too big");
        Object[] a = new Object[newCapacity];
        System.arraycopy(elements, p, a, 0, r);
        System.arraycopy(elements, 0, a, r, p);
        elements = (E[]) a;
        head = 0;
        tail = n;
    }

    public CircularDeque() {
        elements = (E[]) new Object[16];
    }

    public CircularDeque(int numElements) {
        allocateElements(numElements);
    }

    public void addLast(E e) {
        if (e == null)
            throw new NullPointerException("e == null");
        elements[tail] = e;
        // The mask wraps the index: with length 8, tail 7 plus 1 becomes 0.
        if ( (tail = (tail + 1) & (elements.length - 1)) == head)
            doubleCapacity();
    }

    public boolean add(E e) {
        addLast(e);
        return true;
    }

    public E pollFirst() {
        int h = head;
        E result = elements[h];
        // On an empty deque the head slot is null, so null is returned and nothing changes.
        if (result == null)
            return null;
        elements[h] = null;
        head = (h + 1) & (elements.length - 1);
        return result;
    }

    public E pollLast() {
        int t = (tail - 1) & (elements.length - 1);
        E result = elements[t];
        if (result == null)
            return null;
        elements[t] = null;
        tail = t;
        return result;
    }

    public int size() {
        // Example with length 8, head 6 and tail 2: (2 - 6) & 7 = 4. A full count of 8 never
        // shows, because a full array doubles at once.
        return (tail - head) & (elements.length - 1);
    }
}
