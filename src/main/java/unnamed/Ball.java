package unnamed;

import app.App;

import java.util.Random;

/**
 * Every player (kind 1 and 2), the ball (kind 10) and the props (kind 20). Positions and
 * velocities are per tick, in fixed point with 8 fractional bits.
 */
public final class Ball {

	// States; those with the controllable bit 4 in stateFlags are standing, running and the
	// throw-in stance. 121 is off the pitch after a sending-off.
	static final int STAND = 1, RUN = 11, KICK = 21, TACKLE = 31, JUMP = 41, THROW = 51, DIVE = 61, SENT_OFF = 71, OFF = 121;
	/**
	 * 256 * 2 / 3.34: the gravity under which GolfScreen's landing marker (z scaled by 856 / 256)
	 * falls where the ball lands.
	 */
	private static final int GRAVITY = 153;
	static final int GOAL_LINE = 147456, TOUCH_LINE = 122880, GOAL_MOUTH = 23808, CROSSBAR = 13824;

	/**
	 * Set per level by FieldMap.loadLevel: the rolling friction and the landing bounce, in 256ths.
	 */
	public static int friction, bounce;
	public static Sprite teamASprite, teamBSprite, keeperSprite;
	/**
	 * Where the carried ball sits relative to its carrier.
	 */
	public static final Vec3 carryOffset = new Vec3();
	public static final Vec3 shotTarget = new Vec3();
	/**
	 * The player who touched the ball last, for out of play.
	 */
	public static Ball lastTouch;

	private static final Ball[][] teams = new Ball[3][11];
	private static final Random random = new Random();
	private static final Vec3 spot = new Vec3();

	public int kind;
	public byte role, number;
	public Vec3 position = new Vec3(), velocity = new Vec3(), destination = new Vec3(), shotVector = new Vec3();
	/**
	 * 1 while the user steers the player, 2 under automatic control.
	 */
	public int controlMode;
	/**
	 * Bits 0 to 2 count down the marker over the head, 8 marks a ball on screen, 16 a player who
	 * may not touch the ball until another does, 64 one out of play.
	 */
	public int flags;
	public int state, stateFlags;
	public int facing, targetFacing;
	public int speed, maxShotPower, skill, defence;
	public int busyTimer;
	public int frame, transform;
	public int formationX, formationY;
	/**
	 * The players of this one's side.
	 */
	public Ball[] squad;

	private int stateTimer, thinkTimer;

	public Ball(int kind) {
		this.kind = kind;
		if (kind < 3) {
			squad = teams[kind];
			int i = 0;
			while (squad[i] != null) {
				i++;
			}
			squad[i] = this;
		}
	}

	public static Ball createProp(int frame, int x, int y, int z) {
		Ball prop = new Ball(20);
		prop.frame = frame;
		prop.position.set(x, y, z);
		return prop;
	}

	public final void release() {
		if (squad != null) {
			for (int i = 0; i < squad.length; i++) {
				if (squad[i] == this) {
					squad[i] = null;
				}
			}
		}
	}

