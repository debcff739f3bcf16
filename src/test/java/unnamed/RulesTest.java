package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class RulesTest {

	// A new match's open play, the ball sent from (x, y, z) along (vx, vy), last touched by the
	// side. The defending keeper is moved aside so he does not catch it.
	private static void send(int side, int x, int y, int z, int vx, int vy) throws Exception {
		Emulator.openPlay();
		Ball.findPlayer(y < 0 ? 2 : 1, 8, null, false).position.x = -100000;
		synchronized (Io.instance) {
			Emulator.run(60, () -> GolfScreen.shotType == 1 && GolfScreen.ballCarrier == null);
			GolfScreen.matchBall.position.set(x, y, z);
			GolfScreen.matchBall.velocity.set(vx, vy, 0);
			Ball.lastTouch = Ball.findPlayer(side, -1, null, false);
			Emulator.run(12, () -> GolfScreen.shotType != 1);
		}
	}

	@Test
	public void acrossTheGoalLine() throws Exception {
		// Side A attacks negative y: between the posts and under the bar is a goal.
		send(1, 0, -140000, 1000, 0, -2000);
		assertEquals(9, GolfScreen.shotType);
		assertEquals("1-0", GolfScreen.scoreText);
		// The side that conceded restarts from the centre.
		assertTrue(Emulator.run(600, () -> GolfScreen.phase == 3));
		assertEquals(2, GolfScreen.activeBall.kind);
		assertTrue(GolfScreen.matchBall.position.distanceSq(new Vec3()) < 65536);

		// Over the bar, last touched by the attackers: a goal kick for the defenders' keeper.
		send(1, 0, -140000, 20000, 0, -2000);
		assertEquals(7, GolfScreen.shotType);
		assertEquals(8, GolfScreen.activeBall.role);
		assertEquals(2, GolfScreen.activeBall.kind);
		assertEquals("0-0", GolfScreen.scoreText);

		// Wide of the post, last touched by the defenders: a corner for the attackers.
		send(2, 40000, -140000, 0, 0, -2000);
		assertEquals(5, GolfScreen.shotType);
		assertEquals(1, GolfScreen.activeBall.kind);
		assertTrue(GolfScreen.focusX > 115000 && GolfScreen.focusY < -140000);
	}

	@Test
	public void overTheTouchLineAThrowInForTheOtherSideThatTheUserTakes() throws Exception {
		send(1, 120000, 20000, 0, 2000, 0);
		assertEquals(3, GolfScreen.shotType);
		assertEquals(2, GolfScreen.activeBall.kind);

		send(2, -120000, 20000, 0, -2000, 0);
		assertEquals(3, GolfScreen.shotType);
		assertTrue(Emulator.run(600, () -> GolfScreen.phase == 3));
		assertSame(GolfScreen.playerBall, GolfScreen.activeBall);
		assertSame(GolfScreen.playerBall, GolfScreen.ballCarrier);
		assertTrue(GolfScreen.playerBall.position.x < -115000);
		Emulator.button(0);
		assertTrue(Emulator.run(10, () -> GolfScreen.shotType == 1 && GolfScreen.ballCarrier == null));
		assertTrue(GolfScreen.matchBall.velocity.x > 0);
	}
}
