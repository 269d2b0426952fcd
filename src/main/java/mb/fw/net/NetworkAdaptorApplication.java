/*
 * Before Spring starts, main reads bean.xml into plain maps, takes the adaptor name, port,
 * heartbeat interval and heartbeat type from the first AdaptorConfigBean, and stores them in
 * static fields. It then records its process id under ../../im/pid and copies product.properties
 * into system properties. Next it reads the HA settings from application.properties, or from
 * application.yml when that file is absent. When HA is on, healthChk blocks the main thread
 * probing the remote adaptor over TCP and runs the CmcsServer and heartbeat agent while that
 * adaptor answers. It returns only once a connection is refused, and then the Spring application
 * runs. main must fill the static fields before healthChk reads them.
 */
package mb.fw.net;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.mb.indigo2.imagent.CmcsServer;
import com.mb.indigo2.imagent.DefaultHeartbeatAgent;
import com.mb.indigo2.springsupport.AdaptorConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.net.ConnectException;
import java.net.Socket;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.ImportResource;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.yaml.snakeyaml.Yaml;

@SpringBootApplication
@EnableScheduling
@ImportResource(value = { "classpath:bean.xml" })
public class NetworkAdaptorApplication {

	private static final Logger log = LoggerFactory.getLogger(NetworkAdaptorApplication.class);
	public static String[] args;
	URL fileUrl;
	String separator  = FileSystems.getDefault().getSeparator();
	// Set by main from bean.xml. Each stays null when the bean has no matching property; healthChk
	// parses adaptorPort and heartBeatInterval as integers.
	static String adaptorName = null;
	static String adaptorPort = null;
	static String heartBeatInterval = null;
	static String heartbeatMsgType = null;
	// Shared SnakeYAML instance that init uses to load application.yml into nested maps.
	static Yaml yaml = new Yaml();
	
