/*
 * Holds a point's x, y and dx, dy; toString prints x and y.
 */
package com.garvivo.echomirrormagic.Activity;

class Points {
    float x;
    float y;
    public float dx;
    public float dy;

    @Override
    public String toString() {
        return x + ", " + y;
    }
}
