/*
 * Holds one video's details, filled from a DOM element by setVideoInfo. Fields start as -1 and
 * empty strings, so a missing part of the XML leaves a non-null default.
 */
package com.renvolor.sStandard.model;

import java.io.Serializable;

import org.w3c.dom.Element;

public class VideoInfo implements Serializable {

	/**
	 * -1 marks an entry not yet filled from XML.
	 */
	public int id = -1;

	public String title = "";

	public String link = "";

	public String url = "";

	public String description = "";

	public String duration = "";

	/**
	 * Each field is overwritten only when a matching descendant, at any depth, exists; otherwise
	 * its previous value stays.
	 */
	public void setVideoInfo(int id, Element videoElement) {

		this.id = id;

		if (videoElement.getElementsByTagName("title") != null
				&& videoElement.getElementsByTagName("title").getLength() > 0) {
			title = videoElement.getElementsByTagName("title").item(0).getTextContent();
		}

		if (videoElement.getElementsByTagName("link") != null
				&& videoElement.getElementsByTagName("link").getLength() > 0) {
			link = videoElement.getElementsByTagName("link").item(0).getTextContent();
		}

		// item(0) returns null when no enclosure exists; an absent url attribute yields an empty
		// string rather than null.
		Element enclosureElement = (Element) videoElement.getElementsByTagName("enclosure").item(0);
		if (enclosureElement != null
				&& enclosureElement.getAttribute("url") != null) {
			url = enclosureElement.getAttribute("url");
		}

		if (videoElement.getElementsByTagName("description") != null
				&& videoElement.getElementsByTagName("description").getLength() > 0) {
			description = videoElement.getElementsByTagName("description").item(0).getTextContent();
		}

		// Matched by the literal qualified tag name, not by namespace URI.
		if (videoElement.getElementsByTagName("itunes:duration") != null
				&& videoElement.getElementsByTagName("itunes:duration").getLength() > 0) {
			duration = videoElement.getElementsByTagName("itunes:duration").item(0).getTextContent();
		}
	}

}
