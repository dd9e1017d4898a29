// Stand-in for the URCap API, which PolyScope supplies.
package com.ur.urcap.api.domain.program.structure;

@SuppressWarnings("serial")
public class TreeStructureException extends Exception
{
	public TreeStructureException(String message)
	{
		super(message);
	}
}
