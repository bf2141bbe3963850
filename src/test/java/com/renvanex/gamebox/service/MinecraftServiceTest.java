package com.renvanex.gamebox.service;

import static com.renvanex.gamebox.ServerTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.renvanex.gamebox.ServerTestSupport;
import com.renvanex.gamebox.socket.PackageHead;
import com.renvanex.gamebox.socket.SocketParameter;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MinecraftServiceTest {

	@ClassRule
	public static final ServerTestSupport.Running running = new ServerTestSupport.Running();

	/** Starts the service as the game tab does and returns the result broadcast. */
	private static Intent register(int port, String userId, String nickname) throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		final int before = shadowOf(app).getBroadcastIntents().size();
		Intent intent = new Intent(app, MinecraftService.class).putExtra("ip", "127.0.0.1").putExtra("port", port)
				.putExtra("type", 5).putExtra("userid", userId).putExtra("nickname", nickname);
		Robolectric.buildService(MinecraftService.class, intent).create().startCommand(0, 1);
		waitFor(() -> shadowOf(app).getBroadcastIntents().size() > before);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}

	@Test
	public void nicknameGoesOverTheSocketAndTheAnswerIsBroadcast() throws Exception {
		Intent result = register(19132 + 10000, "100001", "Steve");
		assertEquals("com.minecraft.login\u3002result", result.getAction());
		assertEquals("127.0.0.1", result.getStringExtra("ip"));
		assertEquals(0, result.getIntExtra("result", -9));
		assertEquals(1, register(19132 + 10000, "100002", "Steve").getIntExtra("result", -9));
		assertEquals(0, register(19133 + 10000, "100002", "Steve").getIntExtra("result", -9));
		assertEquals(-1, register(29999, "100001", "Alex").getIntExtra("result", -9));
		// a server that takes the request and closes without an answer is a failure too
		try (ServerSocket closing = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			new Thread(() -> {
				try {
					closing.accept().close();
				} catch (IOException e) {
				}
			}).start();
			assertEquals(-1, register(closing.getLocalPort(), "100001", "Alex").getIntExtra("result", -9));
		}
	}

	@Test
	public void requestHeadAndBodyAreLittleEndianWithAPaddedNickname() throws Exception {
		SocketParameter request = new MinecraftService().buildSocketParameter(5, 4191250220L, "Steve");
		byte[] head = request.getPackageHead().getHead();
		byte[] body = request.getPackageBody().getBody();
		assertEquals(16, head.length);
		assertEquals(38, body.length);
		ByteBuffer headBuffer = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(5, headBuffer.getInt(0));
		assertEquals(54, headBuffer.getInt(4));
		assertEquals(4191250220L, ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN).getLong(0));
		byte[] name = new byte[30];
		System.arraycopy("Steve".getBytes(), 0, name, 0, 5);
		assertArrayEquals(name, Arrays.copyOfRange(body, 8, 38));
		String twelve = "小明小明小明小明小明小明";
		byte[] chinese = new MinecraftService().buildSocketParameter(5, 4191250220L, twelve).getPackageBody().getBody();
		assertEquals(twelve, new String(chinese, 8, chinese.length - 8, "UTF-8").replace("\0", ""));
		PackageHead parsed = new PackageHead(head);
		assertEquals(5, parsed.getPacketCommand());
		assertEquals(54, parsed.getPacketLength());
	}
}
