package app.translate2;

public abstract class Sleeper {

	// Sleeps ms milliseconds; an interrupt ends the sleep early and is kept as the thread's flag.
	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
