/*
 * A float rectangle given by its top-left corner, width and height, with helpers for overlap,
 * containment, anchor points and conversion. Anchor points come from pointAt, which places a
 * zero-size Bounds at a fraction of the width and height.
 */
package com.garsavio.android.logging;

import android.graphics.Rect;

public class Bounds {

	public float x;
	public float y;
	public float width;
	public float height;

	public Bounds(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.height = height;
		this.width = width;
	}

	/**
	 * Assumes an overlap exists; without one, width or height comes out negative, which is why
	 * intersection checks intersects first.
	 */
	private Bounds intersect(Bounds b) {
		float x1 = this.x;
		float x2 = this.x + this.width;
		float y1 = this.y;
		float y2 = this.y + this.height;

		float x3 = b.x;
		float x4 = b.x + b.width;
		float y3 = b.y;
		float y4 = b.y + b.height;

		float x = Math.max(x1, x3);
		float y = Math.max(y1, y3);
		float width = Math.min(x2, x4) - x;
		float height = Math.min(y2, y4) - y;

		return new Bounds(x, y, width, height);

	}

	private Bounds pointAt(float posX, float posY) {
		// Example: (0,0,100,50) at fractions 0.5, 0.5 gives (50,25,0,0); the 0.1 and 0.9 fractions
		// below keep points 10% inside the edges.
		float targetX = this.x + this.width * posX;
		float targetY = this.y + this.height * posY;
		return new Bounds(targetX, targetY, 0, 0);
	}

	/**
	 * Measured between origins, so for zero-size anchor points it is the distance between the
	 * points.
	 */
	public float distanceTo(Bounds b) {
		return (float) Math.sqrt(Math.pow(this.y - b.y, 2)
				+ Math.pow(this.x - b.x, 2));
	}

	public float centerX() {
		return this.x + (this.width / 2);
	}

	public float centerY() {
		return this.y + (this.height / 2);
	}

	public Bounds center() {
		return pointAt(0.5f, 0.5f);
	}

	public Bounds leftMiddle() {
		return pointAt(0.1f, 0.5f);
	}

	public Bounds rightMiddle() {
		return pointAt(0.9f, 0.5f);
	}

	public Bounds topCenter() {
		return pointAt(0.5f, 0.1f);
	}

	public Bounds topLeft() {
		return pointAt(0.1f, 0.1f);
	}

	public Bounds topRight() {
		return pointAt(0.9f, 0.1f);
	}

	public String toText() {
		// Each value is cut to an int, so 10.9 prints as 10.
		return ((int) this.x + "," + (int) this.y + "," + (int) this.width + "," + (int) this.height);
	}

	/**
	 * The origin is scaled too, so the rectangle moves as well as grows.
	 */
	public void scale(float zoomFactor) {
		this.y *= zoomFactor;
		this.x *= zoomFactor;
		this.height *= zoomFactor;
		this.width *= zoomFactor;

	}

	public boolean contains(Bounds b) {
		// Edges are inclusive, so a Bounds contains itself.
		return this.y <= b.y && this.x <= b.x && this.x + this.width >= b.x + b.width
				&& this.y + this.height >= b.y + b.height;
	}

	public Bounds bottomLeft() {
		return pointAt(0.1f, 0.9f);
	}

	public Bounds bottomCenter() {
		return pointAt(0.5f, 0.9f);
	}

	public Bounds bottomRight() {
		return pointAt(0.9f, 0.9f);
	}

	/*
	 * Returns the area of the Bounds
	 */
	public float area() {
		return this.height * this.width;
	}

	/*
	 * Convert bounds to an Android Rect
	 */
	public Rect toRect() {

		// Width and height are truncated separately, so x 1.6 with width 2.6 gives left 1 and
		// right 3.
		return new Rect((int) x, (int) y, (int) x + (int) width,
				(int) y + (int) height);
	}
	
	public boolean intersects(Bounds b) {
		float x1 = this.x;
		float x2 = this.x + this.width;
		float y1 = this.y;
		float y2 = this.y + this.height;

		float x3 = b.x;
		float x4 = b.x + b.width;
		float y3 = b.y;
		float y4 = b.y + b.height;

		// Comparisons are strict: (0,0,10,10) and (10,0,5,5) only share an edge and do not
		// intersect.
		return x1 < x4 && x2 > x3 && y1 < y4 && y2 > y3;

	}

	/*
	 * Returns the intersection of the two Bounds
	 */
	public Bounds intersection(Bounds b) {
		if (intersects(b)) {
			return intersect(b);
		} else {
			return null;
		}
	}

	/**
	 * Translate x and y coordinates by given values
	 */
	public void translate(float dx, float dy) {
		this.x += dx;
		this.y += dy;
	}
	/*
	 * Check if the Point is in the Bounds
	 */

	public boolean containsPoint(float pointX, float pointY) {

		return ((x <= pointX) &&

		(pointX <= x + width) &&

		(y <= pointY) &&

		(pointY <= y + height));

	}
}
