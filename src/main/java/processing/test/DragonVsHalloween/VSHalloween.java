/*
 * A Processing sketch for a side-scrolling shooter in which the player drags a dragon up and down
 * and taps a fire strip to launch fireballs at bats, lanterns and vampires that spawn on the right
 * and move left. draw runs every frame, scales a 700x400 logical canvas to the window, and
 * dispatches on screen (1 title, 2 game, 3 game over, 4 info), while mousePressed switches screens
 * using the same logical coordinates. Fireballs and enemies share one list that spawn and
 * createFire add to and controlEnemy and destroyFire remove from, while the dragon is held apart.
 * reset runs on every entry to the game screen to clear that list and restore health, score and
 * timers.
 */
package processing.test.DragonVsHalloween;

import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PImage;

public class VSHalloween extends PApplet {
	
	/**
	 * The size fields beside these images are hand-set values used for hit boxes and limits, not
	 * read from the loaded images.
	 */
	PImage bat, lantern, vampire, dragonImage, fire;
	int dragonHeight, dragonMin, dragonMax;
	/**
	 * Upper bounds for an enemy's random spawn y, so the sprite ends above the ground strip.
	 */
	int batMax;
	int batWidth;
	int batHeight;
	
	int lanternMax;
	int lanternWidth;
	int lanternHeight;
	
	int vampireMax;
	int vampireWidth;
	int vampireHeight;
	
	int fireSize;
	
	/**
	 * Removal loops over this list step i back after each remove, so the element shifted into slot
	 * i is not skipped.
	 */
	ArrayList<Unit> unitArray = new ArrayList<Unit>();

	int screen;
	/**
	 * All drawing and hit tests use this logical size; draw and the mouse handlers convert to and
	 * from the real window through scaleX and scaleY.
	 */
	int baseWidth = 700;
	int baseHeight = 400;
	int touchX, touchY;
	float scaleX, scaleY;
	int fireButtonW;
	int groundHeight;
	/**
	 * Copied from dragon.health in healthAndScore, which draw calls before gameOver reads it in
	 * the same frame.
	 */
	int health;
	int score;
	
	/**
	 * Frames left until the next spawn; spawn resets it to timeLength, which changeTimer shortens
	 * as the score rises.
	 */
	int timer = 15;
	int timeLength = 180;
	int count = 0;
	int coolDown;
	
	Unit dragon;
	
	
	
	/**
	 * Takes the first threshold met, testing from the highest down: a score of 2600 fails every
	 * test down to 2500 and gets 130 frames. Below 500 nothing is set, so the 180 from reset
	 * stays.
	 */
	public void changeTimer(){
		if(score >= 10000){
			timeLength = 20;
		}else if(score >= 9000){
			timeLength = 30;
		}else if(score >= 8000){
			timeLength = 40;
		}else if(score >= 7000){
			timeLength = 50;
		}else if(score >= 6000){
			timeLength = 60;
		}else if(score >= 5000){
			timeLength = 80;
		}else if(score >= 4000){
			timeLength = 100;
		}else if(score >= 3000){
			timeLength = 120;
		}else if(score >= 2500){
			timeLength = 130;
		}else if(score >= 2000){
			timeLength = 140;
		}else if(score >= 1500){
			timeLength = 150;
		}else if(score >= 1000){
			timeLength = 160;
		} else if(score >= 500){
			timeLength = 170;
		}
	}
	
	/**
	 * The countdown and spawn run first, then the interval is updated for the next spawn, then
	 * escaped or killed enemies are pruned.
	 */
	public void controlEnemy(){
		if(timer > 0){
			timer--;
		}
		spawn();
		changeTimer();
		

		for(int i = 0 ; i < unitArray.size() ; i++){
			Unit unit = unitArray.get(i);
			if(unit.id == ID.Bat || unit.id == ID.Lantern || unit.id == ID.Vampire){
				// An enemy reaching the left edge costs the dragon one health point.
				if(unit.x <= 0){
					unitArray.remove(i);
					dragon.health--;
					i--;
				} else if(unit.health <= 0){
					unitArray.remove(i);
					i--;
				}
			}
		}
	}
	
	public void controlFire(){
		damageEnemy();
		destroyFire();
	}
	
