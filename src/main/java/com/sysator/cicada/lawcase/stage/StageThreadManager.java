/*
 * Runs one timer at a time as a background thread that sleeps for a given number of seconds and
 * then calls a listener. start stops any running timer first. stop interrupts the thread and drops
 * the listener, and the thread checks that it is still current before firing.
 */
package com.sysator.cicada.lawcase.stage;

import com.sysator.cicada.utils.LogUtils;

public class StageThreadManager {

	private static StageThreadManager instance;

	private StageThread th;

	private OnTimeOverListener listener;

	public static StageThreadManager getInstance() {
		if (instance == null) {
			instance = new StageThreadManager();
		}
		return instance;
	}

	public void setOnTimeOverListener(OnTimeOverListener listener) {
		this.listener = listener;
	}
	
	public synchronized void start(OnTimeOverListener listener,int overTimeSecond){
		stop();
		setOnTimeOverListener(listener);
		th = new StageThread(overTimeSecond);
		th.start();
	}

	public synchronized void stop() {
		if (th == null || !th.isAlive()) {
			return;
		}
		Thread t = th;
		th = null;
		t.interrupt();
		listener = null;
		LogUtils.e("StageThreadManager","stop");
	}

	private class StageThread extends Thread {
		
		private long overTimeSecond;

		public StageThread(int overTimeSecond) {
			this.overTimeSecond = overTimeSecond*1000;
		}

		@Override
		public void run() {
			try {
				LogUtils.e("StageThreadManager","start");
				sleep(overTimeSecond);
				OnTimeOverListener l;
				synchronized (StageThreadManager.this) {
					// Read under the manager's lock: if stop or start has since cleared or
					// replaced th, this thread gets no listener and ends quietly.
					l = (th == this) ? listener : null;
				}
				if (l != null) {
					l.timeOver();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	public interface OnTimeOverListener {

		void timeOver();
	}

}
