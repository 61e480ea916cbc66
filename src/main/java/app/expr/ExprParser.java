/*
 * Parses report expression text into a tree of BorderValue nodes and evaluates that tree against
 * the current print context. parse scans the text once with an operand stack and an operator
 * stack, turning literals, ':' references, named functions and operators into nodes whose kind
 * number drives evaluation. getValue walks a tree through visit, which evaluates arguments first
 * and then calls apply; apply pops its operands from one shared BandData stack and normally pushes
 * one result, so each branch must pop exactly the arguments its node was built with. Field lookups
 * and aggregates are routed by the container's type string to the matching container class, and
 * some functions keep per-context state such as sequence counters and cached meta values. The
 * static parenDepth counter is shared with continuesExpr, which is why parse is synchronized and
 * resets it before every reference scan.
 */
package app.expr;

import model.BorderValue;
import model.ItemContainer;
import model.PrintContext;

import app.data.ChartBuilder;
import app.data.CrossTabComponent;
import app.data.DataComponent;
import app.data.DataFetcher;
import app.data.DetailSection;
import app.data.MdcObject;
import app.data.ReportBand;
import app.data.ReportComponent;
import app.data.ReportContainer;
import app.data.VmdcComponent;

import util.ValueFormatter;

import chart.ChartData;

import defs.ExprDefs;

import com.syroria.jdf.util.CalendarInfo;
import com.syroria.jdf.util.Convert;
import com.syroria.jdf.util.NumberUtil;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.Calendar;

/**
 * FORMAT_KEYS, NUMBER_FORMATS and DATE_FORMATS, used by the formatnls branch of apply, are not
 * declared in this class and come from the ExprDefs interface it implements.
 */
public class ExprParser implements ExprDefs {
	/** Parenthesis nesting depth while scanning a reference name. */
	public static int parenDepth = 0;
	/**
	 * apply recognizes comparisons by index into this array: 0 is <>, 1 is <=, 2 is >=, 3 is <, 4
	 * is = and 5 is >. parse builds the same strings itself, so an entry changed here stops apply
	 * from matching what the parser produces.
	 */
	public static final String[] COMPARE_OPS = { "<>", "<=", ">=", "<", "=", ">" };
	/**
	 * Indices 0 to 3 are the arithmetic operators and 4 and 5 the logical ones; apply reads the
	 * operands of the logical pair as booleans and never tries them as numbers.
	 */
	public static final String[] ARITH_OPS = { "+", "-", "*", "/", "&&", "||" };
	/**
	 * visit and apply name functions by position in this array, so inserting or reordering an
	 * entry shifts every branch that follows it. Matching uses equals, so names are
	 * case-sensitive: Sum is not sum and is never dispatched. Some names share one branch, for
	 * example linkValue, chartLinkValue, chartvalue and thisValue (41, 42, 43, 50).
	 */
	public static final String[] FUNCTION_NAMES = { "page", "pagerow", "totalpage", "today", "sum", "count",
			"groupcount", "grouptotalcount", "totalcount", "max", "min", "avg", "if", "this", "contain", "substr",
			"remainder", "replace", "length", "decode", "int", "str", "double", "round", "trunc", "ceil", "floor",
			"abs", "trim", "ltrim", "rtrim", "uppercase", "lowercase", "initcap", "index", "grouppage",
			"grouptotalpage", "lpad", "rpad", "lastday", "seq", "linkValue", "chartLinkValue", "chartvalue",
			"linkCategory", "chartLinkCategory", "chartcategory", "linkSeries", "chartLinkSeries", "chartseries",
			"thisValue", "thisCategory", "thisSeries", "sumSeries", "sumCategory", "format", "firstValue",
			"lastValue", "concat", "getValue", "groupcount2", "grouptotalcount2", "urlencode", "utf8encode",
			"drmCopyProtect", "drmBarcode", "brivovikImage", "getMetaValue", "seqr", "formatnls", "accumsum",
			"groupaccumsum", "mask", "getMetaValuenls" };
	/** Argument counts matching FUNCTION_NAMES by index. */
	public static final int[] ARG_COUNTS = { 0, 0, 0, 0, 1, 1, 1, 1, 0, 1, 1, 1, 3, 0, 2, -1, 2, 3, 1, -1, 1, 1, 1,
			2, 2, 2, 2, 1, 1, 1, 1, 1, 1, 1, 2, 1, 1, 3, 3, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 1, 1, 2,
			2, 1, 1, 1, 1, 0, 0, 1, -1, 1, -1, 1, 2, 2, -1 };
	/**
	 * The parser lowercases true and false tokens into kind 13 nodes with these spellings, and the
	 * if branch of apply compares its condition with index 0 exactly, so only the text "true"
	 * selects the then-branch.
	 */
	public static final String[] BOOLEAN_LITERALS = { "true", "false" };

