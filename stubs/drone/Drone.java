/*
 * Stand-in for the drone itself (a device, not to be had here). It takes the app's control
 * packets on UDP 30863 and prints each one decoded; after the start sequence 0x42 0x78 it streams
 * generated JPEG frames to the sender's address, port 30865, in the video datagram format (byte 0
 * the frame number, byte 1 the index in the frame, byte 2 is 1 on the last one), about 15 a
 * second, until the end sequence 0x42 0x79.
 *
 * Run beside the app: java -cp target/classes drone.Drone
 */
package drone;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class Drone {
	static final int CONTROL_PORT = 30863;
	static final int VIDEO_PORT = 30865;
	static final int PAYLOAD = 1024;

	private final DatagramSocket socket;
	private volatile InetAddress app;
	private volatile int throttle;
	private Thread streamer;

	Drone() throws IOException {
		socket = new DatagramSocket(CONTROL_PORT);
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		new Drone().run();
	}

	void run() throws IOException {
		System.out.println("drone: listening on UDP " + CONTROL_PORT);
		byte[] buffer = new byte[64];
		while (true) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			socket.receive(packet);
			byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
			if (data.length == 2 && data[0] == 0x42 && data[1] == 0x78) {
				System.out.println("drone: start sequence from " + packet.getAddress().getHostAddress());
				app = packet.getAddress();
				startStream();
			} else if (data.length == 2 && data[0] == 0x42 && data[1] == 0x79) {
				System.out.println("drone: end sequence");
				app = null;
			} else {
				System.out.println("drone: " + decode(data));
			}
		}
	}

	/**
	 * The control packet as CommandPacket.buildPacket writes it; the pairs are direction/value of
	 * pitch, trim 3, roll, trim 1, yaw and trim 2.
	 */
	String decode(byte[] p) {
		if (p.length != 12 && p.length != 17) {
			return "unknown packet of " + p.length + " bytes";
		}
		int format = p.length == 12 ? 0 : 1;
		StringBuilder s = new StringBuilder("format=" + format + " pairs=");
		for (int i = 2; i < 8; i++) {
			s.append((p[i] >> 7) & 1).append('/').append(p[i] & 0x7F).append(i < 7 ? "," : "");
		}
		throttle = p[8] & 0xFF;
		int tail = p[9] & 0xFF;
		s.append(" throttle=").append(throttle);
		s.append(String.format(" light=%d reset=%d speed=%d noHead=%d roll=%d goBack=%d lockHeight=%d",
				tail >> 7, (tail >> 6) & 1, (tail >> 4) & 3, (tail >> 3) & 1, (tail >> 2) & 1,
				(tail >> 1) & 1, tail & 1));
		int crcAt = format == 0 ? 10 : 15;
		if (format == 1) {
			s.append(" heightUp=").append((p[10] >> 1) & 1).append(" heightDown=").append(p[10] & 1);
		}
		byte crc = 0;
		for (int i = 2; i < crcAt; i++) {
			crc += p[i];
		}
		s.append(crc == p[crcAt] && (p[crcAt + 1] & 0xFF) == 0x99 ? " checksum=ok" : " checksum=BAD");
		return s.toString();
	}

	private synchronized void startStream() {
		if (streamer != null && streamer.isAlive()) {
			return;
		}
		streamer = new Thread(this::stream);
		streamer.setDaemon(true);
		streamer.start();
	}

	private void stream() {
		int number = 0;
		while (app != null) {
			InetAddress target = app;
			try {
				byte[] jpeg = frame(number, throttle);
				for (int index = 0, at = 0; at < jpeg.length; index++, at += PAYLOAD) {
					int n = Math.min(PAYLOAD, jpeg.length - at);
					byte[] datagram = new byte[3 + n];
					datagram[0] = (byte) number;
					datagram[1] = (byte) index;
					datagram[2] = (byte) (at + n == jpeg.length ? 1 : 0);
					System.arraycopy(jpeg, at, datagram, 3, n);
					socket.send(new DatagramPacket(datagram, datagram.length, target, VIDEO_PORT));
				}
				number = (number + 1) & 0xFF;
				Thread.sleep(66);
			} catch (IOException | InterruptedException e) {
				e.printStackTrace();
				return;
			}
		}
	}

	/** A picture that changes with the frame number and shows the last throttle. */
	static byte[] frame(int number, int throttle) throws IOException {
		BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor(number / 256f, 0.6f, 0.8f));
		g.fillRect(0, 0, 320, 240);
		g.setColor(Color.WHITE);
		g.fillOval(number % 280, 100, 40, 40);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
		g.drawString("frame " + number, 20, 40);
		g.drawString("throttle " + throttle, 20, 220);
		g.fillRect(300, 230 - throttle * 200 / 255, 12, throttle * 200 / 255);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}
}
