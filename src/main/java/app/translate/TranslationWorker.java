package app.translate;

import com.jaldalia.genlang.R;

import config.RequestKey;

import data.ParamMap;
import app.work.Worker;

import app.translate2.LocaleFlags;
import app.translate2.MessageUtils;
import app.translate2.HttpClient;
import app.translate2.Sleeper;
import app.translate2.TimeUtils;
import app.translate2.TransUtil;

/**
 * Polls its host window every 800 ms and translates once text or either language differs from the
 * last committed state.
 */
public class TranslationWorker extends Worker {
	
	/**
	 * These two are static, so the toast throttle and offline flag are shared by every worker
	 * instance. lastInput is each worker's own.
	 */
	private static long nextToastTime = TimeUtils.now();
	private String lastInput = "";
	private static boolean wasOffline;
	
	private int forceCounter = 0;
	
	TranslatorWindow host = null;
	public static int requestCount = 0;
	
	private Boolean started = false;
	
	
	private Boolean commitPending = false;
	private Boolean forcePending = false;
	
	private String lastFromLang = "";
	private String lastToLang = "";
	private String lastText = "";
	private String currentText = "";
	private String fromLang = "";
	private String toLang = "";
	
	
	private boolean fromChanged = false;
	private boolean toChanged = false;
	private boolean textChanged = false;
	private boolean textEmpty = false;
	private boolean canTranslate = false;
	private boolean pendingTranslate = false;
	private int failCount = 0;

	@Override
	public void run()
	{

		taskName = "task_windo";
		
		TransUtil.resetCounters();
		
		lastFromLang = host.langCode;
		lastToLang = host.getOtherWindow().langCode;
		lastText = host.getInputText().trim();
		lastInput = lastText;
		
		while (!isStopped() && getActivity() != null) {	
			// The first pass runs at once; later passes wait 800 ms.
			if(started)
				Sleeper.sleep(800);
			else
				started = true;
			
			// Re-checked because the worker may be stopped during the sleep.
			if (isStopped() || getActivity() == null) 
				break;
			
			if(host.windowIndex == 0)
				TransUtil.preloadEngines();
			
			String testInput = host.getInputText().trim();
			boolean focusInThisWindow = host.hasInputFocus();
			
			// With auto-detect on, the source language is sent as "auto" instead of fromLang.
			final boolean autoDetect = host.autoDetect;
			if(!testInput.isEmpty() && focusInThisWindow)
				pendingTranslate = true;
			if(pendingTranslate && focusInThisWindow && testInput.isEmpty()) {
				// input was cleared: take over the state and show an empty result
				readState();
				commitState();
				
				pendingTranslate = false;
				host.setLoading(false);
				host.onTranslationResult(new ParamMap());
			}
			
			
			
			if (HttpClient.isOffline()) {
				// At most one offline toast per 7000 ms, from window 0 only.
				if (nextToastTime < TimeUtils.now() && host.windowIndex == 0 /* show only in one window */ ) {
					MessageUtils.showMessageFromAnyThread(getActivity(), "" + LocaleFlags.getStringOrEmpty(R.string.offline_warning));
					nextToastTime = TimeUtils.now() + 7000;
				}
				
				// the input changed while offline
				if(!lastInput.equals(host.getInputText().trim()))
					forcePending = true;
				
				wasOffline = true;
				continue;
			}
			else {
				if(wasOffline)
				{
					wasOffline = false;
					MessageUtils.showMessageFromAnyThread(getActivity(), LocaleFlags.getStringOrEmpty(R.string.online_again));
					host.updateEngineStatus();
					host.updateButtonsUi();
				}
			}

			
			readState();
			
			lastInput = currentText;
			
			
			if(commitPending) {
				commitState();
				commitPending = false;
			}
			else if(forcePending) {
				// Unique fake "last" values make the next readState see changed text and source,
				// forcing a translation on the following pass.
				lastText = "rando " + forceCounter;
				lastFromLang = "rando " + forceCounter;
				
				++forceCounter;
				
				forcePending = false;
			}
			else if (canTranslate && !textEmpty && (textChanged || fromChanged || toChanged)) {

				host.setLoading(true);
				
				ParamMap result = TransUtil.translate(currentText, (autoDetect ? "auto" : fromLang), toLang);
				
				// Pool-based results arrive later: wait up to 4000 ms in 100 ms steps for
				// TransUtil.busy; on timeout the first result is kept.
				if(result.getBoolean("pool_based")) {
					long waited = 0;
					long maxWait = 4000;
					boolean done;
					while(true)
					{
						done = TransUtil.busy;
						if(done || waited >= maxWait)
							break;
						
						Sleeper.sleep(100);
						waited += 100;
					}
					
					// do we have result?
					if(done) {
						TransUtil.busy = false;
						result = TransUtil.resultCache;
					}
					
				}
				
				String translated = result.getString(RequestKey.transl,"");
				++requestCount;
				
				
				if(isStopped()) 
					break; 
				if(translated.isEmpty())
				{
					// The spinner goes off until the next attempt. Empty results are retried
					// silently on the next pass while failCount goes 0..3; the fifth in a row
					// shows a message and pauses.
					host.setLoading(false);
					if(failCount++ < 4)
						continue;
					
					String msg = LocaleFlags.getStringOrEmpty(R.string.not_translated);
					if(HttpClient.isOffline())
						msg = LocaleFlags.getStringOrEmpty(R.string.offline_warning);
					MessageUtils.showMessageFromAnyThread(getActivity(), msg);
					
					
					failCount = 0;
					pause(6000, 500);
					continue;
				}

				
				// Committed only after a non-empty result, so failed attempts retry against the
				// same state.
				commitState();
				failCount = 0;

				host.setLoading(false);
				host.onTranslationResult(result);
			}

			
		} // while loop
		
	}
	
	/** takes over the current state on the next pass without translating */
	public void requestCommit() {
		commitPending = true;
	}
	
	public void readState() {
		fromLang = host.langCode;
		toLang = host.getOtherWindow().langCode;
		currentText = host.getInputText().trim();
		
		fromChanged = ! fromLang.equals(lastFromLang);
		toChanged = ! toLang.equals(lastToLang);
		textChanged = ! currentText.equals(lastText);
		textEmpty = currentText.isEmpty();
		canTranslate = host.hasInputFocus();
	}
	
	public void commitState() {
		// make the current state the "last state"

		lastText = currentText;
		lastFromLang = fromLang;
		lastToLang = toLang;

	}
	
	/** forces a new translation on the next pass */
	public void requestTranslation() {
		forcePending = true;
	}
	
	
	/** set the owning TranslatorWindow */
	public void setHost(TranslatorWindow host) {
		this.host = host;
	}
	
	
	/**
	 * Unlike run, also true while a forced retranslation is pending.
	 */
	public boolean shouldTranslate() {

		readState();
		return canTranslate && !textEmpty &&
			     (textChanged || fromChanged || toChanged || forcePending);
	}
	

}
