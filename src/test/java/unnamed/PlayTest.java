/*
 * Runs whole matches through Emulator to check the CPU side's play, the keeper, half-time,
 * full-time, extra time and penalties, sending off and pausing. The game starts once per test run,
 * so GolfScreen's statics carry over between tests; each test sets what it needs and the clock
 * limit is restored after each.
 */
package unnamed;

import static org.junit.Assert.*;

import app.App;

import org.junit.After;
import org.junit.Test;

public class PlayTest {

	@After
	public void restoreTheClock() {
		// Two tests shorten matches to one minute; without this the next test would inherit it.
		GolfScreen.timeLimitMinutes = 5;
	}

	@Test
	public void theCpuPlaysAndScoresWhileTheMatesKeepTheirShape() throws Exception {
		Emulator.openPlay();
		// An array lets the lambda count the ticks a kind 2 player carries the ball.
		final int[] cpuHeld = { 0 };
		assertTrue(Emulator.run(4000, () -> {
			Ball carrier = GolfScreen.ballCarrier;
			cpuHeld[0] += carrier != null && carrier.kind == 2 ? 1 : 0;
			return GolfScreen.scoreB > 0;
		}));
		assertTrue(cpuHeld[0] > 0);
		// With the user idle, his defenders keep between the CPU's carrier and their goal, half
		// way from their formation place toward the ball.
		final Vec3 ball = GolfScreen.matchBall.position;
		synchronized (Io.instance) {
			// userRestarts always gives false, so this waits only for shotType 1 while taking the
			// user's restarts.
			Emulator.run(600, () -> Emulator.userRestarts() || GolfScreen.shotType == 1);
			Ball carrier = Ball.findPlayer(2, 1, null, false);
			carrier.position.set(0, 20000, 0);
			carrier.takeBall();
			Emulator.ticks(40);
		}
		assertEquals(2, GolfScreen.ballCarrier.kind);
		for (int i = 0; i < GolfScreen.balls.length; i++) {
			Ball back = GolfScreen.balls[i];
			if (back.kind == 1 && back.role == 4 && back != GolfScreen.playerBall) {
				assertTrue(back.position.y > ball.y);
				// The expected y is the midpoint of formation place and ball, within 12288 (48
				// pixels): with formationY 60000 and the ball at 20000, a back must stand near
				// 40000.
				assertEquals((back.formationY + ball.y) / 2, back.position.y, 12288);
			}
		}
	}

	@Test
	public void theKeeperCatchesAShotAtHimButNotOneInTheCorner() throws Exception {
		Emulator.openPlay();
		final Ball keeper = Ball.findPlayer(2, 8, null, false);
		synchronized (Io.instance) {
			Emulator.run(60, () -> GolfScreen.ballCarrier == null && keeper.state == 1);
			// The ball starts in line with the keeper and moves 1500 a tick toward negative y.
			GolfScreen.matchBall.position.set(keeper.position.x, -110000, 0);
			GolfScreen.matchBall.velocity.set(0, -1500, 0);
			assertTrue(Emulator.run(40, () -> GolfScreen.ballCarrier == keeper));

			GolfScreen.ballCarrier = null;
			keeper.position.set(0, -144896, 0);
			GolfScreen.matchBall.position.set(0, -100000, 0);
			// The sideways -1300 a tick takes the ball away from the keeper at x 0, and it must
			// give scoreA a goal within 60 ticks.
			GolfScreen.matchBall.velocity.set(-1300, -3000, 0);
			assertTrue(Emulator.run(60, () -> GolfScreen.scoreA == 1));
		}
	}