	/**
	 * A fireball starts at x 100, 39 units below the dragon's top, moving right at 1.5 per frame;
	 * taps during the 60-frame cooldown are ignored.
	 */
	public void createFire(){
		if(coolDown <= 0){
			unitArray.add(new Unit(100, 39 + dragon.y, 1.5f, 0, fire, ID.Fire));
			coolDown = 60;
		}
	}
	
	/**
	 * Tests each fireball against each enemy as overlapping boxes, the fireball as a fireSize
	 * square and the enemy by its hand-set size. The scan does not stop at a first hit, so a
	 * fireball overlapping two enemies damages both in the same frame.
	 */
	public void damageEnemy(){
		for(Unit unit : unitArray){
			if(unit.id == ID.Fire){
				for(Unit target : unitArray){						
					if(target.id != ID.Dragon && target.id != ID.Fire){
						float targetWidth = -1, targetHeight = -1;
						switch(target.id){
						case Bat:
							targetWidth = batWidth;
							targetHeight = batHeight;
							break;
						case Lantern:
							targetWidth = lanternWidth;
							targetHeight = lanternHeight;
							break;
						case Vampire:
							targetWidth = vampireWidth;
							targetHeight = vampireHeight;
							break;
						}
						// Example: a fireball at x 300 spans 300 to 350 and a bat at x 340 spans
						// 340 to 415; 350 >= 340 and 300 <= 415, so x overlaps.
						if(unit.x + fireSize >= target.x && unit.x <= target.x + targetWidth && unit.y + fireSize >= target.y && unit.y <= target.y + targetHeight){
							target.health--;
							if(target.health <= 0){
								switch(target.id){
								case Bat:
									score += 100;
									break;
								case Lantern:
									score += 100;
									break;
								case Vampire:
									score += 300;
									break;
								}
							}
							unit.health--;
						}
					}
				}
			}
		}
	}
	
	public void destroyFire(){
		for(int i = 0; i < unitArray.size(); i++){
			Unit unit = unitArray.get(i);
			if(unit.id == ID.Fire){
				// Fireballs are also removed once they reach the fire strip's left edge, x 600.
				if(unit.health <= 0 || unit.x >= baseWidth - fireButtonW){
					unitArray.remove(i);
					i--;
				}
			}
		}
	}
	
	public void displayGameOver(){
		fill(255);
		textSize(100);
		text("GAME OVER", baseWidth/2, baseHeight/4);
	}
	
	public void displayScore(){
		fill(255);
		textSize(32);
		text("Score: " + score, baseWidth/2, baseHeight/2);
	}
	
	public void draw(){
		background(0);
		// Scaling comes before any drawing, so every later call works in 700x400 units.
		scale(scaleX, scaleY);
		switch(screen){
			case 1: // Title Screen
				title();
				drawCharacters();
				startButton();
				infoButton();
				break;
			case 2: // Game Screen
				drawGround();
				// The cooldown counts down only while the game screen is shown.
				if(coolDown > 0)coolDown--;
				controlEnemy();
				controlFire();
				drawUnits();
				healthAndScore();
				gameOver();
				fireButton();
				break;
			case 3: // Game Over Screen
				displayGameOver();
				displayScore();
				playAgain();
				break;
			case 4: // Info Screen
				explain();
				returnButton();
				break;
		}
	}
	
	public void drawCharacters(){
		image(dragonImage, 25, baseHeight/6);
		image(vampire, baseWidth - vampireWidth - 25, baseHeight/6);
		image(bat, 25, (baseHeight*2) / 3);
		image(lantern, baseWidth - lanternWidth - 25, (baseHeight*2)/3);
	}
	
	public void drawGround(){
		fill(153, 76, 0);
		rect(0, baseHeight - groundHeight, baseWidth, baseHeight);
	}
	
	public void drawUnits(){
		dragon.draw();
		for(Unit unit : unitArray){
			unit.draw();
		}
	}
	
	public void explain(){
		fill(255);
		textSize(32);
		text("Drag to Move\n"
				+ "Press Fire to Breathe Fire\n"
				+ "Hit the Enemies with Fire\n"
				+ "Don't Let the Enemy Reach You!", baseWidth/2, baseHeight/2);
	}
	
