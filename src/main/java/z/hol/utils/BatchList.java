package z.hol.utils;

import java.util.ArrayList;
import java.util.List;

/** Collects items up to a capacity; takeAll hands them over and empties the batch. */
public class BatchList<T> {
    private final int capacity;
    private List<T> items = new ArrayList<T>();

    public BatchList(int capacity) {
        this.capacity = capacity;
    }

    public void add(T item) {
        items.add(item);
    }

    public boolean hasSpace() {
        return items.size() < capacity;
    }

    public boolean isNotEmpty() {
        return !items.isEmpty();
    }

    public List<T> takeAll() {
        List<T> all = items;
        items = new ArrayList<T>();
        return all;
    }
}
