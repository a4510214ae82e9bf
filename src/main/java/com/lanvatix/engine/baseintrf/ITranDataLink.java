package com.lanvatix.engine.baseintrf;

import com.lanvatix.engine.net.data.MessageDataInfo;
import com.lanvatix.engine.net.data.RequestTranData;

/**
 * Callbacks through which the app's transport answers a transaction request.
 */
public interface ITranDataLink
{
	void onRequestData(RequestTranData infoData);
	void onMessageData(MessageDataInfo infoData);
	void onSystemError(MessageDataInfo infoData);
	void onSystemWarning(MessageDataInfo infoData);
	/**
	 * The example calls this right after onRequestData, with the id netRequestData returned.
	 */
	void onReleaseData(int nRqID);
	void onRequestTimeout(int nRqID);
}
