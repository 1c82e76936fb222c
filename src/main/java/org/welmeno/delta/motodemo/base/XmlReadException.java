package org.welmeno.delta.motodemo.base;

/**
 * This class represents an exception that may occur while parsing a xml file.
 */
public final class XmlReadException extends Exception {
	
	/**
	 * Constructor
	 * @param e The xml line where the error was found.
	 */
	public XmlReadException( int e ) {
		// The number is kept only inside the message text.
		super("XML Read Error in line: " + e);
	}
	
	/**
	 * Constructor
	 *
	 */
	public XmlReadException() {
		super("XML Read Error");
	}
}
