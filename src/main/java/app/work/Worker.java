package app.work;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

/** A background task bound to a fragment: run() goes on its own thread and ends once stopped. */
public abstract class Worker implements Runnable {

	protected String taskName = "";
	private WeakReference<Fragment> owner = new WeakReference<>(null);
	private volatile boolean stopped;

	public void setup(Fragment owner, String name) {
		this.owner = new WeakReference<>(owner);
		taskName = name;
	}

	public void start() {
		stopped = false;
		new Thread(this, taskName).start();
	}

	/** Asks run() to end. */
	public void finish() {
		stopped = true;
	}

	public boolean isStopped() {
		return stopped;
	}

	/** Waits totalMs in steps of stepMs, returning early once stopped. */
	public void pause(long totalMs, long stepMs) {
		for (long t = 0; t < totalMs && !stopped; t += stepMs) {
			try {
				Thread.sleep(stepMs);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public Fragment getOwner() {
		return owner.get();
	}

	/** The owner's activity, null once the owner is gone or detached. */
	public Activity getActivity() {
		Fragment f = getOwner();
		return f == null ? null : f.getActivity();
	}
}