	@Test
	public void aMatchRunsToHalfTimeAndFullTimeThenBackToTheMenu() throws Exception {
		GolfScreen.timeLimitMinutes = 1;
		GolfScreen first = Emulator.openPlay();
		assertTrue(Emulator.run(3000, () -> Emulator.userRestarts() || GolfScreen.subPhase == 2));
		assertTrue(GolfScreen.sideSwapped);
		assertEquals(2, GolfScreen.shotType);
		assertTrue(Emulator.run(6000, () -> {
			Emulator.userRestarts();
			if (GolfScreen.subPhase < 3) {
				// Keeping scoreB a goal ahead while subPhase is below 3 avoids the level score the
				// next test uses to reach extra time.
				GolfScreen.scoreB = (byte) (GolfScreen.scoreA + 1);
			}
			// A kick started on each tick of the 89th minute: the last leaves the foot after the
			// whistle.
			if (GolfScreen.minutes == 89 && GolfScreen.shotType == 1) {
				GolfScreen.playerBall.takeBall();
				GolfScreen.playerBall.kick(128, 0);
			}
			return App.competition.screen == null;
		}));
		Emulator.ticks(2);
		assertTrue(App.menu.isReady());
		assertEquals(90, GolfScreen.minutes);
		// With no match waiting the menu has no TACTICS row.
		Emulator.touch(120, 195);
		Emulator.ticks(2);
		assertTrue(App.menu.isReady());
		App.competition.play();
		Emulator.ticks(2);
		assertNotSame(first, App.competition.screen);
		assertEquals("MIN. 0", GolfScreen.timeText);
	}

	@Test
	public void aDrawGoesToExtraTimeThenPenaltiesBothSidesTake() throws Exception {
		GolfScreen.timeLimitMinutes = 1;
		Emulator.openPlay();
		final boolean[] seen = new boolean[3];
		assertTrue(Emulator.run(20000, () -> {
			Emulator.userRestarts();
			if (GolfScreen.subPhase < 5) {
				// Holding both scores at 0 until subPhase 5 keeps every period level.
				GolfScreen.scoreA = GolfScreen.scoreB = 0;
			}
			seen[0] |= GolfScreen.subPhase == 3;
			if (GolfScreen.shotType == 8 && GolfScreen.phase == 3) {
				seen[1] |= GolfScreen.cpuTurn;
				if (!GolfScreen.cpuTurn && GolfScreen.swingStep < 2 && Io.instance.keyState == 0) {
					seen[2] = true;
					Emulator.button(0);
				}
			}
			return App.competition.screen == null;
		}));
		assertTrue(seen[0] && seen[1] && seen[2]);
		assertTrue(GolfScreen.subPhase >= 6);
		assertTrue(GolfScreen.scoreC != GolfScreen.scoreD);
	}

	@Test
	public void aTackleFromBehindSendsThePlayerOff() throws Exception {
		Emulator.openPlay();
		final Ball me = GolfScreen.playerBall;
		int role = me.role;
		int before = GolfScreen.countBallsOfType(1, role);
		synchronized (Io.instance) {
			Emulator.run(40, () -> GolfScreen.cooldown == 0);
			Ball carrier = Ball.findPlayer(2, 2, null, false);
			carrier.position.set(me.position.x, me.position.y + 4096, 0);
			carrier.takeBall();
			Emulator.ticks(1);
			// He runs for the user's goal, away from the user standing behind him.
			me.position.set(carrier.position.x, carrier.position.y - 4096, 0);
			me.facing = me.targetFacing = 270;
			// The drag start is the player's own pixel position, by the same >> 8 as the touch
			// helpers.
			App.competition.screen.dragStartX = me.position.x >> 8;
			App.competition.screen.dragStartY = me.position.y >> 8;
			Emulator.button(0);
			assertTrue(Emulator.run(6, () -> me.state == 71));
		}
		// Within 600 ticks flag 64 must be set, the player beyond x 122880 (480 pixels) either
		// way, and his side one fewer in his role.
		assertTrue(Emulator.run(600, () -> (me.flags & 64) != 0));
		assertTrue(Math.abs(me.position.x) > 122880);
		assertEquals(before - 1, GolfScreen.countBallsOfType(1, role));
	}

	@Test
	public void losingTheScreenPausesUntilFire() throws Exception {
		Emulator.openPlay();
		Io.instance.hideNotify();
		assertTrue(App.bHidePause && Io.instance.paused);
		// Holds the ball's y; twenty ticks while paused must leave it unchanged, since Io.step
		// skips the screen's tick.
		int ticks = GolfScreen.matchBall.position.y;
		Emulator.ticks(20);
		assertEquals(ticks, GolfScreen.matchBall.position.y);
		// Key index 4 is fire, which must clear both pause flags.
		Emulator.key(4);
		assertFalse(App.bHidePause || Io.instance.paused);
	}
}
