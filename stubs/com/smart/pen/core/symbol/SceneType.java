/*
 * Stand-in for the pen maker's SDK (com.smart.pen.core): the paper the pen's coordinates cover,
 * with its size in pen units (0.01 mm).
 */
package com.smart.pen.core.symbol;

public enum SceneType {
    A4(21000, 29700);

    public final int width;
    public final int height;

    SceneType(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
