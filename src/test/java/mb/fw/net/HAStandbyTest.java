package mb.fw.net;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

/**
 * The standby wait that main runs before Spring: with a folder first on the class path whose
 * application.properties sets ha-enabled, it runs the agent while the master accepts connections
 * and returns, the agent stopped, once the master stops. An agent start that fails (its port busy) is
 * tried again.
 */
@ExtendWith(OutputCaptureExtension.class)
class HAStandbyTest {

	@Test
	void standbyWaitsWithItsAgentOpenAndEndsWhenTheMasterStops(@TempDir Path conf, CapturedOutput output) throws Exception {
		Files.write(conf.resolve("application.properties"), ("network.adaptor.ha-enabled=true\n"
				+ "network.adaptor.ha-remote-ip=127.0.0.1\nnetwork.adaptor.ha-remote-port=20570\n").getBytes());
		URLClassLoader confFirst = new URLClassLoader(new URL[] { conf.toUri().toURL() }, getClass().getClassLoader()) {
			@Override
			public URL getResource(String name) {
				URL url = findResource(name);
				return url != null ? url : super.getResource(name);
			}
		};
		// what main reads from bean.xml before it calls init
		NetworkAdaptorApplication.adaptorPort = "20571";
		NetworkAdaptorApplication.heartBeatInterval = "1";
		NetworkAdaptorApplication.heartbeatMsgType = "HB";
		Method init = NetworkAdaptorApplication.class.getDeclaredMethod("init");
		init.setAccessible(true);

		ServerSocket master = new ServerSocket(20570);
		ServerSocket busyAgentPort = new ServerSocket(20571);
		Thread standby = new Thread(() -> {
			try {
				init.invoke(null);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		standby.setDaemon(true);
		standby.setContextClassLoader(confFirst);
		standby.start();
		for (int i = 0; i < 50 && !output.getAll().contains("BindException"); i++) {
			Thread.sleep(200);
		}
		busyAgentPort.close();

		Socket agent = null;
		for (int i = 0; i < 50 && agent == null; i++) {
			try {
				agent = new Socket("127.0.0.1", 20571);
			} catch (ConnectException e) {
				Thread.sleep(200);
			}
		}
		assertTrue(agent != null && standby.isAlive(), "the agent port opens while the master runs");
		agent.close();

		master.close();
		standby.join(10000);
		assertFalse(standby.isAlive(), "the wait ends when the master stops");
		assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", 20571).close());
	}
}
