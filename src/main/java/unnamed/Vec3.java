package unnamed;

/**
 * Vector in fixed point with 8 fractional bits. distanceSq gives the squared distance divided by
 * 256.
 */
public final class Vec3 {

	public int x, y, z;

	public Vec3() {
	}

	public Vec3(int x, int y, int z) {
		set(x, y, z);
	}

	public final void set(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public final void set(Vec3 v) {
		set(v.x, v.y, v.z);
	}

	public final void setXY(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final void copyXYFrom(Vec3 v) {
		setXY(v.x, v.y);
	}

	public final void add(Vec3 v) {
		x += v.x;
		y += v.y;
		z += v.z;
	}

	public final void subtract(Vec3 v) {
		x -= v.x;
		y -= v.y;
		z -= v.z;
	}

	/**
	 * Multiplies by f / 256.
	 */
	public final void damp(int f) {
		x = x * f >> 8;
		y = y * f >> 8;
		z = z * f >> 8;
	}

	/**
	 * Sets the length to n, keeping the direction; a zero vector stays zero.
	 */
	public final void setLength(int n) {
		int len = length();
		if (len != 0) {
			x = (int) ((long) x * n / len);
			y = (int) ((long) y * n / len);
			z = (int) ((long) z * n / len);
		}
	}

	/**
	 * The product >> 8, so the dot with a vector of length 256 is a projected length.
	 */
	public final int dot(Vec3 v) {
		return (int) (((long) x * v.x + (long) y * v.y + (long) z * v.z) >> 8);
	}

	public final int length() {
		return isqrt((long) x * x + (long) y * y + (long) z * z);
	}

	public final int distance(Vec3 v) {
		return isqrt(squared(v));
	}

	/**
	 * Squared distance / 256, capped so that it never overflows.
	 */
	public final int distanceSq(Vec3 v) {
		return (int) Math.min(squared(v) >> 8, Integer.MAX_VALUE);
	}

	private long squared(Vec3 v) {
		long dx = x - v.x, dy = y - v.y, dz = z - v.z;
		return dx * dx + dy * dy + dz * dz;
	}

	public static int isqrt(long n) {
		if (n <= 0) {
			return 0;
		}
		long r = (long) Math.sqrt((double) n);
		while (r * r > n) {
			r--;
		}
		while ((r + 1) * (r + 1) <= n) {
			r++;
		}
		return (int) r;
	}
}
