/*
 * Methods a screen control offers the engine: setup from its map element, property access and
 * messages by name, layout changes, input, output and real-time data updates, and teardown. Label
 * in ExampleApp is a minimal View implementation.
 */
package com.lanvatix.engine.baseintrf;

import android.view.ViewGroup;

import com.lanvatix.engine.parser.TBXML;
import com.lanvatix.engine.shared.data.UpdateDataInfo;

/**
 * A screen control. Implementations are android Views made by the app's
 * MVControlManager.createICtlBase.
 */
public interface ICtlBase
{
	void initWithXMLAttribute(TBXML reader, TBXML.TBXMLElement element);
	void initAfterCreate();
	void initDone();
	void reloaded();
	void destroyBefore();
	void destroy();
	String getCtlName();
	int getControlID();
	ViewGroup.LayoutParams getParams();
	void setProperty(String sPropName, String sValue);
	String getProperty(String sPropName);
	String procMessage(String sPropName, String sParam, String sValue);
	void changeLayoutMode(int nMode);
	void onChangeParentSize(int parentWidth, int parentHeight, int widthOffset, int heightOffset);
	/**
	 * Unlike the two other update calls it returns a boolean; Label always returns true.
	 */
	boolean updateInputData(UpdateDataInfo updateInfo);
	void updateOutputData(UpdateDataInfo updateInfo);
	void updateRealData(UpdateDataInfo updateInfo);
}
