package app.expr;

import java.util.List;
import java.util.NoSuchElementException;

/**
 * A position over the argument list of an expression node. next() throws
 * NoSuchElementException when the arguments are exhausted (ExprParser.visit stops its
 * argument loop only through that exception).
 */
public class ArgumentCursor {
	private List items;
	private int index;

	public ArgumentCursor(List items) {
		this.items = items;
		this.index = 0;
	}

	public boolean hasNext() {
		return items != null && index < items.size();
	}

	public Object next() {
		if (!hasNext())
			throw new NoSuchElementException("ArgumentCursor");
		return items.get(index++);
	}
}
