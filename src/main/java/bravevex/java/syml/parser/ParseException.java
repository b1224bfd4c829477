package bravevex.java.syml.parser;

/**
 * Thrown when a text can't be parsed as the expression it should hold.
 */
public class ParseException extends Exception {
	private static final long serialVersionUID = 1L;

	public ParseException(String message) {
		super(message);
	}
}
