// Stand-in for Minecraft 1.21.11 (Mojang names): an immutable 3D vector
package net.minecraft.world.phys;

/**
 * Lacks the game's value-based equals and hashCode, so equal vectors compare by identity.
 */
public class Vec3 {
    public static final Vec3 ZERO = new Vec3(0, 0, 0);
    public final double x, y, z;

    public Vec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3 add(double dx, double dy, double dz) { return new Vec3(x + dx, y + dy, z + dz); }
    public Vec3 scale(double f) { return new Vec3(x * f, y * f, z * f); }
    public double length() { return Math.sqrt(x * x + y * y + z * z); }
    public double horizontalDistanceSqr() { return x * x + z * z; }

    @Override
    public String toString() { return "(" + x + ", " + y + ", " + z + ")"; }
}
