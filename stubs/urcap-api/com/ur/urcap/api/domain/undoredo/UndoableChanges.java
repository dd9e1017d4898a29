// Stand-in for the URCap API, which PolyScope supplies.
package com.ur.urcap.api.domain.undoredo;

public interface UndoableChanges
{
	void executeChanges();
}
