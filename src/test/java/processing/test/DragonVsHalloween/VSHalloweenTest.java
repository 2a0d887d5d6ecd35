/*
 * Tests a live VSHalloween subclass by queuing steps that its overridden draw runs, then checking
 * screens, dragon limits, spawning, scoring and collisions against fixed values. The sketch is
 * started once and each test resets screen and seed in its own step first. Inside a step, frames
 * advances the real game loop a chosen number of times, and press and drag turn base-layout points
 * into mouse events. Game state is therefore read and changed only on the animation thread.
 */
package processing.test.DragonVsHalloween;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import processing.core.PApplet;
import processing.test.DragonVsHalloween.VSHalloween.Unit;

// Runs the real sketch in a P2D window (under xvfb-run where there is no display). Each step runs
// on the sketch's animation thread inside its draw, where Processing also delivers mouse events.
class VSHalloweenTest {
	
	/**
	 * Because draw is replaced, the game moves only when a step calls frames, so tests control
	 * exact frame counts.
	 */
	static class Sketch extends VSHalloween {
		final BlockingQueue<FutureTask<Void>> steps = new LinkedBlockingQueue<FutureTask<Void>>();
		
		public void draw(){
			FutureTask<Void> step;
			// poll rather than take, so draw never blocks the animation thread when no test is
			// waiting; every queued step runs in one frame.
			while((step = steps.poll()) != null){
				step.run();
			}
		}
		
		void frames(int n){
			for(int i = 0; i < n; i++){
				// Several super.draw calls share one Processing frame, so the matrix is reset by
				// hand to keep each frame's transforms from piling up.
				resetMatrix();
				super.draw();
			}
		}
		
		// Puts the pointer at a point of the 700x400 base layout.
		Sketch at(float x, float y){
			// Rounds up so that dividing back by the scale gives at least x: with scale 1.5, x 25
			// gives 38, and 38/1.5 is 25.33, where truncating to 37 would give 24.67.
			mouseX = (int) Math.ceil(x * scaleX);
			mouseY = (int) Math.ceil(y * scaleY);
			return this;
		}
		
		void press(float x, float y){
			at(x, y).mousePressed();
		}
		
		void drag(float x, float y){
			at(x, y).mouseDragged();
		}
		
		Unit add(float x, float y, float velX, ID id){
			// Fire units get the fire image and every other kind the bat image; vertical speed is
			// zero.
			Unit unit = new Unit(x, y, velX, 0, id == ID.Fire ? fire : bat, id);
			unitArray.add(unit);
			return unit;
		}
		
		long fires(){
			return unitArray.stream().filter(u -> u.id == ID.Fire).count();
		}
	}
	
	static Sketch game;
	
	static void on(Consumer<Sketch> step) throws Throwable{
		FutureTask<Void> task = new FutureTask<Void>(() -> step.accept(game), null);
		game.steps.add(task);
		try{
			// Waits up to 60 seconds; a timeout fails the test if the sketch stops drawing.
			task.get(60, TimeUnit.SECONDS);
		} catch(ExecutionException e){
			// Unwraps so an assertion failing inside the step is reported as the test's own
			// failure.
			throw e.getCause();
		}
	}
	
	@BeforeAll
	static void start() throws Throwable{
		game = new Sketch();
		PApplet.runSketch(new String[]{VSHalloween.class.getName()}, game);
		// The empty step returns only once draw has run, so the sketch is looping before any test.
		on(g -> {});
	}
	
	// The state setup leaves: the title screen.
	@BeforeEach
	void title() throws Throwable{
		on(g -> {
			g.screen = 1;
			// A fixed seed makes spawn kinds and heights repeat from test to test.
			g.randomSeed(1);
		});
	}
	
	@Test
	void startShowsTitleWithCharacters() throws Throwable{
		on(g -> {
			g.frames(1);
			assertEquals(1, g.screen);
			// The middle of the dragon's placeholder, drawn at (25, baseHeight/6).
			int pixel = g.get((int) ((25 + 59) * g.scaleX), (int) ((66 + 59) * g.scaleY));
			assertEquals(g.dragonImage.get(59, 59), pixel);
		});
	}
	
	@Test
	void infoShowsInstructionsAndReturns() throws Throwable{
		on(g -> {
			// (600, 30) misses the info button and leaves screen 1; (70, 28) goes to screen 4 and,
			// after one frame, back.
			g.press(600, 30);
			assertEquals(1, g.screen);
			g.press(70, 28);
			assertEquals(4, g.screen);
			g.frames(1);
			g.press(70, 28);
			assertEquals(1, g.screen);
		});
	}
	