	/**
	 * Builds an expression tree from the text, using an operand stack and an
	 * operator stack.
	 */
	public static final synchronized BorderValue parse(String expr) {
		// Null or empty text yields a null tree; getValue then catches the failed pop and returns
		// an empty string.
		if ((expr == null) || (expr.equals("")))
			return null;

		// Holds the finished tree at the end, but the ',' case also uses it for the argument it
		// parks on the operator stack.
		BorderValue output = null;

		BorderValue operand = null;
		BorderValue op = null;

		// idx always points at the next unread character; cases that look ahead advance it
		// themselves when they consume more than one character.
		int idx = 0;
		// output_stack holds operands, finished subtrees and kind 9 markers that show where a
		// function's arguments begin. operator_stack holds pending operators, grouping '('
		// markers, function nodes awaiting their ')', and finished arguments that ',' parks there.
		BandData output_stack = new BandData();
		BandData operator_stack = new BandData();
		// True when the next token should be an operand: at the start, after a binary operator,
		// after a function name and after ','. It turns a '+' or '-' in that position into a sign
		// and makes a stray '=' be skipped.
		boolean is_operand = true;
		while ((idx >= 0) && (idx < expr.length())) {
			String str = "";
			// ch is read and idx advanced before the switch, so inside each case charAt(idx) is
			// the character after ch.
			char ch = expr.charAt(idx++);
			// Binding strength of the operator being read: 1 for || and &&, 2 for comparisons and
			// =, 3 for + and -, 5 for * and /, and 6 for the sign multiplication built below.
			int precedence = 0;
			switch (ch) {
			case ' ':
			case '\t':
			case '\n':
			case '\r':
				continue;
			case '|':
				// From '|' through '>' the cases fall through on purpose. Each one sets str and
				// precedence only when ch matches, so every operator character ends at the shared
				// break.
				if (ch == '|') {
					// ch now holds the character after the first '|', so the later ch tests in the
					// chain do not match it, and the '&' case's idx++ consumes that second
					// character.
					ch = expr.charAt(idx);
					str = "||";
					precedence = 1;
				}
			case '&':
				if (ch == '&') {
					ch = expr.charAt(idx);
					str = "&&";
					precedence = 1;
				}
				// Reached from both the '|' and '&' cases; it steps past the second character of
				// the two-character operator, so "a||b" resumes at b.
				idx++;
			case '+':
				if (ch == '+') {
					str = "+";
					precedence = 3;
				}
			case '-':
				if (ch == '-') {
					str = "-";
					precedence = 3;
				}
			case '*':
				if (ch == '*') {
					str = "*";
					precedence = 5;
				}
			case '/':
				if (ch == '/') {
					str = "/";
					precedence = 5;
				}
			case '<':
				// The empty-str test keeps this branch from replacing "||" or "&&" when the
				// lookahead character stored in ch by those cases happens to be '<'.
				if ((ch == '<') && (str.equals(""))) {
					// Looks one character ahead: "<>" and "<=" consume it, while a plain "<"
					// leaves it for the next iteration. For "a<=b" str becomes "<=" and the scan
					// resumes at b.
					ch = expr.charAt(idx);
					if (ch == '>') {
						str = "<>";
						idx++;
					} else if (ch == '=') {
						str = "<=";
						idx++;
					} else {
						str = "<";
					}
					precedence = 2;
				}
			case '>':
				if ((ch == '>') && (str.equals(""))) {
					// Same lookahead as for '<': ">=" consumes the '=', and a plain ">" does not.
					ch = expr.charAt(idx);
					if (ch == '=') {
						str = ">=";
						idx++;
					} else {
						str = ">";
					}
					precedence = 2;
				}
				break;
			// A quoted literal always becomes kind 2 text, even when it holds digits, so apply
			// treats it as a string: '5' + 3 concatenates to "53". There is no escape, so a
			// literal cannot contain a quote.
			case '\'':
				operand = new BorderValue(2);
				ch = expr.charAt(idx);
				// Copies characters up to the closing quote; for 'ab' idx starts at a, copies a
				// and b and stops on the second quote.
				while ((ch != '\'') && (idx + 1 < expr.length())) {
					str = new StringBuffer().append(str).append(ch)
							.toString();
					idx++;
					ch = expr.charAt(idx);
				}
				// Steps past the closing quote; for '' nothing was copied and the literal value is
				// empty.
				idx++;
				operand.value = str;
				output_stack.push(operand);
				// After an operand a following '+' or '-' is read as a binary operator, not a
				// sign.
				is_operand = false;
				continue;
			case '(':
				try {
					// An empty operator stack makes peek throw StackUnderflowException, which
					// falls through to the grouping case below.
					op = (BorderValue) operator_stack.peek();
					// A function name that has not yet seen its '(' is on top: this '(' opens its
					// argument list and marks it closed so it is not opened twice.
					if ((op.kind == 1) && (!op.closed)) {
						op.closed = true;
						// The kind 9 marker on the output stack records where this call's
						// arguments start, so the matching ')' knows how many outputs belong to
						// the call.
						output_stack.push(new BorderValue(9));
						continue;
					}
				} catch (StackUnderflowException ex) {
				}
				// Any other '(' groups a subexpression; the marker on the operator stack stops
				// operator reduction until the matching ')'.
				operator_stack.push(new BorderValue(9));
				continue;
			case ')':
				try {
					int i = 0;

					// The ')' reduces everything back to the nearest grouping marker or open
					// function call.
					op = (BorderValue) operator_stack.pop();
					if ((op.kind != 1)
							&& (op.kind != 9)) {
						// Pending binary operators inside the parentheses are reduced first,
						// taking the right operand off the output stack and then the left.
						while ((op.kind == 11)
								&& (!op.closed)) {
							op.addArg((BorderValue) output_stack
									.pop());
							op.addArg((BorderValue) output_stack
									.pop());
							output_stack.push(op);
							op = (BorderValue) operator_stack.pop();
						}
					}
					// Moves finished arguments parked by ',' and already resolved function calls
					// back onto the output stack, stopping at the open function node or the
					// grouping marker.
					while (((op.kind != 1) || (op.resolved))
							&& op.kind != 9) {
						output_stack.push(op);
						op = (BorderValue) operator_stack.pop();
					}
					// Shifts the call's outputs above its marker onto the operator stack, counting
					// them in i; this reverses their order so they reach addArg last argument
					// first.
					if (op.kind == 1) while (((BorderValue) output_stack
							.peek()).kind != 9) {
						operator_stack.push(output_stack
								.pop());
						i++;
					}
					// Trace of f(a,b): the output holds marker, b and the parked a; a and b move
					// to the operator stack, the marker is dropped, addArg takes b then a, and f
					// is pushed back as one resolved operand.
					if (op.kind == 1) {
						output_stack.pop();
						for (int j = 0; j < i; j++)
							op.addArg((BorderValue) operator_stack
									.pop());
						// argCount is the number of arguments actually written, not the figure in
						// ARG_COUNTS, and apply branches on it for functions with several forms.
						op.argCount = i;
						op.resolved = true;
						output_stack.push(op);
						is_operand = false;
					} else if (op.kind == 9) {
					}
				} catch (Exception ex) {
					// A malformed ')' is only logged; parsing continues with whatever the stacks
					// hold.
					System.out.println("BuildParser Err 134");
				}

				continue;
			// A ',' ends one function argument: pending operators are reduced, and the finished
			// argument is parked on the operator stack until the closing ')'.
			case ',':
				try {
					op = (BorderValue) operator_stack.peek();
					while ((op.kind == 11) && (!op.closed)) {
						// Reduction stops at an operator for which isFull reports true.
						if (op.isFull())
							break;
						op = (BorderValue) operator_stack.pop();
						try {
							op.addArg((BorderValue) output_stack
									.pop());
						} catch (Exception ex) {
							System.out
									.println("BuildParser Err 337");
							// A missing operand is replaced by an empty text node so the operator
							// still gets two arguments.
							BorderValue empty = new BorderValue(2);
							empty.value = "";
							op.addArg(empty);
						}
						try {
							op.addArg((BorderValue) output_stack
									.pop());
						} catch (Exception ex) {
							System.out
									.println("BuildParser Err 347");
							BorderValue empty = new BorderValue(2);
							empty.value = "";
							op.addArg(empty);
						}
						output_stack.push(op);
						op = (BorderValue) operator_stack.peek();
					}
					output = (BorderValue) output_stack.pop();
					// Popping the call's own marker means the argument was empty, as the first one
					// in f(,x): the marker is restored and an empty text node stands in for the
					// argument.
					if (output.kind == 9) {
						output_stack.push(output);
						output = new BorderValue(2);
						output.value = "";
					}
					// Marking the parked argument closed keeps the operator reduction loops, which
					// only act on unclosed kind 11 nodes, from treating it as an operator.
					output.closed = true;
					operator_stack.push(output);
					// The next token starts a new argument, so a leading '+' or '-' is read as a
					// sign.
					is_operand = true;
				} catch (Exception ex) {
					System.out.println("BuildParser Err 368");
				}
				continue;
			// A ':' starts a reference whose name runs until continuesExpr ends it; a following
			// '[' and a letter choose the kind of reference.
			case ':':
				if (expr.charAt(idx) != '[') {
					// A plain ':name' becomes kind 4, which apply resolves through the container's
					// getValue.
					operand = new BorderValue(4);
				} else {
					idx++;
					char ch2 = expr.charAt(idx++);
					switch (ch2) {
					case 'M':
						// The character after M is skipped, the text up to ']' is copied and '#'
						// is appended, so the final value is the bracket text, '#', then the rest
						// of the name; case 5 of apply splits it at that '#'.
						operand = new BorderValue(5);
						idx++;
						ch2 = expr.charAt(idx);
						while (ch2 != ']') {
							str = new StringBuffer().append(str)
									.append(ch2).toString();
							idx++;
							ch2 = expr.charAt(idx);
						}
						str = new StringBuffer().append(str)
								.append("#").toString();
						idx++;
						break;
					case 'C':
						// Skips the two characters after C before the name is read; kind 7 is
						// resolved from the viewer's common properties.
						operand = new BorderValue(7);
						idx++;
						idx++;
						break;
					case 'I':
						// The "[I]" prefix is not kept in the value; apply puts it back in front
						// of the name before each container lookup.
						operand = new BorderValue(8);
						idx++;
						break;
					case 'A':
						// Kind 6 is resolved through ctx.getArguments().
						operand = new BorderValue(6);
						idx++;
					}
				}
				// The depth is shared static state and continuesExpr changes it character by
				// character, so it must start at zero for each reference.
				resetParenDepth();
				// Example: in ":a(b,c)+1" the scan keeps a, '(' raises the depth to 1, the ',' is
				// kept inside it, ')' lowers it to 0, and '+' ends the name at "a(b,c)".
				while (continuesExpr(expr, idx)) {
					str = new StringBuffer().append(str).append(
							expr.charAt(idx)).toString();
					idx++;
				}
				operand.value = str;
				output_stack.push(operand);
				is_operand = false;
				continue;
			// '=' is not part of the fall-through chain above, so it is handled separately as a
			// comparison with precedence 2.
			case '=':
				if ((ch == '=') && (str.equals(""))) {
					str = "=";
					precedence = 2;
					// When an operand is expected the '=' is dropped, so "=a+b" parses the same as
					// "a+b".
					if (is_operand)
						continue;
				}
				break;
			default:
				// A digit starts a number literal of kind 3; digits, '.' and 'E' that follow are
				// taken with it.
				if ((ch >= '0') && (ch <= '9')) {
					String tval = new StringBuffer()
							.append(str).append(ch)
							.toString();
					if (expr.length() > idx) {
						char ch3 = expr.charAt(idx);
						str = "";
						// For "12.5+1" the loop keeps 1, 2, '.' and 5 and stops at '+', leaving
						// idx on it for the next iteration.
						while (isNumberChar(ch3)) {
							tval = new StringBuffer()
									.append(tval)
									.append(ch3)
									.toString();
							idx++;
							if (expr.length() <= idx)
								break;
							ch3 = expr.charAt(idx);
						}
					}
					operand = new BorderValue(3);
					operand.value = tval;
					output_stack.push(operand);
					is_operand = false;
				} else {
					// Any other character starts a bare word: a name followed by '(' becomes a
					// function node, anything else a text operand.
					String tval = new StringBuffer()
							.append(str)
							.append(ch).toString();
					// A word at the very end of the text can never be a function.
					boolean isFunc = expr.length() > idx;
					if (expr.length() > idx) {
						char ch3 = expr.charAt(idx);
						// A single-character word directly before ')' or ',' is plain text.
						if ((ch3 == ')') || (ch3 == ','))
							isFunc = false;
						else {
							// The character that stops this scan is not consumed, so a '(' is left
							// for the '(' case, which finds this function on top of the operator
							// stack.
							while (ch3 != '(') {
								tval = new StringBuffer()
										.append(tval).append(ch3)
										.toString();
								idx++;
								if (expr.length() <= idx) {
									isFunc = false;
									break;
								}
								ch3 = expr.charAt(idx);
								// Whitespace stops the scan without clearing isFunc; only reaching
								// ')', ',' or the end clears it.
								if ((ch3 == ' ')
										|| (ch3 == '\n')
										|| (ch3 == '\t')
										|| (ch3 == '\r'))

									break;
								// Operator characters are not stop characters here, so a bare word
								// such as abc+1 is copied whole as one text operand.
								if ((ch3 == ')')
										|| (ch3 == ',')) {
									isFunc = false;
									break;
								}
							}

						}

					}
					
					// true and false are recognized in any letter case after trimming and stored
					// lowercased, so TRUE and True parse to the same boolean node.
					String lowered = tval.trim().toLowerCase();
					if (!lowered.equals("true")&& !lowered.equals("false")){
						if (!isFunc) {
							// A bare word without '(' is kept as text, just like a quoted literal,
							// so apply treats it as a string.
							operand = new BorderValue(2);
							operand.value = tval;
							output_stack.push(operand);
							is_operand = false;
						} else
						{
							// The function waits on the operator stack, unresolved and with no
							// arguments yet, until its '(' and ')' are read.
							operand = new BorderValue(1);
							operand.value = tval;
							operand.argCount = 0;
							operand.resolved = false;
							operator_stack.push(operand);
							// The next token is the first argument or the '(', so a following '+'
							// or '-' counts as a sign.
							is_operand = true;
						}
					}else{
						operand = new BorderValue(13);
						operand.value = lowered;
						output_stack.push(operand);
						is_operand = false;
					}
				}
				continue;
			}

			// Only the operator cases reach here; every other case ends with continue.
			op = new BorderValue(11);
			op.value = str;
			op.precedence = precedence;
			// a sign after an operator becomes a multiplication by +1 or -1 that binds tighter
			// than any binary operator, so 1 + -2 and 8 / -2 keep the sign with the 2
			if ((is_operand)
					&& ((str.equals("+")) || (str.equals("-")))) {
				operand = new BorderValue(3);
				operand.value = (new StringBuffer().append(str)
						.append("1").toString());
				output_stack.push(operand);
				op.value = "*";
				op.precedence = precedence = 6;
			} else
				is_operand = true;
			try {
				// Pops and reduces earlier operators of equal or higher precedence before pushing
				// the new one, which makes equal precedence left-associative: "8-3-2" reduces 8-3
				// first and gives 3. Grouping markers and parked arguments stop the loop.
				for (BorderValue top = (BorderValue) operator_stack.peek(); 
						(top.kind == 11) && 
						(top.precedence >= precedence) 
						&& (!top.closed) && top.kind != 9;
					  top = (BorderValue) operator_stack.peek()) {
					top = (BorderValue) operator_stack.pop();
					// The right operand is popped and handed to addArg first, then the left, the
					// same order ')' and ',' use.
					top.addArg((BorderValue) output_stack.pop());
					top.addArg((BorderValue) output_stack.pop());
					output_stack.push(top);
				}
			} catch (StackUnderflowException ex) {
			}
			operator_stack.push(op);
		}
		
		try{
			// At the end every pending operator is reduced with two operands from the output
			// stack, innermost first because the operator stack is popped from the top.
			while(operator_stack.size()>0) {
				op = (BorderValue) operator_stack.pop();
				if (((BorderValue) output_stack.peek()).kind != 9) {
					if (((BorderValue) output_stack.peek()).kind == 10) {
					}
				}
				try {
					// As in the ',' case, a missing operand becomes an empty text node instead of
					// aborting the parse.
					op.addArg((BorderValue) output_stack.pop());
				} catch (Exception ex) {
					System.out.println("BuildParser Err 452");
					operand = new BorderValue(2);
					operand.value = "";
					op.addArg(operand);
				}
				try {
					op.addArg((BorderValue) output_stack.pop());
				} catch (Exception ex) {
					System.out.println("BuildParser Err 462");
					operand = new BorderValue(2);
					operand.value = "";
					op.addArg(operand);
				}
				output_stack.push(op);
			}
			// After the drain the top of the output stack is the root of the tree.
			output = (BorderValue) output_stack.pop();
		} catch (Exception ex) {
			// If draining fails, the value last assigned to output is returned.
			System.out.println("BuildParser Err 471");
		}
		return output;
	}

	/**
	 * Evaluates a parsed tree on a fresh data stack and returns the text of the single result.
	 * When visit pushes nothing, the pop fails and the catch returns an empty string, as it does
	 * for any other exception.
	 */
	public static final String getValue(PrintContext ctx, BorderValue node) {
		try{
			BandData dataStack = new BandData();
			visit(ctx, node, dataStack);
			// visit leaves the root's result on top of the stack; the local reference to the tree
			// is overwritten with that result node.
			node = (BorderValue) dataStack.pop();
			String s = node.value;
			node = null;
			return s;
		}catch(Exception ex){
			// Failures are printed only when the viewer's debug flag is set.
			if (ctx.viewer.isDebug)
				System.out.println("ExprParser.getValue Err");
			return "";
		}
	}

	/**
	 * Must run before each reference scan driven by continuesExpr, because that method counts
	 * parentheses in this static field and leaves it nonzero, or negative after a closing
	 * parenthesis.
	 */
	public static final void resetParenDepth() {
		parenDepth = 0;
	}

