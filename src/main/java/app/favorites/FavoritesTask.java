/*
 * Polls the fg_favo owner in a loop, starting 1000 ms after launch and sleeping 800 ms after each
 * completed check, until stopped or the owner is gone. When refreshListenStates reports a change,
 * updateVoiceIcons runs on the UI thread.
 */
package app.favorites;

import com.jaldalia.genlang.frag.fg_favo.fg_favo;

import app.translate2.Sleeper;
import app.work.Worker;

public class FavoritesTask extends Worker
{
	
	public FavoritesTask()
	{
	}

	public void run()
	{

		taskName = "task_acti_fav";
		
		
		Sleeper.sleep(1000); // initial delay

		while (!isStopped())
		{
			// The task ends once its owner is gone.
			fg_favo owner = (fg_favo)getOwner();
			if(owner == null)
				return;
			if(owner.visibleRows == null)
				continue;
			
			boolean listenStatesChanged = owner.refreshListenStates();
			if(isStopped())
				break;
			
			if(listenStatesChanged)
			{
				if(getOwner() != null)
				getActivity().runOnUiThread(()->refreshFavorites());
				else
					return;
					
			}
			
			Sleeper.sleep(800);
			
		}

	}
	
	private void refreshFavorites() {
		((fg_favo)getOwner()).updateVoiceIcons();
	}
}