	@Test
	void playStartsAGame() throws Throwable{
		on(g -> {
			g.press(350, 300);
			g.frames(1);
			assertEquals(2, g.screen);
			assertEquals(3, g.health);
			assertEquals(0, g.score);
		});
	}
	
	@Test
	void dragMovesTheDragonWithinItsLimits() throws Throwable{
		on(g -> {
			g.press(350, 300);
			g.drag(300, 200);
			// The dragon's y is the pointer y less 59, so 200 gives 141; a drag at x 650 leaves it
			// unchanged.
			assertEquals(200 - 59, g.dragon.y);
			g.drag(650, 300);
			assertEquals(200 - 59, g.dragon.y);
			// 399 gives 340, above dragonMax 232, and 0 gives -59, below dragonMin -44; each is
			// clamped after a frame.
			g.drag(300, 399);
			g.frames(1);
			assertEquals(g.dragonMax, g.dragon.y);
			assertEquals(232, g.dragonMax);
			g.drag(300, 0);
			g.frames(1);
			assertEquals(g.dragonMin, g.dragon.y);
			assertEquals(-44, g.dragonMin);
		});
	}
	
	@Test
	void fireIsCooledDownAndKillsABat() throws Throwable{
		on(g -> {
			g.press(350, 300);
			g.frames(15);
			Unit bat = g.add(300, g.dragon.y + 39, -1.5f, ID.Bat);
			g.press(650, 200);
			Unit shot = g.unitArray.get(g.unitArray.size() - 1);
			assertEquals(ID.Fire, shot.id);
			assertEquals(100, shot.x);
			// A second press straight after the first adds no fireball.
			g.press(650, 200);
			assertEquals(1, g.fires());
			// They meet after about 50 frames.
			g.frames(59);
			assertEquals(100, g.score);
			assertFalse(g.unitArray.contains(bat));
			assertFalse(g.unitArray.contains(shot));
			// Right after the kill a press still adds nothing; one frame later it does.
			g.press(650, 200);
			assertEquals(0, g.fires());
			g.frames(1);
			g.press(650, 200);
			assertEquals(1, g.fires());
		});
	}
	
	@Test
	void enemiesEnterAtTheColumnAndCostHealthAtTheLeftEdge() throws Throwable{
		on(g -> {
			g.press(350, 300);
			// The first enemy appears on the fifteenth frame and not before.
			g.frames(14);
			assertTrue(g.unitArray.isEmpty());
			g.frames(1);
			Unit enemy = g.unitArray.get(0);
			// Enemies start at x 600 and already move once in their spawn frame, so after 11
			// frames they have moved 11 times.
			assertEquals(600 + enemy.velX, enemy.x);
			g.frames(10);
			assertEquals(600 + 11 * enemy.velX, enemy.x);
			while(g.unitArray.contains(enemy)){
				g.frames(1);
			}
			assertEquals(2, g.dragon.health);
		});
	}
	
	@Test
	void gameOverShowsScoreAndPlayAgainStartsFresh() throws Throwable{
		on(g -> {
			g.press(350, 300);
			// A high score shortens timeLength, so the check after Play Again shows it reset to
			// 180.
			g.score = 10000;
			// Three enemies side by side in the list reach the left edge in the same frame.
			for(int i = 0; i < 3; i++){
				// From x 0 at speed -1 each lantern passes the left edge in one frame, taking all
				// 3 health.
				g.add(0, 100, -1, ID.Lantern);
			}
			g.frames(1);
			assertEquals(3, g.screen);
			g.frames(1);
			g.press(350, 300);
			assertEquals(2, g.screen);
			assertEquals(3, g.dragon.health);
			assertEquals(0, g.score);
			assertEquals(180, g.timeLength);
			assertTrue(g.unitArray.isEmpty());
		});
	}
	
