// Stand-in for the URCap API that PolyScope supplies: only the members this plug-in calls.
package com.ur.urcap.api.domain.program.structure;

import com.ur.urcap.api.domain.program.nodes.ProgramNode;

import java.util.List;

public interface TreeNode
{
	TreeNode addChild(ProgramNode programNode) throws TreeStructureException;

	boolean removeChild(TreeNode child) throws TreeStructureException;

	List<TreeNode> getChildren();

	ProgramNode getProgramNode();

	void setChildSequenceLocked(boolean isChildSequenceLocked);
}
