package com.galsaria.utils;

/**
 * Integer rectangle for sprite source and destination areas. width and height always follow
 * right - left and bottom - top.
 */
public class Rect {
	public int left, top, right, bottom;
	public int width, height;

	public final void set(int mLeft, int mTop, int mRight, int mBottom) {
		left=mLeft;
		top=mTop;
		right=mRight;
		bottom=mBottom;
		width=right-left;
		height=bottom-top;
	}

	public final void set(Rect source) {
		set(source.left, source.top, source.right, source.bottom);
	}
}
