/*
 * Turns a touch event or a coordinate string into one point, stored as a zero-sized Bounds. A
 * string is one of three things. It can be "x;y" as pixel offsets from the bounds' origin. It can
 * be "x;y" as fractions of width and height when either part has a decimal point. Or it can be one
 * of nine anchor names, matched case-insensitively. Unreadable strings fall back to the bounds'
 * center, and toCoordinateString writes the point back as truncated integers "x;y".
 */
package com.garsavio.android.logging;

import android.view.MotionEvent;

public class ScreenCoordinate {	
	public static final String CENTER = "Center";
	public static final String CENTER_LEFT = "CenterLeft";
	public static final String CENTER_RIGHT = "CenterRight";
	public static final String UPPER_CENTER = "UpperCenter";
	public static final String UPPER_LEFT = "UpperLeft";
	public static final String UPPER_RIGHT = "UpperRight";
	public static final String LOWER_CENTER = "LowerCenter";
	public static final String LOWER_LEFT = "LowerLeft";
	public static final String LOWER_RIGHT = "LowerRight";
	
	private static final String SEPARATOR = ";";
	private static final String DECIMAL_POINT = ".";
	
	Bounds point;

	public ScreenCoordinate(MotionEvent ev) {
		point = new Bounds(ev.getX(), ev.getY(), 0, 0);
	}

	public ScreenCoordinate(MotionEvent ev, Bounds offset) {
		if (offset == null) {
			offset = new Bounds(0, 0, 0, 0);
		}
		
		// Raw screen coordinates minus the offset's origin give a point relative to that origin; a
		// null offset keeps the raw position.
		point = new Bounds(ev.getRawX() - offset.x, ev.getRawY() - offset.y, 0, 0);
	}

	public ScreenCoordinate(Bounds bounds, String coordinate) {
		point = parseCoordinate(bounds, coordinate);
	}

	private Bounds offsetByFraction(Bounds bounds, float fractionX, float fractionY) {
		float x = bounds.x + bounds.width * fractionX;
		float y = bounds.y + bounds.height *fractionY;

		return new Bounds(x, y, 0, 0);
	}

	private Bounds offsetByPixels(Bounds bounds, int offsetX, int offsetY) {
		if (bounds == null) {
			bounds = new Bounds(0, 0, 0, 0);
		}
		
		return new Bounds((bounds.x + offsetX), (bounds.y + offsetY), 0, 0);
	}

	private Bounds parseCoordinate(Bounds bounds, String coordinate) {
		Bounds coord = null;		
		if (coordinate.contains(SEPARATOR)) {
			// look for coordinate string x;y
			String[] offsetDef = coordinate.split(SEPARATOR);
			// A string with more or fewer than two parts leaves coord null, so it falls back to
			// the center.
			if (offsetDef.length == 2) {
				// Both parts must lack a '.' to be read as whole pixels. For example, "10;20" on
				// bounds at (100,200) gives (110,220). A non-numeric part such as "a;b" throws
				// NumberFormatException out of the constructor instead of falling back.
				if ((offsetDef[0].contains(DECIMAL_POINT) == false) && (offsetDef[1].contains(DECIMAL_POINT) == false)) {
					int x = Integer.parseInt(offsetDef[0]);
					int y = Integer.parseInt(offsetDef[1]);
					coord = offsetByPixels(bounds, x, y);
				} else {
					// use x;y as fractions
					float x = Float.parseFloat(offsetDef[0]);
					float y = Float.parseFloat(offsetDef[1]);
					// For example, "0.5;1" on bounds at (100,200) sized 40x60 gives (100+20,
					// 200+60) = (120,260).
					coord = offsetByFraction(bounds, x, y);
				}
			}
		} else {
			// find pre-defined coordinate
			coord = resolveAnchor(bounds, coordinate);			
		}

		if (coord == null) {
			EventLogger.logError("Could not read coordinates (" + coordinate + ")");
			coord = bounds.center();
		}
		
		return coord;
	}
	
	private Bounds resolveAnchor(Bounds bounds, String coordinate) {
		if (CENTER.equalsIgnoreCase(coordinate)) {
			return bounds.center();
		} else if (CENTER_LEFT.equalsIgnoreCase(coordinate)) {
			return bounds.leftMiddle();
		} else if (CENTER_RIGHT.equalsIgnoreCase(coordinate)) {
			return bounds.rightMiddle();
		} else if (LOWER_CENTER.equalsIgnoreCase(coordinate)) {
			return bounds.bottomCenter();
		} else if (LOWER_LEFT.equalsIgnoreCase(coordinate)) {
			return bounds.bottomLeft();
		} else if (LOWER_RIGHT.equalsIgnoreCase(coordinate)) {
			return bounds.bottomRight();
		} else if (UPPER_CENTER.equalsIgnoreCase(coordinate)) {
			return bounds.topCenter();
		} else if (UPPER_LEFT.equalsIgnoreCase(coordinate)) {
			return bounds.topLeft();
		} else if (UPPER_RIGHT.equalsIgnoreCase(coordinate)) {
			return bounds.topRight();
		}
		
		return null;
	}

	public Bounds getLocation() {
		return point;
	}

	public float getX() {
		return point.x;
	}

	public float getY() {
		return point.y;
	}

	public String toCoordinateString() {
		// The cast truncates toward zero, so an x of 12.9 is written as 12.
		return (int)point.x + SEPARATOR + (int)point.y;
	}
}
