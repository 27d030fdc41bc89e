/*
 * Lets an adapter forbid a drag from one adapter position to another; DragSortCallback.onMove
 * consults it.
 */
package app.browser;

public interface MoveChecker {
    boolean canMove(int from, int to);
}