	public static void initAssets() {
		try {
			teamASprite = new Sprite().load("/equipo1.spr");
			teamBSprite = new Sprite().load("/equipo2.spr");
			keeperSprite = new Sprite().load("/portero.spr");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void releaseAssets() {
		teamASprite.release();
		teamBSprite.release();
		keeperSprite.release();
		teamASprite = teamBSprite = keeperSprite = null;
	}

	public static Ball lookup(Ball[] table, int number) {
		for (int i = 0; i < table.length; i++) {
			if (table[i] != null && table[i].number == number) {
				return table[i];
			}
		}
		return null;
	}

	/**
	 * The player of the side and role nearest to (x, y), skipping those sent off; role -1 takes
	 * any outfield player, and a role nobody of the side still has falls back to that.
	 */
	public static Ball pickPlayer(int side, int role, int x, int y) {
		return nearest(side, role, null, x, y);
	}

	/**
	 * As pickPlayer, nearest to the ball or to the centre spot, never except.
	 */
	public static Ball findPlayer(int side, int role, Ball except, boolean nearBall) {
		Vec3 ball = GolfScreen.matchBall.position;
		return nearBall ? nearest(side, role, except, ball.x, ball.y) : nearest(side, role, except, 0, 0);
	}

	private static Ball nearest(int side, int role, Ball except, int x, int y) {
		Ball best = null;
		long bestDist = Long.MAX_VALUE;
		Ball[] balls = GolfScreen.balls;
		for (int i = 0; i < balls.length; i++) {
			Ball b = balls[i];
			if (b.kind == side && b != except && b.state < SENT_OFF && (role == -1 ? b.role != 8 : b.role == role)) {
				long dx = b.position.x - x, dy = b.position.y - y;
				if (dx * dx + dy * dy < bestDist) {
					bestDist = dx * dx + dy * dy;
					best = b;
				}
			}
		}
		return best == null && role != -1 ? nearest(side, -1, except, x, y) : best;
	}

	/**
	 * Stats 10 to 20. Speed 20 runs about 2.9 pixels a tick; shot power 20 gives 3328.
	 */
	public final void setStats(int speedStat, int powerStat, int skillStat, int defenceStat) {
		speed = 256 + speedStat * 24;
		maxShotPower = 768 + powerStat * 128;
		skill = skillStat;
		defence = defenceStat;
	}

	public final void setState(int newState) {
		state = newState;
		stateFlags = newState == STAND || newState == RUN || newState == THROW ? 4 : 0;
	}

	/**
	 * v signed toward the end this one's side attacks: currentSide attacks negative y.
	 */
	public final int alignY(int v) {
		return kind == GolfScreen.currentSide() ? -v : v;
	}

	private static int sin(int angle) {
		return GolfScreen.sinTable[angle];
	}

	private static int cos(int angle) {
		return GolfScreen.sinTable[angle + 90];
	}

	/**
	 * The facing, 0 to 359, that points along (dx, dy).
	 */
	private static int angleOf(int dx, int dy) {
		int best = 0;
		long bestDot = Long.MIN_VALUE;
		for (int a = 0; a < 360; a++) {
			long dot = (long) dx * cos(a) - (long) dy * sin(a);
			if (dot > bestDot) {
				bestDot = dot;
				best = a;
			}
		}
		return best;
	}

	/*-------------------------------------------------------
	 * 		Actions
	 -------------------------------------------------------*/

	/**
	 * Runs along dir (length 256) at the given speed; face turns toward it.
	 */
	public final void moveAlong(Vec3 dir, int runSpeed, int newState, boolean face) {
		velocity.x = dir.x * runSpeed >> 8;
		velocity.y = dir.y * runSpeed >> 8;
		if (face) {
			targetFacing = angleOf(dir.x, dir.y);
		}
		if (state != newState) {
			setState(newState);
		}
	}

	public final void takeBall() {
		Ball old = GolfScreen.ballCarrier;
		if (old != null) {
			old.busyTimer = 16;
		}
		GolfScreen.matchBall.velocity.set(0, 0, 0);
		GolfScreen.ballCarrier = this;
		GolfScreen.pointerBall = null;
		lastTouch = this;
		for (int i = 0; i < GolfScreen.balls.length; i++) {
			GolfScreen.balls[i].flags &= ~16;
		}
		flags |= 7;
		thinkTimer = 8;
		if (kind == GolfScreen.playerBall.kind) {
			GolfScreen.playerBall = this;
		}
	}

	/**
	 * Kicks the carried ball along facing, elevation degrees above the grass.
	 */
	public final void kick(int charge, int elevation) {
		shotVector.set(cos(facing) * cos(elevation) >> 8, -sin(facing) * cos(elevation) >> 8, sin(elevation));
		shotVector.damp(charge);
		shoot();
	}

	/**
	 * Kicks the carried ball with shotVector as its velocity; it leaves the foot when the kick
	 * ends, three ticks later.
	 */
	public final void shoot() {
		velocity.set(0, 0, velocity.z);
		setState(KICK);
		stateTimer = 3;
	}

	/**
	 * A penalty: power 0 to 40 sets the speed and the lift.
	 */
	public final void shootAt(Vec3 target, int power) {
		shotVector.set(target.x - GolfScreen.matchBall.position.x, target.y - GolfScreen.matchBall.position.y, 0);
		facing = targetFacing = angleOf(shotVector.x, shotVector.y);
		shotVector.setLength(1536 + power * 48);
		shotVector.z = power << 4;
		shoot();
	}

	/**
	 * A ground pass that rolls to the target.
	 */
	public final void passTo(Ball target) {
		shotVector.set(target.position.x - position.x, target.position.y - position.y, 0);
		facing = targetFacing = angleOf(shotVector.x, shotVector.y);
		// Rolling keeps (1024 - (256 - friction)) / 1024 of the speed each tick, so the ball
		// covers speed * 1024 / (256 - friction).
		shotVector.setLength(App.limit(shotVector.length() / 1024 * (256 - friction), 1024, 4096));
		GolfScreen.pointerBall = target;
		shoot();
	}

	/**
	 * A team mate in front, within 320 pixels on each axis, who is neither the keeper nor out of
	 * play.
	 */
	public final boolean canPassTo(Ball mate) {
		int dx = mate.position.x - position.x, dy = mate.position.y - position.y;
		return mate != this && mate.role != 8 && mate.state < SENT_OFF && (long) dx * cos(facing) - (long) dy * sin(facing) > 0 && Math.abs(dx) < 81920 && Math.abs(dy) < 81920;
	}

	/**
	 * sideways 0 jumps straight up for a high ball; otherwise a keeper dives at that speed.
	 */
	public final void jump(int sideways) {
		velocity.set(sideways, 0, sideways == 0 ? 1024 : 512);
		setState(sideways == 0 ? JUMP : DIVE);
		stateTimer = 12;
	}

	/**
	 * A sliding tackle along facing. Reaching the carrier wins the ball, unless it comes from
	 * behind him: then it is a foul and the tackler is sent off.
	 */
	public final void tackle() {
		velocity.set(cos(facing) * speed * 3 >> 9, -sin(facing) * speed * 3 >> 9, 0);
		setState(TACKLE);
		stateTimer = 10;
	}

	// Within 45 degrees of the carrier's back
	private boolean behind(Ball carrier) {
		int dx = position.x - carrier.position.x, dy = position.y - carrier.position.y;
		return (long) dx * cos(carrier.facing) - (long) dy * sin(carrier.facing) < -181L * Vec3.isqrt((long) dx * dx + (long) dy * dy);
	}

	private void releaseBall() {
		GolfScreen.matchBall.velocity.set(shotVector);
		GolfScreen.ballCarrier = null;
		busyTimer = 8;
		lastTouch = this;
		GolfScreen.playSound(1, 1);
		// A restart's kick sets play going; one after the final whistle (100) leaves it standing.
		if (GolfScreen.shotType != 1 && GolfScreen.shotType != 100) {
			GolfScreen.setPhase((byte) 1, (byte) 0, 0);
		}
	}

	/*-------------------------------------------------------
	 * 		Physics
	 -------------------------------------------------------*/

	public final void move() {
		if (kind == 20) {
			return;
		}
		if (position.z > 0 || velocity.z > 0) {
			velocity.z -= GRAVITY;
		}
		for (int i = 0; i < FieldMap.barriers.length; i++) {
			FieldMap.barriers[i].collide(this);
		}
		position.add(velocity);
		if (kind == 10) {
			roll();
			checkLines();
			return;
		}
		if (position.z <= 0) {
			position.z = 0;
			velocity.z = 0;
		}

		Ball carrier = GolfScreen.ballCarrier;
		if (state == TACKLE) {
			velocity.damp(230);
			if (carrier != null && carrier.kind != kind && position.distanceSq(carrier.position) < 50176) {
				if (behind(carrier)) {
					sendOff();
					return;
				}
				takeBall();
				stateTimer = 1;
			}
		}
		if (stateTimer > 0 && --stateTimer == 0) {
			if (state == KICK && carrier == this) {
				releaseBall();
			}
			velocity.set(0, 0, velocity.z);
			setState(STAND);
		}

		if (targetFacing >= 0 && facing != targetFacing) {
			int turn = App.limit((targetFacing - facing + 540) % 360 - 180, -30, 30);
			facing = (facing + turn + 360) % 360;
		}
		if (carrier == this) {
			carryOffset.set(cos(facing) * 5, -sin(facing) * 5, 0);
		}

		if (state == KICK) {
			frame = 3;
		} else if (state == TACKLE || state == DIVE) {
			frame = 4;
		} else if (state == JUMP) {
			frame = 5;
		} else if (velocity.x != 0 || velocity.y != 0) {
			// Alternates every 8 pixels run.
			frame = 1 + ((Math.abs(position.x) + Math.abs(position.y) >> 11) & 1);
		} else {
			frame = 0;
		}
		// MIDP's TRANS_MIRROR for a player facing left
		transform = facing > 90 && facing < 270 ? 2 : 0;
	}

	// A landing bounces and slows the ball; on the grass it rolls to a stop.
	private void roll() {
		if (position.z > 0) {
			return;
		}
		position.z = 0;
		if (velocity.z < 0) {
			velocity.set(velocity.x * friction >> 8, velocity.y * friction >> 8, -velocity.z * bounce >> 8);
			if (velocity.z < GRAVITY << 1) {
				velocity.z = 0;
			}
		}
		if (velocity.z == 0) {
			velocity.x -= velocity.x * (256 - friction) >> 10;
			velocity.y -= velocity.y * (256 - friction) >> 10;
			if (Math.abs(velocity.x) < 64 && Math.abs(velocity.y) < 64) {
				velocity.set(0, 0, 0);
			}
		}
	}

	/**
	 * In open play, the ball across a goal line between the posts and under the bar is a goal for
	 * the side attacking that end; elsewhere across a line it is out of play, except in the
	 * shootout.
	 */
	private void checkLines() {
		if (GolfScreen.shotType != 1) {
			return;
		}
		int x = position.x, y = position.y;
		int lastSide = lastTouch == null ? 0 : lastTouch.kind;
		if (Math.abs(y) > GOAL_LINE) {
			int attacker = y < 0 ? GolfScreen.currentSide() : GolfScreen.opponentSide();
			if (Math.abs(x) < GOAL_MOUTH && position.z < CROSSBAR) {
				GolfScreen.addScore(attacker);
			} else if (GolfScreen.subPhase < 5) {
				int end = y < 0 ? -1 : 1;
				if (lastSide == 3 - attacker) {
					restart(5, attacker, (x < 0 ? -1 : 1) * (TOUCH_LINE - 2048), end * (GOAL_LINE - 2048), -1);
				} else {
					restart(7, 3 - attacker, 0, end * (GOAL_LINE - 11264), 8);
				}
			}
		} else if (Math.abs(x) > TOUCH_LINE && GolfScreen.subPhase < 5) {
			restart(3, lastSide == 1 ? 2 : 1, (x < 0 ? -1 : 1) * (TOUCH_LINE - 2048), y, -1);
		}
	}

	/**
	 * A throw-in (3), corner (5) or goal kick (7) for the side, from the spot, taken by its player
	 * of the role nearest to it once phase 1 has put the ball there.
	 */
	private static void restart(int type, int side, int x, int y, int role) {
		GolfScreen.focusX = x;
		GolfScreen.focusY = y;
		GolfScreen.activeBall = pickPlayer(side, role, x, y);
		GolfScreen.ballCarrier = null;
		GolfScreen.pointerBall = null;
		GolfScreen.setPhase((byte) type, (byte) 1, 16);
	}

	private void sendOff() {
		setState(SENT_OFF);
		stateTimer = 0;
		destination.y = position.y;
		GolfScreen.penalizeBall(this);
	}

	/*-------------------------------------------------------
	 * 		Thinking
	 -------------------------------------------------------*/

	public final void think() {
		if (kind == 10) {
			GolfScreen.cpuTurn = GolfScreen.shotType != 1 && GolfScreen.activeBall != null && GolfScreen.activeBall.kind != GolfScreen.playerBall.kind;
			return;
		}
		if (kind > 2) {
			return;
		}
		// The formation is the start position, taken on the match's first tick.
		if (GolfScreen.phaseEntered && GolfScreen.subPhase == 1 && GolfScreen.minutes == 0 && GolfScreen.shotType == 2) {
			formationX = position.x;
			formationY = position.y;
		}
		if (busyTimer > 0) {
			busyTimer--;
		}
		boolean user = this == GolfScreen.playerBall && !GolfScreen.cpuTurn && GolfScreen.subPhase < 5 && (GolfScreen.shotType == 1 || GolfScreen.phase == 3);
		controlMode = user ? 1 : 2;
		if (state >= SENT_OFF) {
			// Walks off at the touch line, then is out of play.
			if (state == SENT_OFF) {
				boolean off = runTo(destination.x, destination.y, speed);
				flags |= off ? 64 : 0;
				setState(off ? OFF : SENT_OFF);
			}
			targetFacing = facing;
			return;
		}
		if (user || (stateFlags & 4) == 0) {
			return;
		}

		switch (GolfScreen.phase) {
			case 2:
				takePlace();
				return;
			case 3:
				if (this == GolfScreen.activeBall && this == GolfScreen.ballCarrier && GolfScreen.cpuTurn && --thinkTimer < 0) {
					takeRestart();
					return;
				}
				break;
			case 0:
				if (GolfScreen.shotType == 1) {
					play();
					return;
				}
		}
		stand();
	}

	private void stand() {
		velocity.set(0, 0, velocity.z);
		if (state != STAND) {
			setState(STAND);
		}
	}

	/**
	 * Runs toward (x, y); true, standing, once within 2 pixels.
	 */
	private boolean runTo(int x, int y, int runSpeed) {
		int dx = x - position.x, dy = y - position.y;
		int dist = Vec3.isqrt((long) dx * dx + (long) dy * dy);
		if (dist < 512) {
			stand();
			return true;
		}
		runSpeed = Math.min(runSpeed, dist);
		velocity.set((int) ((long) dx * runSpeed / dist), (int) ((long) dy * runSpeed / dist), velocity.z);
		facing = targetFacing = angleOf(dx, dy);
		if (state != RUN) {
			setState(RUN);
		}
		return false;
	}

	private void face(int x, int y) {
		if (x != position.x || y != position.y) {
			targetFacing = angleOf(x - position.x, y - position.y);
		}
	}

	// The own goal line, a little in front of it
	private int keeperLine() {
		return formationY > 0 ? GOAL_LINE - 2560 : 2560 - GOAL_LINE;
	}

	/**
	 * The formation place shifted with the ball: a quarter of the way across, half of the way up
	 * or down. Keepers keep to their line.
	 */
	private void formationPlace(Vec3 out) {
		Vec3 ball = GolfScreen.matchBall.position;
		if (role == 8) {
			out.set(App.limit(ball.x / 3, 2048 - GOAL_MOUTH, GOAL_MOUTH - 2048), keeperLine(), 0);
		} else {
			out.set((formationX * 3 + ball.x) >> 2, App.limit((formationY + ball.y) >> 1, 2560 - GOAL_LINE, GOAL_LINE - 2560), 0);
		}
	}

	/**
	 * Phase 2: the taker walks to the restart spot and turns to the play, the others to their
	 * places, at least 64 pixels from the spot, and turn to the ball. targetFacing is -1 until a
	 * player stands in place, and the taker holds the ball, so the phase cannot end before.
	 */
	private void takePlace() {
		int type = GolfScreen.shotType;
		int spotX = GolfScreen.focusX, spotY = GolfScreen.focusY;
		Ball taker = GolfScreen.activeBall;
		int faceX = spotX, faceY = spotY;
		if (this == taker) {
			destination.set(spotX, spotY, 0);
			faceX = 0;
			faceY = type == 3 ? spotY : alignY(GOAL_LINE);
		} else if (type == 2 || type == 9) {
			// Kick-off: everyone in the own half.
			destination.set(role == 8 ? 0 : formationX, Math.abs(formationY) < 16384 ? alignY(-16384) : formationY, 0);
		} else {
			if (type != 8) {
				formationPlace(destination);
			} else if (role == 8 && kind != taker.kind) {
				destination.set(0, taker.alignY(GOAL_LINE - 1024), 0);
			} else {
				destination.set(position);
			}
			spot.set(spotX, spotY, 0);
			destination.subtract(spot);
			if (destination.length() < 16384) {
				// Nudged toward the own goal first, so one standing on the spot moves off it.
				destination.y -= alignY(256);
				destination.setLength(16384);
			}
			destination.add(spot);
		}
		// Twice the running speed, so restarts do not keep the match waiting.
		if (runTo(destination.x, destination.y, speed << 1) && (this != taker || this == GolfScreen.ballCarrier)) {
			face(faceX, faceY);
		} else {
			targetFacing = -1;
		}
	}

	/**
	 * Phase 3, the CPU's taker: the penalty at a random spot in the goal, the corner into the
	 * area, anything else a pass or a long ball.
	 */
	private void takeRestart() {
		if (GolfScreen.shotType == 8) {
			shotTarget.setXY(random.nextInt(2 * GOAL_MOUTH) - GOAL_MOUTH, alignY(GOAL_LINE));
			shootAt(shotTarget, 20 + random.nextInt(21));
		} else if (GolfScreen.shotType == 5) {
			facing = angleOf(-position.x, alignY(114688) - position.y);
			kick(2560, 40);
		} else {
			distribute();
		}
	}

	// A pass to the team mate who gets the ball furthest up the pitch, else a long ball.
	private void distribute() {
		Ball best = null;
		for (int i = 0; i < squad.length; i++) {
			Ball mate = squad[i];
			if (canPassTo(mate) && (best == null || alignY(best.position.y - mate.position.y) < 0)) {
				best = mate;
			}
		}
		if (best != null) {
			passTo(best);
		} else {
			kick(maxShotPower, 40);
		}
	}

	/**
	 * Open play: the keeper guards the goal, the carrier heads for goal, a pass's receiver meets
	 * the ball, the CPU's player nearest the ball chases it and the rest keep their shape.
	 */
	private void play() {
		Ball ball = GolfScreen.matchBall;
		Ball carrier = GolfScreen.ballCarrier;
		if (role == 8) {
			keep();
		} else if (GolfScreen.subPhase >= 5) {
			stand();
		} else if (carrier == this) {
			carry();
		} else if (this == GolfScreen.pointerBall || this == GolfScreen.rivalBall && (carrier == null || carrier.kind != kind)) {
			runTo(ball.position.x, ball.position.y, speed);
			// A tackle only from in front of the carrier, now and then.
			if (carrier != null && carrier.kind != kind && position.distanceSq(carrier.position) < 102400 && !behind(carrier) && random.nextInt(6) == 0) {
				facing = targetFacing = angleOf(carrier.position.x - position.x, carrier.position.y - position.y);
				tackle();
			}
		} else {
			formationPlace(destination);
			if (runTo(destination.x, destination.y, speed)) {
				face(ball.position.x, ball.position.y);
			}
		}
	}

	// The CPU's carrier: shoots within 200 pixels of the goal line, passes when pressed, else
	// dribbles toward the goal a little slower than it runs.
	private void carry() {
		int goalY = alignY(GOAL_LINE);
		if (--thinkTimer < 0) {
			thinkTimer = 4;
			if (Math.abs(goalY - position.y) < 51200) {
				facing = angleOf(random.nextInt(2 * GOAL_MOUTH - 6144) - GOAL_MOUTH + 3072 - position.x, goalY - position.y);
				kick(maxShotPower, 10);
				return;
			}
			for (int i = 0; i < GolfScreen.balls.length; i++) {
				Ball b = GolfScreen.balls[i];
				if (b.kind == 3 - kind && position.distanceSq(b.position) < 102400 && random.nextInt(3) == 0) {
					distribute();
					return;
				}
			}
		}
		runTo(position.x >> 1, goalY, speed * 3 >> 2);
	}

	// The keeper: holds a caught ball a moment, dives at a shot he can reach, parries a fast one,
	// comes out for a loose ball near the goal, else follows the ball along the line.
	private void keep() {
		Vec3 ball = GolfScreen.matchBall.position;
		Vec3 flight = GolfScreen.matchBall.velocity;
		Ball carrier = GolfScreen.ballCarrier;
		int line = keeperLine();
		if (carrier == this) {
			stand();
			if (GolfScreen.subPhase < 5 && --thinkTimer < 0) {
				facing = alignY(GOAL_LINE) < 0 ? 90 : 270;
				distribute();
			}
			return;
		}
		if (carrier == null && flight.y != 0 && (flight.y > 0) == (line > 0)) {
			int ticks = (line - ball.y) / flight.y;
			int x = ball.x + flight.x * ticks;
			if (ticks >= 0 && ticks < 8 && Math.abs(x) < GOAL_MOUTH + 2048) {
				if (position.distanceSq(ball) < 65536 && Math.abs(flight.x) + Math.abs(flight.y) > 2560) {
					flight.set(-flight.x >> 1, -flight.y >> 1, flight.z);
					lastTouch = this;
					busyTimer = 8;
				} else if (Math.abs(x - position.x) > 4096) {
					jump(App.limit((x - position.x) / Math.max(ticks, 1), -defence * 48, defence * 48));
				} else {
					runTo(x, line, speed);
				}
				return;
			}
		}
		if (carrier == null && Math.abs(ball.y - line) < 16384 && Math.abs(ball.x) < 2 * GOAL_MOUTH) {
			runTo(ball.x, ball.y, speed);
			return;
		}
		formationPlace(destination);
		if (runTo(destination.x, destination.y, speed)) {
			face(ball.x, ball.y);
		}
	}
}
