package unnamed;

/**
 * A side's four stats, each 0 to 50: speed, shot power, skill and defence.
 */
public final class Team {

	public int[] stats;

	public Team(int[] stats) {
		this.stats = stats;
	}
}
