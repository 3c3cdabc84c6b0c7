package com.pelmevel.yfc.core;

import java.util.Iterator;

/**
 * Iterates over a fixed set of items, such as the child elements of an element.
 */
public class YFCIterable<T> implements Iterator<T> {

	private final Iterator<T> items;

	public YFCIterable(Iterable<T> items) {
		this.items = items.iterator();
	}

	@Override
	public boolean hasNext() {
		return items.hasNext();
	}

	@Override
	public T next() {
		return items.next();
	}
}
