/*
 * Parses an XML stream into a JDOM document once, at construction, and then returns direct
 * children of the root element by name.
 */
package com.bribetia.util;

import java.io.IOException;
import java.io.InputStream;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class JDOMXml {
	private Document doc;

	public JDOMXml(InputStream in) throws IOException {
		try {
			doc = new SAXBuilder().build(in);
		} catch (JDOMException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根节点下名为name的节点
	 */
	public Element loadelement(String name) {
		// getChild returns the first matching child, or null if there is none.
		return doc.getRootElement().getChild(name);
	}
}
