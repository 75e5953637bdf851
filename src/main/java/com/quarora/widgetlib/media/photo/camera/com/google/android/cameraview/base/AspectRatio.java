/*
 * Immutable width:height ratio reduced by the greatest common divisor, so equal ratios have equal
 * fields. SizeMap uses it as a sorted key ordered by numeric value.
 */
package com.quarora.widgetlib.media.photo.camera.com.google.android.cameraview.base;

/**
 * 化到最简的宽高比，如 4:3、16:9
 */
public class AspectRatio implements Comparable<AspectRatio> {

    private final int mX;
    private final int mY;

    private AspectRatio(int x, int y) {
        mX = x;
        mY = y;
    }

    public static AspectRatio of(int x, int y) {
        int gcd = gcd(x, y);
        // For example of(1920, 1080): gcd 120 gives 16:9.
        return new AspectRatio(x / gcd, y / gcd);
    }

    private static int gcd(int a, int b) {
        while (b != 0) {
            int c = b;
            b = a % b;
            a = c;
        }
        // Returns 1 when both inputs are 0, so of(0, 0) divides without error.
        return a == 0 ? 1 : a;
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }

    public boolean matches(Size size) {
        int gcd = gcd(size.getWidth(), size.getHeight());
        // Reduces the size the same way and compares; 1280x720 reduces to 16:9 and matches.
        return mX == size.getWidth() / gcd && mY == size.getHeight() / gcd;
    }

    public float toFloat() {
        return (float) mX / mY;
    }

    public AspectRatio inverse() {
        return AspectRatio.of(mY, mX);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AspectRatio)) {
            return false;
        }
        AspectRatio ratio = (AspectRatio) o;
        return mX == ratio.mX && mY == ratio.mY;
    }

    @Override
    public int hashCode() {
        // Swaps the 16-bit halves of mX before XOR with mY, so 16:9 and 9:16 hash differently.
        return mY ^ ((mX << (Integer.SIZE / 2)) | (mX >>> (Integer.SIZE / 2)));
    }

    @Override
    public String toString() {
        return mX + ":" + mY;
    }

    @Override
    public int compareTo(AspectRatio another) {
        // Orders by numeric value, so 4:3 (1.33) comes before 16:9 (1.78).
        return Float.compare(toFloat(), another.toFloat());
    }
}
