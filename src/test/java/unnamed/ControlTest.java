/*
 * Drives the user's touch controls in a running match: each test opens play through Emulator,
 * moves players or the ball directly while holding the Io lock, touches the pitch or the on-screen
 * buttons, and asserts who carries the ball, how it moves and what state a player enters.
 */
package unnamed;

import static org.junit.Assert.*;

import app.App;

import org.junit.Test;

public class ControlTest {

	// Touches the pitch at a world point.
	private static void touchAt(GolfScreen g, int x, int y) {
		// Positions have 8 fractional bits, so >> 8 gives pixels, which the camera's tile origin
		// offsets onto the screen.
		Emulator.touch(g.camera.tileOriginX + (x >> 8), g.camera.tileOriginY + (y >> 8));
	}

	// The user's player holding the ball, standing still and facing up the pitch.
	private static Ball holding() throws Exception {
		GolfScreen g = Emulator.openPlay();
		Ball me = GolfScreen.playerBall;
		Emulator.ticks(1);
		// Holding the lock keeps the game loop thread from ticking between taking the ball,
		// setting the facing and the touch.
		synchronized (Io.instance) {
			me.takeBall();
			me.facing = me.targetFacing = 90;
			touchAt(g, me.position.x, me.position.y);
			Emulator.ticks(1);
		}
		return me;
	}

	// Holds the button for the ticks, then waits for the ball to leave the foot.
	private static int kickSpeed(int button, int held) throws Exception {
		// Each call opens a new match, so every measured kick starts from a fresh kick-off.
		holding();
		GolfScreen g = App.competition.screen;
		int x = g.buttonX[button] + (g.buttonWidth >> 1), y = g.buttonY + 10;
		Io.instance.pointerPressed(x, y);
		Emulator.ticks(held);
		Io.instance.pointerReleased(x, y);
		// The speed is read only after the ball has left the carrier, at most 10 ticks after
		// release.
		assertTrue(Emulator.run(10, () -> GolfScreen.ballCarrier == null));
		return GolfScreen.matchBall.velocity.length();
	}

	@Test
	public void theKickOffStartsPlayAndThePlayerRunsWhereTouched() throws Exception {
		GolfScreen g = Emulator.openPlay();
		assertEquals(1, GolfScreen.shotType);
		assertTrue(GolfScreen.matchBall.velocity.length() > 0);
		// A kick's cooldown first lets a drag steer the ball instead.
		Emulator.run(40, () -> GolfScreen.cooldown == 0);
		synchronized (Io.instance) {
			Ball me = GolfScreen.playerBall;
			int x = me.position.x;
			// The ball stays near, so control does not pass to another player.
			GolfScreen.matchBall.position.set(x + 6400, me.position.y, 0);
			GolfScreen.matchBall.velocity.set(0, 0, 0);
			// Up and to the right, so the touch stays above the buttons wherever the camera lags.
			touchAt(g, x + 15360, me.position.y - 10240);
			Emulator.ticks(8);
			assertSame(me, GolfScreen.playerBall);
			assertTrue(me.position.x > x + 2560);
		}
	}

	@Test
	public void theNearestPlayerTakesTheLooseBallAndBecomesTheUsers() throws Exception {
		Emulator.openPlay();
		final Ball mate = Ball.findPlayer(1, 4, null, false);
		synchronized (Io.instance) {
			GolfScreen.matchBall.position.set(mate.position.x + 1024, mate.position.y, 0);
			GolfScreen.matchBall.velocity.set(0, 0, 0);
			assertTrue(Emulator.run(30, () -> GolfScreen.ballCarrier == mate));
		}
		assertSame(mate, GolfScreen.playerBall);
	}

	@Test
	public void button1ShootsHarderTheLongerItIsHeldAndButton2Lobs() throws Exception {
		int shortly = kickSpeed(1, 4);
		int strong = kickSpeed(1, 16);
		// Holding 16 ticks instead of 4 must add more than 1000 to the ball's speed.
		assertTrue(strong > shortly + 1000);
		kickSpeed(2, 1);
		Vec3 v = GolfScreen.matchBall.velocity;
		assertTrue(v.z > 2 * Math.abs(v.y));
	}

	@Test
	public void button0PassesToTheMarkedMate() throws Exception {
		final Ball me = holding();
		final Ball mate = Ball.findPlayer(1, 1, me, false);
		synchronized (Io.instance) {
			// The mate is 30000 lower in y, the way the user faces, so the pass must leave with
			// negative y velocity.
			mate.position.set(me.position.x, me.position.y - 30000, 0);
			assertTrue(Emulator.run(2, () -> GolfScreen.targetBall == mate));
			Emulator.button(0);
			assertTrue(Emulator.run(10, () -> GolfScreen.pointerBall == mate && GolfScreen.ballCarrier == null));
			assertTrue(GolfScreen.matchBall.velocity.y < 0);
			assertTrue(Emulator.run(60, () -> GolfScreen.ballCarrier == mate));
		}
	}

	@Test
	public void withoutTheBallAButtonTacklesOrJumpsForAHighBall() throws Exception {
		Emulator.openPlay();
		Ball me = GolfScreen.playerBall;
		synchronized (Io.instance) {
			Emulator.run(40, () -> GolfScreen.ballCarrier == null && GolfScreen.cooldown == 0);
			// With the ball 8000 up, button 0 must lift the player off the ground within 2 ticks.
			GolfScreen.matchBall.position.set(me.position.x + 20000, me.position.y, 8000);
			Emulator.button(0);
			Emulator.ticks(2);
			assertTrue(me.position.z > 0);
		}
		Emulator.ticks(20);
		synchronized (Io.instance) {
			final Ball me2 = GolfScreen.playerBall;
			Ball carrier = Ball.findPlayer(2, 2, null, false);
			// The CPU carrier stands 20 pixels to the right with the opposite facing; button 0
			// must then put the user in state 31 and win the ball within 10 ticks.
			carrier.position.set(me2.position.x + 5120, me2.position.y, 0);
			carrier.facing = carrier.targetFacing = 180;
			carrier.takeBall();
			me2.facing = me2.targetFacing = 0;
			touchAt(App.competition.screen, me2.position.x, me2.position.y);
			Emulator.ticks(1);
			Emulator.button(0);
			Emulator.ticks(1);
			assertEquals(31, me2.state);
			assertTrue(Emulator.run(10, () -> GolfScreen.ballCarrier == me2));
		}
	}
}
