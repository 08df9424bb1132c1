package com.ixrator.main;

import com.google.android.gms.maps.model.LatLng;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Fetches driving directions as XML and turns them into the points of the route.
 */
public class DirectionGen {

	public DirectionGen() {
	}

	/**
	 * Returns the directions document from start to end, or null when it can't be fetched or read.
	 */
	public Document getDocument(LatLng start, LatLng end) {
		String url = System.getProperty("ixrator.directions.url", "http://maps.googleapis.com/maps/api/directions/xml")
				+ "?origin=" + start.latitude + "," + start.longitude
				+ "&destination=" + end.latitude + "," + end.longitude
				+ "&sensor=false&units=metric&mode=driving";
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			try {
				return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			} finally {
				in.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * For each step: its start, the points of its polyline, its end. Empty for a null document.
	 */
	public ArrayList<LatLng> getDirection(Document doc) {
		ArrayList<LatLng> points = new ArrayList<LatLng>();
		if (doc == null)
			return points;
		NodeList steps = doc.getElementsByTagName("step");
		for (int i = 0; i < steps.getLength(); i++) {
			Element step = (Element) steps.item(i);
			points.add(location(child(step, "start_location")));
			points.addAll(decodePoly(child(child(step, "polyline"), "points").getTextContent()));
			points.add(location(child(step, "end_location")));
		}
		return points;
	}

	private static Element child(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equals(name))
				return (Element) n;
		}
		return null;
	}

	private static LatLng location(Element loc) {
		return new LatLng(Double.parseDouble(child(loc, "lat").getTextContent().trim()),
				Double.parseDouble(child(loc, "lng").getTextContent().trim()));
	}

	// the encoded polyline format: zig-zag signed deltas of lat/lng * 1e5 in 5-bit chunks
	private static ArrayList<LatLng> decodePoly(String encoded) {
		ArrayList<LatLng> poly = new ArrayList<LatLng>();
		int index = 0, len = encoded.length();
		int lat = 0, lng = 0;
		while (index < len) {
			int b, shift = 0, result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			lat += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			shift = 0;
			result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			lng += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
			poly.add(new LatLng(lat / 1E5, lng / 1E5));
		}
		return poly;
	}
}
