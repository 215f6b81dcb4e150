// Stand-in for the camera view module's SizeMap (a device library not served anywhere): sizes
// grouped by their aspect ratio.
package com.google.android.cameraview;

import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public class SizeMap {
    private final TreeMap<AspectRatio, SortedSet<Size>> ratios = new TreeMap<>();

    /** Adds the size under its ratio; false if it was there already. */
    public boolean add(Size size) {
        AspectRatio ratio = AspectRatio.of(size.getWidth(), size.getHeight());
        SortedSet<Size> sizes = ratios.get(ratio);
        if (sizes == null) ratios.put(ratio, sizes = new TreeSet<>());
        return sizes.add(size);
    }

    public Set<AspectRatio> ratios() {
        return ratios.keySet();
    }

    public SortedSet<Size> sizes(AspectRatio ratio) {
        return ratios.get(ratio);
    }
}
