// Stand-in for the URCap API that PolyScope supplies: only the members this plug-in calls.
package com.ur.urcap.api.domain.program.structure;

@SuppressWarnings("serial")
public class TreeStructureException extends Exception
{
	public TreeStructureException(String message)
	{
		super(message);
	}
}
