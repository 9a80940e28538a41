/*
 * Base for element-tree nodes: a Properties bag filled through putProperty and addProperties, an
 * id mirrored into that bag, and registration in the global element cache.
 */
package com.garsavio.android.elementtree;

import com.garsavio.android.ElementNode;
import com.garsavio.android.GarsavioAndroidAutomation;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class AbstractElement implements ElementNode {
	/**
	 * Static, so one lock is shared by all elements of every subclass.
	 */
	protected static final Lock LOCK = new ReentrantLock ();

	protected Properties properties = new Properties();
	private int id;

	@Override
	public int getId() {
		return id;
	}

	/**
	 * Returns the live bag, not a copy.
	 */
	@Override
	public Properties getProperties() {
		return properties;
	}

	protected void addProperties(Map c)
	{
		properties.putAll(c);
	}

	protected final void register() {
		GarsavioAndroidAutomation.getElementCache().addElement(this);
	}

	@Override
	public void setId(int hash) {
		this.id = hash;
		putProperty("Id", this.id);
	}

	protected void putProperty(String key, Object value) {
		properties.put(key, value);
	}
}
