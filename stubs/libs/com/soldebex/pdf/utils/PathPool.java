/*
 * Stand-in for the PDF SDK (com.soldebex.*): hands out Path objects for the ink renderer,
 * reusing recycled ones.
 */
package com.soldebex.pdf.utils;

import android.graphics.Path;

import java.util.concurrent.ConcurrentLinkedQueue;

public class PathPool {

    private static final PathPool INSTANCE = new PathPool();
    private final ConcurrentLinkedQueue<Path> free = new ConcurrentLinkedQueue<>();

    public static PathPool getInstance() {
        return INSTANCE;
    }

    /** An empty path, recycled if one is free. */
    public Path obtain() {
        Path path = free.poll();
        if (path == null) {
            return new Path();
        }
        path.reset();
        return path;
    }

    public void recycle(Path path) {
        free.offer(path);
    }
}
