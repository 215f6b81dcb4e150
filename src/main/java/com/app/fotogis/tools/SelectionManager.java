package com.app.fotogis.tools;

import java.io.Serializable;
import java.util.LinkedHashSet;

/**
 * The photos selected in a list, keyed by image file path. Serializable, so a fragment keeps the
 * selection in its saved state.
 */
public class SelectionManager implements Serializable {

    private final LinkedHashSet<String> selected = new LinkedHashSet<>();

    /**
     * Selects the path, or deselects it when it is selected already.
     */
    public void handleSelection(String path) {
        if (!selected.remove(path)) {
            selected.add(path);
        }
    }

    public boolean contains(String path) {
        return selected.contains(path);
    }

    public int size() {
        return selected.size();
    }

    public boolean isEmpty() {
        return selected.isEmpty();
    }

    public void clear() {
        selected.clear();
    }
}
