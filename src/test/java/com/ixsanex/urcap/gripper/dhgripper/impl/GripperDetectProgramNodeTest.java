/*
 * Exercises the Detect node inside a PolyScopeProgram tree built from the three node services. It
 * covers insertion, editing through the form, the stored data model, the title, adding and
 * removing the Else child, the generated script, and construction for a loaded program. Two
 * grippers with ids 1 and 2 are put into GripperGlobal first, because the form offers one entry
 * per device.
 */
package com.ixsanex.urcap.gripper.dhgripper.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixsanex.gripper.GripperBusinessLogic.GripperLogicControl;
import com.ixsanex.gripper.GripperCommunicationControl.GripperCommunication;
import com.ixsanex.gripper.GripperProtocol.GripperProtocol;
import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.program.structure.TreeNode;
import com.ur.urcap.api.domain.program.structure.TreeStructureException;

import java.util.Arrays;

import javax.swing.JButton;

import org.junit.Test;

import polyscope.PolyScopeProgram;

public class GripperDetectProgramNodeTest {
	@Test
	@SuppressWarnings("rawtypes")
	public void detectNodeIsEditedAndWritesItsScript() throws Exception {
		GripperProtocol protocol = GripperProtocol.create(GripperProtocol.ProtocolType.CUSTOM_MODBUS_RTU);
		GripperCommunication communication = new GripperCommunication();
		GripperGlobal.instance().setListAllDevice(Arrays.asList(new GripperDevice(new GripperLogicControl((byte) 1, protocol, communication)),
				new GripperDevice(new GripperLogicControl((byte) 2, protocol, communication))));
		PolyScopeProgram program = new PolyScopeProgram(Arrays.<SwingProgramNodeService>asList(new GripperDetectProgramNodeServiceSwing(),
				new GripperDetectIfProgramNodeServiceSwing(), new GripperDetectElseProgramNodeServiceSwing()));
		
		PolyScopeProgram.Node node = program.insert(program.root, program.services.get(0));
		// Inserting the Detect node creates its If child at once.
		assertEquals(1, node.getChildren().size());
		try {
			program.insert(node, program.services.get(0));
			fail("the child sequence is locked");
		} catch (TreeStructureException expected) {
		}
		GripperDetectProgramNodeContribution detect = (GripperDetectProgramNodeContribution) node.contribution;
		// Nothing has been chosen yet, so the node is not defined.
		assertFalse(detect.isDefined());
		
		detect.openView();
		GripperDetectProgramNodeViewLayout layout = ((GripperDetectProgramNodeView) program.view(program.services.get(0))).gripperProgramNodeViewLayout;
		// One combo entry per device in GripperGlobal, filled by openView.
		assertEquals(2, layout.comboBoxIndex.getItemCount());
		layout.comboBoxIndex.setSelectedIndex(1);
		layout.rdbtnDropped.doClick();
		detect.closeView();
		// The choices are in the data model after closeView: the index as 1 and the type as a key
		// string. The defaults of -1 and empty would show a missing value.
		assertEquals(1, node.dataModel.get("SELECTED_INDEX_KEY", -1));
		assertEquals("OBJECT_DROPPED_TYPE", node.dataModel.get("SELECTED_TYPE_KEY", ""));
		assertTrue(detect.isDefined());
		// PGESeries gives the prefix PGE; the 2 matches the second gripper, whose id is 2 and
		// whose index is 1.
		assertEquals("PGE Detect (2)", detect.getTitle());
		
		PolyScopeProgram.Node ifNode = (PolyScopeProgram.Node) node.getChildren().get(0);
		assertEquals("If object dropped", ifNode.contribution.getTitle());
		JButton btnAddOrRemove = ((GripperDetectIfProgramNodeContribution) ifNode.contribution).nodeLayout.btnAddOrRemove;
		// Two rounds show that Add Else works again after the Else child was removed.
		for (int round = 0; round < 2; round++) {
			ifNode.contribution.openView();
			btnAddOrRemove.doClick();
			ifNode.contribution.closeView();
			assertEquals(2, node.getChildren().size());
			assertTrue(detect.isDefined());
			assertEquals("Remove", btnAddOrRemove.getText());
			// The script opens the default host and port from GripperPluginInfomation and sends
			// the move-feedback request for the gripper with id 2. It then reads 7 bytes and wraps
			// the empty If and Else children in if, else and end.
			String script = program.script();
			assertTrue(script, script.startsWith("socket_open(\"127.0.0.1\", 54321, \"gripper\")\nsocket_send_byte(2, \"gripper\")\nsocket_send_byte(3, \"gripper\")\n"));
			assertTrue(script, script.endsWith("gripper_reply = socket_read_byte_list(7, \"gripper\")\nsocket_close(\"gripper\")\nif gripper_reply[5] == 3:\nelse:\nend\n"));
			
			// Remove on the Else child: a second round finds the listeners of the first
			PolyScopeProgram.Node elseNode = (PolyScopeProgram.Node) node.getChildren().get(1);
			elseNode.contribution.openView();
			((GripperDetectElseProgramNodeContribution) elseNode.contribution).nodeLayout.btnRemove.doClick();
			elseNode.contribution.closeView();
			assertEquals(1, node.getChildren().size());
			assertTrue(detect.isDefined());
			assertEquals("Add Else", btnAddOrRemove.getText());
			// With the Else child gone, only if and end remain.
			assertTrue(program.script().endsWith("if gripper_reply[5] == 3:\nend\n"));
		}
		
		// Loading a saved program: the node already holds its If child. Without a program model nothing is added.
		new GripperDetectProgramNodeContribution(new PolyScopeProgram(program.services) {
			public TreeNode getRootTreeNode(ProgramNodeContribution contribution) {
				return node;
			}
		}, null, node.dataModel);
		assertEquals(1, node.getChildren().size());
		// Passes as long as building with a null first argument and an empty model does not throw.
		new GripperDetectProgramNodeContribution(null, new PolyScopeProgram.MapDataModel());
	}
}
