/*
 * Keeps ints in a list laid out as a binary max-heap, where index i has children 2i+1 and 2i+2, so
 * the largest value sits at index 0. add sifts a new value up from the end. poll takes the root
 * and sifts the last element down from index 0, repeating while the root still equals the taken
 * value so that copies of it leave together. peek reads index 0 without removing it.
 */
package app.compose;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class IntHeap {
    private final List elements;

    /**
     * The list is used as the heap storage itself, so it must be empty or already in heap order.
     */
    public IntHeap(List elements) {
        this.elements = elements;
    }

    /**
     * Bit 0 of mask replaces the given list with a new empty ArrayList.
     */
    public IntHeap(List elements, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? new ArrayList() : elements);
    }

    public final void add(int value) {
        // Only the root and the last slot are checked for an equal value. A duplicate deeper in
        // the heap is still inserted, which is why poll drains repeated roots.
        if (!this.elements.isEmpty()) {
            if (((Number) this.elements.get(0)).intValue() == value) {
                return;
            }
            int last = this.elements.size() - 1;
            if (((Number) this.elements.get(last)).intValue() == value) {
                return;
            }
        }

        int leaf = this.elements.size();
        this.elements.add(value);

        int parent;
        for (; leaf > 0; leaf = parent) {
            // Parent index is (leaf+1)/2-1: leaf 4 gives (5>>>1)-1 = 1, and leaf 1 gives 0.
            // Smaller parents move down into the hole until value is no larger than its parent.
            parent = (leaf + 1 >>> 1) - 1;
            int parentValue = ((Number) this.elements.get(parent)).intValue();
            if (value <= parentValue) {
                break;
            }
            this.elements.set(leaf, parentValue);
        }

        // Writes the value into the final hole, which is the root if every ancestor was smaller.
        this.elements.set(leaf, value);
    }

    public final boolean isNotEmpty() {
        return !this.elements.isEmpty();
    }

    public final int peek() {
        // On an empty heap CollectionsKt.first throws NoSuchElementException.
        return ((Number) CollectionsKt.first(this.elements)).intValue();
    }

    public final int poll() {
        if (!(this.elements.size() > 0)) {
            ComposeErrors.stateError("Set is empty");
        }

        int result = ((Number) this.elements.get(0)).intValue();
        // Example: heap [7,7,3] takes 7. It moves 3 to the root, sifts it down to [7,3], finds 7
        // at the root again, and leaves [3].
        while(!this.elements.isEmpty() && ((Number) this.elements.get(0)).intValue() == result) {
            this.elements.set(0, CollectionsKt.last(this.elements));
            this.elements.remove(this.elements.size() - 1);
            int n = this.elements.size();
            // Nodes below size/2 have at least a left child, so the sift-down stops at the leaves.
            int innerNodeCount = this.elements.size() >>> 1;
            int index = 0;

            while (index < innerNodeCount) {
                int value = ((Number) this.elements.get(index)).intValue();
                int leftChild = (index + 1) * 2 - 1;
                int leftValue = ((Number) this.elements.get(leftChild)).intValue();
                int rightChild = leftChild + 1;
                // The right child is chosen only when it exists and is strictly larger than the
                // left child, so ties go left.
                if (rightChild < n) {
                    int rightValue = ((Number) this.elements.get(rightChild)).intValue();
                    if (rightValue > leftValue) {
                        if (rightValue <= value) {
                            break;
                        }

                        this.elements.set(index, rightValue);
                        this.elements.set(rightChild, value);
                        index = rightChild;
                        continue;
                    }
                }

                // Stops once the sifted value is no smaller than its larger child, which restores
                // heap order.
                if (leftValue <= value) {
                    break;
                }

                this.elements.set(index, leftValue);
                this.elements.set(leftChild, value);
                index = leftChild;
            }
        }
        return result;
    }
}
