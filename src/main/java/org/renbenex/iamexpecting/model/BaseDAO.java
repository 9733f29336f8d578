/*
 * Abstract base for data access classes, holding a private list of data-change listeners.
 */
package org.renbenex.iamexpecting.model;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDAO {
	
	private List<OnDataChangedListener> listeners = new ArrayList<OnDataChangedListener>();

	protected BaseDAO() {
	}
	
}
