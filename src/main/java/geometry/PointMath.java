package geometry;

import android.graphics.PointF;

/**
 * Plane geometry on touch points.
 */
public class PointMath {

    /**
     * Straight-line distance between the two points.
     */
    public static float distance(PointF p1, PointF p2) {
        float dx = p1.x - p2.x;
        float dy = p1.y - p2.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
