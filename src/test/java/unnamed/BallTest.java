/*
 * Checks Ball's flight one ball at a time, outside any match: each case places a ball, steps it
 * with move() and asserts on its velocity and position afterwards, plus a check that Vec3's
 * squared distance stays in range across the pitch.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class BallTest {

	private static Ball flying(int x, int y, int z, int vx, int vy, int vz) {
		// Friction and bounce are static, so each ball sets them again rather than taking values
		// left by another test.
		Ball.friction = 0xCC;
		Ball.bounce = 0xC0;
		Ball ball = new Ball(10);
		ball.position.set(x, y, z);
		ball.velocity.set(vx, vy, vz);
		return ball;
	}

	private static void fly(Ball ball, int ticks) {
		for (int i = 0; i < ticks; i++) {
			ball.move();
		}
	}

	@Test
	public void postsAndTheBarReflectTheBallSlower() {
		Ball post = flying(-23808, -141456, 2000, 0, -2000, 0);
		fly(post, 6);
		assertTrue(post.velocity.y > 0);
		assertTrue(post.velocity.length() < 2000);
		// Off-centre on the bar, the ball goes up and back.
		Ball bar = flying(0, -141456, 13824 + 400, 0, -2000, 230);
		fly(bar, 4);
		assertTrue(bar.velocity.y > 0 && bar.velocity.z > 0);
		assertTrue(bar.velocity.length() < 2000);
	}

	@Test
	public void theNetStopsTheBallAndTheBoardSendsItBack() {
		Ball net = flying(0, -140000, 2000, 0, -3000, 0);
		fly(net, 40);
		assertTrue(net.position.y > -153088 && net.position.y < -147456);
		Ball board = flying(60000, -150000, 2000, 0, -3000, 0);
		fly(board, 4);
		assertTrue(board.velocity.y > 0);
		assertTrue(board.position.y > -154368);
	}

	@Test
	public void aLobBouncesLowerEachTimeThenRollsToAStop() {
		Ball ball = flying(0, 0, 0, 1000, 0, 2000);
		int highest = 0, bounces = 0, lastBounce = Integer.MAX_VALUE;
		for (int i = 0; i < 400; i++) {
			int vz = ball.velocity.z;
			ball.move();
			highest = Math.max(highest, ball.position.z);
			// A rebound is a tick where vertical velocity turns from negative to positive, and
			// each one must be smaller than the one before.
			if (vz < 0 && ball.velocity.z > 0) {
				assertTrue(ball.velocity.z < lastBounce);
				lastBounce = ball.velocity.z;
				bounces++;
			}
		}
		assertTrue(bounces >= 2);
		assertTrue(highest > 0);
		assertEquals(0, ball.position.z);
		assertEquals(0, ball.velocity.length());
	}

	@Test
	public void distancesAcrossThePitchDoNotOverflow() {
		Vec3 corner = new Vec3(-122880, -147456, 0);
		// Corner to corner, dx is 245760 and dy 294912, so squared distance / 256 is 575668224:
		// under Integer.MAX_VALUE and four times the 143917056 from corner to centre.
		int across = corner.distanceSq(new Vec3(122880, 147456, 0));
		assertTrue(across > GolfScreen.viewRangeSq);
		assertTrue(across > corner.distanceSq(new Vec3(0, 0, 0)));
	}
}