	public static void main(String[] args) throws InterruptedException, IOException {

		// bean parse
		XmlMapper xmlMapper = new XmlMapper();
		// Lets the XML be read into generic maps without failing on elements or attributes that
		// are not expected.
		xmlMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

		// xml to string.
		StringBuilder sb = new StringBuilder();
		BufferedReader br = new BufferedReader(new InputStreamReader(new ClassPathResource("bean.xml").getInputStream()));

		String line;
		// Lines are appended without their newline characters, so text that spans lines in
		// bean.xml is joined directly.
		while ((line = br.readLine()) != null) {
            sb.append(line);
        }
		br.close();
		
		String xml = sb.toString();
		// xml to list.
		List<Map<String , Object>> list = (List<Map<String , Object>>)xmlMapper.readValue(xml, List.class);
		log.info("SpringConfigBean ==> {}", list);
		
		for(Map<String , Object> map : list) {
			// AdaptorConfig
			if(map.containsKey("class") && map.get("class").equals("com.mb.indigo2.springsupport.AdaptorConfigBean")) {
				Object obj = map.get("property");
				// Several property elements come back as a list of maps, and a single one as one
				// map, so both shapes are handled the same way.
				if(obj instanceof ArrayList) {
					ArrayList<LinkedHashMap> propList = (ArrayList<LinkedHashMap>)obj;
					for(LinkedHashMap propMap : propList) {
						log.info("propMap {}", propMap);
						if( propMap.get("name").equals("adaptorName") ) adaptorName = (String)propMap.get("value");
						if( propMap.get("name").equals("port") ) adaptorPort = (String)propMap.get("value");
						if( propMap.get("name").equals("heartBeatInterval") ) heartBeatInterval = (String)propMap.get("value");
						if( propMap.get("name").equals("heartbeatMsgType") ) heartbeatMsgType = (String)propMap.get("value");
					}
				} else {
					LinkedHashMap propMap = (LinkedHashMap)map.get("property");
					log.info("propMap {}", propMap);
					if( propMap.get("name").equals("adaptorName") ) adaptorName = (String)propMap.get("value");
					if( propMap.get("name").equals("port") ) adaptorPort = (String)propMap.get("value");
					if( propMap.get("name").equals("heartBeatInterval") ) heartBeatInterval = (String)propMap.get("value");
					if( propMap.get("name").equals("heartbeatMsgType") ) heartbeatMsgType = (String)propMap.get("value");
				}
				// Only the first AdaptorConfigBean is read; any later one is ignored.
				break;
			}
		}
		
		AdaptorConfig.getInstance().setAdaptorName(adaptorName);
		
		// PID
		String pidName = ManagementFactory.getRuntimeMXBean().getName();
		// The runtime name usually has the form pid@host, so for example 12345@node1 gives 12345.
		String pidNumber = pidName.substring(0, pidName.indexOf("@") );
		log.info("Start PID : " + pidNumber);
		
		Path pidPath = Paths.get("../../im/pid/" + adaptorName);
		Path pidDir = Paths.get("../../im/pid");
		
		if (Files.notExists(pidDir)) Files.createDirectories(pidDir);
		
		// If the file holds a different pid, the new pid goes to a _tmp file beside it and the
		// existing file is left unchanged. The comparison is raw text, so a trailing newline
		// counts as a difference.
		if( Files.exists(pidPath ) ) {
			byte[] pidBytes = Files.readAllBytes(pidPath);
			String existsPid = new String(pidBytes);
			
			log.info("old Pid File : " + existsPid + " , new pid : " +  pidNumber );
			
			if( !pidNumber.equals(existsPid) ) {
				log.info("create tmp file");
				Path tmpPidPath = Paths.get("../../im/pid/" + adaptorName + "_tmp");
				Files.write(tmpPidPath, pidNumber.getBytes(), StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING );
			}
		} else {
			log.info("create tmp file");
			Path tmpPidPath = Paths.get("../../im/pid/" + adaptorName + "_tmp");
			if (Files.notExists(tmpPidPath)) Files.createFile(tmpPidPath);
			Files.write(tmpPidPath, pidNumber.getBytes(), StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING );
		}
		
		NetworkAdaptorApplication.args = args;

		// When HA is enabled, init can block for a long time, so Spring starts only after the
		// remote adaptor is found down.
		init();
		
		SpringApplication app = new SpringApplication(NetworkAdaptorApplication.class);
	    app.run();
	}

	
	private static void init() throws InterruptedException {
		
		// application.properties takes precedence; application.yml is read only when it is absent.
		boolean isProperties = new ClassPathResource("application.properties").exists();
		
		CmcsServer cmcsServer = new CmcsServer();
		// A single thread is enough because it runs only the periodic heartbeat agent.
		ScheduledThreadPoolExecutor pool = new ScheduledThreadPoolExecutor(1);
		
		boolean first = true;
		
		String haEnabled = "false";
		String targetIp = "";
		int port = 0;
		
		try { 
			// Each key is set twice, once plain and once with a -- prefix. If the file is missing,
			// the error is printed and startup goes on.
			Properties prop = PropertiesLoaderUtils.loadProperties(new ClassPathResource("product.properties"));
			
			prop.keySet().forEach(key -> {
				System.setProperty("--"+String.valueOf(key), prop.getProperty((String)key));
				System.setProperty((String)key, prop.getProperty((String)key));
			});
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if(isProperties) {
			Properties prop = null;
			try {
				prop = PropertiesLoaderUtils.loadProperties(new ClassPathResource("application.properties"));
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			// A missing ha-enabled key gives null, which parseBoolean treats as false.
			haEnabled = prop.getProperty("network.adaptor.ha-enabled");
			targetIp = prop.getProperty("network.adaptor.ha-remote-ip");
			port = Integer.parseInt(prop.getProperty("network.adaptor.ha-remote-port", "0"));
		} else {
			Map<String, Object> map = null;
			try (InputStream in = new ClassPathResource("application.yml").getInputStream()) {
				map = yaml.load(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			try {
				// If any level of network.adaptor is missing, the exception is caught and HA is
				// turned off; any values already read stay set.
				haEnabled = (String)((Map)((Map)map.get("network")).get("adaptor")).get("ha-enabled");
				targetIp = (String)((Map)((Map)map.get("network")).get("adaptor")).get("ha-remote-ip");
				port = Integer.parseInt(
						((Map)((Map)map.get("network")).get("adaptor")).get("ha-remote-port") == null ? "0" : 
							(String)((Map)((Map)map.get("network")).get("adaptor")).get("ha-remote-port"));
			} catch (Exception e) {
				haEnabled = "false";
			}
		}

		
		// Only a case-insensitive true enables HA.
		if(Boolean.parseBoolean(haEnabled)) {
			healthChk(cmcsServer, pool, first, targetIp, port);
		}
	}
	
	private static void healthChk(CmcsServer cmcsServer, ScheduledThreadPoolExecutor pool, boolean first, String targetIp, int port) throws InterruptedException {
		log.info("[MCI_HA_CHK] Target Master ==> " + targetIp + ":" + port);
		// Pause in milliseconds between probes, and before retrying a failed start.
		int sleep = 3000;
		
		// A byte wraps from 127 to -128. Java's % keeps the sign, so -120 % 10 == 0 and negative
		// multiples of ten still log.
		byte count = 0;
		
		while(true) {
			count++;
			
			// A connection that opens, and is closed straight away, counts as proof that the
			// remote adaptor is alive.
			try(Socket socket = new Socket(targetIp, port)){
				// first is cleared only once the agent has started, so a failed start is tried
				// again after the sleep below.
				if(first) {
					log.info("[MCI_HA_CHK] TARGET ADAPTOR ALIVE...");
					try {
						// start own module.
						AdaptorConfig.getInstance().setAdaptorName(adaptorName);
			
						// A missing port or interval throws NumberFormatException. That lands in
						// the catch below, so the start is retried every 3 s.
						cmcsServer.setPort(Integer.parseInt(adaptorPort));
						// The interval is in seconds and the timeout in milliseconds, so 30
						// becomes 30000.
						cmcsServer.setTimeOut(Integer.parseInt(heartBeatInterval) * 1000);
						cmcsServer.setReuseAddress(false);
						cmcsServer.setHeartbeatMsgType(heartbeatMsgType);
						cmcsServer.start();
						// The agent first runs after one interval and then once every interval, in
						// seconds.
						pool.scheduleAtFixedRate(new DefaultHeartbeatAgent(), Integer.parseInt(heartBeatInterval), Integer.parseInt(heartBeatInterval), TimeUnit.SECONDS);
						first = false;
					} catch (Exception e) {
						log.error("exception : ", e);
						Thread.sleep(sleep);
						count = 0;
						continue;
					}
				}
				
				// Logs about every tenth probe, which is roughly every 30 s plus connect time.
				if(count%10 == 0) log.info("[MCI_HA_CHK] TARGET ADAPTOR ALIVE...");
			} catch (ConnectException e) {
				log.info("[MCI_HA_CHK] TARGET ADAPTOR SHUTDOWN DETECTED : " + e.getMessage() );
				
				// Called whether or not the server was ever started.
				cmcsServer.stopServer();
				// By default, shutdown also cancels the periodic heartbeat task.
				pool.shutdown();
				
				// the master is down, so this adaptor takes over.
				log.info("[MCI_HA_CHK] SLAVE ADAPTOR STARTING.. ");
				// Returning lets main go on to start the Spring application.
				break;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			Thread.sleep(sleep);
		}
	}
}
