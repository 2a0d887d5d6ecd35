/*
 * Kinds of game unit, used by tests to tell fireballs from enemies.
 */
package processing.test.DragonVsHalloween;

public enum ID {
	Dragon, Bat, Lantern, Vampire, Fire
}
