package com.lanvatix.engine.parser;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * A screen map document read once into a tree of elements and attributes. The encoding comes
 * from the XML declaration; element text includes CDATA sections.
 */
public class TBXML
{
	public static class TBXMLAttribute
	{
		public String name;
		public String value;
		public TBXMLAttribute next;
	}

	public static class TBXMLElement
	{
		public String name;
		public String text = "";
		public TBXMLAttribute firstAttribute;
		public TBXMLElement firstChild;
		public TBXMLElement nextSibling;
	}

	private TBXMLElement m_rootElement;

	public TBXML(InputStream is) throws XmlPullParserException, IOException
	{
		XmlPullParser parser = Xml.newPullParser();
		// A null encoding lets the parser take the encoding from the XML declaration.
		parser.setInput(is, null);
		// nextTag skips the declaration and whitespace. m_rootElement stays null unless a start
		// tag follows.
		int event = parser.nextTag();
		if (event == XmlPullParser.START_TAG)
			m_rootElement = readElement(parser);
	}

	/** Reads the element whose start tag the parser is on, up to its end tag. */
	private TBXMLElement readElement(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		TBXMLElement element = new TBXMLElement();
		element.name = parser.getName();
		TBXMLAttribute lastAttr = null;
		// The linked list keeps attributes in document order.
		for (int i = 0; i < parser.getAttributeCount(); i++)
		{
			TBXMLAttribute attr = new TBXMLAttribute();
			attr.name = parser.getAttributeName(i);
			attr.value = parser.getAttributeValue(i);
			if (lastAttr == null)
				element.firstAttribute = attr;
			else
				lastAttr.next = attr;
			lastAttr = attr;
		}
		StringBuilder text = new StringBuilder();
		TBXMLElement lastChild = null;
		// Each recursive call consumes its child's end tag, so the END_TAG reached here is this
		// element's own. Text is every direct text piece joined, including whitespace between
		// children.
		for (int event = parser.next(); event != XmlPullParser.END_TAG; event = parser.next())
		{
			if (event == XmlPullParser.TEXT)
				text.append(parser.getText());
			else if (event == XmlPullParser.START_TAG)
			{
				TBXMLElement child = readElement(parser);
				if (lastChild == null)
					element.firstChild = child;
				else
					lastChild.nextSibling = child;
				lastChild = child;
			}
		}
		element.text = text.toString();
		return element;
	}

	public TBXMLElement rootXMLElement()
	{
		return m_rootElement;
	}

	/** The first direct child of parent with that name, or null. */
	public TBXMLElement childElement(String name, TBXMLElement parent)
	{
		if (parent == null)
			return null;
		for (TBXMLElement child = parent.firstChild; child != null; child = child.nextSibling)
		{
			// Only the first match is returned; later siblings with the same name are not reached.
			if (child.name.equals(name))
				return child;
		}
		return null;
	}

	public String elementName(TBXMLElement element)
	{
		return element.name;
	}

	public boolean isElementName(TBXMLElement element, String name)
	{
		return element.name.equals(name);
	}

	/** The element's text, or "" for a missing element. */
	public String textForElement(TBXMLElement element)
	{
		return element == null ? "" : element.text;
	}

	/** The value of the named attribute, or null when the element has none. */
	public String valueOfAttributeForElement(String attrName, TBXMLElement element)
	{
		// element must be non-null, unlike in textForElement.
		for (TBXMLAttribute attr = element.firstAttribute; attr != null; attr = attr.next)
		{
			if (attr.name.equals(attrName))
				return attr.value;
		}
		return null;
	}

	public boolean isAttributeName(TBXMLAttribute attr, String name)
	{
		return attr.name.equals(name);
	}

	public String attributeValue(TBXMLAttribute attr)
	{
		return attr.value;
	}

	public boolean attributeBoolValue(TBXMLAttribute attr)
	{
		// Only "1" or "true" in any case is true; every other value is false.
		return attr.value.equals("1") || attr.value.equalsIgnoreCase("true");
	}

	public int attributeIntValue(TBXMLAttribute attr)
	{
		// Surrounding spaces are allowed. Any other non-number throws NumberFormatException.
		return Integer.parseInt(attr.value.trim());
	}

	/** The first character of the value as a byte, 0 for an empty value. */
	public byte attributeByteValue(TBXMLAttribute attr)
	{
		// The cast keeps the low 8 bits of the char, so 'Y' gives 89.
		return attr.value.isEmpty() ? 0 : (byte)attr.value.charAt(0);
	}

	public void clear()
	{
		// After this, rootXMLElement returns null.
		m_rootElement = null;
	}
}
