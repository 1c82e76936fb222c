package org.welmeno.delta.motodemo.base;

/**
 * This class represents an exception that may occur while parsing a xml file.
 */
public final class XmlReadException extends Exception {
	
	/**
	 * Constructor
	 * @param line The xml line where the error was found.
	 */
	public XmlReadException( int line ) {
		// The number is kept only inside the message text.
		super("XML Read Error in line: " + line);
	}
	
	/**
	 * Constructor
	 *
	 */
	public XmlReadException() {
		super("XML Read Error");
	}
}
