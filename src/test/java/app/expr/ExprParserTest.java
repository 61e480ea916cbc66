/*
 * Checks the report expression language end to end. Each expression string goes through
 * ExprParser.parse, then ReportTextHelper.getReportValue evaluates it against the shared context
 * and component, and the result is compared as text. The tests pin down argument order, index
 * bases, number printing and the fallback values for bad input. JUnit 4 builds a new instance for
 * every test method, so each test starts with fresh fields.
 */
package app.expr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import org.junit.Test;

import app.data.CrossTabComponent;
import app.data.ReportContainer;
import com.syroria.report.preview.UbiViewer;
import model.PrintContext;

/** Expressions of report items, parsed and evaluated the way the report does it. */
public class ExprParserTest {
	/**
	 * The context carries the state that evaluation reads and writes: arguments, the viewer's
	 * common properties, the default text and the seq counters; because it is fresh per test,
	 * seq('k') starts at 1 in contextValues.
	 */
	private PrintContext ctx = new PrintContext(new UbiViewer());
	private ReportContainer component = new ReportContainer();

	/**
	 * The component field is read on every call, so reassigning it mid-test changes how later
	 * expressions are evaluated.
	 */
	private String eval(String expr) {
		return ReportTextHelper.getReportValue(ctx, component, ExprParser.parse(expr));
	}

	@Test
	public void stringFunctions() {
		assertEquals("cdef", eval("substr('abcdef', 2)"));
		// substr takes a zero-based start and an exclusive end index, not a length: start 1 and
		// end 3 of "abcdef" give "bc"; an end past the text is clipped, and an end before the
		// start gives "".
		assertEquals("bc", eval("substr('abcdef', 1, 3)"));
		assertEquals("cdef", eval("substr('abcdef', 2, 10)"));
		assertEquals("", eval("substr('abcdef', 3, 1)"));
		assertEquals("a+b+c", eval("replace('a-b-c', '-', '+')"));
		assertEquals("4", eval("length('abcd')"));
		assertEquals("a", eval("trim('  a  ')"));
		assertEquals("a ", eval("ltrim('  a ')"));
		assertEquals(" a", eval("rtrim(' a  ')"));
		assertEquals("AB", eval("uppercase('aB')"));
		assertEquals("ab", eval("lowercase('aB')"));
		assertEquals("Hello World", eval("initcap('hello wORLD')"));
		// index is zero-based, and an empty search text gives -1 rather than 0.
		assertEquals("2", eval("index('abc', 'c')"));
		assertEquals("-1", eval("index('abc', '')"));
		assertEquals("007", eval("lpad('7', 3, '0')"));
		assertEquals("ab**", eval("rpad('ab', 4, '*')"));
		// lpad never cuts text that is already longer than the width.
		assertEquals("abc", eval("lpad('abc', 2, '0')"));
		assertEquals("true", eval("contain('abc', 'b')"));
		assertEquals("false", eval("contain('abc', 'x')"));
		assertEquals("ab", eval("concat('a', 'b')"));
		// A + with a text operand concatenates instead of adding.
		assertEquals("12", eval("str(1) + 2"));
		assertEquals("a+b%26c", eval("urlencode('a b&c')"));
		assertEquals("%ED%95%9C", eval("utf8encode('\uD55C')"));
		assertEquals("a,b", eval("getMetaValue('a', 'b')"));
	}

	@Test
	public void numberFunctions() {
		assertEquals("-3", eval("int(-3.7)"));
		assertEquals("3.0", eval("double('3')"));
		assertEquals("3", eval("abs(-3)"));
		assertEquals("2.35", eval("round(2.345, 2)"));
		assertEquals("-2.34", eval("trunc(-2.345, 2)"));
		assertEquals("2.35", eval("ceil(2.341, 2)"));
		// floor goes toward negative infinity (-2.341 to one digit gives -2.4), while trunc goes
		// toward zero.
		assertEquals("-2.4", eval("floor(-2.341, 1)"));
		// A negative digit count rounds left of the point: 1234 to -2 digits gives 1200.
		assertEquals("1200", eval("round(1234, -2)"));
		assertEquals("1", eval("remainder(7, 3)"));
		// A remainder by zero gives 0 instead of an error.
		assertEquals("0", eval("remainder(7, 0)"));
		assertEquals("y", eval("if(1 < 2, 'y', 'n')"));
		assertEquals("n", eval("if('TRUE', 'y', 'n')"));
	}

