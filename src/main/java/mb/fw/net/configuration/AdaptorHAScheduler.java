/*
 * Active only when network.adaptor.ha-enabled is true. Every 3 seconds it tries to open a TCP
 * socket to the remote HA address and port taken from the injected HANetworkAdaptor. A successful
 * connect means the peer adaptor is up, so this application restarts itself through the Spring
 * Boot devtools Restarter. A refused connection is logged only on every tenth tick, and other
 * failures are logged each time.
 */
package mb.fw.net.configuration;

import java.net.ConnectException;
import java.net.Socket;

import mb.fw.net.product.HANetworkAdaptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.devtools.restart.Restarter;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnProperty(name = "network.adaptor.ha-enabled", matchIfMissing = false)
public class AdaptorHAScheduler {

    private static final Logger log = LoggerFactory.getLogger(AdaptorHAScheduler.class);

    @Autowired
    HANetworkAdaptor HAAdaptor;
    /**
     * Tick counter that throttles the refused-connection log; as a byte it wraps from 127 to -128,
     * and count % 10 still hits zero on negative multiples of ten such as -120.
     */
    byte count = 0 ;

    @Scheduled(fixedRate = 3000)
    public void cronJobSch() {
        String targetIp = HAAdaptor.getHaRemoteIp();
        int port = HAAdaptor.getHaRemotePort();
        count++;
        log.debug("[MCI_HA_CHK] Target Master ==> " + targetIp + ":" + port);

        try(Socket socket = new Socket(targetIp, port)) { //ConnectException 가능
            log.info("[MCI_HA_CHK] TARGET ADAPTOR ALIVE...");
            log.info("[MCI_HA_CHK] SLAVE ADAPTOR SHUTDOWN.. ");
            // Reached only when the connect succeeded; the socket is closed by try-with-resources
            // as the block exits.
            Restarter.getInstance().restart();
        } catch(ConnectException ce) {
            // At a 3000 ms rate, logging on every tenth tick gives about one line per 30 seconds
            // while the peer stays down.
            if ( (count % 10 == 0)){
                log.info("[MCI_HA_CHK] TARGET ADAPTOR SHUTDOWN DETECTED : "+ ce.getMessage());
            }
        }
        catch (Exception ex) {
            log.info("[MCI_HA_CHK] TARGET ADAPTOR SHUTDOWN DETECTED : "+ ex.getMessage());
        }
    }
}
