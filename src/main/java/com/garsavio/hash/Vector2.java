package com.garsavio.hash;

/**
 * 2-D vector of a touch path.
 */
public class Vector2 {
    public float x;
    public float y;

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** a - b */
    public static Vector2 subtract(Vector2 a, Vector2 b) {
        return new Vector2(a.x - b.x, a.y - b.y);
    }

    /** Scales to length 1; a zero vector stays zero. */
    public void normalize() {
        float length = (float) Math.sqrt(x * x + y * y);
        if (length > 0) {
            x /= length;
            y /= length;
        }
    }

    /** Cross product of the two vectors taken at unit length: the sine of the angle between them. */
    public double normalizedCross(Vector2 other) {
        double lengths = Math.sqrt(x * x + y * y) * Math.sqrt(other.x * other.x + other.y * other.y);
        return lengths == 0 ? 0 : (x * other.y - y * other.x) / lengths;
    }
}
