// Stand-in for org.ksoap2.serialization.SoapSerializationEnvelope (ksoap2-android, not served here):
// writes the outgoing SoapObject with typed properties (d:string, d:int, i:null) and reads the reply's
// first Body element into a SoapObject whose text-only children are String values.
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/** true: properties are in the request element's namespace; false: in no namespace. */
	public boolean dotNet;

	/** version: SoapEnvelope.VER11, the only one written. */
	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	@Override
	protected void writeBody(StringBuilder sb) {
		SoapObject request = (SoapObject) bodyOut;
		sb.append('<').append(request.getName()).append(" xmlns=\"").append(escape(request.getNamespace()))
				.append("\" id=\"o0\" c:root=\"1\">");
		for (int i = 0; i < request.getPropertyCount(); i++) {
			String name = request.names.get(i);
			Object value = request.values.get(i);
			sb.append('<').append(name);
			if (!dotNet) {
				sb.append(" xmlns=\"\"");
			}
			if (value == null) {
				sb.append(" i:null=\"true\" />");
				continue;
			}
			if (value instanceof String) {
				sb.append(" i:type=\"d:string\">");
			} else if (value instanceof Integer) {
				sb.append(" i:type=\"d:int\">");
			} else {
				throw new RuntimeException("Cannot serialize: " + value);
			}
			sb.append(escape(value.toString())).append("</").append(name).append('>');
		}
		sb.append("</").append(request.getName()).append('>');
	}

	@Override
	protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
		bodyIn = null;
		parser.nextTag();
		if (parser.getEventType() == XmlPullParser.START_TAG) {
			bodyIn = readObject(parser);
		}
	}

	/** On a start tag: the element as a SoapObject, its child elements as properties. */
	private static SoapObject readObject(XmlPullParser parser) throws IOException, XmlPullParserException {
		SoapObject obj = new SoapObject(parser.getNamespace(), parser.getName());
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				obj.addProperty(parser.getName(), readValue(parser));
			} else if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of document", parser, null);
			}
		}
		return obj;
	}

	/** On a start tag: null if marked nil, a SoapObject if it has child elements, else its text. */
	private static Object readValue(XmlPullParser parser) throws IOException, XmlPullParserException {
		boolean nil = false;
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			String attr = parser.getAttributeName(i);
			if (("nil".equals(attr) || "null".equals(attr)) && "true".equals(parser.getAttributeValue(i))) {
				nil = true;
			}
		}
		SoapObject obj = null;
		StringBuilder text = new StringBuilder();
		String ns = parser.getNamespace();
		String name = parser.getName();
		while (parser.next() != XmlPullParser.END_TAG) {
			int ev = parser.getEventType();
			if (ev == XmlPullParser.START_TAG) {
				if (obj == null) {
					obj = new SoapObject(ns, name);
				}
				obj.addProperty(parser.getName(), readValue(parser));
			} else if (ev == XmlPullParser.TEXT) {
				text.append(parser.getText());
			} else if (ev == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of document", parser, null);
			}
		}
		if (nil) {
			return null;
		}
		return obj != null ? obj : text.toString();
	}

	private static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\r': sb.append("&#13;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
