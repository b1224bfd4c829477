package bravevex.android.sdk.calculator;

import java.util.ArrayDeque;
import java.util.Deque;

import bravevex.java.syml.parser.ParseException;

/**
 * The expression that the calculator keys build, in ASCII (digits, '.', + - * / and parentheses),
 * and its value: * and / bind before + and -, '-' also negates. One instance serves every screen.
 */
public class Calculator {
	private static final Calculator instance = new Calculator();

	private String text = "";
	private boolean finished;
	/** The text before each step, so that rollback undoes one step at a time. */
	private final Deque<String> history = new ArrayDeque<String>();
	private int pos;

	public static Calculator getInstance() {
		return instance;
	}

	public void clear() {
		text = "";
		finished = false;
		history.clear();
	}

	public boolean isEmpty() {
		return text.length() == 0;
	}

	public String getText() {
		return text;
	}

	/** Takes a number as the whole text; refuses anything else (e.g. "NaN"), leaving the text. */
	public boolean accept(String number) {
		if (!number.matches("-?\\d+(\\.\\d+)?(E[+-]?\\d+)?")) {
			return false;
		}
		set(number);
		return true;
	}

	public void input0() {
		inputDigit('0');
	}

	public void input19(char c) {
		inputDigit(c);
	}

	/** A lone leading zero gives way to the digit, so "0" stays "0" and becomes "5" on '5'. */
	private void inputDigit(char c) {
		String t = start();
		if (t.endsWith(")")) {
			return;
		}
		if (currentNumber(t).equals("0")) {
			t = t.substring(0, t.length() - 1);
		}
		set(t + c);
	}

	public void inputDot() {
		String t = start();
		String number = currentNumber(t);
		if (number.indexOf('.') >= 0 || t.endsWith(")")) {
			return;
		}
		set(t + (number.length() == 0 ? "0." : "."));
	}

	/** Replaces a trailing operator; at the start or after '(' only a minus sign is taken. */
	public void inputOperator(char op) {
		String t = text;
		if (t.length() > 0 && "+-*/".indexOf(t.charAt(t.length() - 1)) >= 0) {
			t = t.substring(0, t.length() - 1);
		}
		if ((t.length() == 0 || t.endsWith("(")) && op != '-') {
			return;
		}
		set(t + op);
	}

	/** Closes an open parenthesis after an operand, else opens one where an operand may start. */
	public void inputParenthesis() {
		String t = start();
		int open = 0;
		for (int i = 0; i < t.length(); i++) {
			open += t.charAt(i) == '(' ? 1 : t.charAt(i) == ')' ? -1 : 0;
		}
		boolean afterOperand = t.endsWith(")") || currentNumber(t).length() > 0;
		if (afterOperand && open > 0) {
			set(t + ')');
		} else if (!afterOperand) {
			set(t + '(');
		} else if (t.equals("0")) {
			set("(");
		}
	}

	/** Undoes the last step; finish counts as one. */
	public void rollback() {
		finished = false;
		text = history.isEmpty() ? "" : history.pop();
	}

	/** Marks the text as a result: a digit then starts a new expression, an operator goes on. */
	public void finish() {
		history.push(text);
		finished = true;
	}

	public boolean isFinished() {
		return finished;
	}

	/**
	 * The value of the text. Throws ParseException when it isn't a whole expression and
	 * ArithmeticException on a division by zero.
	 */
	public double eval() throws ParseException {
		pos = 0;
		double value = expression();
		if (pos < text.length()) {
			throw new ParseException("Unexpected '" + text.charAt(pos) + "' at " + pos + ".");
		}
		return value;
	}

	private double expression() throws ParseException {
		double value = term();
		while (pos < text.length() && (text.charAt(pos) == '+' || text.charAt(pos) == '-')) {
			if (text.charAt(pos++) == '+') {
				value += term();
			} else {
				value -= term();
			}
		}
		return value;
	}

	private double term() throws ParseException {
		double value = factor();
		while (pos < text.length() && (text.charAt(pos) == '*' || text.charAt(pos) == '/')) {
			char op = text.charAt(pos++);
			double right = factor();
			if (op == '*') {
				value *= right;
			} else if (right == 0) {
				throw new ArithmeticException("Division by zero.");
			} else {
				value /= right;
			}
		}
		return value;
	}

	private double factor() throws ParseException {
		if (pos >= text.length()) {
			throw new ParseException("Unexpected end.");
		}
		if (text.charAt(pos) == '-') {
			pos++;
			return -factor();
		}
		if (text.charAt(pos) == '(') {
			pos++;
			double value = expression();
			if (pos >= text.length() || text.charAt(pos) != ')') {
				throw new ParseException("Missing ')' at " + pos + ".");
			}
			pos++;
			return value;
		}
		int start = pos;
		while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
			pos++;
		}
		if (pos < text.length() && text.charAt(pos) == 'E') {
			pos++;
			if (pos < text.length() && (text.charAt(pos) == '+' || text.charAt(pos) == '-')) {
				pos++;
			}
			while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
				pos++;
			}
		}
		try {
			return Double.parseDouble(text.substring(start, pos));
		} catch (NumberFormatException e) {
			throw new ParseException("No number at " + start + ".");
		}
	}

	/** The text a digit or dot goes on: empty after a finished result. */
	private String start() {
		return finished ? "" : text;
	}

	/** The digits and dots at the end of t. */
	private static String currentNumber(String t) {
		int i = t.length();
		while (i > 0 && (Character.isDigit(t.charAt(i - 1)) || t.charAt(i - 1) == '.')) {
			i--;
		}
		return t.substring(i);
	}

	private void set(String newText) {
		if (!newText.equals(text)) {
			history.push(text);
			text = newText;
		}
		finished = false;
	}
}
