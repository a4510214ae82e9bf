/*
 * Form operations reachable without the concrete manager: control properties by name, events,
 * domain and teardown.
 */
package com.lanvatix.engine.baseintrf;

public interface IFormManager
{
	void destroy();
	void destroyBefore();
	void setCtlProp(String sCtlName, String sPropName, String sValue);
	String getCtlProp(String sCtlName, String sPropName);
	void fireEvent(String typeName, String handler, String valueType, String values);
	String getDomain();
}
