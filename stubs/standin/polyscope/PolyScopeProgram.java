// Stand-in for PolyScope's program model: an in-memory program tree of nodes made from the registered
// services (one view per service, made once), map data models, an undo manager that runs the changes and
// an indenting script writer. PolyScope itself supplies all of this on the robot.
package polyscope;

import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.contribution.program.ContributionConfiguration;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeView;
import com.ur.urcap.api.domain.ProgramAPI;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.program.ProgramModel;
import com.ur.urcap.api.domain.program.nodes.ProgramNode;
import com.ur.urcap.api.domain.program.nodes.ProgramNodeFactory;
import com.ur.urcap.api.domain.program.nodes.contributable.URCapProgramNode;
import com.ur.urcap.api.domain.program.structure.TreeNode;
import com.ur.urcap.api.domain.program.structure.TreeStructureException;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;
import com.ur.urcap.api.domain.undoredo.UndoableChanges;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class PolyScopeProgram implements ProgramAPIProvider, ProgramAPI, ProgramModel, ProgramNodeFactory, UndoRedoManager {
	public final List<SwingProgramNodeService> services;
	public final Node root = new Node(null);
	// Counts the tree's changes, so that a window can follow them
	public volatile int changes = 0;
	
	private final Map<SwingProgramNodeService, SwingProgramNodeView> views = new HashMap<SwingProgramNodeService, SwingProgramNodeView>();
	// Per service: children allowed, user insertable
	private final Map<SwingProgramNodeService, boolean[]> configurations = new HashMap<SwingProgramNodeService, boolean[]>();
	private final Map<ProgramNodeContribution, Node> nodes = new IdentityHashMap<ProgramNodeContribution, Node>();
	// The nodes whose contributions are being constructed
	private final Deque<Node> building = new ArrayDeque<Node>();
	
	public PolyScopeProgram(List<SwingProgramNodeService> services) {
		this.services = services;
		for (SwingProgramNodeService service : services) {
			final boolean[] configuration = {false, true};
			service.configureContribution(new ContributionConfiguration() {
				public void setChildrenAllowed(boolean childrenAllowed) {
					configuration[0] = childrenAllowed;
				}
				
				public void setUserInsertable(boolean userInsertable) {
					configuration[1] = userInsertable;
				}
			});
			this.configurations.put(service, configuration);
		}
	}
	
	public SwingProgramNodeView view(SwingProgramNodeService service) {
		if (!this.views.containsKey(service)) {
			// The view gets a null ViewAPIProvider here, whereas the real program model passes
			// one, so a view that asks it for APIs fails.
			this.views.put(service, service.createView(null));
		}
		return this.views.get(service);
	}
	
	public boolean isUserInsertable(SwingProgramNodeService service) {
		return this.configurations.get(service)[1];
	}
	
	// What a user's Insert does
	public Node insert(Node parent, SwingProgramNodeService service) throws TreeStructureException {
		if (parent.locked || (null != parent.service && !this.configurations.get(parent.service)[0]) || !this.isUserInsertable(service)) {
			throw new TreeStructureException(service.getId() + " cannot be inserted here");
		}
		return (Node) parent.addChild(this.create(service));
	}
	
	// The script of the whole program; like PolyScope, only a program of defined nodes runs
	public String script() {
		Writer writer = new Writer();
		writer.node = this.root;
		writer.writeChildren();
		return writer.script.toString();
	}
	
	private Node create(SwingProgramNodeService service) {
		Node node = new Node(service);
		this.building.push(node);
		try {
			// The CreationContext is null here, whereas the real one tells a contribution whether
			// its node is new or loaded; a contribution that reads it throws NullPointerException.
			node.contribution = service.createNode(this, this.view(service), node.dataModel, null);
		} finally {
			this.building.pop();
		}
		this.nodes.put(node.contribution, node);
		return node;
	}
	
	public ProgramAPI getProgramAPI() {
		return this;
	}
	
	public ProgramModel getProgramModel() {
		return this;
	}
	
	public UndoRedoManager getUndoRedoManager() {
		return this;
	}
	
	public ProgramNodeFactory getProgramNodeFactory() {
		return this;
	}
	
	public TreeNode getRootTreeNode(ProgramNodeContribution contribution) {
		Node node = this.nodes.get(contribution);
		return (null != node) ? node : this.building.peek();
	}
	
	public URCapProgramNode createURCapProgramNode(Class<? extends SwingProgramNodeService<?, ?>> serviceClass) {
		for (SwingProgramNodeService service : this.services) {
			if (serviceClass.isInstance(service)) {
				return this.create(service);
			}
		}
		throw new IllegalArgumentException(serviceClass.getName() + " is not registered");
	}
	
	public void recordChanges(UndoableChanges changes) {
		// Runs the changes at once and keeps no record, so nothing can be undone here, unlike the
		// real manager, which records them for undo.
		changes.executeChanges();
	}
	
	public class Node implements TreeNode, URCapProgramNode {
		public final SwingProgramNodeService service;
		public ProgramNodeContribution contribution;
		public final MapDataModel dataModel = new MapDataModel();
		private final List<TreeNode> children = new ArrayList<TreeNode>();
		private boolean locked = false;
		
		Node(SwingProgramNodeService service) {
			this.service = service;
		}
		
		public TreeNode addChild(ProgramNode programNode) {
			this.children.add((Node) programNode);
			PolyScopeProgram.this.changes++;
			return (Node) programNode;
		}
		
		public boolean removeChild(TreeNode child) {
			PolyScopeProgram.this.changes++;
			return this.children.remove(child);
		}
		
		public List<TreeNode> getChildren() {
			return new ArrayList<TreeNode>(this.children);
		}
		
		public ProgramNode getProgramNode() {
			return this;
		}
		
		public void setChildSequenceLocked(boolean isChildSequenceLocked) {
			this.locked = isChildSequenceLocked;
		}
		
		public <T> boolean canGetAs(Class<T> clazz) {
			return clazz.isInstance(this.contribution);
		}
		
		public <T> T getAs(Class<T> clazz) {
			return clazz.cast(this.contribution);
		}
	}
	
	public static class MapDataModel implements DataModel {
		private final Map<String, Object> map = new HashMap<String, Object>();
		
		public void set(String key, String value) {
			this.map.put(key, value);
		}
		
		public void set(String key, int value) {
			this.map.put(key, value);
		}
		
		public String get(String key, String defaultValue) {
			Object value = this.map.get(key);
			return (value instanceof String) ? (String) value : defaultValue;
		}
		
		public int get(String key, int defaultValue) {
			Object value = this.map.get(key);
			return (value instanceof Integer) ? (Integer) value : defaultValue;
		}
	}
	
	private static class Writer implements ScriptWriter {
		private final StringBuilder script = new StringBuilder();
		private int indent = 0;
		private Node node;
		
		public void appendLine(String line) {
			for (int iter = 0; iter < this.indent; iter++) {
				this.script.append("  ");
			}
			this.script.append(line).append('\n');
		}
		
		public void ifCondition(String expression) {
			this.appendLine("if " + expression + ":");
			this.indent++;
		}
		
		public void elseCondition() {
			this.indent--;
			this.appendLine("else:");
			this.indent++;
		}
		
		public void end() {
			this.indent--;
			this.appendLine("end");
		}
		
		public void writeChildren() {
			Node parent = this.node;
			for (TreeNode child : parent.getChildren()) {
				this.node = (Node) child;
				if (!this.node.contribution.isDefined()) {
					throw new IllegalStateException(this.node.contribution.getTitle() + " is not defined");
				}
				this.node.contribution.generateScript(this);
			}
			this.node = parent;
		}
	}
}
