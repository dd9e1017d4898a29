// Stand-in for grippers behind the robot's tool RS485 bridge: grippers with the given ids behind one TCP
// port, answering Modbus RTU and custom frames; silent for ids it does not have.
// Run: GripperSimulator PORT ID...; a line "ID REGISTER VALUE" on standard input is applied as a write
// ("1 0x0201 3": object dropped).
package gripper;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class GripperSimulator {
	private static final int[] REGISTERS = {0x0100, 0x0101, 0x0102, 0x0103, 0x0104, 0x0105, 0x0106, 0x0107, 0x0108, 0x0109, 0x010A, 0x010B, 0x010C,
			0x010D, 0x010E, 0x0200, 0x0201, 0x0202, 0x0203, 0x0208, 0x020A, 0x020B, 0x0300, 0x0302, 0x0500, 0x0501, 0x0504};
	
	public final ServerSocket serverSocket;
	// id: register: value
	private final Map<Integer, Map<Integer, Integer>> grippers = new HashMap<Integer, Map<Integer, Integer>>();
	private final List<Socket> sockets = new CopyOnWriteArrayList<Socket>();
	
	public static void main(String[] args) throws IOException {
		int[] ids = new int[args.length - 1];
		for (int iter = 1; iter < args.length; iter++) {
			ids[iter - 1] = Integer.parseInt(args[iter]);
		}
		GripperSimulator simulator = new GripperSimulator(Integer.parseInt(args[0]), ids);
		System.out.println("grippers " + Arrays.toString(ids) + " on port " + simulator.serverSocket.getLocalPort());
		BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
		for (String line; null != (line = reader.readLine());) {
			String[] words = line.trim().split("\\s+");
			if (3 == words.length) {
				simulator.write(Integer.decode(words[0]), Integer.decode(words[1]), Integer.decode(words[2]));
			}
		}
	}
	
	public GripperSimulator(int port, int... ids) throws IOException {
		for (int id : ids) {
			Map<Integer, Integer> registers = new HashMap<Integer, Integer>();
			for (int register : REGISTERS) {
				registers.put(register, 0);
			}
			registers.put(0x0302, id);
			registers.put(0x0500, 0xA010);
			this.grippers.put(id, registers);
		}
		this.serverSocket = new ServerSocket(port);
		new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						final Socket socket = GripperSimulator.this.serverSocket.accept();
						GripperSimulator.this.sockets.add(socket);
						new Thread(new Runnable() {
							public void run() {
								GripperSimulator.this.serve(socket);
							}
						}).start();
					}
				} catch (IOException e) {
					// closed
				}
			}
		}).start();
	}
	
	public void close() throws IOException {
		this.serverSocket.close();
		for (Socket socket : this.sockets) {
			socket.close();
		}
	}
	
	// Applies a write with its effect on the feedback registers
	public synchronized void write(int id, int register, int value) {
		Map<Integer, Integer> registers = this.grippers.get(id);
		if (null == registers) {
			return;
		}
		registers.put(register, value);
		if (0x0103 == register) {
			// An object of width 500 stops a closing below it
			registers.put(0x0202, Math.max(value, 500));
			registers.put(0x0201, (value < 500) ? 2 : 1);
		} else if (0x0105 == register || 0x0109 == register) {
			registers.put(0x0208, 1);
			registers.put(0x020B, 1);
		} else if (0x0100 == register) {
			registers.put(0x0200, 1);
		}
	}
	
	private void serve(Socket socket) {
		try (Socket client = socket) {
			DataInputStream input = new DataInputStream(socket.getInputStream());
			while (true) {
				byte first = input.readByte();
				byte[] request = new byte[(byte) 0xFF == first ? 14 : 8];
				request[0] = first;
				input.readFully(request, 1, request.length - 1);
				byte[] reply = (14 == request.length) ? this.answerCustom(request) : this.answerModbus(request);
				if (null != reply) {
					socket.getOutputStream().write(reply);
				}
			}
		} catch (IOException e) {
			this.sockets.remove(socket);
		}
	}
	
	private synchronized byte[] answerModbus(byte[] request) {
		Map<Integer, Integer> registers = this.grippers.get(request[0] & 0xFF);
		if (null == registers || !Arrays.equals(request, withCrc(Arrays.copyOf(request, 6)))) {
			return null;
		}
		int register = ((request[2] & 0xFF) << 8) | (request[3] & 0xFF);
		if (!registers.containsKey(register)) {
			return withCrc(new byte[] {request[0], (byte) (request[1] | 0x80), 0x02});
		}
		if (0x03 == request[1]) {
			int value = registers.get(register);
			return withCrc(new byte[] {request[0], 0x03, 0x02, (byte) (value >> 8), (byte) value});
		}
		// Every function code other than 0x03 is applied as a single-register write and echoed
		// back, whereas a Modbus device answers a function it does not support with exception code
		// 01.
		this.write(request[0] & 0xFF, register, ((request[4] & 0xFF) << 8) | (request[5] & 0xFF));
		return request;
	}
	
	private synchronized byte[] answerCustom(byte[] request) {
		Map<Integer, Integer> registers = this.grippers.get(request[4] & 0xFF);
		int register = ((request[5] & 0xFF) << 8) | (request[6] & 0xFF);
		if (null == registers || !registers.containsKey(register) || (byte) 0xFB != request[13]) {
			return null;
		}
		if (0 == request[7]) {
			byte[] reply = request.clone();
			int value = registers.get(register);
			for (int iter = 0; iter < 4; iter++) {
				reply[9 + iter] = (byte) (value >> (8 * iter));
			}
			return reply;
		}
		int value = 0;
		for (int iter = 3; iter >= 0; iter--) {
			value = (value << 8) | (request[9 + iter] & 0xFF);
		}
		this.write(request[4] & 0xFF, register, value);
		return request;
	}
	
	// The frame with its CRC-16/MODBUS appended, low byte first
	private static byte[] withCrc(byte[] frame) {
		int crc = 0xFFFF;
		for (byte value : frame) {
			crc ^= value & 0xFF;
			for (int bit = 0; bit < 8; bit++) {
				boolean carry = 1 == (crc & 1);
				crc >>>= 1;
				if (carry) {
					crc ^= 0xA001;
				}
			}
		}
		byte[] result = Arrays.copyOf(frame, frame.length + 2);
		result[frame.length] = (byte) crc;
		result[frame.length + 1] = (byte) (crc >> 8);
		return result;
	}
}
