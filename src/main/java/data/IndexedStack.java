package data;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A stack whose elements can also be reached by index. Index 0 is the bottom and
 * {@link #topIndex()} the top, the element {@link #peek()} returns.
 */
public class IndexedStack<E> implements Iterable<E> {

    private final ArrayList<E> items = new ArrayList<>();

    public E push(E item) {
        items.add(item);
        return item;
    }

    /** The top element, or null when the stack is empty. */
    public E peek() {
        return items.isEmpty() ? null : items.get(items.size() - 1);
    }

    /** Removes and returns the top element, or null when the stack is empty. */
    public E pop() {
        return items.isEmpty() ? null : items.remove(items.size() - 1);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public int size() {
        return items.size();
    }

    public E get(int index) {
        return items.get(index);
    }

    public E elementAt(int index) {
        return get(index);
    }

    public E remove(int index) {
        return items.remove(index);
    }

    public int indexOf(Object item) {
        return items.indexOf(item);
    }

    /** The index of the top element, -1 when the stack is empty. */
    public int topIndex() {
        return items.size() - 1;
    }

    /** Moves the element at index to the top; the elements above it move down by one. */
    public void moveToTop(int index) {
        items.add(items.remove(index));
    }

    /**
     * Inserts the item just below the top, so the top stays where it is, and returns the index
     * it was inserted at (0 on an empty stack, where it becomes the top).
     */
    public int addAndGetIndex(E item) {
        int index = Math.max(items.size() - 1, 0);
        items.add(index, item);
        return index;
    }

    @Override
    public Iterator<E> iterator() {
        return items.iterator();
    }
}