	@Test
	void spawnMixPositionAndSpeed() throws Throwable{
		on(g -> {
			g.press(350, 300);
			// With timer 1, spawn only counts down and adds nothing.
			g.timer = 1;
			g.spawn();
			assertTrue(g.unitArray.isEmpty());
			HashMap<Integer, ID> mix = new HashMap<Integer, ID>();
			for(int i = 0; i < 2000; i++){
				g.timer = 0;
				g.spawn();
				assertEquals(g.timeLength, g.timer);
				Unit unit = g.unitArray.get(g.unitArray.size() - 1);
				// Keyed by count, so 29 keys show count cycles through 1 to 29, each value always
				// giving the same kind.
				mix.put(g.count, unit.id);
				assertEquals(600, unit.x);
				assertEquals(unit.id == ID.Bat ? -1.5f : -1, unit.velX);
				int max = unit.id == ID.Bat ? g.batMax : unit.id == ID.Lantern ? g.lanternMax : g.vampireMax;
				assertTrue(unit.y >= 0 && unit.y <= max);
			}
			assertEquals(29, mix.size());
			for(int count = 1; count <= 29; count++){
				ID expected = count <= 5 || (count >= 11 && count <= 15) || count >= 25 ? ID.Lantern
						: count <= 24 && count >= 21 ? ID.Vampire : ID.Bat;
				assertEquals(expected, mix.get(count), "count " + count);
			}
		});
	}
	
	@Test
	void spawnsComeFasterAsTheScoreRises() throws Throwable{
		int[][] steps = {{500, 170}, {1000, 160}, {1500, 150}, {2000, 140}, {2500, 130}, {3000, 120},
				{4000, 100}, {5000, 80}, {6000, 60}, {7000, 50}, {8000, 40}, {9000, 30}, {10000, 20}};
		on(g -> {
			int before = g.timeLength;
			for(int[] step : steps){
				// One point below each threshold keeps the previous timeLength and the threshold
				// itself sets the new one, e.g. 3999 keeps 120 and 4000 gives 100.
				g.score = step[0] - 1;
				g.changeTimer();
				assertEquals(before, g.timeLength, "score " + g.score);
				g.score = step[0];
				g.changeTimer();
				assertEquals(step[1], g.timeLength, "score " + g.score);
				before = step[1];
			}
		});
	}
	
	@Test
	void hitBoxEdges() throws Throwable{
		// A fireball at (100, 100) against a 75x49 bat.
		float[][] cases = {{25, 100, 1}, {24, 100, 0}, {150, 100, 1}, {151, 100, 0},
				{100, 51, 1}, {100, 50, 0}, {100, 150, 1}, {100, 151, 0}};
		on(g -> {
			g.press(350, 300);
			for(float[] hit : cases){
				g.unitArray.clear();
				g.add(100, 100, 1.5f, ID.Fire);
				Unit bat = g.add(hit[0], hit[1], -1.5f, ID.Bat);
				g.damageEnemy();
				assertEquals(1 - (int) hit[2], bat.health, "bat at " + hit[0] + ", " + hit[1]);
			}
		});
	}
	
	@Test
	void fireballDamagesEachEnemyItOverlapsAndScoresByKind() throws Throwable{
		on(g -> {
			g.press(350, 300);
			Unit shot = g.add(100, 100, 1.5f, ID.Fire);
			Unit bat = g.add(100, 100, -1.5f, ID.Bat);
			Unit lantern = g.add(100, 100, -1, ID.Lantern);
			g.damageEnemy();
			// One fireball damages both enemies it overlaps: the bat dies for 100 points, the
			// lantern keeps 1 health, and the fireball drops to -1.
			assertEquals(-1, shot.health);
			assertEquals(0, bat.health);
			assertEquals(1, lantern.health);
			assertEquals(100, g.score);
			for(ID kind : new ID[]{ID.Lantern, ID.Vampire}){
				g.unitArray.clear();
				g.score = 0;
				g.add(100, 100, 1.5f, ID.Fire);
				// With health 1 one hit kills, scoring 300 for a vampire and 100 for a lantern.
				g.add(100, 100, -1, kind).health = 1;
				g.damageEnemy();
				assertEquals(kind == ID.Vampire ? 300 : 100, g.score, kind.name());
			}
		});
	}
	
	@Test
	void fireballsAreRemovedWhenSpentOrAtTheColumn() throws Throwable{
		on(g -> {
			g.press(350, 300);
			Unit flying = g.add(599, 100, 1.5f, ID.Fire);
			// Fireballs at x 600 or beyond, or with health 0, are removed; the one at 599 stays.
			g.add(600, 100, 1.5f, ID.Fire);
			g.add(200, 100, 1.5f, ID.Fire).health = 0;
			g.add(601, 100, 1.5f, ID.Fire);
			g.destroyFire();
			assertEquals(1, g.unitArray.size());
			assertSame(flying, g.unitArray.get(0));
		});
	}
}
