/*
 * Tests whether a float point lies strictly inside an integer-sized rectangle.
 */
package com.brivevik.GumpsChocolatePuzzle;

public class Rect {

    public static boolean isPointInRect(float tx, float ty, int rx, int ry, int rw, int rh) {
        // Strict comparisons reject points exactly on an edge, e.g. tx equal to rx.
        return tx > rx && tx < rx + rw && ty > ry && ty < ry + rh;
    }

}