	/**
	 * Tells whether the character at idx still belongs to a reference name;
	 * separators and operators end it only outside parentheses.
	 */
	public static final boolean continuesExpr(String expr, int idx) {
		// The end of the text always ends the name, at any depth.
		if (idx >= expr.length())
			return false;

		char ch = expr.charAt(idx);
		// NUL, space, ':', ',', '=', newline and tab end the name only outside parentheses; other
		// whitespace and comparison characters such as '<' and '>' are not on the list and stay
		// part of the name.
		if (((ch == '\000') || (ch == ' ') || (ch == ':')
				|| (ch == ',') || (ch == '=') || (ch == '\n') || (ch == '\t'))
				&& (parenDepth == 0))
			return false;
		

		// Arithmetic operators end the name at depth zero, so ":a+1" yields the name a followed by
		// the '+' operator.
		if (((ch == '+') || (ch == '-') || (ch == '*') || (ch == '/'))
				&& (parenDepth == 0))
			return false;

		// The '(' is counted and kept in the name.
		if (ch == '(')
			parenDepth += 1;
		// A ')' with no matching '(' in the name, such as the one closing f(:x), drops the depth
		// below zero and ends the name, so the parser's ')' case still sees it.
		if ((ch == ')') && (--parenDepth < 0))
			return false;

		// A doubled || or && at depth zero ends the name; a single '|' or '&' stays in it.
		if ((expr.length() > idx + 1) && (expr.charAt(idx + 1) != '\000'))
			if (((ch == '|') && (expr.charAt(idx + 1) == '|'))
					|| ((ch == '&') && (expr.charAt(idx + 1) == '&')))
				if (parenDepth == 0)
					return false;

		return true;
	}

	/**
	 * Digits, '.' and an upper-case 'E' count as number characters; signs and a lower-case 'e' do
	 * not.
	 */
	public static final boolean isNumberChar(char ch) {
		boolean isNum = (ch >= '0') && (ch <= '9');
		isNum = (isNum) || (ch == 'E') || (ch == '.');
		return isNum;
	}

	/**
	 * Evaluates the tree onto dataStack, arguments first; aggregate functions
	 * get their argument tree unevaluated.
	 */
	public static final void visit(PrintContext ctx, BorderValue node,
			BandData dataStack) {
		// A null tree or argument pushes nothing.
		if (node == null)
			return;

		ArgumentCursor cursor = node.arguments();

		// These are sum, count, max, min, avg, firstValue, lastValue, accumsum and groupaccumsum.
		// They are applied without evaluating their arguments, because apply hands the argument
		// tree itself to the container, which evaluates it over its rows.
		if ((node.kind == 1)
				&& (node.value.equals(FUNCTION_NAMES[4])
						|| node.value.equals(FUNCTION_NAMES[5])
						|| node.value.equals(FUNCTION_NAMES[9])
						|| node.value.equals(FUNCTION_NAMES[10])
						|| node.value.equals(FUNCTION_NAMES[11])
						|| node.value.equals(FUNCTION_NAMES[56])
						|| node.value.equals(FUNCTION_NAMES[57])
						|| node.value.equals(FUNCTION_NAMES[70])
						|| node.value.equals(FUNCTION_NAMES[71])))
			apply(ctx, node, dataStack);
		else {
			try {
				// cursor is never reassigned inside the loop, so it ends only when an exception
				// escapes, which the empty catch absorbs. Each argument is evaluated in order, so
				// its result is on the stack before apply runs.
				while (cursor != null)
					visit(ctx, node.nextArg(cursor), dataStack);
			} catch (Exception ex) {
			}
			// For functions and operators, apply pops the results just pushed by the arguments;
			// for leaves it pushes the leaf's own value.
			apply(ctx, node, dataStack);
		}
	}

