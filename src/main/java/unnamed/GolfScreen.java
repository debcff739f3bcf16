/*
 * Runs one football match on a scrolling pitch. A shared static balls array holds both eleven-man
 * sides (kinds 1 and 2), the match ball (kind 10) and fixed props. loadResources must run before
 * resetHole builds that array. Each frame, updateGame does several things in turn: it applies
 * touch input through handleAim, lets every ball think and move, and picks the nearest players. It
 * then moves the shotType/phase state machine on through setPhase and phaseTimer, and advances the
 * match clock that drives advancePeriod. paintFrame then moves the camera, re-sorts the array by y
 * and draws the balls, HUD, overlays and touch buttons. releaseBalls and unloadResources tear the
 * match down, but both keep the match when exitRequested is set.
 */
package unnamed;

import app.App;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GolfScreen extends BaseScreen {
	/**
	 * exitRequested keeps the camera and balls alive across unloadResources/loadResources and
	 * makes resetHole skip rebuilding; sideSwapped decides which kind currentSide and opponentSide
	 * return.
	 */
	public static boolean	exitRequested,	sideSwapped;

	public FieldMap	camera;
	public Sprite	arrowSprite;
	public Sprite	dimArrowSprite;

	public Sprite		gameSprite;
	public Image		goalImage;
	public BitmapFont	numberFont;
	/**
	 * In the tie-break (subPhase 5 and up), shotDelay counts frames until the next kick and
	 * retryCount counts the kicks left in the current round.
	 */
	private static byte	retryCount,	shotDelay;

	/**
	 * timeLimitMinutes sets how long a full 90-minute match lasts on the clock that updateGame
	 * advances; minutes is the match minute shown in the HUD.
	 */
	public static int	timeLimitMinutes	= 5, minutes;
	private static int	elapsedTicks;

	/**
	 * Indexed by the direction bits built in drawAimArrows: 1 right, 2 left, 4 below, 8 above. For
	 * example 2|8 = 10 gives arrow frame 3. Entries of -1 mark combinations that cannot occur,
	 * such as left and right together.
	 */
	public static final byte	angleTable[]	= { -1, 0, 4, -1, 6, 7, 5, -1, 2, 1, 3 };
	/**
	 * The same direction bits as angleTable, expressed in degrees; for example index 8 (above)
	 * maps to 90.
	 */
	public static final short	arrowAngles[]	= { -1, 0, 180, -1, 270, 315, 225, -1, 90, 45, 135 };
	/**
	 * Index into powerLevels (0 to 2), reset to 1 whenever the player kicks a normal shot.
	 */
	public byte		powerIndex;
	/**
	 * Period counter: 1 and 2 are the halves, 3 and 4 extra time, and 5 or more the tie-break.
	 * advancePeriod post-increments it.
	 */
	public static byte		subPhase;

	/**
	 * Does nothing when sound is off or that MIDI player failed to load. A different sound still
	 * playing is stopped first, so only one plays at a time.
	 */
	public static final void playSound(int index, int volume) {
		if (App.bSound) {
			if (midiPlayers[index] == null) {
				return;
			}
			if (currentSound != -1 && currentSound != index) {
				Io.stopSound(midiPlayers[currentSound]);
			}
			currentSound = index;
			Io.startSound(midiPlayers[index], volume);
		}
	}

	
	/**
	 * swingStep drives the shotType 8 meter: 0 moves meterX (-98..98), 1 moves meterY (0..80), and
	 * 2 means the shot has been taken. meterDir is the per-frame step, with 0 meaning "recompute
	 * from skill".
	 */
	public static byte		swingStep;
	public static int	meterX, meterY;
	public static byte	meterDir;
	/**
	 * Set when phase 2 is entered and cleared by the next updateGame that still finds phase 2, so
	 * it stays true for at most one update.
	 */
	public static boolean	phaseEntered;
	public static byte	strokeCount;
	public static byte	flashFrame, flashSprite;
	public static long	shotStartTime;
	
	/**
	 * Every phase change goes through here, so the side effects below happen however the phase is
	 * reached. For example setPhase(2, 4, 16) plays sound 0 and shows flash sprite 19 for 16
	 * frames; after 16 updates with everything still, updateGame moves on to phase 3.
	 */
	public static final void setPhase(byte newShotType, byte newPhase, int duration) {
		shotType = newShotType;
		phase = newPhase;
		phaseTimer = (short) duration;
		switch (phase) {
			case 3: {
				// Entering phase 3 of shotType 8 restarts the meter from the centre, so every kick
				// begins with the horizontal sweep.
				if (shotType == 8) {
					swingStep = 0;
					meterY = meterX = 0;
					meterDir = 0;
				}
				return;
			}
			case 4: {
				playSound(0, 1);
				flashFrame = (byte) phaseTimer;
				flashSprite = 19;
				return;
			}
			case 2: {
				phaseEntered = true;
				return;
			}
		}
	}
	
	/**
	 * Memory is collected first, then Ball's shared sprites are loaded, and then the screen's own
	 * assets.
	 */
	public final void loadResources() {
		System.gc();

		Ball.initAssets();
		/*-------------------------------------------------------
		 * 		Load game resources and assets.
		 -------------------------------------------------------*/
		try {
			InputStream stream;

			// Each entry is read as two big-endian bytes. 450 entries let handleAim look up index
			// facing + 90 for the x component without running past the end for angles below 360.
			sinTable = new short[450];
			stream = getClass().getResourceAsStream("/st");
			for (int i = 0; i < 450; i++) {
				sinTable[i] = (short) ((stream.read() & 0xFF) << 8 | stream.read() & 0xFF);
			}
			stream.close();

			smallFont = new BitmapFont("/fuente_micro.fnt", 16777215, false);
			numberFont = new BitmapFont("/num.fnt");

			arrowSprite = (new Sprite()).load("/flechas.spr");
			// Same frames as arrowSprite drawn with the second palette; drawAimArrows uses it for
			// teammates that are not highlighted.
			dimArrowSprite = (new Sprite()).loadWithPalette("/flechas.spr", "/flechas_a.pal", -1, -1);
			gameSprite = (new Sprite()).load("/juego.spr");
			goalImage = Io.loadImage("/gol");

			// MIDI players are created only with sound on, and midiPlayers stays index-aligned
			// with midiFiles so playSound can index both.
			if (App.bSound) {
				currentSound = -1;
				midiPlayers = new Object[midiFiles.length];
				for (int i = 0; i < midiFiles.length; i++) {
					midiPlayers[i] = Io.instance.loadSound(midiFiles[i], "audio/midi");
				}
			}
			// Off-screen buffers sized from sample text, so the widest expected time and score
			// labels fit; drawScoreBar paints into them.
			timeImage = Image.createImage(smallFont.stringWidth("min. 00") + 10, 14);
			scoreImage = Image.createImage(smallFont.stringWidth("HHH 00-00 HHH") + 4, 14);
		} catch (IOException exception) {
		}

		// With exitRequested set, the camera object from the interrupted match is reused and only
		// its level data is reloaded.
		if (!exitRequested) {
			camera = new FieldMap();
		}
		camera.loadLevel(pitchLevel);

		initButtons();

		super.loadResources();
	}

	/**
	 * Releases in roughly the reverse order of loadResources. Font glyph arrays are dropped before
	 * the fonts themselves.
	 */
	public final void unloadResources() {
		camera.unload();
		// The camera object survives an exit request, matching loadResources which then reuses it.
		if (!exitRequested) {
			camera = null;
		}
		Ball.releaseAssets();

		sinTable = null;

		numberFont.glyphs = null;
		smallFont.glyphs = null;
		numberFont = null;
		smallFont = null;

		dimArrowSprite.release();
		dimArrowSprite = null;

		arrowSprite.release();
		arrowSprite = null;

		gameSprite.release();
		gameSprite = null;

		goalImage = null;

		// midiPlayers is null when sound was off at load time, so there is nothing to free.
		if (midiPlayers != null) {
			for (int i = 0; i < midiFiles.length; i++) {
				Io.instance.freeSound(midiPlayers[i]);
				midiPlayers[i] = null;
			}
			midiPlayers = null;
		}

		scoreImage = null;
		timeImage = null;

		super.unloadResources();
	}

	/**
	 * Always returns true, even when building fails; exceptions are only printed. On an exit
	 * request loadResources has just made blank score and time buffers, so only their text is
	 * redrawn.
	 */
	public final boolean resetHole() {
		try {
			screenWidth = Io.instance.getWidth();
			screenHeight = Io.instance.getHeight();
			Io.instance.keyState = 0;

			if (exitRequested) {
				updateScoreText();
				updateTimeText();
				return true;
			}

			// Clears every shared ball reference before the array is rebuilt, so nothing points
			// into the old match.
			targetBall = rivalBall = playerBall = matchBall = ballCarrier = extraBall = null;
			shotFired = 0;
			cooldown = 0;

			int i = 0;
			// Slots 0 to 10 hold side A, 11 to 21 side B, 22 the match ball and 23 to 31 props.
			// sortBallsByY reorders the array later, so these indices hold only until the first
			// sort.
			balls = new Ball[32];
			// startPositionsA holds four shorts per player (role, x, y, shirt number), hence i +=
			// 4. Coordinates are shifted left 8 into the fixed-point units used by Ball positions.
			// Stats are scaled as 10 + stat / 5, so a stat of 50 becomes 20.
			for (int j = 0; j < 11; i += 4, j++) {
				Ball ballA = balls[j] = new Ball(1);
				ballA.role = (byte) startPositionsA[i];
				ballA.position.set(startPositionsA[i + 1] << 8, startPositionsA[i + 2] << 8, 0);
				ballA.setStats(10 + teamA.stats[0] / 5, 10 + teamA.stats[1] / 5, 10 + teamA.stats[2] / 5, 10 + teamA.stats[3] / 5);
				ballA.number = (byte) startPositionsA[i + 3];
				ballA.controlMode = 2;
				ballA.setState(Ball.STAND);
			}

			i = 0;
			for (int j = 0; j < 11; i += 4, j++) {
				Ball ballB = balls[11 + j] = new Ball(2);
				ballB.role = (byte) startPositionsB[i];
				// Side B uses the same table layout with y negated, which puts it in the opposite
				// half.
				ballB.position.set(startPositionsB[i + 1] << 8, -startPositionsB[i + 2] << 8, 0);
				ballB.setStats(10 + teamB.stats[0] / 5, 10 + teamB.stats[1] / 5, 10 + teamB.stats[2] / 5, 10 + teamB.stats[3] / 5);
				ballB.number = (byte) startPositionsB[i + 3];
				ballB.controlMode = 2;
				ballB.setState(Ball.STAND);
			}

			// userTeam 0 gives the user balls[0] and the rival balls[11], and userTeam 1 the
			// reverse. controlMode 1 marks the user-driven player, while 2 is used for all others.
			playerBall = balls[GameController.userTeam * 11];
			rivalBall = balls[11 * (1 - GameController.userTeam)];
			playerBall.controlMode = 1;

			matchBall = new Ball(10);
			matchBall.position.set(0, 0, 0);

			balls[22] = matchBall;
			// Props are placed in fixed-point coordinates; for example 153088 >> 8 is 598 px from
			// the centre spot.
			balls[23] = Ball.createProp(13, 0, 153088, 0);
			balls[24] = Ball.createProp(14, 0, -147456, 0);
			balls[25] = Ball.createProp(15, 0, -147456, 0);
			balls[26] = Ball.createProp(16, 0, -147456, 0);
			balls[27] = Ball.createProp(17, 0, -153088, 0);
			balls[28] = Ball.createProp(25, -122880, -147456, 0);
			balls[29] = Ball.createProp(25, 122624, -147456, 0);
			balls[30] = Ball.createProp(25, -122880, 147200, 0);
			balls[31] = Ball.createProp(25, 122624, 147200, 0);

			ballCarrier = null;
			powerIndex = 1;
			powerCharge = 0;
			targetBall = null;
			phaseEntered = false;
			strokeCount = 0;

			// Gives paintFrame a y-ordered array from the first frame.
			sortBallsByY();

			scoreB = scoreA = scoreD = scoreC = 0;
			updateScoreText();
			subPhase = 1;
			sideSwapped = false;

			focusY = focusX = 0;
			// Kick-off: shotType 2 waits in phase 2 until the players settle, then passes through
			// phase 4 (whistle and flash) into phase 3.
			setPhase((byte) 2, (byte) 2, 0);
			activeBall = Ball.pickPlayer(currentSide(), 1, 0, 0);

			pointerBall = null;
			shotStartTime = 0L;
			minutes = elapsedTicks = 0;
			updateTimeText();

			flashFrame = 0;

			System.gc();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		return true;
	}

	/**
	 * When an exit was requested, the balls are kept for the resumed match. Otherwise each ball is
	 * released and the shared references are cleared.
	 */
	public final void releaseBalls() {
		try {
			if (exitRequested) {
				return;
			}

			targetBall = rivalBall = playerBall = matchBall = ballCarrier = extraBall = null;
			shotFired = 0;
			cooldown = 0;
			for (int i = 0; i < balls.length; i++) {
				balls[i].release();
				balls[i] = null;
			}
			balls = null;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public final void resumeFromPause(int key) {
		// Only unpauses if the pause came from onFocusChanged (bHidePause) and a key in mask
		// 0x1010 is down, the same mask aimPlayerBall clears after a shot. The key state is wiped
		// so that press does not also act in play.
		if (App.bHidePause && (Io.instance.keyState & 0x1010) != 0) {
			Io.instance.keyState = 0;
			App.bHidePause = false;
			Io.instance.paused = false;
			return;
		}
	}

	public final void trackShotStart(int key) {
		// Records the time of the first press of either key during play, once per reset; resetHole
		// puts it back to 0.
		if ((shotType == 1 || phase == 3) && (key == Io.instance.keyCodes[12] || key == Io.instance.keyCodes[4]) && shotStartTime == 0L) {
			shotStartTime = System.currentTimeMillis();
		}
	}

	public final void onFocusChanged(boolean focused) {
		// Losing focus pauses the game once; resumeFromPause undoes it.
		if (!focused) {
			if (!App.bHidePause) {
				App.bHidePause = true;
				Io.instance.paused = true;
			}
		}
	}

	/**
	 * The returned side number equals the kind of that side's players, so it can be passed
	 * straight to Ball.findPlayer.
	 */
	public static final int currentSide() {
		if (sideSwapped) {
			return 2;
		}
		return 1;
	}

	public static final int opponentSide() {
		if (sideSwapped) {
			return 1;
		}
		return 2;
	}

	private static void advancePeriod() {
		// A draw is judged on the alternative tally when that scoring is in use.
		boolean tied = !useAltScore && scoreA == scoreB || useAltScore && scoreA + (altScoreBase << 1) == (scoreB << 1) + altScoreAdd;
		// The switch sees the old value. After a case runs, subPhase already names the next
		// period.
		switch (subPhase++) {
			case 1:
				swapSides();
				return;
			case 2:
				// At full time a draw goes to extra time when allowed: the clock is reset to
				// minute 0 and the sides swap. Otherwise the match ends.
				if (allowExtraTime && tied) {
					minutes = 0;
					elapsedTicks = 0;
					updateTimeText();
					swapSides();
					return;
				}
				endTurn();
				return;
			case 3:
				swapSides();
				return;
			case 4:
				// A draw after extra time starts the tie-break. retryCount 10 allows ten
				// alternating kicks, counted down in updateGame by shotDelay.
				if (tied) {
					playSound(0, 3);
					flashFrame = 32;
					flashSprite = 20;
					retryCount = 10;
					minutes = 0;
					elapsedTicks = 0;
					updateTimeText();
					updateScoreText();
					swapSidesTimed();
					return;
				}
				endTurn();
				return;
			case 5:
			case 6:
				// Cases 5 and 6 judge each tie-break round. subPhase is held at 6, and while
				// scoreC equals scoreD, another two kicks are granted.
				if (subPhase > 6) {
					subPhase = 6;
				}
				if (scoreC == scoreD) {
					retryCount = 2;
					swapSidesTimed();
					return;
				}
				endTurn();
				break;
		}
	}

	/**
	 * Walks the whole array and counts balls of one kind. ownerRole -1 matches any role, and balls
	 * with flag 64 set are skipped, as they are in updateGame's nearest search.
	 */
	public static final int	countBallsOfType(int ballKind, int ownerRole)
	{
		int count = 0;
		for( int i = balls.length - 1; i >= 0; i-- )
		{
			final Ball ball = balls[ i ];
			if( ball.kind != ballKind )
				continue;
			if( ownerRole == -1 || ball.role == ownerRole )
			{
				if( (ball.flags & 64) == 0 )
					count++;
			}
		}

		return count;
	}
	
	/**
	 * Sends the ball towards x = ±128000 (500 px) on its own side of centre. If it was the last
	 * active ball of its kind in that role, another player of the same kind takes over its role
	 * and formation spot.
	 */
	public static final void penalizeBall(Ball old)
	{
		old.destination.x = old.position.x > 0 ? 128000 : -128000;
		
		if( countBallsOfType( old.kind, old.role ) > 1 )
			return;
		
		int replaceRole = 0;
		switch( old.role )
		{
			case 1:
				if( countBallsOfType(old.kind, 2) > 2 )
					replaceRole = 2;
				else
					replaceRole = 4;
				break;
			case 2:
				if( countBallsOfType(old.kind, 4) > 2 )
					replaceRole = 4;
				else
					replaceRole = 1;
				break;
			case 4:
				if( countBallsOfType(old.kind, 2) > 2 )
					replaceRole = 2;
				else
					replaceRole = 1;
				break;
		}
		final Ball replacement = Ball.findPlayer( old.kind, replaceRole, null, false );
		replacement.role = old.role;
		replacement.formationX = old.formationX;
		replacement.formationY = old.formationY;
	}

	/**
	 * Only kinds up to 2 (the players) have formationY mirrored, so the sides change ends while
	 * props keep their spots.
	 */
	private static void swapSides() {
		sideSwapped = !sideSwapped;
		for (int i = 0; i < balls.length; i++) {
			Ball ball = balls[i];
			if (ball.kind <= 2) {
				ball.formationY = -ball.formationY;
			}
		}

		ballCarrier = null;
		activeBall = Ball.findPlayer(currentSide(), 1, null, false);
		// Restarts play as a kick-off: phase 1 for 32 frames, then phase 2 while players settle,
		// then phase 4 and 3.
		setPhase((byte) 2, (byte) 1, 32);
		focusX = focusY = 0;
		playSound(0, 3);
		flashFrame = 32;
		flashSprite = 20;
	}

	/**
	 * shotType 100 in phase 1 makes updateGame call App.competition.endMatch once 48 frames have
	 * passed and all balls are still.
	 */
	public static final void endTurn() {
		playSound(0, 3);
		setPhase((byte) 100, (byte) 1, 48);
	}

	/**
	 * Tie-break kick: shotType 8 starts after 16 frames with the camera focus 109568 (428 px)
	 * along the active player's attacking direction. shotDelay 32 then times the next kick once
	 * open play resumes.
	 */
	private static void swapSidesTimed() {
		sideSwapped = !sideSwapped;
		for (int i = 0; i < balls.length; i++) {
			Ball ball = balls[i];
			if (ball.kind <= 2) {
				ball.formationY = -ball.formationY;
			}
		}

		ballCarrier = null;
		setPhase((byte) 8, (byte) 1, 16);
		activeBall = Ball.findPlayer(currentSide(), 1, null, false);
		focusX = 0;
		focusY = activeBall.alignY(109568);
		shotDelay = 32;
	}

	/**
	 * Acts only when the user's player holds the ball. Charges below 1280 are treated as taps: a
	 * pass if there is a target, otherwise a kick at the average of 1280 and maxShotPower. For
	 * example, maxShotPower 2048 gives (1280 + 2048) >> 1 = 1664.
	 */
	private void aimPlayerBall(int rawCharge) {
		if (playerBall == ballCarrier) {
			powerIndex = 1;
			if (lobRequested) {
				int charge = rawCharge;
				if (charge < 1280) {
					charge = 1280 + playerBall.maxShotPower >> 1;
					// A weak lob uses the steepest power level (70) and a strong one the flattest
					// (10).
					powerIndex = 2;
				} else {
					powerIndex = 0;
				}
				ballCarrier.kick(charge, powerLevels[powerIndex]);
			} else if (rawCharge < 1280) {
				if (targetBall != null) {
					clearTarget();
				} else {
					int charge = 1280 + playerBall.maxShotPower >> 1;
					ballCarrier.kick(charge, powerLevels[powerIndex]);
				}
			} else if (shotType == 5) {
				ballCarrier.shotVector.set(aimVector);
				ballCarrier.shotVector.setLength(rawCharge);
				ballCarrier.shoot();
				shotFired = 1;
				ballCarrier.flags |= 16;
			} else {
				ballCarrier.kick(rawCharge, powerLevels[powerIndex]);
			}
		}
		// Always clears the mask, so a held key does not fire again next frame.
		Io.instance.keyState &= ~0x1010;
	}

	/**
	 * powerCharge is reset even when no pass is made.
	 */
	private void clearTarget() {
		if (playerBall == ballCarrier && targetBall != null) {
			cooldown = 0;
			ballCarrier.passTo(targetBall);
			Io.instance.keyState &= ~0x1010;
		}
		powerCharge = 0;
	}

	public final void updateGame() {
		// While paused, nothing updates, including the clock and the phase timers.
		if (App.bHidePause) {
			 return;
		 }
		 // exitRequested is set before exitMatch so that the teardown and reload it triggers keep
		 // this match.
		 if ((Io.instance.keyState & 0x2000) != 0) {
	        exitRequested = true;
	        try {
	        	GameController.exitMatch();
	        } catch( Exception exception ) {
	            exception.printStackTrace();
	        }
	        return;
	    }

		// Input runs before the balls think, so a kick or move ordered this frame already shows in
		// this frame's movement.
		handleAim();

		// All distances are squared fixed-point values from distanceSq. MAX_VALUE means "none
		// found yet".
		int bestBallDist = Integer.MAX_VALUE, bestPlayerDist = Integer.MAX_VALUE, bestRivalDist = Integer.MAX_VALUE, bestTargetDist = Integer.MAX_VALUE;
		Ball nearestToBall = null, nearestPlayerBall = null, nearestRivalBall = null;
		targetBall = null;
		for (int i = 0; i < balls.length; i++) {
			Ball ballA = balls[i];
			ballA.think();
			ballA.move();
			if (ballA.kind < 3 && (ballA.flags & 64) == 0) {
				int ballDist = ballA.position.distanceSq(matchBall.position);
				if (ballDist < bestBallDist) {
					if (ballCarrier == null || ballCarrier != ballA) {
						nearestToBall = ballA;
						bestBallDist = ballDist;
					}
				}
				if (ballA.kind == playerBall.kind && (ballCarrier == null || ballCarrier.kind != playerBall.kind) && (pointerBall == null || pointerBall.kind != playerBall.kind)) {
					// A player with busyTimer set is chosen only when the best so far is at least
					// 1048576 (4 px squared) away. A free player wins when closer, or when within
					// 4 px while the current pick is busy.
					if (ballA.busyTimer != 0?ballDist < bestPlayerDist && bestPlayerDist > 1048576:ballDist < bestPlayerDist ||ballDist < 1048576 && nearestPlayerBall.busyTimer != 0 ) {
						bestPlayerDist = ballDist;
						nearestPlayerBall = ballA;
					}
				}
				if (ballDist < bestRivalDist && ballA.kind == rivalBall.kind) {
					if (ballCarrier == null || ballCarrier.kind != rivalBall.kind) {
						bestRivalDist = ballDist;
						nearestRivalBall = ballA;
					}
				}
				// targetBall becomes the nearest teammate to the match ball that playerBall can
				// pass to, recomputed from null every frame.
				if (ballA.kind == playerBall.kind && ballDist < bestTargetDist && playerBall.canPassTo(ballA)) {
					bestTargetDist = ballDist;
					targetBall = ballA;
				}
			}
		}
		// Phase 2 ends only when every ball of kind up to 3 is under controlMode 2 and facing its
		// targetFacing. The shotType then chooses phase 4 (whistle first) or phase 3 (play at
		// once).
		if (phase == 2) {
			boolean allStopped = true;
			for (int i = balls.length - 1; i >= 0; i--) {
				Ball ballA = balls[i];
				if (ballA.kind <= 3 && (ballA.controlMode != 2 || ballA.facing != ballA.targetFacing)) {
					allStopped = false;
					break;
				}
			}

			if (allStopped) {
				switch (shotType) {
					case 2 :
					case 5 :
					case 8 :
					case 9 :
						setPhase(shotType, (byte) 4, 16);
						break;
					case 7 :
						// shotType 7 goes straight to play only while strokeCount is below 3.
						if (strokeCount < 3) {
							setPhase(shotType, (byte) 3, 0);
						} else {
							setPhase(shotType, (byte) 4, 16);
						}
						break;
					default :
						setPhase(shotType, (byte) 3, 0);
				}
			}
		}
		if (phase == 2) {
			phaseEntered = false;
		}
		// A ball picked by touch from the user's side overrides the distance choice, unless its
		// role is 8.
		if (pointerBall != null && pointerBall.role != 8 && pointerBall.kind == playerBall.kind) {
			nearestPlayerBall = pointerBall;
		}

		// Counts 8 down to 0 and wraps back to 8.
		if (blinkTick != 0) {
			blinkTick--;

		  } else {

			blinkTick = 8;

		}

		// Runs at most once because of the break. The match ball must be within 12 px on x and y,
		// and from 3 px below to 32 px above the player.
		while ((ballCarrier == null || nearestToBall.kind != ballCarrier.kind) && nearestToBall.busyTimer == 0 && ((nearestToBall.flags & 16) == 0 && shotType == 1 || phase != 1 && nearestToBall == activeBall && nearestToBall.controlMode == 2) && Math.abs(matchBall.position.x - nearestToBall.position.x) < 3072 && Math.abs(matchBall.position.y - nearestToBall.position.y) < 3072 && matchBall.position.z >= nearestToBall.position.z - 768 && matchBall.position.z <= nearestToBall.position.z + 8192
		&& (ballCarrier == null || nearestToBall.velocity.x != 0 || nearestToBall.velocity.y != 0)) {
			// Reached only when every check above holds. If another side carries the ball, the
			// taker must be moving, so a standing player does not steal it.
			nearestToBall.takeBall();
			break;
		}

		if (shotType == 1 || phase == 3) {
			// Control moves to the nearest teammate if that teammate carries the ball or was
			// touched, or if it is not role 8 and the current player is more than 480 units (under
			// 2 px) from the match ball.
			if (nearestPlayerBall != null && nearestPlayerBall != playerBall && (nearestPlayerBall == ballCarrier || nearestPlayerBall == pointerBall || nearestPlayerBall.role != 8 && playerBall.position.distanceSq(matchBall.position) > 230400)) {
				playerBall.controlMode = 2;
				playerBall = nearestPlayerBall;
				playerBall.controlMode = 1;
				if ((playerBall.stateFlags & 4) != 0) {
					playerBall.setState(Ball.STAND);
				}
			}
			if (nearestRivalBall != null && nearestRivalBall != rivalBall) {
				rivalBall.controlMode = 2;
				rivalBall = nearestRivalBall;
				// The computer side is switched too, but it stays on controlMode 2.
				rivalBall.controlMode = 2;
				if ((rivalBall.stateFlags & 4) != 0) {
					rivalBall.setState(Ball.STAND);
				}
			}
		}

		if (ballCarrier != null) {
			if (shotType == 1) {
				// In open play only x and y follow the carrier, so the ball keeps its own height;
				// set pieces copy z as well. carryOffset then places it at the carrier's feet.
				matchBall.position.copyXYFrom(ballCarrier.position);
			} else {
				matchBall.position.set(ballCarrier.position);
			}
			matchBall.position.add(Ball.carryOffset);
		}

		// For example, with retryCount 10, each time shotDelay runs out another kick is set up,
		// until the tenth runs it to 0 and advancePeriod judges the round.
		if (subPhase >= 5 && shotType != 8 && shotDelay != 0 && --shotDelay == 0) {
			if (--retryCount != 0) {
				swapSidesTimed();
			} else {
				advancePeriod();
			}
		}
		// phaseTimer runs only outside open play. If anything is still moving when it reaches 0,
		// it is put back to 1 so the check repeats next frame.
		if (shotType != 1 && phaseTimer > 0 && --phaseTimer == 0) {
			boolean allStopped = true;
			for (int i = balls.length - 1; i >= 0; i--) {
				Ball ballA = balls[i];
				if (ballA.kind <= 3 && (ballA.state != Ball.STAND && ballA.state != Ball.OFF && ballA.state != Ball.THROW || ballA.velocity.x != 0 || ballA.velocity.y != 0 || ballA.velocity.z != 0)) {
					allStopped = false;
					break;
				}
			}

			if (allStopped) {
				// A loose ball is put back at the focus point for the restart; with a carrier, the
				// focus follows the carrier instead.
				if (ballCarrier == null) {
					matchBall.position.set(focusX, focusY, 0);
					matchBall.velocity.set(0, 0, 0);
				} else {
					focusX = ballCarrier.position.x;
					focusY = ballCarrier.position.y;
				}
				// Phase 1 leads to 2 and phase 4 to 3. Any other phase drops to 0, which is also
				// left in place after endMatch.
				byte nextPhase = 0;
				switch (phase) {
					case 1 :
						if (shotType != 100) {
							nextPhase = 2;
						} else {
							App.competition.endMatch();
							exitRequested = false;
						}
						break;
					case 4 :
						nextPhase = 3;
						break;
				}
				setPhase(shotType, nextPhase, 0);
			} else {
				phaseTimer++;
			}
		}
		if (shotType == 8 && phase == 3) {
			if (swingStep == 0) {
				if (meterDir == 0) {
					// Step is 8 + ((20 - skill) >> 1), so skill 20 sweeps 8 per frame and skill 10
					// sweeps 13. Lower skill makes the meter harder to stop.
					meterDir = (byte) (8 + (20 - activeBall.skill >> 1));
				}
				meterX += meterDir;
				if (meterX > 98) {
					meterDir = (byte) -meterDir;
					meterX = 98;
				}
				if (meterX < -98) {
					meterDir = (byte) -meterDir;
					meterX = -98;
				}
			} else if (swingStep == 1) {
				if (meterDir == 0) {
					meterDir = (byte) (5 + (20 - activeBall.skill >> 1));
				}
				meterY += meterDir;
				// The vertical sweep reflects inside 0..80. For example, with step 7 at 84, the
				// step becomes -7 and meterY becomes 73.
				if (meterY > 80) {
					meterDir = (byte) -meterDir;
					meterY = 80 + meterDir;
				}
				if (meterY < 0) {
					meterDir = (byte) -meterDir;
					meterY = meterDir;
				}
			}
		}
		if (ballCarrier == null) {
			powerCharge = 0;
		}
		if (cooldown != 0) {
			cooldown--;
		}
		// The clock runs only in open play and before the tie-break.
		if (shotType == 1) {
			if (subPhase < 5) {
				int matchTicks = ++elapsedTicks;
				if (matchTicks != 0) {
					// 86400 * ticks / (timeLimitMinutes * 960), then / 960, gives match minutes.
					// Ninety minutes take timeLimitMinutes * 60 * 16 updates, so the limit holds
					// at 16 updates a second; with the default of 5, that is 4800 updates.
					matchTicks = 86400 * matchTicks / (timeLimitMinutes * 60 * 16);
				}
				int newMinutes = matchTicks / 960;
				if (newMinutes != minutes) {
					minutes = newMinutes;
					updateTimeText();
					// Halves end at minutes 45 and 90. After the extra-time clock reset, minutes
					// 15 and 30 end the two extra periods.
					if (subPhase < 3) {
						if (minutes == 45 || minutes == 90) {
							advancePeriod();
						}
					} else if (subPhase < 5 && (minutes == 15 || minutes == 30)) {
						advancePeriod();
					}
				}
			}
		}
	}
	 

	/**
	 * Marks where the charged shot points: aimVector scaled by powerCharge, with the height term
	 * scaled by 856/256, which then scales x and y.
	 */
	private void drawShadow(Graphics graphics) {
		if (powerCharge > 1280 && ballCarrier != null) {
			int x = aimVector.x * powerCharge >> 8;
			int y = aimVector.y * powerCharge >> 8;
			int z = aimVector.z * powerCharge >> 8;
			z = 856 * z >> 8;
			x = x * z >> 8;
			y = y * z >> 8;
			int px = matchBall.position.x + x >> 8;
			int py = matchBall.position.y + y >> 8;
			gameSprite.drawFrame(graphics, 9, camera.screenX(px), camera.screenY(py), 0);
		}
	}
	
	private void drawBalls(Graphics graphics) {
		// Visible window in fixed point, with 5 px spare at each side, 3 px above and 20 px below
		// for sprite overhang.
		final int ballVisibleLeft = (camera.offsetX - 5) << 8;
		final int ballVisibleRight = (camera.maxOffsetX + 5) << 8;
		final int ballVisibleTop = (camera.offsetY - 3) << 8;
		final int ballVisibleBottom = (camera.maxOffsetY + 20) << 8;
		graphics.setClip(0, 0, screenWidth, screenHeight);
		
		drawShadow(graphics);
		for (int i = 0; i < balls.length; i++) {
			Ball ballA = balls[i];
			int drawX = camera.tileOriginX + (ballA.position.x >> 8);
			int drawY = camera.tileOriginY + (ballA.position.y >> 8);
			int heightPx = ballA.position.z >> 8;
			if (ballA.kind == 10) {
				// Flag 8 marks a ball drawn this frame; drawAimArrows skips arrows for balls
				// carrying it.
				ballA.flags |= 8;
				// The match ball's shadow starts one frame larger and is capped at frame 3.
				int sprFrame = heightPx >> 3;
				sprFrame = Math.min(sprFrame + 1, 3);
				gameSprite.drawFrame(graphics, 4 + sprFrame, drawX, drawY, 0);
				// The spin frame (27 to 29) advances only when the ball's pixel position changed,
				// so a resting ball does not spin.
				if (ballA.position.x >> 8 != lastBallX || ballA.position.y >> 8 != lastBallY) {
					if (++ballSpinFrame == 3) {
						ballSpinFrame = 0;
					}
				}
				lastBallX = ballA.position.x >> 8;
				lastBallY = ballA.position.y >> 8;
				gameSprite.drawFrame(graphics, 27 + ballSpinFrame, drawX, drawY - heightPx, 0);
				continue;
			}
			if (ballA.kind == 20) {
				SpriteFrame frame = gameSprite.frames[ballA.frame];
				int barLeft = drawX - (frame.offsetX << 8);
				int barRight = barLeft + frame.width - 1;
				int barTop = drawY - (frame.offsetY << 8);
				int barBottom = barTop + frame.height - 1;
				if (barLeft > camera.maxOffsetX << 8 || barRight < camera.offsetX << 8 || barTop > camera.maxOffsetY << 8 || barBottom < camera.offsetY << 8) {
					// -9 clears only flag 8.
					ballA.flags &= -9;
				} else {
					ballA.flags |= 8;
				}
				gameSprite.drawFrame(graphics, ballA.frame, drawX, drawY - heightPx, 0);
			} else if (ballA.position.x < ballVisibleLeft || ballA.position.x > ballVisibleRight || ballA.position.y < ballVisibleTop || ballA.position.y > ballVisibleBottom) {
				ballA.flags &= -9;
			} else {
				ballA.flags |= 8;
				int shadowFrame = heightPx >> 3;
				shadowFrame = Math.min(shadowFrame, 3);
				gameSprite.drawFrame(graphics, 4 + shadowFrame, drawX, drawY, 0);
				// Frame 3 marks the user's player, or the carrier during the computer's turn.
				if ((shotType == 1 || phase == 3) && (!cpuTurn && ballA == playerBall || cpuTurn && ballA == ballCarrier)) {
					gameSprite.drawFrame(graphics, 3, drawX, drawY, 0);
				}
				if (ballA.role != 8) {
					if (ballA.kind == 1) {
						Ball.teamASprite.drawFrame(graphics, ballA.frame, drawX, drawY - heightPx, ballA.transform);
					} else {
						Ball.teamBSprite.drawFrame(graphics, ballA.frame, drawX, drawY - heightPx, ballA.transform);
					}
				} else {
					Ball.keeperSprite.drawFrame(graphics, ballA.frame, drawX, drawY - heightPx, ballA.transform);
				}
				// The low three flag bits count down the frames that marker 23 is shown above the
				// head; flags-- decrements that count without touching higher bits.
				if ((ballA.flags & 7) != 0) {
					gameSprite.drawFrame(graphics, 23, drawX, drawY - heightPx - 18, 0);
					ballA.flags--;
				}
				if (!cpuTurn && (shotType == 1 || phase == 3)) {
					if (ballA == targetBall && playerBall == ballCarrier) {
						gameSprite.drawFrame(graphics, 9, drawX, drawY, 0);
					}
				}
			}
		}
	}

	/**
	 * Redraws the whole buffer each time: two border rows top and bottom, a filled middle, and the
	 * label centred in the small font.
	 */
	private static void drawScoreBar(String label, Image buffer) {
		int bufferWidth = buffer.getWidth();
		int bufferHeight = buffer.getHeight();
		Graphics bufferGraphics = buffer.getGraphics();
		bufferGraphics.setColor(17534);
		bufferGraphics.fillRect(0, 0, bufferWidth, 1);
		bufferGraphics.fillRect(0, bufferHeight - 1, bufferWidth, 1);
		bufferGraphics.setColor(0);
		bufferGraphics.fillRect(0, 1, bufferWidth, 1);
		bufferGraphics.fillRect(0, bufferHeight - 2, bufferWidth, 1);
		bufferGraphics.setColor(1056126);
		bufferGraphics.fillRect(0, 2, bufferWidth, bufferHeight - 4);
		smallFont.drawString(bufferGraphics, label, buffer.getWidth() >> 1, 1, 1);
	}

	private static void updateTimeText() {
		timeText = new StringBuffer().append("MIN. ").append(minutes).toString();
		drawScoreBar(timeText, timeImage);
	}

	/**
	 * Shows the tie-break tally C-D from subPhase 5 on, and the match score A-B before that.
	 */
	public static void updateScoreText() {
		if (subPhase < 5) {
			scoreText = new StringBuffer().append(scoreA).append("-").append(scoreB).toString();
		} else {
			scoreText = new StringBuffer().append(scoreC).append("-").append(scoreD).toString();
		}

		statusText = new StringBuffer().append(teamCodeA).append(' ').append(scoreText).append(' ').append(teamCodeB).toString();
		drawScoreBar(statusText, scoreImage);
	}

	private void drawHud(Graphics graphics) {
		graphics.drawImage(timeImage, 0, 5, 0);
		gameSprite.drawFrame(graphics, 24, timeImage.getWidth(), 5, 0);
		graphics.drawImage(scoreImage, screenWidth - scoreImage.getWidth(), 5, 0);
		gameSprite.drawFrame(graphics, 2, screenWidth - scoreImage.getWidth(), 5, 0);
	}

	/**
	 * Side 1 scores into A (or C in the tie-break), and any other side into B (or D).
	 */
	public static void addScore(int side) {
		if (subPhase < 5) {
			if (side == 1) {
				scoreA++;
			} else {
				scoreB++;
			}
		} else if (side == 1) {
			scoreC++;
		} else {
			scoreD++;
		}

		updateScoreText();

		// In normal play the conceding side restarts under shotType 9, which shows the goal
		// banner. In a tie-break a goal just resets the phase.
		if (subPhase < 5) {
			// The side that did not score gets the restart.
			activeBall = Ball.findPlayer(side == 1 ? 2 : 1, 1, null, false);
			setPhase((byte) 9, (byte) 1, 48);
			focusX = focusY = 0;
			ballCarrier = null;
		} else {
			setPhase((byte) 0, (byte) 0, 0);
		}
	}

	/**
	 * Arrows point to the user's players that are off screen or below the view. Each is clamped to
	 * the screen edge and its frame comes from angleTable. For example, a player off the left and
	 * top gets bits 2|8 = 10.
	 */
	private void drawAimArrows(Graphics graphics) {
		if (subPhase >= 5) {
			return;
		}
		if (!cpuTurn) {
			for (int i = balls.length - 1; i >= 0; i--) {
				Ball ballA = balls[i];
				// Arrows are drawn only for the player's side: for balls off screen or below the
				// view, and within viewRangeSq of the match ball unless the player is the
				// controlled one.
				if (playerBall.kind != ballA.kind || (ballA.flags & 8) != 0 && ballA.position.y >> 8 <= camera.maxOffsetY || ballA != playerBall && ballA.position.distanceSq(matchBall.position) >= viewRangeSq) {
					continue;
				}
				Sprite arrow;
				// The bright arrow marks the pass target while carrying, or the controlled player
				// otherwise; all others are drawn dimmed.
				if (playerBall == ballCarrier && ballA == targetBall || playerBall != ballCarrier && ballA == playerBall) {
					arrow = arrowSprite;
				} else {
					arrow = dimArrowSprite;
				}
				int drawX = camera.tileOriginX + (ballA.position.x >> 8);
				int drawY = camera.tileOriginY + (ballA.position.y >> 8);
				int arrowDirection = 0;
				if (drawX < 0) {
					drawX = 0;
					arrowDirection = 2;
				} else if (drawX >= screenWidth) {
					drawX = screenWidth - 1;
					arrowDirection = 1;
				}
				if (drawY < 0) {
					drawY = 0;
					arrowDirection |= 8;
				} else if (drawY >= screenHeight) {
					drawY = screenHeight - 1;
					arrowDirection |= 4;
				}
				arrow.drawFrame(graphics, angleTable[arrowDirection], drawX, drawY, 0);
			}
		}
	}

	public final void paintFrame(Graphics graphics) {
		int cameraCenterX,cameraCenterY, cameraRadius;
		boolean clampCamera = false;
		
		// Set the view size on the first frame
		if (camera.viewWidth == 0) {
			camera.setViewSize(screenWidth, screenHeight);
			clampCamera = true;
		}
		
		// Set pieces centre on the focus point. Open play follows the ball or its carrier, and the
		// carrier's speed widens cameraRadius.
		if (phase == 2 || phase == 3) {
			cameraCenterX = focusX >> 8;
			cameraCenterY = focusY >> 8;
			cameraRadius = 10;
		} else {
			if (ballCarrier == null) {
				cameraCenterX = matchBall.position.x >> 8;
				cameraCenterY = matchBall.position.y >> 8;
				cameraRadius = 7;
			} else {
				cameraCenterX = ballCarrier.position.x >> 8;
				cameraCenterY = ballCarrier.position.y >> 8;
				cameraRadius = (ballCarrier.speed >> 8) + 1;
			}
		}
		if (shotType == 8) {
			// For shotType 8 the view shifts by 3/8 of the screen height along the kicker's
			// direction. For example, a 320 px screen gives 3 * 40 = 120.
			cameraCenterY += activeBall.alignY(3 * (screenHeight >> 1 >> 2));
		}
	 	// clampCamera is true only on the frame the view size was first set.
	 	camera.centerOn(App.toValue(camera.scrollX, cameraCenterX, cameraRadius), App.toValue(camera.scrollY, cameraCenterY, cameraRadius), clampCamera);
	 
		camera.paint(graphics, 0, 0);
		// Sorting before drawing makes lower balls overlap higher ones.
		sortBallsByY();
		drawBalls(graphics);
		graphics.setClip(0, 0, screenWidth, screenHeight);
		drawHud(graphics);

		switch (shotType) {
			case 9 : {
				if (phase != 1 && phase != 2) {
					break;
				}
				Sprite.drawImage(graphics, goalImage, screenWidth - goalImage.getWidth() >> 1, (screenHeight >> 1) - goalImage.getHeight() - 5, 0);
				numberFont.drawString(graphics, scoreText, screenWidth >> 1, (screenHeight >> 1) + 5, 1);
				break;
			}
			case 2:
			case 100: {
				if (phase != 3) {
					numberFont.drawString(graphics, scoreText, screenWidth >> 1, screenHeight >> 2, 17);
				}
				break;
			}
			case 8 : {
				if (cpuTurn || phase != 3 || activeBall != playerBall || swingStep >= 2) {
					break;
				}
				int drawX = camera.screenX(playerBall.position.x >> 8);
				int drawY = camera.screenY(playerBall.position.y >> 8);
				if (swingStep >= 0) {
					gameSprite.drawFrame(graphics, 11, drawX, drawY + 10, 0);
					// meterX (±98) maps to ±16 px under the player, and meterY (0..80) to 0..16 px
					// up the side bar.
					int meterOffsetX = 16 * meterX / 98;
					arrowSprite.drawFrame(graphics, angleTable[8], drawX + meterOffsetX, drawY + 10 + 4, 0);
					if (swingStep == 1) {
						gameSprite.drawFrame(graphics, 12, drawX + 15, drawY, 0);
						int meterOffsetY = 16 * meterY / 80;
						arrowSprite.drawFrame(graphics, angleTable[2], drawX + 15 + 4, drawY - meterOffsetY, 0);
					}
				}
				break;
			}
		}
		// flashFrame counts down one per painted frame, so setPhase's duration sets how long the
		// flash stays.
		if (flashFrame != 0) {
			gameSprite.drawFrame(graphics, flashSprite, screenWidth >> 1, 0, 0);
			flashFrame--;
		}
		drawAimArrows(graphics);
		if (App.bHidePause) {
			graphics.setColor(0);
			graphics.fillRect(0, screenHeight - smallFont.height - 2, screenWidth, smallFont.height + 2);
			smallFont.drawString(graphics, "PRESS FIRE", screenWidth >> 1, screenHeight - 1, 33);
		}
		drawButtons(graphics);
	}

	/**
	 * One backward swap pass per call, so only the smallest y is sure to reach index 0. Calling it
	 * every frame lets the rest settle over a few frames.
	 */
	private static void sortBallsByY() {
		for (int i = balls.length - 1; i != 0; i--) {
			if (balls[i].position.y < balls[i - 1].position.y) {
				Ball tempBall = balls[i];
				balls[i] = balls[i - 1];
				balls[i - 1] = tempBall;
			}
		}
	}

	private void initButtons() {
		buttonImages = new Image[4];
		buttonX = new int[buttonImages.length];
		for (int i = 0; i < buttonImages.length; i++) {
			buttonImages[i] = Io.loadImage(new StringBuffer().append("/button_").append(i).toString());
			if (i == 0) {
				buttonWidth = buttonImages[0].getWidth();
			}
			buttonX[i] = i * buttonSpacing;
		}
		int screenWidth = Io.instance.getWidth();
		// Splits the width into four equal slots and centres a button in each. For example, width
		// 240 gives spacing 60, centres 30, 90, 150 and 210, and each buttonX is that centre minus
		// half the button width.
		buttonSpacing = screenWidth / buttonImages.length;
		int xOffset = buttonSpacing >> 1;
		for (int i = 0; xOffset < screenWidth; i++) {
			buttonX[i] = xOffset - (buttonWidth >> 1);
			xOffset = xOffset + buttonSpacing;
		}
		// Buttons sit one and a twentieth of their height above the bottom; a 40 px image ends up
		// 42 px from the edge.
		buttonY = Io.instance.getHeight() - buttonImages[0].getHeight() * 21 / 20;
	}

	/**
	 * Uses buttonWidth for the vertical extent too, and strict bounds on x. Overlapping buttons
	 * resolve to the highest index, and -1 means no button.
	 */
	private int buttonAt(int x, int y) { 
		if (y < buttonY || y > buttonY + buttonWidth) {
			return -1;
		}
		for (int i = buttonX.length - 1; i >= 0; i--) {
			if (x > buttonX[i] && x < buttonX[i] + buttonWidth) {
				return i;
			}
		}
		return -1;
	}

 	private void drawButtons(Graphics graphics) {
		for (int i = buttonX.length - 1; i >= 0; i--) {
			// During shotType 8 only buttons 0 and 3 are shown.
			if (shotType != 8 || i != 1 && i != 2) {
				graphics.drawImage(buttonImages[i], buttonX[i], buttonY, 0);
			}
		}
	}		

	private void setDragOrigin(int x, int y) {
		// Stores the touch in pitch pixels, the same units handleAim gets by shifting positions
		// right by 8.
		dragStartX = x - camera.tileOriginX;
		dragStartY = y - camera.tileOriginY;
	}
	

	public final void onPointerPressed(int x, int y) {
		pointerX = x;
		pointerY = y;
		pointerHeld = true;
		// -1 when the press is not on a button.
		pointerZone = (byte) buttonAt(x, y);
		if (y < buttonY) {
			setDragOrigin(x, y);
		}
	}

	public final void onPointerDragged(int x, int y) {
		if (y < buttonY) {
			setDragOrigin(x, y);
		}
	}

	public final void onPointerReleased(int x, int y) {
		int newButton = buttonAt(x, y);
		// Button 1 survives a release elsewhere, so a held charge still fires. Other buttons count
		// only if released on the same button they were pressed on.
		if (pointerZone != 1) {
			if (newButton != pointerZone) {
				pointerZone = -1;
			} else {
				pointerZone = (byte) newButton;
			}
		}
		pointerHeld = false;
		// A drag is recorded only while cooldown runs; handleAim turns it into a nudge of the
		// match ball.
		if (cooldown > 0) {
			dragDeltaX = x - pointerX;
			dragDeltaY = y - pointerY;
		}
		pointerX = pointerY = -1;
		// Button 3 exits, keeping the match through exitRequested.
		if (pointerZone == 3) {
			exitRequested = true;
			GameController.exitMatch();
			pointerZone = -1;
			return;
		}
	}

	private void handleAim() {
		// During the shotType 8 meter, the first tap locks meterX and zeroes meterDir so the
		// vertical sweep recomputes its step. The second tap shoots at meterX on the goal line
		// with power meterY >> 1 and returns to open play.
		if (shotType == 8 && phase == 3) {
			if (pointerZone >= 0) {
				if (++swingStep == 2) {
					Ball.shotTarget.setXY(meterX << 8, playerBall.alignY(Ball.GOAL_LINE));
					cooldown = 10;
					playerBall.shootAt(Ball.shotTarget, meterY >> 1);
					setPhase((byte) 1, (byte) 0, 0);
				} else {
					meterDir = 0;
				}
				pointerZone = -1;
			}
			return;
		}
		// Input drives only the user's player, outside the tie-break, in open play or when it is
		// the user's set piece.
		if (subPhase >= 5 || cpuTurn || shotType != 1 && (phase != 3 || activeBall != playerBall)) {
			return;
		}
		// While cooldown runs and nobody holds the ball, a drag nudges the match ball a fixed step
		// per axis.
		if (cooldown != 0 && ballCarrier == null) {
			int yDirection = 0, xDirection = 0;
			if (dragDeltaY < 0) {
				yDirection = -25;
			} else if (dragDeltaY > 0) {
				yDirection = 25;
			}
			if (dragDeltaX < 0) {
				xDirection = -51;
			} else if (dragDeltaX > 0) {
				xDirection = 51;
			}
			matchBall.velocity.x += xDirection;
			matchBall.velocity.y += yDirection;
			return;
		}
		// Drag deltas apply only to the nudge above and are dropped otherwise.
		dragDeltaX = dragDeltaY = 0;
		boolean isStationary = (playerBall.stateFlags & 4) != 0;
		shotReady = false;
		lobRequested = false;
		if (playerBall.position.z == 0) {
			// Movement input is read only while playerBall has stateFlags bit 4 and no cooldown
			// runs.
			if (isStationary && cooldown == 0) {
				int cursorX = dragStartX - (playerBall.position.x >> 8);
				int cursorY = dragStartY - (playerBall.position.y >> 8);
				// Small offsets around the player count as no movement
				if (cursorX > -16 && cursorX < 16) {
					cursorX = 0;
				}
				if (cursorY > -16 && cursorY < 16) {
					cursorY = 0;
				}
				if (cursorX == 0 && cursorY == 0) {
					if (!autoAim) {
						playerBall.targetFacing = playerBall.facing;
					}
					if (shotType != 3) {
						playerBall.setState(Ball.STAND);
					} else {
						playerBall.setState(Ball.THROW);
					}
					playerBall.velocity.set(0, 0, playerBall.velocity.z);
				} else {
					aimDelta.set(cursorX, cursorY, 0);
					// Only the direction is kept, normalised to length 256, so speed comes from
					// the moveAlong arguments.
					aimDelta.setLength(256);
					switch (shotType) {
						case 1 :
							playerBall.moveAlong(aimDelta, playerBall.speed, Ball.RUN, true);
							break;
						case 3 :
							playerBall.moveAlong(aimDelta, 0, Ball.THROW, true);
							break;
						default :
							playerBall.moveAlong(aimDelta, 0, Ball.STAND, true);
					}
				}
			}
			if (!pointerHeld) {
				aimDelta.set(0, 0, 0);
			}
			if (pointerZone >= 0) {
				// Actions are ignored while the player is in any state other than standing,
				// running or throwing.
				switch (playerBall.state) {
					case Ball.STAND :
					case Ball.RUN :
					case Ball.THROW :
						break;
					default :
						return;
				}
				if (playerBall == ballCarrier) {
					if (shotType == 5) {
						// shotType 5 aims from the match ball towards y 114688 (448 px) on the
						// player's attacking side; other shots follow the player's facing.
						aimVector.set(0, playerBall.alignY(114688), 0);
						aimVector.subtract(matchBall.position);
						aimVector.setLength(256);
						cooldown = 40;
					} else {
						cooldown = 20;
						aimVector.set(sinTable[playerBall.facing + 90], -sinTable[playerBall.facing], 0);
					}
					// powerLevels acts as an angle index: horizontal length comes from
					// sinTable[level + 90] and height from sinTable[level].
					aimVector.setLength(sinTable[powerLevels[powerIndex] + 90]);
					aimVector.z = sinTable[powerLevels[powerIndex]];
					
					switch( pointerZone )
					{
						case 0:
							if( !pointerHeld ){
								shotReady = true;
								pointerZone = -1; }
							break;
							
						case 1:
									if( pointerHeld )
									{
										// Holding button 1 charges from 1024 by 128 per frame and
										// fires on reaching maxShotPower or on release. For
										// example, a maximum of 2048 fires on the ninth held
										// frame.
										if( powerCharge == 0 )
											powerCharge = 1024;
										else
											powerCharge += 128;
			
										if( powerCharge >= playerBall.maxShotPower ){
											shotReady = true;
											pointerZone = -1; }
									}
									else{
										shotReady = true;
										pointerZone = -1; }
									break;
									
								case 2:
									if( !pointerHeld ){
										shotReady = true;
										lobRequested = true;
										pointerZone = -1; }
									break;
					}
					
					if (shotReady) {
						aimPlayerBall(powerCharge);
					}
				} else if (!pointerHeld) {
					// A match ball more than 15 px high is met with a jump; otherwise the player
					// tackles.
					if (matchBall.position.z > 3840) {
						playerBall.jump(0);
					} else {
						playerBall.tackle();
					}
					pointerHeld = false;
					pointerZone = -1;
				}
			}
		}
	}

	public static BitmapFont					smallFont;
	/**
	 * Filled by loadResources and nulled by unloadResources.
	 */
	public static short					sinTable[];
	public static int							screenWidth, screenHeight;
	public static int pitchLevel = 1;
	/**
	 * Eleven players times four shorts (role, x, y, number) per side, read by resetHole.
	 */
	public static short					startPositionsA[]	= new short[44], startPositionsB[] = new short[44];
	public static final String					midiFiles[]			= { "/silbato.mid", "/kick.mid" };
	/**
	 * Index-aligned with midiFiles; null when sound was off at load.
	 */
	public static Object midiPlayers[];
	public static int		currentSound;
	/**
	 * Used as sinTable indices in handleAim, so each sets the kick's elevation; powerIndex chooses
	 * one.
	 */
	public static final byte powerLevels[] = { 10, 40, 70 };
	public Team					teamA, teamB;
	
	public static String teamCodeA, teamCodeB;

	/**
	 * shotType 1 is open play; 2, 5, 7, 8, 9 and 100 are restarts and endings handled in
	 * updateGame and paintFrame. phase runs 1 (wait), 2 (settle), 4 (whistle) and 3 (play).
	 */
	public static byte		shotType, phase;
	public static int	focusX, focusY;
	public static byte			ballSpinFrame	= 0;
	/**
	 * Compared with distanceSq in the same squared fixed-point units, so drawAimArrows shows
	 * arrows only for teammates within about 4525 units of the match ball.
	 */
	public static int			viewRangeSq	= 20480000;
	public static boolean			cpuTurn		= false, autoAim = false, allowExtraTime = true;
	/**
	 * balls is re-sorted by y, so fixed slot numbers hold only between resetHole and the first
	 * sort; the named references stay valid across sorts.
	 */
	public static Ball 	balls[], playerBall, rivalBall, targetBall, activeBall, pointerBall, ballCarrier, matchBall, extraBall;
	public Vec3	aimVector, aimDelta;
	public static boolean				lobRequested,	shotReady	= false;
	public static short					phaseTimer;
	/**
	 * pointerX/pointerY are the press position (-1 when no touch); dragStart is the latest touch
	 * in pitch pixels; dragDelta is the last release offset used by the nudge.
	 */
	public int	pointerX, pointerY, dragStartX, dragStartY, dragDeltaX, dragDeltaY;
	public boolean						pointerHeld;
	/**
	 * Button index held or awaiting handling, or -1 for none.
	 */
	public byte						pointerZone;

	public int powerCharge;
	/**
	 * cooldown is counted down once per update. While it is non-zero, movement input is blocked
	 * and drags nudge a loose ball.
	 */
	public static byte					cooldown,	shotFired;

	public static int		blinkTick	= 0;

	public static String					scoreText, statusText,	timeText = "MIN. 0";
	public static Image					scoreImage,	timeImage;

	public Image						buttonImages[];
	public int							buttonWidth, buttonSpacing, buttonY, buttonX[];

	public static int						lastBallX, lastBallY;
		
	/**
	 * Cleared by every barrier hit.
	 */
	public static byte		settleFlag;

	/**
	 * When set, advancePeriod judges a draw as scoreA + 2 * altScoreBase against 2 * scoreB +
	 * altScoreAdd. scoreC and scoreD hold the tie-break tally.
	 */
	public static boolean	useAltScore	= false;
	public static byte		altScoreBase, altScoreAdd,	scoreA,	scoreB,	scoreC,	scoreD;

	public GolfScreen() {
		aimVector = new Vec3();
		aimDelta = new Vec3();
		// -1 marks that no touch is in progress and no button is held.
		pointerX = -1;
		pointerY = -1;
		pointerZone = -1;
	}
}
