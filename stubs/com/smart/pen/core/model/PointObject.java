/*
 * Stand-in for the pen maker's SDK (com.smart.pen.core): one point the pen reports, in pen units
 * on the paper of its scene type.
 */
package com.smart.pen.core.model;

import com.smart.pen.core.symbol.SceneType;

public class PointObject {
    /** True while the pen tip is on the paper. */
    public boolean isRoute;
    public int originalX;
    public int originalY;
    public SceneType sceneType;

    public PointObject(boolean isRoute, int x, int y, SceneType sceneType) {
        this.isRoute = isRoute;
        this.originalX = x;
        this.originalY = y;
        this.sceneType = sceneType;
    }

    /** The point's x on a view {@code width} pixels wide showing the whole paper. */
    public float getSceneX(int width) {
        return (float) originalX * width / sceneType.width;
    }

    /** The point's y on a view {@code height} pixels high showing the whole paper. */
    public float getSceneY(int height) {
        return (float) originalY * height / sceneType.height;
    }
}
