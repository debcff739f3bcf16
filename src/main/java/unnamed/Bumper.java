/*
 * Tests a moving Ball against fixed collision shapes and changes the ball's position and velocity
 * when it hits one. collide picks the test from type: a flat plane crossed along z, y or x (types
 * 1, 2, 3), a rounded edge along x or z (types 4, 6), or a sphere-like reach around bounds (type
 * 0). The four static scratch vectors are shared by every Bumper. slideX and slideZ keep tmpA and
 * tmpB while solveImpact uses tmpC and tmpD, so two collisions must not run at the same time.
 */
package unnamed;

public final class Bumper {

	public int type;
	public Vec3 bounds;
	public int width, height, depth;
	public int force;

	/**
	 * Shared scratch vectors that every instance reuses. tmpA and tmpB belong to the slide
	 * methods, and tmpC and tmpD belong to solveImpact, so the nested call does not overwrite
	 * them.
	 */
	private static final Vec3 tmpA = new Vec3();
	private static final Vec3 tmpB = new Vec3();
	private static final Vec3 tmpC = new Vec3();
	private static final Vec3 tmpD = new Vec3();

	public Bumper(int type, int x, int y, int z, int width, int height, int depth, int force) {
		this.type = type;
		this.bounds = new Vec3(x, y, z);
		this.width = width;
		this.height = height;
		this.depth = depth;
		this.force = force;
	}

	/**
	 * Returns -1 for a miss, including types 5 and above 6, which match no case. Plane and edge
	 * tests return 0 on a hit, while type 0 returns solveImpact's impact distance. Any hit clears
	 * GolfScreen.settleFlag.
	 */
	public final int collide(Ball ball) {
		int hit = -1;

		switch (type) {
			case 0:
				hit = solveImpact(ball.position, ball.velocity, width);
				break;

			case 1:
				hit = bounceZ(ball);
				break;

			case 2:
				hit = bounceY(ball);
				break;

			case 3:
				hit = bounceX(ball);
				break;

			case 4:
				hit = slideX(ball);
				break;

			case 6:
				hit = slideZ(ball);
				break;
		}

		if (hit != -1) {
			GolfScreen.settleFlag = 0;
		}

		return hit;
	}

	private int bounceZ(Ball ball) {
		if (ball.velocity.z == 0) {
			return -1;
		}

		int startZ = ball.position.z;
		int endZ = startZ + ball.velocity.z;

		// Rejects the step when both its start and end lie strictly on one side of the plane. A
		// start or end exactly on the plane counts as a crossing.
		if (startZ < bounds.z && endZ < bounds.z || startZ > bounds.z && endZ > bounds.z) {
			return -1;
		}

		// Moves the plane target 640 back toward the start before scaling. scale is the fraction
		// of the step taken, with 8 fraction bits. For example, startZ 1000, velocity.z -2000 and
		// bounds.z 0 give travel -360 and scale (-360 << 8) / -2000 = 46, about 0.18 of the step.
		int travel = bounds.z - startZ + (bounds.z > startZ ? -640 : 640);
		int scale = (travel << 8) / ball.velocity.z;

		int hitX = ball.position.x + (ball.velocity.x * scale >> 8);
		int hitY = ball.position.y + (ball.velocity.y * scale >> 8);
		// The z of the hit is placed on the side of the plane the ball arrived from, by a fixed
		// offset that depends on the sign of velocity.z.
		int hitZ = bounds.z + (ball.velocity.z > 0 ? -896 : 256);

		if (hitX >= bounds.x && hitX <= bounds.x + width && hitY >= bounds.y && hitY <= bounds.y + height) {
			ball.position.set(hitX, hitY, hitZ);

			// The ball (kind 10) has its z velocity reflected and damped by force; other kinds are
			// pushed back one step.
			if (ball.kind == 10) {
				ball.velocity.z = -ball.velocity.z;
				ball.velocity.damp(force);
			} else {
				ball.position.z -= ball.velocity.z;
			}

			return 0;
		}

		return -1;
	}

	private int bounceY(Ball ball) {
		if (ball.velocity.y == 0) {
			return -1;
		}

		int startY = ball.position.y;
		int endY = startY + ball.velocity.y;

		if (startY < bounds.y && endY < bounds.y || startY > bounds.y && endY > bounds.y) {
			return -1;
		}

		int travel = bounds.y - startY + (bounds.y > startY ? -640 : 640);
		int scale = (travel << 8) / ball.velocity.y;

		int hitX = ball.position.x + (ball.velocity.x * scale >> 8);
		int hitY = bounds.y + (ball.velocity.y > 0 ? -256 : 256);
		int hitZ = ball.position.z + (ball.velocity.z * scale >> 8);

		// A projected z below 0 is raised to 0 before the rectangle test, so a low trajectory is
		// tested at ground level.
		if (hitZ < 0) hitZ = 0;

		if (hitX >= bounds.x && hitX <= bounds.x + width && hitZ >= bounds.z && hitZ <= bounds.z + depth) {
			ball.position.set(hitX, hitY, hitZ);

			if (ball.kind == 10) {
				ball.velocity.y = -ball.velocity.y;
				ball.velocity.damp(force);
			} else {
				ball.position.y -= ball.velocity.y;
			}

			return 0;
		}

		return -1;
	}

