package com.dalrolio.twdsaw.gp;

import com.excelliance.assetsonly.LebianSdk;
import com.unity3d.player.UnityPlayer;

/**
 * Tells the game each state of the full resource download as "LeBianDownload_<code>": progress
 * in percent while it runs, the download's end code (-3 finished) when it stops.
 */
public class LebianDownloadCallback implements LebianSdk.DownloadCallback {
	@Override
	public void onProgress(int percent) {
		UnityPlayer.UnitySendMessage("PlatformFacade", "OnElexUtilityMessageReceive", "LeBianDownload_" + percent);
	}

	@Override
	public void onFinished(int code) {
		UnityPlayer.UnitySendMessage("PlatformFacade", "OnElexUtilityMessageReceive", "LeBianDownload_" + code);
	}
}
