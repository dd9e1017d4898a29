// Stand-in for the URCap API that PolyScope supplies: only the members this plug-in calls.
package com.ur.urcap.api.domain.script;

public interface ScriptWriter
{
	void appendLine(String line);

	void ifCondition(String expression);

	void elseCondition();

	void end();

	void writeChildren();
}
