// Stand-in for the parking-lock gateway device (not a real one): a TCP server on 127.0.0.1 that takes
// one line "open <ipCode>" or "close <ipCode>", answers "ok <ipCode> open|closed" or "error <message>",
// closes the connection and keeps each lock's state.
package stub.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LockGateway {
	private final ServerSocket socket;
	private final Map<String, String> states = new ConcurrentHashMap<>();

	public LockGateway(int port) throws IOException {
		socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> {
			while (!socket.isClosed()) {
				try (Socket s = socket.accept()) {
					serve(s);
				} catch (IOException e) {
					// closed or broken connection: go on until stopped
				}
			}
		}, "lock-gateway");
		t.setDaemon(true);
		t.start();
	}

	private void serve(Socket s) throws IOException {
		s.setSoTimeout(5000);
		String line = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
		String[] p = line == null ? new String[0] : line.trim().split("\\s+", 2);
		String cmd = p.length > 0 ? p[0] : "", code = p.length > 1 ? p[1].trim() : "", reply;
		if (!cmd.equals("open") && !cmd.equals("close")) reply = "error unknown command";
		else if (code.isEmpty()) reply = "error empty code";
		else {
			states.put(code, cmd.equals("open") ? "open" : "closed");
			reply = "ok " + code + " " + states.get(code);
		}
		OutputStream out = s.getOutputStream();
		out.write((reply + "\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	public String state(String ipCode) {
		return states.getOrDefault(ipCode, "closed");
	}

	public int port() {
		return socket.getLocalPort();
	}

	public void stop() {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
