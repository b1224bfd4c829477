/*
 * Drives the shared Calculator with key strings, as the activity's buttons would send them, and
 * checks the resulting text, values and errors. Each test starts from the cleared "0" state set up
 * in idle.
 */
package bravevex.android.sdk.calculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;

import bravevex.java.syml.parser.ParseException;

/** Keys pressed as CalculatorActivity presses them, starting from its idle "0". */
public class CalculatorTest {
	/**
	 * One instance is shared across tests, so its state must be reset before each one.
	 */
	private final Calculator calculator = Calculator.getInstance();

	@Before
	public void idle() {
		calculator.clear();
		calculator.input0();
	}

	private void press(String keys) {
		for (char c : keys.toCharArray()) {
			// 0 has its own key; 1 to 9 go through input19 with the character.
			if (c == '0') {
				calculator.input0();
			} else if (Character.isDigit(c)) {
				calculator.input19(c);
			} else if (c == '.') {
				calculator.inputDot();
			} else if (c == '(' || c == ')') {
				// Both brackets press the same key.
				calculator.inputParenthesis();
			} else {
				calculator.inputOperator(c);
			}
		}
	}

	@Test
	public void multiplicationGoesBeforeAdditionAndParenthesesFirst() throws Exception {
		press("2+3*4");
		// 2+3*4 gives 14, not the 20 that left-to-right order would give.
		assertEquals(14, calculator.eval(), 0);

		idle();
		press("(2+3)*4-.5");
		// The leading dot is shown with a 0 before it.
		assertEquals("(2+3)*4-0.5", calculator.getText());
		assertEquals(19.5, calculator.eval(), 0);
	}

	@Test
	public void aBadExpressionIsAFormatErrorAndDivisionByZeroAnother() throws Exception {
		press("2+");
		try {
			calculator.eval();
			fail();
		} catch (ParseException expected) {
		}

		idle();
		press("5/0");
		try {
			calculator.eval();
			fail();
		} catch (ArithmeticException expected) {
		}
	}

	@Test
	public void afterEqualsAnOperatorGoesOnADigitStartsAgainAndBackspaceClears() throws Exception {
		calculator.clear();
		assertFalse(calculator.accept("Infinity"));
		// 1.00000000E+7 is 10,000,000, so dividing by 2 gives 5,000,000; "Infinity" is refused.
		assertTrue(calculator.accept("1.00000000E+7"));
		calculator.finish();
		press("/2");
		assertEquals(5000000, calculator.eval(), 0);

		calculator.clear();
		calculator.accept("14");
		calculator.finish();
		// A digit pressed after finish replaces the result instead of being appended to 14.
		press("7");
		assertEquals("7", calculator.getText());

		calculator.clear();
		calculator.accept("14");
		calculator.finish();
		// The screen's backspace after '=': one rollback for the finished state, one for the step.
		calculator.rollback();
		calculator.rollback();
		assertTrue(calculator.isEmpty());
	}
}