	private int bounceX(Ball ball) {
		if (ball.velocity.x == 0) {
			return -1;
		}

		int startX = ball.position.x;
		int endX = startX + ball.velocity.x;

		if (startX < bounds.x && endX < bounds.x || startX > bounds.x && endX > bounds.x) {
			return -1;
		}

		int travel = bounds.x - startX + (bounds.x > startX ? -640 : 640);
		int scale = (travel << 8) / ball.velocity.x;

		int hitX = bounds.x + (ball.velocity.x > 0 ? -256 : 256);
		int hitY = ball.position.y + (ball.velocity.y * scale >> 8);
		int hitZ = ball.position.z + (ball.velocity.z * scale >> 8);

		if (hitZ < 0) hitZ = 0;

		if (hitY >= bounds.y && hitY <= bounds.y + height && hitZ >= bounds.z && hitZ <= bounds.z + depth) {
			ball.position.set(hitX, hitY, hitZ);

			if (ball.kind == 10) {
				ball.velocity.x = -ball.velocity.x;
				ball.velocity.damp(force);
			} else {
				ball.position.x -= ball.velocity.x;
			}

			return 0;
		}

		return -1;
	}

	// Reflects the ball velocity off a rounded edge running along x
	private int slideX(Ball ball) {
		// Projects the problem across the edge's axis: start x is pinned to bounds.x and the x
		// velocity is removed. The edge then becomes a point in the y-z plane for solveImpact,
		// with height as the margin.
		tmpA.set(ball.position);
		tmpA.x = bounds.x;

		tmpB.set(ball.velocity);
		tmpB.x = 0;

		int hit = solveImpact(tmpA, tmpB, height);
		if (hit == -1) return -1;

		// Advances the start along the projected velocity by the impact distance, then restores
		// the real x to test whether the contact lies within the edge's length.
		tmpB.setLength(hit);
		tmpA.x = ball.position.x;
		tmpA.add(tmpB);

		if (tmpA.x >= bounds.x && tmpA.x <= bounds.x + width) {
			tmpA.subtract(bounds);
			tmpA.x = 0;
			// The normal must be a unit (256) for the scale below to give a reflection.
			tmpA.setLength(256);

			int dot = ball.velocity.dot(tmpA);
			int mag = tmpA.length();
			// Twice the velocity's component along the unit normal, kept with 8 fraction bits.
			// Taking the normal scaled by this from the velocity mirrors the velocity about the
			// contact plane.
			int scale = (dot << 8) / mag << 1;

			tmpA.damp(scale);
			ball.velocity.subtract(tmpA);
			ball.velocity.damp(force);
			return 0;
		}

		return -1;
	}

	// Reflects the ball velocity off a rounded edge running along z
	private int slideZ(Ball ball) {
		tmpA.set(ball.position);
		// Same projection as slideX, with the edge running along z and width as the margin.
		tmpA.z = bounds.z;

		tmpB.set(ball.velocity);
		tmpB.z = 0;

		int hit = solveImpact(tmpA, tmpB, width);
		if (hit == -1) return -1;

		tmpB.setLength(hit);
		tmpA.z = ball.position.z;
		tmpA.add(tmpB);

		if (tmpA.z >= bounds.z && tmpA.z <= bounds.z + depth) {
			tmpA.subtract(bounds);
			tmpA.z = 0;
			tmpA.setLength(256);

			int dot = ball.velocity.dot(tmpA);
			int mag = tmpA.length();
			int scale = (dot << 8) / mag << 1;

			tmpA.damp(scale);
			ball.velocity.subtract(tmpA);

			// Kinds other than the ball (10) use a fixed damping of 76.
			if (ball.kind == 10) {
				ball.velocity.damp(force);
			} else {
				ball.velocity.damp(76);
			}

			return 0;
		}

		return -1;
	}

	// Distance along dir at which start comes within margin of bounds, or -1 if it does not
	private int solveImpact(Vec3 start, Vec3 dir, int margin) {
		// Cheap early exit: if this step is shorter than the gap left after subtracting reach, the
		// shape cannot be reached.
		int distance = bounds.distance(start);
		int reach = margin + 640;

		if (dir.length() < distance - reach) {
			return -1;
		}

		tmpC.set(dir);
		tmpC.setLength(256);

		tmpD.set(bounds);
		tmpD.subtract(start);

		int dot = tmpC.dot(tmpD);
		// A non-positive dot means bounds is not ahead along dir, so the ball is moving away or
		// sideways.
		if (dot <= 0) return -1;

		int len = tmpD.length();
		// The >> 8 rescales the squared terms, so len * len must still fit in an int.
		int term1 = len * len >> 8;
		int term2 = dot * dot >> 8;
		// len squared minus the projection squared is the squared distance from bounds to the line
		// of travel. When that is at least reach squared, the line passes outside reach.
		int diff = term1 - term2;
		int lim = reach * reach >> 8;

		if (diff >= lim) return -1;

		int rem = lim - diff;
		if (rem < 0) return -1;

		int sqrtRem = Vec3.isqrt(rem);
		// The square root of a value scaled down by 8 bits is scaled down by 4, so << 4 restores
		// it. Subtracting this half-chord from the projection gives the distance to the first
		// contact.
		int result = dot - (sqrtRem << 4);

		int curDist = dir.length();
		// Contact beyond this step's length is not a hit yet.
		if (curDist < result) return -1;

		return result;
	}
}