	/**
	 * Evaluates one node, popping its argument results from dataStack and pushing its result; each
	 * result node carries its value as text. Text kinds (2) force string handling in operators,
	 * number kinds (3) allow arithmetic, boolean kinds (13) hold "true" or "false", and kind 15
	 * marks values fetched from data, which operators still try to read as numbers. Most branches
	 * swallow their exception, push nothing and print only in debug mode.
	 */
	public static final void apply(PrintContext ctx, BorderValue node,
			BandData dataStack) {
		BorderValue output_node = null;
		BorderValue operand1 = null;
		BorderValue operand2 = null;
		BorderValue operand3 = null;
		boolean numFlag = true;
		double num2 = 0.0D;
		double num1 = 0.0D;
		boolean blnNum2 = false;
		boolean blnNum1 = false;
		String tval = "";
		String key = "";
		String keyText = "";
		// ctx.container is cast to the class that matches this kind string ("MDC", "SDC", "TABLE",
		// "CROSSTAB", "CHART", "BC", "VMDC", "VSDC"). For any other kind the lookups fall back to
		// "0" or push nothing.
		String reportType = ctx.container.getType();

		// Kind 1 is a function call, 2, 3 and 13 are literals, 4 to 8 are ':' references, and 11
		// is a binary operator; other kinds push nothing.
		switch (node.kind) {
		case 1:
			if (node.value.equals(FUNCTION_NAMES[0])) {
				BorderValue value = new BorderValue(3);
				// In preview mode on a page marker the page number is pushed as the literal text
				// ^page^ instead of a number; totalpage below does the same in any preview.
				if ((ctx.viewer.previewMode) && (ctx.isPageMarker()))
					value.value = "^page^";
				else
					value.value = CellValueFormatter.getPageNumber(ctx);
				dataStack.push(value);
			} else if (node.value.equals(FUNCTION_NAMES[1])) {
				BorderValue value = new BorderValue(3);
				value.value = CellValueFormatter.getFormattedValue(ctx);
				dataStack.push(value);
			} else if (node.value.equals(FUNCTION_NAMES[2])) {
				BorderValue value = new BorderValue(3);
				if (ctx.viewer.previewMode)
					value.value = "^totalpage^";
				else
					value.value = CellValueFormatter.getPageCount(ctx);
				dataStack.push(value);
			} else if (node.value.equals(FUNCTION_NAMES[3])) {
				BorderValue value = new BorderValue(2);
				// today is pushed as text from now, so comparing it with another value uses string
				// order.
				value.value = now(ctx);
				dataStack.push(value);
			} else if (node.value.equals(FUNCTION_NAMES[4])) {
				try {
					operand1 = new BorderValue(3);
					ArgumentCursor cursor = node.arguments();
					operand2 = node.nextArg(cursor);

					// The first argument node, not its value, is passed on; the codes given to
					// aggregateBy are 1 for sum, 2 for count, 3 for max, 4 for min, 5 for avg, 6
					// for firstValue, 7 for lastValue and 8 for accumsum. trimIntegral turns a
					// result of "12.0" into "12".
					operand1.value = trimIntegral(aggregateBy(ctx, operand2,
							reportType, 1));

					dataStack.push(operand1);
				} catch (Exception ex) {
					if (ctx.viewer.isDebug)
						System.out.println("ExprParser.visit Err sum");
				}

			} else if (node.value.equals(FUNCTION_NAMES[5])) {
				try {
					operand1 = new BorderValue(3);
					ArgumentCursor cursor = node.arguments();
					operand2 = node.nextArg(cursor);
					operand1.value = trimIntegral(aggregateBy(ctx, operand2,
							reportType, 2));
					dataStack.push(operand1);
				} catch (Exception ex) {
					if (ctx.viewer.isDebug)
						System.out.println("ExprParser.visit Err count");
				}

			} else if (node.value.equals(FUNCTION_NAMES[6])) {
				try {
					operand1 = new BorderValue(3);
					// Unlike the aggregates, groupcount's argument was evaluated by visit, so its
					// result is popped and its text used as a field name.
					operand2 = (BorderValue) dataStack.pop();
					operand1.value = trimIntegral(lookupValue(ctx, operand2.value,
							reportType));
					dataStack.push(operand1);
				} catch (Exception ex) {
					if (ctx.viewer.isDebug)
						System.out.println("ExprParser.visit Err groupcount");
				}
			} else if (node.value.equals(FUNCTION_NAMES[7])) {
				try {
					operand1 = new BorderValue(3);
					operand2 = (BorderValue) dataStack.pop();
					operand1.value = trimIntegral(numberValue(ctx, operand2.value,
							reportType));
					dataStack.push(operand1);
				} catch (Exception ex) {
					if (ctx.viewer.isDebug)
						System.out
								.println("ExprParser.visit Err grouptotalcount");
				}
			} else if (node.value.equals(FUNCTION_NAMES[8])) {
				operand1 = new BorderValue(3);
				operand2 = new BorderValue(2);
				// totalcount takes no arguments and passes a new empty text node; totalAggregate
				// differs from aggregateBy by passing true as the final flag to the container.
				operand1.value = trimIntegral(totalAggregate(ctx, operand2,
						reportType, 2));
				dataStack.push(operand1);
			} else if (node.value.equals(FUNCTION_NAMES[9])) {
				try {
					operand1 = new BorderValue(3);
					ArgumentCursor cursor = node.arguments();
					operand2 = node.nextArg(cursor);
					operand1.value = trimIntegral(aggregateBy(ctx, operand2,
							reportType, 3));
					dataStack.push(operand1);
				} catch (Exception ex) {
					if (ctx.viewer.isDebug)
						System.out.println("ExprParser.visit Err max");
				}
			} else if (node.value.equals(FUNCTION_NAMES[10])) {
				try {
					operand1 = new BorderValue(3);
					ArgumentCursor cursor = node.arguments();
					operand2 = node.nextArg(cursor);
					operand1.value = trimIntegral(aggregateBy(ctx, operand2,
							reportType, 4));
					dataStack.push(operand1);
				} catch (Exception ex) {
					if (ctx.viewer.isDebug)
						System.out.println("ExprParser.visit Err min");
				}
			} else if (node.value.equals(FUNCTION_NAMES[11])) {
				try {
					operand1 = new BorderValue(3);
					ArgumentCursor cursor = node.arguments();
					operand2 = node.nextArg(cursor);
					operand1.value = trimIntegral(aggregateBy(ctx, operand2,
							reportType, 5));
					dataStack.push(operand1);
				} catch (Exception ex) {
					if (ctx.viewer.isDebug)
						System.out.println("ExprParser.visit Err avg");
				}
			} else if (node.value.equals(FUNCTION_NAMES[70])) {
				try {
					operand1 = new BorderValue(3);
					ArgumentCursor cursor = node.arguments();
					operand2 = node.nextArg(cursor);
					operand1.value = trimIntegral(aggregateBy(ctx, operand2,
							reportType, 8));
					dataStack.push(operand1);
				} catch (Exception ex) {
					if (ctx.viewer.isDebug)
						System.out.println("ExprParser.visit Err accumsum");
				}
			} else if (node.value.equals(FUNCTION_NAMES[71])) {
				try {
					operand1 = new BorderValue(3);
					ArgumentCursor cursor = node.arguments();
					operand2 = node.nextArg(cursor);
					// groupaccumsum is not evaluated by visit, so the first argument node's own
					// value, typically a literal, is used as a cell position and the second node
					// is passed whole as the field, with code 9.
					operand3 = node.nextArg(cursor);
					operand1.value = trimIntegral(aggregateCell(ctx,
							operand2.value, operand3, reportType,
							9));
					dataStack.push(operand1);
				} catch (Exception ex) {
					if (ctx.viewer.isDebug)
						System.out
								.println("ExprParser.visit Err groupaccumsum");
				}
			} else if (node.value.equals(FUNCTION_NAMES[12])) {
				try {
					// Arguments come off the stack in reverse: else-value, then then-value, then
					// the condition. Only the exact text "true" picks the then-value, so
					// if(1<2,'a','b') pushes a, while any other condition text picks the
					// else-value.
					operand1 = (BorderValue) dataStack.pop();
					operand2 = (BorderValue) dataStack.pop();
					BorderValue operand = (BorderValue) dataStack.pop();
					if (operand.value.equals(BOOLEAN_LITERALS[0]))
						dataStack.push(operand2);
					else
						dataStack.push(operand1);
				} catch (Exception ex) {
					if (ctx.viewer.isDebug)
						System.out.println("ExprParser.visit Err if");
				}

			} else if (node.value.equals(FUNCTION_NAMES[13])) {
				operand1 = new BorderValue(15);
				// this pushes the context's default text as a data value.
				operand1.value = currentValue(ctx);
				dataStack.push(operand1);
			} else if (node.value.equals(FUNCTION_NAMES[58])) {
				try {
					operand1 = (BorderValue) dataStack.pop();
					operand2 = (BorderValue) dataStack.pop();
					output_node = new BorderValue(2);
					// concat joins the first argument and then the second, popped in reverse
					// order.
					output_node.value = (new StringBuffer().append(
							operand2.value).append(operand1.value).toString());
					dataStack.push(output_node);
				} catch (Exception ex) {
					if (ctx.viewer.isDebug)
						System.out.println("ExprParser.visit Err concat");
				}

			} else if (node.value.equals(FUNCTION_NAMES[14])) {
				try {
					operand1 = (BorderValue) dataStack.pop();
					operand2 = (BorderValue) dataStack.pop();
					output_node = new BorderValue(13);
					// indexOf of an empty needle is 0, so contain(x,'') is always "true".
					if (operand2.value.indexOf(operand1.value) != -1)
						output_node.value = "true";
					else
						output_node.value = "false";
					dataStack.push(output_node);
				} catch (Exception ex) {
					if (ctx.viewer.isDebug)
						System.out.println("ExprParser.visit Err contain");
				}
			} else if (node.value.equals(FUNCTION_NAMES[15])) {
				output_node = new BorderValue(2);
				try {
					// Two arguments: text and start index, with a start that fails to parse taken
					// as 0. A start beyond the text length or below zero makes substring throw,
					// and the catch below pushes the whole text: substr('abc',5) gives "abc".
					if (node.argCount == 2) {
						operand1 = (BorderValue) dataStack.pop();
						operand2 = (BorderValue) dataStack.pop();
						int start = 0;
						try {
							start = Integer.parseInt(operand1.value);
						} catch (Exception ex) {
							if (ctx.viewer.isDebug)
								System.out
										.println("ExprParser.getValue substr(2) Err");

						}

						output_node.value = operand2.value.substring(start,
								operand2.value.length());
					} else if (node.argCount == 3) {
						operand1 = (BorderValue) dataStack.pop();
						operand3 = (BorderValue) dataStack.pop();
						operand2 = (BorderValue) dataStack.pop();
						int start = 0;
						int end = operand2.value.length();
						try {
							start = Integer.parseInt(operand3.value);
						} catch (Exception ex) {
							if (ctx.viewer.isDebug)
								System.out
										.println("ExprParser.getValue substr(3) Err");

						}

						if (start < 0)
							output_node.value = "";
						else {
							try {
								end = Integer.parseInt(operand1.value);
							} catch (Exception ex) {
								if (ctx.viewer.isDebug)
									System.out
											.println("ExprParser.getValue substr(3) Err");
							}

							if (end > operand2.value.length())
								end = operand2.value.length();
							if (start > end)
								output_node.value = "";
							else
								output_node.value = operand2.value.substring(
										start, end);
						}
					}
				} catch (Exception ex) {
					// On failure the original text is pushed unchanged.
					output_node.value = operand2.value;
					if (ctx.viewer.isDebug)
						System.out.println("ExprParser.getValue substr Err");
				}

				dataStack.push(output_node);
			} else if (node.value.equals(FUNCTION_NAMES[16])) {
				operand1 = new BorderValue(3);
				try {
					operand2 = (BorderValue) dataStack.pop();
					operand3 = (BorderValue) dataStack.pop();
					// Both operands are rounded to whole numbers before the remainder:
					// remainder(7.6,3) computes 8 % 3 = 2. A divisor that rounds to 0 throws, and
					// the catch pushes "0".
					operand1.value = Integer.toString(((int) Math
							.round(Double.valueOf(operand3.value)
									.doubleValue()))
							% ((int) Math.round(Double.valueOf(
									operand2.value).doubleValue())));
				} catch (Exception ex) {
					if (ctx.viewer.isDebug)
						System.out.println("ExprParser.getValue remainder Err");
					operand1.value = "0";
				}

				dataStack.push(operand1);
			} else if (node.value.equals(FUNCTION_NAMES[17])) {
				try {
					operand1 = new BorderValue(2);
					operand2 = (BorderValue) dataStack.pop();
					operand3 = (BorderValue) dataStack.pop();
					BorderValue operand = (BorderValue) dataStack.pop();
					// Arguments are text, search and replacement; an empty search string returns
					// the text unchanged instead of calling Convert.replace.
					if (operand3.value.equals(""))
						operand1.value = operand.value;
					else
						operand1.value = Convert.replace(operand.value,
								operand3.value, operand2.value);
					dataStack.push(operand1);
				} catch (Exception ex) {
					if (ctx.viewer.isDebug)
						System.out.println("ExprParser.visit Err replace");
				}
			} else if (node.value.equals(FUNCTION_NAMES[18])) {
				try {
					operand1 = new BorderValue(3);
					BorderValue operand = (BorderValue) dataStack.pop();
					operand1.value = Integer.toString(operand.value.length());
					dataStack.push(operand1);
				} catch (Exception ex) {
					if (ctx.viewer.isDebug)
						System.out.println("ExprParser.visit Err length");
				}

			} else if (node.value.equals(FUNCTION_NAMES[19])) {
				try {
					ArgumentQueue container = new ArgumentQueue();
					// The argCount results are moved from the stack into the queue, and the loop
					// reads them back as one value followed by key/result pairs while i < argCount
					// - 1.
					for (int i = 0; i < node.argCount; i++)
						container.add((BorderValue) dataStack.pop());
					boolean f = false;
					if (node.argCount > 2) {
						operand1 = (BorderValue) container.pop();
						tval = operand1.value;
						for (int i = 1; i < node.argCount - 1;){
							operand3 = (BorderValue) container.pop();
							keyText = operand3.value;
							operand2 = (BorderValue) container.pop();
							// A key matches numerically when neither it nor the value is a quoted
							// literal and both parse as numbers, so a data value "1.0" matches the
							// number 1; otherwise the texts must be equal.
							if ((operand1.kind != 2)
									&& (operand3.kind != 2)) {
								try {
									numFlag = true;
									num2 = Double.valueOf(
											operand1.value).doubleValue();
									num1 = Double.valueOf(
											operand3.value).doubleValue();
								} catch (Exception ex) {
									numFlag = false;
									num1 = (num2 = 0.0D);
								}
							} else {
								numFlag = false;
								num1 = (num2 = 0.0D);
							}
							if (((numFlag) && (num2 == num1))
									|| ((!numFlag) && (tval
											.equals(keyText)))) {
								output_node = operand2;
								f = true;
								break;
							}
							i +=2;
							
						}
					}
					// With six arguments the loop reads two pairs and the sixth entry serves as
					// the default when nothing matched; with an odd count there is no default, and
					// the value read first is pushed instead.
					if ((!f) && (node.argCount % 2 == 0))
						output_node = (BorderValue) container.pop();

					if (output_node == null)
						output_node = operand1;
					dataStack.push(output_node);

					// Any unread entries are discarded so the queue does not outlive this call.
					while (container.size() > 0)
						container.pop();
				} catch (Exception ex) {
					if (ctx.viewer.isDebug)
						System.out.println("ExprParser.visit Err decode");
				}

			} else if (node.value.equals(FUNCTION_NAMES[20])) {
				try {
					output_node = new BorderValue(3);
					BorderValue operand = (BorderValue) dataStack.pop();
					// The cast truncates toward zero, so int(-2.7) gives "-2"; text that does not
					// parse gives "".
					output_node.value = Integer.toString((int) Double.valueOf(
							operand.value).doubleValue());
				} catch (Exception ex) {
					output_node.value = "";
					if (ctx.viewer.isDebug)
						System.out.println("ExprParser.visit Err int");
				}

				dataStack.push(output_node);
			} else if (node.value.equals(FUNCTION_NAMES[21])) {
				try {
					output_node = new BorderValue(2);
					operand1 = (BorderValue) dataStack.pop();
					output_node.value = operand1.value;
					dataStack.push(output_node);
				} catch (Exception ex) {
					if (ctx.viewer.isDebug)
						System.out.println("ExprParser.visit Err str");
				}
			} else if (node.value.equals(FUNCTION_NAMES[22])) {
				try {
					output_node = new BorderValue(3);
					BorderValue operand = (BorderValue) dataStack.pop();
					// double always yields Double.toString form, so double(3) gives "3.0".
					output_node.value = Double.toString(Double.valueOf(
							operand.value).doubleValue());
				} catch (Exception ex) {
					output_node.value = "";
					if (ctx.viewer.isDebug)
						System.out.println("ExprParser.visit Err double");
				}

				dataStack.push(output_node);
			} else if (node.value.equals(FUNCTION_NAMES[23])) {
				try {
					operand1 = new BorderValue(3);
					operand2 = (BorderValue) dataStack.pop();
					BorderValue operand = (BorderValue) dataStack.pop();
					double nValue = 0.0D;
					try {
						// A value that does not parse is rounded as 0, but a digit count that does
						// not parse is not caught here and the branch pushes nothing; trunc, ceil
						// and floor below behave the same way.
						nValue = Double.valueOf(operand.value).doubleValue();
					} catch (Exception ex) {
					}
					int nDigitCount = Integer.parseInt(operand2.value);
					try {
						tval = Double.toString(NumberUtil.round(nValue, nDigitCount));
					} catch (Exception ex) {
					}
					operand1.value = trimIntegral(tval);
					dataStack.push(operand1);
				} catch (Exception ex) {
					if (ctx.viewer.isDebug)
						System.out.println("ExprParser.visit Err round");
				}

			} else if (node.value.equals(FUNCTION_NAMES[24])) {
				try {
					operand1 = new BorderValue(3);
					operand2 = (BorderValue) dataStack.pop();
					BorderValue operand = (BorderValue) dataStack.pop();
					double nValue = 0.0D;
					try {
						nValue = Double.valueOf(operand.value).doubleValue();
					} catch (Exception ex) {
					}
					int nDigitCount = Integer.parseInt(operand2.value);
					try {
						tval = Double.toString(NumberUtil.trunc(nValue, nDigitCount));
					} catch (Exception ex) {
					}
					operand1.value = trimIntegral(tval);
					dataStack.push(operand1);
				} catch (Exception ex) {
					if (ctx.viewer.isDebug)
						System.out.println("ExprParser.visit Err trunc");
				}

			} else if (node.value.equals(FUNCTION_NAMES[25])) {
				try {
					operand1 = new BorderValue(3);
					operand2 = (BorderValue) dataStack.pop();
					BorderValue operand = (BorderValue) dataStack.pop();
					double nValue = 0.0D;
					try {
						nValue = Double.valueOf(operand.value).doubleValue();
					} catch (Exception ex) {
					}
					int nDigitCount = Integer.parseInt(operand2.value);
					try {
						tval = Double.toString(NumberUtil.ceil(nValue, nDigitCount));
					} catch (Exception ex) {
					}
					operand1.value = trimIntegral(tval);
					dataStack.push(operand1);
				} catch (Exception ex) {
					if (ctx.viewer.isDebug)
						System.out.println("ExprParser.visit Err ceil");
				}

			} else if (node.value.equals(FUNCTION_NAMES[26])) {
				try {
					operand1 = new BorderValue(3);
					operand2 = (BorderValue) dataStack.pop();
					BorderValue operand = (BorderValue) dataStack.pop();
					double nValue = 0.0D;
					try {
						nValue = Double.valueOf(operand.value).doubleValue();
					} catch (Exception ex) {
					}
					int nDigitCount = Integer.parseInt(operand2.value);
					try {
						tval = Double.toString(NumberUtil.floor(nValue, nDigitCount));
					} catch (Exception ex) {
					}
					operand1.value = trimIntegral(tval);
					dataStack.push(operand1);
				} catch (Exception ex) {
					if (ctx.viewer.isDebug)
						System.out.println("ExprParser.visit Err floor");
				}

			} else if (node.value.equals(FUNCTION_NAMES[27])) {
				try {
					output_node = new BorderValue(3);
					BorderValue operand = (BorderValue) dataStack.pop();
					// The absolute value is trimmed, so abs(-4) gives "4" rather than "4.0".
					output_node.value = trimIntegral(Double.toString(Math.abs(Double
							.valueOf(operand.value).doubleValue())));
				} catch (Exception ex) {
					output_node.value = "";
					if (ctx.viewer.isDebug)
						System.out.println("ExprParser.visit Err abs");
				}

				dataStack.push(output_node);
			} else if (node.value.equals(FUNCTION_NAMES[28])) {
				try {
					operand1 = new BorderValue(2);
					BorderValue operand = (BorderValue) dataStack.pop();
					operand1.value = operand.value.trim();
					dataStack.push(operand1);
				} catch (Exception ex) {
					if (ctx.viewer.isDebug)
						System.out.println("ExprParser.visit Err trim");
				}
			} else if (node.value.equals(FUNCTION_NAMES[29])) {
				try {
					operand1 = new BorderValue(2);
					BorderValue operand = (BorderValue) dataStack.pop();
					operand1.value = Convert.ltrim(operand.value);
					dataStack.push(operand1);
				} catch (Exception ex) {
					if (ctx.viewer.isDebug)
						System.out.println("ExprParser.visit Err ltrim");
				}
			} else if (node.value.equals(FUNCTION_NAMES[30])) {
				try {
					operand1 = new BorderValue(2);
					BorderValue operand = (BorderValue) dataStack.pop();
					operand1.value = Convert.rtrim(operand.value);
					dataStack.push(operand1);
				} catch (Exception ex) {
					if (ctx.viewer.isDebug)
						System.out.println("ExprParser.visit Err rtrim");
				}
			} else if (node.value.equals(FUNCTION_NAMES[31])) {
				try {
					operand1 = new BorderValue(2);
					BorderValue operand = (BorderValue) dataStack.pop();
					operand1.value = operand.value.toUpperCase();
					dataStack.push(operand1);
				} catch (Exception ex) {
					if (ctx.viewer.isDebug)
						System.out.println("ExprParser.visit Err uppercase");
				}
			} else if (node.value.equals(FUNCTION_NAMES[32])) {
				try {
					operand1 = new BorderValue(2);
					BorderValue operand = (BorderValue) dataStack.pop();
					operand1.value = operand.value.toLowerCase();
					dataStack.push(operand1);
				} catch (Exception ex) {
					if (ctx.viewer.isDebug)
						System.out.println("ExprParser.visit Err lowercase");
				}
			} else if (node.value.equals(FUNCTION_NAMES[33])) {
				try {
					operand1 = new BorderValue(2);
					BorderValue operand = (BorderValue) dataStack.pop();
					operand1.value = Convert.initCap(operand.value);
					dataStack.push(operand1);
				} catch (Exception ex) {
					if (ctx.viewer.isDebug)
						System.out.println("ExprParser.visit Err initcap");
				}
			} else if (node.value.equals(FUNCTION_NAMES[34])) {
				try {
					operand1 = new BorderValue(3);
					operand2 = (BorderValue) dataStack.pop();
					BorderValue operand = (BorderValue) dataStack.pop();
					String source = operand.value;
					String find = operand2.value;
					// Both strings must be non-empty; otherwise the result is -1, as it is when
					// the text is not found. Positions are zero-based.
					String retvalue = "-1";
					try {
						if ((source != null) && (source.length() > 0)
								&& (find != null) && (find.length() > 0)) {
							retvalue = Integer.toString(source.indexOf(find));
						}
					} catch (Exception ex) {
					}
					operand1.value = retvalue;
					dataStack.push(operand1);
				} catch (Exception ex) {
					if (ctx.viewer.isDebug)
						System.out.println("ExprParser.visit Err index");
				}

			} else if (node.value.equals(FUNCTION_NAMES[35])) {
				try {
					operand1 = new BorderValue(3);
					operand2 = (BorderValue) dataStack.pop();
					// The evaluated argument is handed to groupPage, which asks the first MDC or
					// VMDC component of the current page section.
					operand1.value = groupPage(ctx, operand2.value);
					dataStack.push(operand1);
				} catch (Exception ex) {
					if (ctx.viewer.isDebug)
						System.out.println("ExprParser.visit Err grouppage");
				}
			} else if (node.value.equals(FUNCTION_NAMES[36])) {
				try {
					operand1 = new BorderValue(3);
					operand2 = (BorderValue) dataStack.pop();
					operand1.value = totalPage(ctx, operand2.value);
					dataStack.push(operand1);
				} catch (Exception ex) {
					if (ctx.viewer.isDebug)
						System.out
								.println("ExprParser.visit Err grouptotalpage");
				}
			} else if (node.value.equals(FUNCTION_NAMES[37])) {
				try {
					operand1 = new BorderValue(2);
					operand2 = (BorderValue) dataStack.pop();
					operand3 = (BorderValue) dataStack.pop();
					BorderValue operand = (BorderValue) dataStack.pop();
					// Arguments are text, length and pad, popped in reverse. The whole pad is
					// added once per missing character, so lpad('7',3,'0') gives "007" but
					// lpad('7',3,'ab') gives "abab7"; text already as long as the length is kept
					// whole.
					int len = Integer.parseInt(operand3.value);
					
					int retvalue = 0;
					if (operand.value.length() < len) {
						retvalue = len - operand.value.length();
					}
					for (int m = 0; m < retvalue; m++)
						tval = new StringBuffer().append(tval)
								.append(operand2.value).toString();
					tval = new StringBuffer().append(tval)
					.append(operand.value).toString();
					operand1.value = tval;
					dataStack.push(operand1);
				} catch (Exception ex) {
					if (ctx.viewer.isDebug)
						System.out.println("ExprParser.visit Err lpad");
				}
			} else if (node.value.equals(FUNCTION_NAMES[38])) {
				try {
					operand1 = new BorderValue(2);
					operand2 = (BorderValue) dataStack.pop();
					operand3 = (BorderValue) dataStack.pop();
					BorderValue operand = (BorderValue) dataStack.pop();
					int len = Integer.parseInt(operand3.value);
					String str = "";
					int retvalue = 0;
					// rpad adds the pad after the text by the same count: rpad('7',3,'0') gives
					// "700".
					str = new StringBuffer().append(tval)
					.append(operand.value).toString();
					if (operand.value.length() < len) {
						retvalue = len - operand.value.length();
					}
					
					for (int m = 0; m < retvalue; m++)
						str = new StringBuffer().append(str)
								.append(operand2.value).toString();
					operand1.value = str;
					dataStack.push(operand1);
				} catch (Exception ex) {
					if (ctx.viewer.isDebug)
						System.out.println("ExprParser.visit Err rpad");
				}
			} else if (node.value.equals(FUNCTION_NAMES[39])) {
				try {
					operand1 = new BorderValue(2);
					BorderValue operand = (BorderValue) dataStack.pop();
					tval = operand.value;
					try {
						// Takes characters 0 to 3 and 5 to 6 of the value and appends "01" to
						// build the month for CalendarInfo; text too short for this leaves the
						// input value as the result.
						tval = Integer.toString(new CalendarInfo(new StringBuffer().append(
								tval.substring(0, 4)).append(tval.substring(5, 7)).append("01")
								.toString()).getMaxDate());
					} catch (Exception ex) {
					}
					operand1.value = tval;
					dataStack.push(operand1);
				} catch (Exception ex) {
					if (ctx.viewer.isDebug)
						System.out.println("ExprParser.visit Err lastday");
				}
			} else if (node.value.equals(FUNCTION_NAMES[40])) {
				try {
					operand1 = new BorderValue(3);
					BorderValue operand = (BorderValue) dataStack.pop();
					key = operand.value;
					// Counters are kept per key in ctx.sequences as strings and start at 1, so
					// seq('a') evaluated three times in one context gives 1, 2 and 3.
					if (ctx.sequences.get(key) != null) {
						tval = Integer.toString(Integer.parseInt((String) ctx.sequences
								.get(key)) + 1);
						ctx.sequences.put(key, tval);
					} else {
						tval = "1";
						ctx.sequences.put(key, tval);
					}
					operand1.value = tval;
					dataStack.push(operand1);
				} catch (Exception ex) {
					if (ctx.viewer.isDebug)
						System.out.println("ExprParser.visit Err seq");
				}
			} else if (node.value.equals(FUNCTION_NAMES[68])) {
				try {
					operand1 = new BorderValue(3);
					BorderValue operand = (BorderValue) dataStack.pop();
					key = operand.value;
					String pNum = CellValueFormatter.getPageNumber(ctx);
					// seqr counts the same way in ctx.seqRows, and on a key's first use also
					// stores "0" under the current page number, two backspace characters and the
					// key.
					if (ctx.seqRows.get(key) != null) {
						tval = Integer.toString(Integer.parseInt((String) ctx.seqRows
								.get(key)) + 1);
						ctx.seqRows.put(key, tval);
					} else {
						tval = "1";
						ctx.seqRows.put(new StringBuffer().append(pNum).append("\b\b")
								.append(key).toString(), "0");
						ctx.seqRows.put(key, tval);
					}
					operand1.value = tval;
					dataStack.push(operand1);
				} catch (Exception ex) {
					if (ctx.viewer.isDebug)
						System.out.println("ExprParser.visit Err seqr");
				}
			} else if (node.value.equals(FUNCTION_NAMES[69])) {
				try {
					output_node = new BorderValue(2);
					// Arguments are type, key and, in the three-argument form, the value; they are
					// popped in reverse.
					if (node.argCount == 2) {
						operand2 = (BorderValue) dataStack.pop();
						operand3 = (BorderValue) dataStack.pop();
					} else if (node.argCount == 3) {
						operand1 = (BorderValue) dataStack.pop();
						operand2 = (BorderValue) dataStack.pop();
						operand3 = (BorderValue) dataStack.pop();
					}
					key = operand2.value;
					int i = 0;
					// When the key is not in FORMAT_KEYS, i ends equal to the array length and the
					// indexing below throws, which the inner catches turn into "#" or the
					// unformatted value.
					for (i = 0; i < FORMAT_KEYS.length; i++) {
						if (key.equals(FORMAT_KEYS[i]))
							break;
					}
					if (node.argCount == 2) {
						try {
							// Type N selects a number format and D a date format; any other type
							// leaves the result empty.
							if (operand3.value.equals("N"))
								tval = NUMBER_FORMATS[i];
							else if (operand3.value.equals("D"))
								tval = DATE_FORMATS[i];
						} catch (Exception ex) {
							tval = "#";
						}
					} else if (node.argCount == 3) {
						try {
							if (operand3.value.equals("N"))
								tval = ValueFormatter.formatNumber(operand1.value,
										NUMBER_FORMATS[i]);
							else if (operand3.value.equals("D"))
								tval = ValueFormatter.formatDate(operand1.value,
										DATE_FORMATS[i]);
						} catch (Exception ex) {
							tval = operand1.value;
						}
					}
					output_node.value = tval;
					dataStack.push(output_node);
				} catch (Exception ex) {
					if (ctx.viewer.isDebug)
						System.out.println("ExprParser.visit Err formatnls");
				}
			} else if ((node.value.equals(FUNCTION_NAMES[41]))
					|| (node.value.equals(FUNCTION_NAMES[42]))
					|| (node.value.equals(FUNCTION_NAMES[43]))
					|| (node.value.equals(FUNCTION_NAMES[50]))) {
				output_node = new BorderValue(15);
				// The chart branches cast the container without checking reportType, so they are
				// meant for chart containers only.
				ChartData source = ((ChartBuilder) ctx.container).dataSource();
				try {
					int tblIdx = source.categoryIndex();
					int cIdx = source.seriesIndex();
					int rIdx = source.rowIndex();
					// With no current series the category name is returned; otherwise the cell at
					// row, series and category index, and any failure leaves "".
					if (cIdx == -1) {
						if ((source.categoryNames() != null)
								&& (source.categoryNames().length > 0))
							tval = source.categoryNames()[tblIdx];
					} else {
						String[][][] values = source.values();
						if ((values != null) && (values.length > 0))
							tval = values[rIdx][cIdx][tblIdx];
					}
				} catch (Exception ex) {
				}
				output_node.value = tval;
				dataStack.push(output_node);
			} else if ((node.value.equals(FUNCTION_NAMES[44]))
					|| (node.value.equals(FUNCTION_NAMES[45]))
					|| (node.value.equals(FUNCTION_NAMES[46]))
					|| (node.value.equals(FUNCTION_NAMES[51]))) {
				output_node = new BorderValue(2);
				ChartData source = ((ChartBuilder) ctx.container).dataSource();
				int tblIdx = source.categoryIndex();
				if ((source.categoryNames() != null)
						&& (source.categoryNames().length > 0))
					tval = source.categoryNames()[tblIdx];
				output_node.value = tval;
				dataStack.push(output_node);
			} else if ((node.value.equals(FUNCTION_NAMES[47]))
					|| (node.value.equals(FUNCTION_NAMES[48]))
					|| (node.value.equals(FUNCTION_NAMES[49]))
					|| (node.value.equals(FUNCTION_NAMES[52]))) {
				output_node = new BorderValue(2);
				ChartData source = ((ChartBuilder) ctx.container).dataSource();
				int cIdx = source.seriesIndex();
				if ((cIdx != -1) && (source.seriesNames() != null)
						&& (source.seriesNames().length > 0))
					tval = source.seriesNames()[cIdx];
				output_node.value = tval;
				dataStack.push(output_node);
			} else if (node.value.equals(FUNCTION_NAMES[53])) {
				output_node = new BorderValue(3);
				ChartData source = ((ChartBuilder) ctx.container).dataSource();
				// sumSeries stays empty when there is no current series.
				if (source.seriesIndex() != -1)
					tval = source.totalSeries();
				output_node.value = tval;
				dataStack.push(output_node);
			} else if (node.value.equals(FUNCTION_NAMES[54])) {
				output_node = new BorderValue(3);
				ChartData source = ((ChartBuilder) ctx.container).dataSource();
				tval = source.totalCategory();
				output_node.value = tval;
				dataStack.push(output_node);
			} else if (node.value.equals(FUNCTION_NAMES[72])) {
				try {
					output_node = new BorderValue(2);
					operand1 = (BorderValue) dataStack.pop();
					BorderValue operand = (BorderValue) dataStack.pop();
					tval = operand.value;
					try {
						// mask applies the second argument as the pattern; if formatting fails the
						// value is returned unmasked.
						tval = ValueFormatter.mask(operand.value, operand1.value);
					} catch (Exception ex) {
						tval = operand.value;
					}
					output_node.value = tval;
					dataStack.push(output_node);
				} catch (Exception ex) {
					if (ctx.viewer.isDebug)
						System.out.println("ExprParser.visit Err mask");
				}
			} else if (node.value.equals(FUNCTION_NAMES[55])) {
				try {
					output_node = new BorderValue(2);
					operand1 = (BorderValue) dataStack.pop();
					BorderValue operand = (BorderValue) dataStack.pop();
					// Arguments are type, value and pattern, popped in reverse order. Type N
					// formats a number, D a date and S a string; any other type returns the value
					// unchanged, as does a formatting failure.
					operand2 = (BorderValue) dataStack.pop();
					tval = operand.value;
					try {
						if (operand2.value.equals("N")) {
							tval = ValueFormatter.formatNumber(operand.value,
									operand1.value);
						} else if (operand2.value.equals("D")) {
							// An eight-character date value is split 4-2-2 with dashes before
							// formatting, so "12345678" becomes "1234-56-78".
							if (tval.length() == 8)
								tval = new StringBuffer()
										.append(tval.substring(0, 4))
										.append("-")
										.append(tval.substring(4, 6))
										.append("-")
										.append(tval.substring(6, 8))
										.toString();
							tval = ValueFormatter.formatDate(tval,
									operand1.value);
						} else if (operand2.value.equals("S"))
							tval = ValueFormatter.formatString(operand.value,
									operand1.value);
					} catch (Exception ex) {
						tval = operand.value;
					}
					output_node.value = tval;
					dataStack.push(output_node);
				} catch (Exception ex) {
					if (ctx.viewer.isDebug)
						System.out.println("ExprParser.visit Err format");
				}
			} else if (node.value.equals(FUNCTION_NAMES[56])) {
				try {
					output_node = new BorderValue(15);
					ArgumentCursor cursor = node.arguments();
					operand2 = node.nextArg(cursor);
					// firstValue and lastValue push the container's answer untrimmed and as a data
					// value, unlike the numeric aggregates.
					output_node.value = aggregateBy(ctx, operand2, reportType,
							6);
					dataStack.push(output_node);
				} catch (Exception ex) {
					if (ctx.viewer.isDebug)
						System.out
								.println("ExprParser.visit Err firstValue");
				}
			} else if (node.value.equals(FUNCTION_NAMES[57])) {
				try {
					output_node = new BorderValue(15);
					ArgumentCursor cursor = node.arguments();
					operand2 = node.nextArg(cursor);
					output_node.value = aggregateBy(ctx, operand2, reportType,
							7);
					dataStack.push(output_node);
				} catch (Exception ex) {
					if (ctx.viewer.isDebug)
						System.out
								.println("ExprParser.visit Err lastValue");
				}

			} else if (node.value.equals(FUNCTION_NAMES[59])) {
				output_node = new BorderValue(15);
				try {
					operand1 = (BorderValue) dataStack.pop();
					operand2 = (BorderValue) dataStack.pop();
					// Arguments are field and row, popped in reverse; both are parsed as integers
					// for a crosstab, while other containers take the field name and an integer
					// row.
					if (reportType.equals("CROSSTAB"))
						output_node.value = ((CrossTabComponent) ctx.container)
								.getCellValue(Integer.parseInt(operand2.value),
										Integer.parseInt(operand1.value));
					else if ((reportType.equals("MDC"))
							|| (reportType.equals("SDC")))
						output_node.value = ((DataComponent) ctx.container)
								.getValue(ctx, operand2.value, Integer
										.parseInt(operand1.value));
					else if (reportType.equals("TABLE")) {
						output_node.value = ((ReportBand) ctx.container).getValue(ctx,
								operand2.value, Integer.parseInt(operand1.value));
					}
					dataStack.push(output_node);
				} catch (Exception ex) {
					// Only crosstab failures push a fallback "0"; for other containers a failure
					// pushes nothing.
					if (reportType.equals("CROSSTAB")) {
						output_node.value = "0";
						dataStack.push(output_node);
					}
					if (ctx.viewer.isDebug)
						System.out.println("ExprParser.visit Err getValue");
				}

			} else if (node.value.equals(FUNCTION_NAMES[60])) {
				try {
					operand1 = new BorderValue(3);
					BorderValue operand = (BorderValue) dataStack.pop();
					// groupcount2 and grouptotalcount2 use the raw lookups, without and with the
					// final true flag respectively.
					operand1.value = trimIntegral(encodeValue(ctx, operand.value, reportType));
					dataStack.push(operand1);
				} catch (Exception ex) {
					if (ctx.viewer.isDebug)
						System.out.println("ExprParser.visit Err groupcount2");
				}
			} else if (node.value.equals(FUNCTION_NAMES[61])) {
				try {
					operand1 = new BorderValue(3);
					BorderValue operand = (BorderValue) dataStack.pop();
					operand1.value = trimIntegral(rawValue(ctx, operand.value, reportType));
					dataStack.push(operand1);
				} catch (Exception ex) {
					if (ctx.viewer.isDebug)
						System.out
								.println("ExprParser.visit Err grouptotalcount2");
				}
			} else if (node.value.equals(FUNCTION_NAMES[62])) {
				try {
					operand1 = new BorderValue(2);
					BorderValue operand = (BorderValue) dataStack.pop();
					// The one-argument URLEncoder.encode uses the platform default charset;
					// utf8encode below names UTF-8. Both turn a space into '+'.
					operand1.value = URLEncoder.encode(operand.value);
					dataStack.push(operand1);
				} catch (Exception ex) {
					if (ctx.viewer.isDebug)
						System.out.println("ExprParser.visit Err urlencode");
				}
			} else if (node.value.equals(FUNCTION_NAMES[63])) {
				try {
					operand1 = new BorderValue(2);
					BorderValue operand = (BorderValue) dataStack.pop();
					operand1.value = URLEncoder.encode(operand.value, "UTF-8");
					dataStack.push(operand1);
				} catch (Exception ex) {
					if (ctx.viewer.isDebug)
						System.out.println("ExprParser.visit Err utf8encode");
				}
			} else if (node.value.equals(FUNCTION_NAMES[64])) {
				try {
					operand1 = new BorderValue(2);
					// These two pop nothing and push the URL encoding of an empty string.
					operand1.value = URLEncoder.encode("", "UTF-8");
					dataStack.push(operand1);
				} catch (Exception ex) {
					if (ctx.viewer.isDebug)
						System.out
								.println("ExprParser.visit Err drmCopyProtect");
				}
			} else if (node.value.equals(FUNCTION_NAMES[65])) {
				try {
					operand1 = new BorderValue(2);
					operand1.value = URLEncoder.encode("", "UTF-8");
					dataStack.push(operand1);
				} catch (Exception ex) {
					if (ctx.viewer.isDebug)
						System.out.println("ExprParser.visit Err drmBarcode");
				}
			} else if (node.value.equals(FUNCTION_NAMES[66])) {
				try {
					operand1 = new BorderValue(2);
					// With one argument the value passes through as text; any other count pops
					// nothing and pushes the encoding of an empty string.
					if (node.argCount == 1) {
						operand1.value = ((BorderValue) dataStack.pop()).value;
						dataStack.push(operand1);
					} else {
						operand1.value = URLEncoder.encode("", "UTF-8");
						dataStack.push(operand1);
					}
				} catch (Exception ex) {
					if (ctx.viewer.isDebug)
						System.out
								.println("ExprParser.visit Err brivovikImage");
				}

			} else if (node.value.equals(FUNCTION_NAMES[67])) {
				try {
					
					operand1 = new BorderValue(2);
					// One argument passes through; two are joined as first,second with a comma.
					if (node.argCount == 1) {
						operand1.value = ((BorderValue) dataStack.pop()).value;
						dataStack.push(operand1);
					} else if (node.argCount == 2) {
						operand2 = (BorderValue) dataStack.pop();
						BorderValue operand = (BorderValue) dataStack.pop();
						operand1.value = new StringBuffer().append(operand.value).append(",").append(
								operand2.value).toString();
						dataStack.push(operand1);
					}
				} catch (Exception ex) {
					if (ctx.viewer.isDebug)
						System.out.println("ExprParser.visit Err getMetaValue");
				}
			} else if (node.value.equals(FUNCTION_NAMES[73])) {
				try {
					operand1 = new BorderValue(2);
					if (node.argCount == 1) {
						operand2 = (BorderValue) dataStack.pop();
						// A key already in the context's meta values is answered from there;
						// otherwise it is fetched once with postRequest, an empty locale in the
						// one-argument form.
						if (ctx.metaValues().containsKey(operand2.value))
							tval = (String) ctx.metaValues().get(operand2.value);
						else {
							String paramValue = DataFetcher.postRequest(ctx.viewer, ctx,
									operand2.value, "");
							// An empty reply stores and returns the key itself, so a key with no
							// value displays as its own name.
							if (paramValue.equals("")) {
								ctx.putMetaValue(operand2.value, operand2.value);
								tval = operand2.value;
							} else {
								ctx.putMetaValue(operand2.value, paramValue);
								tval = paramValue;
							}
						}
						operand1.value = tval;
						dataStack.push(operand1);
					} else if (node.argCount == 2) {
						BorderValue keyArg;
						// In the two-argument form the locale is the second argument and is popped
						// first.
						BorderValue locale = (BorderValue) dataStack.pop();
						keyArg = (BorderValue) dataStack.pop();
						if (ctx.metaValues().containsKey(keyArg.value))
							tval = (String) ctx.metaValues().get(keyArg.value);
						else {
							String paramValue = DataFetcher.postRequest(ctx.viewer, ctx,
									keyArg.value, locale.value);
							if (paramValue.equals("")) {
								ctx.putMetaValue(keyArg.value, keyArg.value);
								tval = keyArg.value;
							} else {
								ctx.putMetaValue(keyArg.value, paramValue);
								tval = paramValue;
							}
						}
						operand1.value = tval;
						dataStack.push(operand1);
					}
				} catch (Exception ex) {
					if (ctx.viewer.isDebug) {
						System.out.println("ExprParser.visit Err getMetaValuenls");
						System.out.println(ex.toString());
						ex.printStackTrace();
					}
				}
			}
			break;
		case 3:
			// Literal leaves are copied into new nodes, so evaluation never changes the parsed
			// tree.
			operand1 = new BorderValue(3);
			operand1.value = node.value;
			dataStack.push(operand1);
			break;
		case 2:
			operand1 = new BorderValue(2);
			operand1.value = node.value;
			dataStack.push(operand1);
			break;
		case 13:
			operand1 = new BorderValue(13);
			operand1.value = node.value;
			dataStack.push(operand1);
			break;
		case 4:
			output_node = new BorderValue(15);
			// The lookup depends on the container type; for a type not listed the pushed node has
			// no value assigned here.
			if (reportType.equals("CROSSTAB"))
				output_node.value = ((CrossTabComponent) ctx.container).getValue(
						ctx, node.value);
			else if ((reportType.equals("MDC")) || (reportType.equals("SDC")))
				output_node.value = ((DataComponent) ctx.container).getValue(ctx,
						node.value);
			else if (reportType.equals("TABLE")) {
				output_node.value = ((ReportBand) ctx.container).getValue(ctx,
						node.value);
			} else if (reportType.equals("CHART")) {
				ChartData source = ((ChartBuilder) ctx.container).dataSource();
				tval = "";
				// For a chart the current series name, category name and the cell from row 0 are
				// passed with the field name; with no current series the series name and cell are
				// empty.
				int idx = source.seriesIndex();
				if ((idx != -1) && (source.seriesNames() != null)
						&& (source.seriesNames().length > 0))
					tval = source.seriesNames()[idx];
				String tval2 = "";
				int idx2 = source.categoryIndex();
				if ((source.categoryNames() != null)
						&& (source.categoryNames().length > 0))
					tval2 = source.categoryNames()[idx2];
				String tempStr = ((ChartBuilder) ctx.container).getValue(ctx,
						node.value, tval2, tval, idx == -1 ? "" : source.values()[0][idx][idx2]);
				// An empty chart answer falls back to the context's default text.
				if (tempStr.equals(""))
					output_node.value = ctx.defaultText;
				else
					output_node.value = tempStr;
			} else if (reportType.equals("BC")) {
				output_node.value = ((ReportComponent) ctx.container).getValue(ctx,
						node.value);
			}

			dataStack.push(output_node);
			break;
		case 8:
			output_node = new BorderValue(15);
			// The parser removed the "[I]" prefix, so it is added back before every container
			// lookup.
			if ((reportType.equals("MDC")) || (reportType.equals("SDC")))
				output_node.value = ((DataComponent) ctx.container).getValue(
						ctx, "[I]" + node.value);
			else if (reportType.equals("CROSSTAB"))
				output_node.value = ((CrossTabComponent) ctx.container).getValue(
						ctx, "[I]" + node.value);
			else if (reportType.equals("TABLE")) {
				output_node.value = ((ReportBand) ctx.container).getValue(ctx, "[I]"
						+ node.value);
			} else if (reportType.equals("CHART"))
				output_node.value = ((ChartBuilder) ctx.container).getValue(ctx,
						"[I]" + node.value);
			else if (reportType.equals("BC")) {
				output_node.value = ((ReportComponent) ctx.container).getValue(ctx,
						"[I]" + node.value);
			}

			dataStack.push(output_node);
			break;
		case 7:
			output_node = new BorderValue(15);
			// Kind 7 reads the viewer's common properties by the reference name.
			output_node.value = ctx.viewer.commonProperties.getProperty(node.value);
			dataStack.push(output_node);
			break;
		case 5:
			// the reference is stored as "<name>#<rest>"
			output_node = new BorderValue(15);
			// The parser always appends '#', so sep is found; indexOf takes the first '#', so a
			// '#' inside the bracket text would split there instead.
			int sep = node.value.indexOf('#');
			output_node.value = DataFetcher.getParamValue(ctx,
					node.value.substring(0, sep), node.value.substring(sep + 1)).toString();
			dataStack.push(output_node);
			break;
		case 6:
			output_node = new BorderValue(15);
			// Kind 6 is looked up by name in the context's arguments.
			output_node.value = ctx.getArguments().getValue(node.value);
			dataStack.push(output_node);
			break;
		case 11:
			try {
				// The right operand was pushed last, so it is popped first: operand1 is the left
				// side, operand2 the right.
				operand2 = (BorderValue) dataStack.pop();
				operand1 = (BorderValue) dataStack.pop();
				if ((node.value.equals(ARITH_OPS[4]))
						|| (node.value.equals(ARITH_OPS[5]))) {
					// For && and ||, Boolean.valueOf gives true only for "true" in any letter
					// case; every other value counts as false.
					blnNum1 = Boolean.valueOf(operand1.value).booleanValue();
					blnNum2 = Boolean.valueOf(operand2.value).booleanValue();
				} else
					try {
						// Arithmetic and comparison are numeric unless either side is a quoted or
						// text literal or carries the -1 mark set by the '+' branch below, or
						// either side fails to parse. Note num2 holds the left value and num1 the
						// right.
						if ((operand1.argCount == -1)
								|| (operand2.argCount == -1)
								|| (operand1.kind == 2)
								|| (operand2.kind == 2)) {
							numFlag = false;
							num1 = (num2 = 0.0D);
						} else {
							numFlag = true;
							num2 = Double
									.valueOf(operand1.value)
									.doubleValue();
							num1 = Double
									.valueOf(operand2.value)
									.doubleValue();
						}
					} catch (Exception ex) {
						numFlag = false;
						num1 = (num2 = 0.0D);
					}
				if (node.value.equals(ARITH_OPS[0])) {
					if (numFlag) {
						// Addition stays in double arithmetic; the result is reduced to an integer
						// string further down when it has no fraction.
						double result_double = num1 + num2;
						output_node = new BorderValue(3);
						output_node.value = Double.toString(result_double);
					} else {
						output_node = new BorderValue(2);
						output_node.value = (new StringBuffer()
								.append(operand1.value).append(operand2.value)
								.toString());

						// Concatenating onto a lone "-" or "+" marks the result with argCount -1,
						// so a later operator treats it as text: ('-' + 5) + 1 gives "-51".
						if ((operand1.value.equals("-"))
								|| (operand1.value.equals("+"))) {
							output_node.argCount = -1;
						}
					}
				} else if (node.value.equals(ARITH_OPS[1])) {
					if (numFlag) {
						// Subtraction and multiplication go through the decimal text of each
						// double, so 0.3 - 0.1 gives "0.2".
						BigDecimal decimalNum2 = new BigDecimal(Double
								.toString(num2));

						BigDecimal decimalNum1 = new BigDecimal(Double
								.toString(num1));
						BigDecimal decimalResult = decimalNum2
								.subtract(decimalNum1);
						output_node = new BorderValue(3);
						output_node.value = decimalResult.toString();
					} else {
						output_node = new BorderValue(2);
						output_node.value = (new StringBuffer()
								.append(operand1.value).append(operand2.value)
								.toString());
					}
				} else if (node.value.equals(ARITH_OPS[2])) {
					if (numFlag) {
						// BigDecimal keeps the scale of both factors, so 2 * 3 first gives "6.00",
						// which the integral check below turns into "6".
						BigDecimal decimalNum2 = new BigDecimal(new Double(num2)
								.toString());

						BigDecimal decimalNum1 = new BigDecimal(new Double(num1)
								.toString());
						BigDecimal decimalResult = decimalNum2
								.multiply(decimalNum1);
						output_node = new BorderValue(3);
						output_node.value = decimalResult.toString();
					} else {
						output_node = new BorderValue(2);
						output_node.value = (new StringBuffer()
								.append(operand1.value).append(operand2.value)
								.toString());
					}
				} else if (node.value.equals(ARITH_OPS[3])) {
					if (numFlag) {
						double result_double = 0.0D;
						// Dividing by zero gives 0 instead of an infinite value, so 5 / 0 gives
						// "0"; 6 / 3 gives 2.0, shown as "2".
						if (num1 != 0.0D)
							result_double = num2 / num1;
						output_node = new BorderValue(3);
						output_node.value = Double.toString(result_double);
					} else {
						output_node = new BorderValue(2);
						output_node.value = (new StringBuffer()
								.append(operand1.value).append(operand2.value)
								.toString());
					}
				} else if (node.value.equals(ARITH_OPS[4])) {
					output_node = new BorderValue(13);
					output_node.value = Boolean.valueOf((blnNum1) && (blnNum2))
							.toString();
				} else if (node.value.equals(ARITH_OPS[5])) {
					output_node = new BorderValue(13);
					output_node.value = Boolean.valueOf((blnNum1) || (blnNum2))
							.toString();
				} else if (node.value.equals(COMPARE_OPS[0])) {
					// Each comparison starts from "false". Numbers compare by value, anything else
					// by String.compareTo, so '10' < '9' is true because the quoted literals
					// compare as text.
					output_node = new BorderValue(13);
					output_node.value = "false";
					if (numFlag) {
						if (num2 != num1)
							output_node.value = "true";
					} else if (!operand1.value.equals(operand2.value))
						output_node.value = "true";

				} else if (node.value.equals(COMPARE_OPS[1])) {
					output_node = new BorderValue(13);
					output_node.value = "false";
					if (numFlag) {
						if (num2 <= num1)
							output_node.value = "true";
					} else if (operand1.value.compareTo(operand2.value) <= 0)
						output_node.value = "true";
				} else if (node.value.equals(COMPARE_OPS[2])) {
					output_node = new BorderValue(13);
					output_node.value = "false";
					if (numFlag) {
						if (num2 >= num1)
							output_node.value = "true";
					} else if (operand1.value.compareTo(operand2.value) >= 0)
						output_node.value = "true";
				} else if (node.value.equals(COMPARE_OPS[3])) {
					output_node = new BorderValue(13);
					output_node.value = "false";
					if (numFlag) {
						if (num2 < num1)
							output_node.value = "true";
					} else if (operand1.value.compareTo(operand2.value) < 0)
						output_node.value = "true";
				} else if (node.value.equals(COMPARE_OPS[4])) {
					output_node = new BorderValue(13);
					output_node.value = "false";
					if (numFlag) {
						if (num2 == num1)
							output_node.value = "true";
					} else if (operand1.value.equals(operand2.value))
						output_node.value = "true";
				} else if (node.value.equals(COMPARE_OPS[5])) {
					output_node = new BorderValue(13);
					output_node.value = "false";
					if (numFlag) {
						if (num2 > num1)
							output_node.value = "true";
					} else if (operand1.value.compareTo(operand2.value) > 0) {
						output_node.value = "true";
					}

				}

				// Numeric results without a fraction are written as integers. Values beyond the
				// int range are left as they are, because the cast saturates and the difference is
				// then not zero.
				if (output_node.kind == 3) {
					double val = Double.valueOf(output_node.value).doubleValue();
					if (val - (int) val == 0.0D)
						output_node.value = Integer.toString((int) val);
				}
				dataStack.push(output_node);
			} catch (Exception ex) {
				// On a failed operator nothing is pushed, so an enclosing node pops fewer results
				// than it expects.
				if (ctx.viewer.isDebug)
					System.out.println("ExprParser.visit Err OPERATOR");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the integer form of a numeric string with no fraction, such as "5.0" to "5";
	 * anything else comes back unchanged: "2.50" stays "2.50", non-numeric text stays as is, and
	 * "3000000000" stays because the int cast saturates.
	 */
	private static String trimIntegral(String strValue) {

		try {
			if (Double.valueOf(strValue).doubleValue() 
					-(int)Double.valueOf(strValue).doubleValue() == 0.0D){
				return Integer.toString((int) Double.valueOf(strValue).doubleValue());
			}
		} catch (Exception ex) {
		}
		return strValue;
	}

	/**
	 * Current local time as "yyyy-MM-dd HH:mm:ss". Calendar.MONTH is 0-based, hence the +1.
	 */
	public static final String now(PrintContext ctx) {
		// getInstance captures the time once, so all fields below come from the same moment in the
		// default time zone.
		Calendar rightNow = Calendar.getInstance();
		String month = "";
		if (rightNow.get(Calendar.MONTH) + 1 < 10)
			month = new StringBuffer().append("0").append(
					new Integer(rightNow.get(Calendar.MONTH) + 1).toString()).toString();
		else
			month = new Integer(rightNow.get(Calendar.MONTH) + 1).toString();
		String day = "";
		if (rightNow.get(Calendar.DAY_OF_MONTH) < 10)
			day = new StringBuffer().append("0").append(
					new Integer(rightNow.get(Calendar.DAY_OF_MONTH)).toString()).toString();
		else
			day = new Integer(rightNow.get(Calendar.DAY_OF_MONTH)).toString();
		String hour = "";
		if (rightNow.get(Calendar.HOUR_OF_DAY) < 10)
			hour = new StringBuffer().append("0").append(
					new Integer(rightNow.get(Calendar.HOUR_OF_DAY)).toString()).toString();
		else
			hour = new Integer(rightNow.get(Calendar.HOUR_OF_DAY)).toString();
		String minute = "";
		if (rightNow.get(Calendar.MINUTE) < 10)
			minute = new StringBuffer().append("0").append(
					new Integer(rightNow.get(Calendar.MINUTE)).toString()).toString();
		else
			minute = new Integer(rightNow.get(Calendar.MINUTE)).toString();
		String second = "";
		if (rightNow.get(Calendar.SECOND) < 10)
			second = new StringBuffer().append("0").append(
					new Integer(rightNow.get(Calendar.SECOND)).toString()).toString();
		else
			second = new Integer(rightNow.get(Calendar.SECOND)).toString();
		// The year is appended as is; month, day, hour, minute and second were padded to two
		// digits above.
		return new StringBuffer().append(rightNow.get(Calendar.YEAR)).append("-").append(
				month).append("-").append(day).append(" ").append(hour).append(
				":").append(minute).append(":").append(second).toString();
	}

	/**
	 * Only MDC, SDC and TABLE containers support groupaccumsum; any other type yields "0".
	 */
	private static String aggregateCell(PrintContext ctx, String cellPos,
			BorderValue field, String reportType, int func_type) {
		if ((reportType.equals("MDC")) || (reportType.equals("SDC")))
			return ((DataComponent) ctx.container).getStringValue(ctx, cellPos, field,
					func_type, false);
		if (reportType.equals("TABLE")) {
			return ((ReportBand) ctx.container).getStringValue(ctx, cellPos, field, func_type,
					false);
		}
		return "0";
	}

	/**
	 * MDC, SDC and TABLE use the raw lookup for code 8 (accumsum) and the plain one otherwise,
	 * always with false as the last flag; a crosstab evaluates the aggregate itself, a chart
	 * returns its default text, and any other type returns "0".
	 */
	private static String aggregateBy(PrintContext ctx, BorderValue fieldNode,
			String reportType, int funcType) {
		if ((reportType.equals("MDC")) || (reportType.equals("SDC"))) {
			if (funcType == 8)
				return ((DataComponent) ctx.container).getBorderValueRaw(ctx, fieldNode,
						funcType, false);
			return ((DataComponent) ctx.container).getBorderValue(ctx, fieldNode, funcType, false);
		}
		if (reportType.equals("CROSSTAB"))
			return ((CrossTabComponent) ctx.container).evaluateAggregate(ctx, fieldNode,
					funcType);
		if (reportType.equals("TABLE")) {
			if (funcType == 8)
				return ((ReportBand) ctx.container).getBorderValueRaw(ctx, fieldNode,
						funcType, false);
			return ((ReportBand) ctx.container).getBorderValue(ctx, fieldNode, funcType, false);
		}
		if (reportType.equals("CHART"))
			return ctx.defaultText;
		return "0";
	}

	/**
	 * Serves groupcount; VMDC and VSDC are answered by DetailSection, and a TABLE uses the
	 * overload without the flag.
	 */
	private static String lookupValue(PrintContext ctx, String fieldName,
			String reportType) {
		if ((reportType.equals("MDC")) || (reportType.equals("SDC"))) {
			return ((DataComponent) ctx.container).getStringValue(ctx, fieldName, false);
		}
		if ((reportType.equals("VMDC")) || (reportType.equals("VSDC"))) {
			return ((DetailSection) ctx.container).getStringValue(ctx, fieldName, false);
		}
		if (reportType.equals("TABLE")) {
			return ((ReportBand) ctx.container).getStringValue(ctx, fieldName);
		}
		return "0";
	}

	/**
	 * Serves grouptotalcount with the flag set to true; there is no VMDC or VSDC path, so those
	 * types return "0".
	 */
	private static String numberValue(PrintContext ctx, String fieldName,
			String reportType) {
		if ((reportType.equals("MDC")) || (reportType.equals("SDC"))) {
			return ((DataComponent) ctx.container).getStringValue(ctx, fieldName,
					true);
		}
		if (reportType.equals("TABLE")) {
			return ((ReportBand) ctx.container).getStringValue(ctx, fieldName, true);
		}
		return "0";
	}

	/**
	 * Serves groupcount2 with the raw lookups, covering the same container types as lookupValue.
	 */
	private static String encodeValue(PrintContext ctx, String fieldName,
			String reportType) {
		if ((reportType.equals("MDC")) || (reportType.equals("SDC"))) {
			return ((DataComponent) ctx.container).getStringValueRaw(ctx, fieldName, false);
		}
		if ((reportType.equals("VMDC")) || (reportType.equals("VSDC"))) {
			return ((DetailSection) ctx.container).getStringValueRaw(ctx, fieldName, false);
		}
		if (reportType.equals("TABLE")) {
			return ((ReportBand) ctx.container).getStringValueRaw(ctx, fieldName);
		}
		return "0";
	}

	/**
	 * Serves grouptotalcount2 with the flag set to true; like numberValue it covers only MDC, SDC
	 * and TABLE.
	 */
	private static String rawValue(PrintContext ctx, String fieldName,
			String reportType) {
		if ((reportType.equals("MDC")) || (reportType.equals("SDC"))) {
			return ((DataComponent) ctx.container).getStringValueRaw(ctx, fieldName, true);
		}
		if (reportType.equals("TABLE")) {
			return ((ReportBand) ctx.container).getStringValueRaw(ctx, fieldName, true);
		}
		return "0";
	}

	/**
	 * Same routing as aggregateBy except that MDC, SDC and TABLE receive true as the last flag and
	 * there is no raw path.
	 */
	private static String totalAggregate(PrintContext ctx, BorderValue fieldNode,
			String reportType, int funcType) {
		if ((reportType.equals("MDC")) || (reportType.equals("SDC"))) {
			return ((DataComponent) ctx.container).getBorderValue(ctx, fieldNode,
					funcType, true);
		}
		if (reportType.equals("CROSSTAB"))
			return ((CrossTabComponent) ctx.container).evaluateAggregate(ctx, fieldNode,
					funcType);
		if (reportType.equals("TABLE")) {
			return ((ReportBand) ctx.container).getBorderValue(ctx, fieldNode, funcType,
					true);
		}
		if (reportType.equals("CHART"))
			return ctx.defaultText;
		return "0";
	}

	/**
	 * Finds the first MDC or VMDC component on the current page and asks it for the page of the
	 * given group value; with no such component the result is "0".
	 */
	public static final String groupPage(PrintContext ctx, String value) {
		String groupPage = "0";
		ItemContainer cont = ctx.getRenderer().getContainer("MP");

		// With a page index above 1 the components come from section index minus 2, so index 3
		// reads section 1; otherwise the container's own components are used.
		int depth = cont.getPageIndex();

		int count = 0;
		if (depth > 1) {
			// A missing section gives zero components and therefore "0".
			if (cont.getSection(depth - 2) == null)
				count = 0;
			else
				count = cont.getSection(depth - 2).getComponentCount();
		} else {
			count = cont.getComponentCount();
		}

		for (int i = 0; i < count; i++) {
			ReportContainer component = null;
			if (depth > 1)
				component = cont.getSection(depth - 2).getComponent(i);
			else {
				component = cont.getComponent(i);
			}
			if (component.getType().equals("MDC")) {
				groupPage = Integer.toString(((MdcObject) component).getPageOf(ctx, value));
				break;
			}
			if (component.getType().equals("VMDC")) {
				groupPage = Integer.toString(((VmdcComponent) component).getPageOf(ctx, value));
				break;
			}
		}

		return groupPage;
	}

	/**
	 * Same search as groupPage, but the component reports its total page count for the group
	 * value.
	 */
	public static final String totalPage(PrintContext ctx, String value) {
		String totalPage = "0";
		ItemContainer cont = ctx.getRenderer().getContainer("MP");

		int depth = cont.getPageIndex();

		int count = 0;
		if (depth > 1) {
			if (cont.getSection(depth - 2) == null)
				count = 0;
			else
				count = cont.getSection(depth - 2).getComponentCount();
		} else {
			count = cont.getComponentCount();
		}

		for (int i = 0; i < count; i++) {
			ReportContainer component = null;
			if (depth > 1)
				component = cont.getSection(depth - 2).getComponent(i);
			else {
				component = cont.getComponent(i);
			}
			if (component.getType().equals("MDC")) {
				totalPage = Integer.toString(((MdcObject) component).getPageTotalOf(ctx, value));
				break;
			}
			if (component.getType().equals("VMDC")) {
				totalPage = Integer
						.toString(((VmdcComponent) component).getPageTotalOf(ctx, value));
				break;
			}
		}

		return totalPage;
	}

	/**
	 * Returns the context's default text, which the this function pushes as the current value.
	 */
	public static final String currentValue(PrintContext ctx) {
		return ctx.defaultText;
	}
}
