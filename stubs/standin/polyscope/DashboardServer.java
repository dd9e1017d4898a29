// Stand-in for the robot's dashboard server: greets with one line and answers "programState" with the
// state that the PolyScope stand-in's Play and Stop set.
package polyscope;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Only programState is understood here; the real dashboard server also acts on play, stop and
 * other commands.
 */
public class DashboardServer {
	public final ServerSocket serverSocket;
	public volatile String programState = "STOPPED";
	
	public DashboardServer(int port) throws IOException {
		this.serverSocket = new ServerSocket(port);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				while (!DashboardServer.this.serverSocket.isClosed()) {
					try (Socket socket = DashboardServer.this.serverSocket.accept()) {
						BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
						PrintWriter writer = new PrintWriter(socket.getOutputStream(), true);
						writer.println("Connected: dashboard server stand-in");
						for (String line; null != (line = reader.readLine());) {
							writer.println("programState".equals(line.trim()) ? DashboardServer.this.programState + " program" : "could not understand: '" + line + "'");
						}
					} catch (IOException e) {
						// the client left, or the server closed
					}
				}
			}
		}, "DashboardServer");
		thread.setDaemon(true);
		thread.start();
	}
}
