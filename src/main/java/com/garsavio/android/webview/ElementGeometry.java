/*
 * Integer geometry for positioning: the per-axis displacement of one box against a container,
 * clamping an offset so that a point stays at or past the origin, and boxes or points at an anchor
 * as ScreenCoordinate resolves it.
 */
package com.garsavio.android.webview;

import com.garsavio.android.logging.Bounds;
import com.garsavio.android.logging.ScreenCoordinate;

public class ElementGeometry {
	/**
	 * Returns {x, y} displacements; float bounds are cast to int, so fractions are truncated
	 * before any comparison.
	 */
	public static int[] computeOffsets(Bounds containerBounds, Bounds movingBounds, boolean isFlippingEnabled) {
		return new int[] {
				axisOffset((int) movingBounds.x, (int) movingBounds.width, (int) containerBounds.x, (int) containerBounds.width, isFlippingEnabled),
				axisOffset((int) movingBounds.y, (int) movingBounds.height, (int) containerBounds.y, (int) containerBounds.height, isFlippingEnabled)
		};
	}

	/**
	 * Computes the displacement along one axis for a span A that does not lie
	 * completely inside span B. Returns 0 when no displacement is needed.
	 */
	private static int axisOffset(int startA, int spanA, int startB, int spanB, boolean isFlippingEnabled) {
		int delta = 0;
		int endA = startA + spanA;
		int endB = startB + spanB;

		// Example without flipping: B spans 0..100 and A starts at 90 with span 20. The overlap is
		// 10, A is smaller than B and starts after it, so the result is the end overshoot 110-100
		// = 10.
		int overlap = Math.max(0, Math.min(endA, endB) - Math.max(startA, startB));
		boolean doesNotFit = overlap < spanA;
		boolean overlapsPartiallyWhenNotFlipping = overlap < spanB;

		// Without flipping, a box that already covers the whole container (overlap equal to B's
		// span) is left at 0.
		if (doesNotFit && (isFlippingEnabled || overlapsPartiallyWhenNotFlipping)) {
			boolean mustFlipDueToMissingPart = spanA < spanB;
			if (mustFlipDueToMissingPart) {
				delta = startA - startB;
				if (delta > 0) {
					delta = (startA + spanA) - (startB + spanB);
				}
			}
			else {
				delta = (startA + spanA) - (startB + spanB);
				if (delta > 0 || isFlippingEnabled) {
					delta = startA - startB;
				}
			}
		}
		return delta;
	}

	/**
	 * Mutates and returns the same array: offset[0] -30 with localX 10 gives a global -20, so
	 * offset[0] becomes -10.
	 */
	static int[] clampToOrigin(int[] offset, int localX, int localY) {
		int globalX = offset[0] + localX;
		if (globalX < 0) {
			offset[0] -= globalX;
		}

		int globalY = offset[1] + localY;
		if (globalY < 0) {
			offset[1] -= globalY;
		}
		return offset;
	}

	static Bounds anchorRect(Bounds bounds, String anchor) {
		ScreenCoordinate coord = new ScreenCoordinate(bounds, anchor);

		float radius = 5;
		float diameter = radius * 2;
		return new Bounds(coord.getX() - radius, coord.getY() - radius, diameter, diameter);
	}

	static int[] anchorPoint(Bounds bounds, String anchor) {
		ScreenCoordinate coord = new ScreenCoordinate(bounds, anchor);
		return new int[] { (int) coord.getX(), (int) coord.getY() };
	}
}
