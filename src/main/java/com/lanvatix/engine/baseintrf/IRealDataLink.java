package com.lanvatix.engine.baseintrf;

import com.lanvatix.engine.net.data.RequestRealData;

/**
 * Callback through which the app's transport hands over a received real-time record.
 */
public interface IRealDataLink
{
	/**
	 * The example transport posts this call to the main looper.
	 */
	void onDataReceived(RequestRealData infoData);
}
