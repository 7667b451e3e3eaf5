// Stand-in for the Facebook SDK 3.x, not the real library: the old Facebook class, used only as a field type.
package com.facebook.android;

public class Facebook {
}