	public void fireButton(){
		fill(255, 0, 0);
		// The strip spans the full height of the rightmost 100 units; mouseDragged ignores drags
		// inside it, and mousePressed treats taps there as fire.
		rect(baseWidth - fireButtonW, 0, fireButtonW, baseHeight);
		fill(0);
		textSize(64);
		text("F\nI\nR\nE", baseWidth - fireButtonW/2, baseHeight/2);
	}
	
	public void gameOver(){
		if(health <= 0){
			screen = 3;
		}
	}
	
	public void healthAndScore(){
		pushStyle();
		textAlign(LEFT, BASELINE);
		health = dragon.health;
		fill(255);
		textSize(10);
		text("Health: " + health + "\n"
							  + "Score: " + score, 10, baseHeight - 30);
		popStyle();
	}
	
	public void infoButton(){
		fill(255);
		rect(0, 0, baseWidth/5, baseHeight/7);
		fill(0);
		textSize(32);
		text("Info", baseWidth/5/2, baseHeight/7/2 - 5);
	}
	
	/**
	 * Must follow setImages and the groundHeight assignment because it reads those sizes.
	 * dragonMin = -59 + 15 = -44, letting the sprite rise partly off the top; dragonMax = 400 -
	 * 118 - 50 = 232.
	 */
	public void limitSetup(){
		dragonMin = 0 - (dragonHeight / 2 ) + 15;
		dragonMax = baseHeight - dragonHeight - groundHeight;
		batMax = baseHeight - batHeight - groundHeight;
		lanternMax = baseHeight - lanternHeight - groundHeight;
		vampireMax = baseHeight - vampireHeight - groundHeight;
	}
	
	/**
	 * Centers the dragon vertically on the finger; out-of-range values are clamped later in
	 * Unit.draw.
	 */
	public void mouseDragged(){
		touchX = (int) ( mouseX / scaleX);
		touchY = (int) ( mouseY / scaleY);
		if(touchX >= 0 && touchX <= baseWidth - fireButtonW){
			dragon.y = touchY - dragonHeight / 2;
		}
	}
	
	/**
	 * The hit tests match the rectangles drawn by startButton, infoButton, playAgain and
	 * returnButton; the Play button covers x 175 to 525 and y 266 to 366.
	 */
	public void mousePressed(){
		touchX = (int) ( mouseX / scaleX);
		touchY = (int) ( mouseY / scaleY);
		
		switch(screen){
			case 1:
				if(touchX >= baseWidth/4 && touchX <= (baseWidth*3)/4
				&& touchY >= (baseHeight * 2) / 3 && touchY <= ((baseHeight * 2) / 3) + (baseHeight/4)){ // If onscreen play button is pressed
					screen = 2;
					reset();
				} else if(touchX >= 0 && touchX <= baseWidth/5
				&& touchY >= 0 && touchY <= baseHeight/7){ // Info Button
					screen = 4;
				}
				break;
			case 2:
				if(touchX >= baseWidth - fireButtonW && touchX <= baseWidth){ // Fire Button
					createFire();
				}
				break;
			case 3:
				if(touchX >= baseWidth/3 && touchX <= (baseWidth*2)/3 // Play Again
				&& touchY >= (baseHeight * 2) / 3 && touchY <= ((baseHeight * 2) / 3) + (baseHeight/4)){
					screen = 2;
					reset();
				}
				break;
			case 4:
				if(touchX >= 0 && touchX <= baseWidth/5 // Return
				&& touchY >= 0 && touchY <= baseHeight/7){
					screen = 1;
				}
				break;
		}
	}
	
	public void playAgain(){
		fill(255);
		rect(baseWidth/3, (baseHeight*2)/3, baseWidth/3, baseHeight/4);
		fill(0);
		textSize(32);
		text("Play Again", baseWidth/3, (baseHeight*2)/3, baseWidth/3, baseHeight/4);
	}
	
	/**
	 * The dragon object is reused across games, so only its health is restored and its position
	 * carries over.
	 */
	public void reset(){
		dragon.health = 3;
		score = 0;
		unitArray.clear();
		timer = 15;
		timeLength = 180;
		coolDown = 15;
	}
	