	@Test
	public void dateFunctions() {
		// lastday gives the number of days in the date's month, 29 in a leap February; input that
		// is not a date comes back unchanged.
		assertEquals("29", eval("lastday('2024-02-10')"));
		assertEquals("28", eval("lastday('2023-02-10')"));
		assertEquals("x", eval("lastday('x')"));
		assertTrue(eval("today()").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void formatFunctions() {
		assertEquals("1,234.50", eval("format('N', '1234.5', '#,##0.00')"));
		assertEquals("2024/03/05", eval("format('D', '20240305', 'yyyy/MM/dd')"));
		assertEquals("05.03.2024", eval("format('D', '2024-03-05 10:20', 'dd.MM.yyyy')"));
		assertEquals("123-4567", eval("format('S', '1234567', '@@@-@@@@')"));
		// A value that does not fit the format type, or an unknown type, is returned as it is.
		assertEquals("abc", eval("format('N', 'abc', '#')"));
		assertEquals("v", eval("format('X', 'v', '#')"));
		assertEquals("dd/MM/yyyy", eval("formatnls('D', 'en_GB')"));
		assertEquals("1,234.5", eval("formatnls('N', 'en_US', '1234.5')"));
		assertEquals("2024/03/05", eval("formatnls('D', 'ja_JP', '2024-03-05')"));
		// An unknown locale yields the bare pattern "#" for numbers; an unknown type yields "".
		assertEquals("#", eval("formatnls('N', 'xx')"));
		assertEquals("", eval("formatnls('X', 'en_US')"));
		assertEquals("900101-*******", eval("mask('900101-1234567', '######-*******')"));
	}

	@Test
	public void decode() {
		assertEquals("b", eval("decode(2, 1, 'a', 2, 'b', 'z')"));
		assertEquals("z", eval("decode(5, 1, 'a', 2, 'b', 'z')"));
		assertEquals("5", eval("decode(5, 1, 'a', 2, 'b')"));
		// numbers compare by value, string literals by text
		assertEquals("two", eval("decode(2.0, 2, 'two', 'other')"));
		// A quoted '2.0' is compared as text with 2, so it does not match.
		assertEquals("other", eval("decode('2.0', 2, 'two', 'other')"));
		assertEquals("x", eval("decode('a', 'a', 'x', 'y')"));
	}

	@Test
	public void operatorsWithSigns() {
		assertEquals("14", eval("2 + 3 * 4"));
		assertEquals("20", eval("(2 + 3) * 4"));
		assertEquals("3", eval("8 - 3 - 2"));
		assertEquals("-1", eval("1 + -2"));
		assertEquals("12", eval("10 - -2"));
		assertEquals("-4", eval("8 / -2"));
		assertEquals("-5", eval("1 + -2 * 3"));
		assertEquals("-2", eval("-5 + 3"));
		assertEquals("-5", eval("-(2 + 3)"));
		// Differences print without binary fraction noise, and whole results print without a
		// decimal point (2.5 * 2 gives 5).
		assertEquals("0.2", eval("0.3 - 0.1"));
		assertEquals("5", eval("2.5 * 2"));
		assertEquals("2.5", eval("5 / 2"));
		assertEquals("12", eval("'1' + 2"));
		assertEquals("true", eval("10 > 9"));
		// Quoted operands compare as text, where "10" sorts before "9".
		assertEquals("false", eval("'10' > '9'"));
		assertEquals("true", eval("1 = 1.0"));
		assertEquals("true", eval("1 <> 2"));
		assertEquals("true", eval("1 >= 1 && 2 <= 1 || true"));
		assertEquals("false", eval("true && false"));
		assertEquals("3", eval("=1 + 2"));
	}

	@Test
	public void quotingAndDivisionByZero() {
		// The Java escape \b puts a backspace character into the literal, and the expression turns
		// it into an apostrophe.
		assertEquals("it's", eval("'it\bs'"));
		assertEquals("a, b (c) + d", eval("'a, b (c) + d'"));
		assertEquals("", eval("''"));
		// Division by zero, even 0 / 0, gives 0.
		assertEquals("0", eval("1 / 0"));
		assertEquals("0", eval("0 / 0"));
		// bare words are text, also a one-letter word at the end
		assertEquals("a", eval("a"));
		assertEquals("xa", eval("'x' + a"));
		assertEquals("xab", eval("'x' + ab"));
	}

	@Test
	public void errorPaths() {
		// an unknown function pushes nothing
		assertEquals("", eval("foo()"));
		assertEquals("", eval("'x' + foo()"));
		// a missing ')' is closed at the end, a surplus ')' is ignored
		assertEquals("9", eval("((1 + 2) * 3"));
		assertEquals("3", eval("1 + 2)"));
		assertEquals("bc", eval("substr('abc', 1))"));
		// a missing argument gives an empty value
		assertEquals("", eval("concat('a')"));
		assertEquals("", eval("lpad('7', 3)"));
		assertEquals("", eval("if(1 < 2, 'y')"));
		// a chart label evaluated without a context of its own
		assertEquals("", ReportTextHelper.renderChartSimple(null, null, ExprParser.parse("concat('a')"), ""));
	}

	@Test
	public void contextValues() {
		// Arguments are parallel name and value lists; :[A] looks a name up in them, and an
		// unknown name gives "".
		ctx.getArguments().getNames().add("who");
		ctx.getArguments().getValues().add("Kim");
		ctx.viewer.commonProperties = new Properties();
		ctx.viewer.commonProperties.setProperty("title", "Sales");
		ctx.defaultText = "label";
		assertEquals("Kim!", eval(":[A]who + '!'"));
		assertEquals("", eval(":[A]nobody"));
		assertEquals("Sales", eval(":[CP]title"));
		assertEquals("label", eval("this()"));
		assertEquals("1", eval("seq('k')"));
		assertEquals("2", eval("seq('k')"));
		assertEquals("1", eval("seq('j')"));
		// After seq('k') has reached 2, seqr('k') still gives 1, so it does not share that count.
		assertEquals("1", eval("seqr('k')"));
		// a crosstab cell that cannot be read counts as 0
		component = new CrossTabComponent();
		component.setType("CROSSTAB");
		assertEquals("v=0", eval("concat('v=', getValue('a', 1))"));
	}
}
