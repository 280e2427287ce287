package net.minecraft;

/** Stand-in for BlockPos and its mutable form. */
public class class_2338 {
    protected int x;
    protected int y;
    protected int z;

    public class_2338(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Only x and z have getters here; the game's BlockPos also returns y.
     */
    public int method_10263() {
        return x;
    }

    public int method_10260() {
        return z;
    }

    public static class class_2339 extends class_2338 {
        public class_2339() {
            super(0, 0, 0);
        }

        public class_2339 method_10103(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }
    }
}