	public void returnButton(){
		fill(255);
		rect(0, 0, baseWidth/5, baseHeight/7);
		fill(0);
		textSize(32);
		text("Return", baseWidth/5/2, baseHeight/7/2 - 5);
	}
	
	public void setImages(){
		dragonImage = loadImage("dragon.png");
		dragonHeight = 118;
		
		fire = loadImage("fireball.png");
		fireSize = 50;
		
		bat = loadImage("bat.png");
		batWidth = 75;
		batHeight = 49;
		
		lantern = loadImage("jack-o-lantern.png");
		lanternWidth = 50;
		lanternHeight = 49;
		
		vampire = loadImage("vampire.png");
		vampireWidth = 75;
		vampireHeight = 150;
	}
	
	public void settings(){
		size(displayWidth, displayHeight, P2D);
	}

	/**
	 * setImages must run before the dragon is built and before limitSetup. The dragon starts at y
	 * = 325 - 177 = 148.
	 */
	public void setup(){
		groundHeight = 50;
		fireButtonW = 100;
		textAlign(CENTER, CENTER);
		scaleX = width / (float) baseWidth;
		scaleY = height / (float) baseHeight;

		screen = 1;
		setImages();
		dragon = new Unit(0, ((baseWidth - groundHeight)/2) - (dragonHeight * 1.5f), 0, 0,
				dragonImage, ID.Dragon);
		limitSetup();
		
	}
	
	/**
	 * random(1, 30) cast to int gives 1 to 29. Branches are tested in order, so 5 and 25 spawn
	 * lanterns: 15 values give a lantern, 10 a bat and 4 a vampire.
	 */
	public void spawn(){
		if(timer <= 0){
			count = (int)random(1, 30);
			if((count >= 0 && count <= 5) || (count >= 11 && count <= 15) || (count >= 25 && count <= 30)){
				unitArray.add(new Unit(baseWidth - fireButtonW, random(0, lanternMax), -1, 0, lantern, ID.Lantern));
			} else if((count >= 5 && count <= 10) || (count >= 16 && count <= 20)){
				unitArray.add(new Unit(baseWidth - fireButtonW, random(0, batMax), -1.5f, 0, bat, ID.Bat));		
			} else if(count >= 21 && count <= 25){
				unitArray.add(new Unit(baseWidth - fireButtonW, random(0, vampireMax), -1, 0, vampire, ID.Vampire)); 
			}
			// The countdown restarts after every spawn, using the interval set by the previous
			// changeTimer call.
			timer = timeLength;
		}
	}
	
	public void startButton(){
		fill(255);
		rect(baseWidth/4, (baseHeight * 2) / 3, baseWidth/2, baseHeight/4);
		fill(0);
		textSize(64);
		text("Play!",baseWidth/2 , ((baseHeight * 2) / 3) + (baseHeight/4)/2 - 10);
	}
	
	public void title(){
		fill(255);
		textSize(64);
		text("Dragon\n"
				+ " Vs.\n"
				+ "Halloween", baseWidth/2, 120);
	}
	
	/**
	 * Represents the dragon and every list entry; the constructor sets starting health by id,
	 * while movement comes from the velX and velY passed in.
	 */
	class Unit{
		float x, y, velX, velY;
		PImage image;
		ID id;
		float speed;
		int health;
		
		Unit(float x, float y, float velX, float velY, PImage image, ID id){
			this.x = x;
			this.y = y;
			this.velX = velX;
			this.velY = velY;
			this.image = image;
			this.id = id;
			
			if(id == ID.Dragon){
				speed = 3;
				health = 3;
			} else if(id == ID.Lantern){
				speed = -1;
				health = 2;
			} else if(id == ID.Bat){
				speed = -1.5f;
				health = 1;
			} else if(id == ID.Vampire){
				speed = -1;
				health = 3;
			} else if(id == ID.Fire){
				speed = 1.5f;
				health = 1;
			}
		}
		
		/**
		 * Movement happens here, so units advance only on frames where they are drawn, and a
		 * dragged dragon is clamped to its limits before it is shown.
		 */
		public void draw(){
			x += velX;
			y += velY;
			
			if(id == ID.Dragon){
				y = constrain(y, dragonMin, dragonMax);
			}
			
			image(image, x, y);
		}

	}
}
