// Stand-in for the URCap API, which PolyScope supplies.
package com.ur.urcap.api.domain.script;

/**
 * The real ScriptWriter has many more methods than these.
 */
public interface ScriptWriter
{
	void appendLine(String line);

	void ifCondition(String expression);

	void elseCondition();

	void end();

	void writeChildren();
}
