package app.translate2;

import android.media.MediaPlayer;

// Holds the one MediaPlayer that plays downloaded audio files.
public abstract class PlayerController {

	private static MediaPlayer player;

	// Plays a local audio file; a track still held is released first.
	public static synchronized void play(String localPath) {
		release();
		MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(localPath);
			mp.setOnCompletionListener(PlayerController::onCompletion);
			mp.prepare();
			mp.start();
			player = mp;
		} catch (Exception e) {
			e.printStackTrace();
			mp.release();
		}
	}

	private static synchronized void onCompletion(MediaPlayer mp) {
		if (mp == player)
			release();
		else
			mp.release();
	}

	public static synchronized void stop() {
		if (player != null && player.isPlaying())
			player.stop();
	}

	public static synchronized void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	// True while a track is held: playing, or stopped but not yet released.
	public static synchronized boolean isSuspended() {
		return player != null;
	}
}
