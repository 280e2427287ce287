package dev.isxander.yacl3.api.utils;

/** Stand-in for YACL's dimension: a widget's place and size. */
public record Dimension<T extends Number>(T x, T y, T width, T height) {
    public static Dimension<Integer> ofInt(int x, int y, int width, int height) {
        return new Dimension<>(x, y, width, height);
    }

    public boolean isPointInside(double pointX, double pointY) {
        return pointX >= x.doubleValue() && pointX < x.doubleValue() + width.doubleValue()
                && pointY >= y.doubleValue() && pointY < y.doubleValue() + height.doubleValue();
    }
}
