/*
 * Queues history-log records and delivers them from a background worker by HTTP, by JMS, or not at
 * all, as loggingType selects. Both logging overloads build a record and pass it to send, which
 * puts it at the tail of a bounded in-memory deque. start must run after the setters: it
 * configures the API client, creates a thread pool and submits one worker loop that takes records
 * in queue order and dispatches each. stop sets the exit flag, pushes the sentinel to the head of
 * the deque and shuts the pool down.
 */
package mb.fw.net.product.logging;

import io.swagger.client.ApiException;
import io.swagger.client.api.ProductLoggingRestControllerApi;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

import mb.fw.net.common.util.HttpClientUtils;
import mb.fw.net.common.util.StringUtils;
import mb.fw.net.model.MciHistoryLog;
import mb.fw.net.product.entity.MciHistoryLogEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.scheduling.concurrent.ConcurrentTaskExecutor;

public class ProductLoggingService {
    private static final Logger log = LoggerFactory.getLogger(ProductLoggingService.class);

    /**
     * Pool size for newFixedThreadPool in start; it must be at least 1, or that call throws
     * IllegalArgumentException.
     */
    int loggingTaskCount;
    /**
     * "HTTP" and "JMS" pick a delivery path; "NONE" or any other value drops each record. The
     * match is case-sensitive, and a null value makes the worker's switch throw
     * NullPointerException.
     */
    String loggingType = "NONE";
    String loggingBasePath;
    /**
     * Retries after the first HTTP attempt, so the default 3 allows up to 4 calls per record; 0
     * means a single attempt, and a negative value makes no call at all.
     */
    int loggingRetry = 3;
    /**
     * Pause in milliseconds after each HTTP attempt that fails with ApiException.
     */
    int loggingRetrySleepms = 300;
    JmsTemplate jmsTemplate;

    ConcurrentTaskExecutor loggingTaskExecutor;

    /**
     * Holds up to 30000 waiting records; once full, offer in send returns false and the new record
     * is lost.
     */
    LinkedBlockingDeque<MciHistoryLog> loggingQueue = new LinkedBlockingDeque<MciHistoryLog>(30000);
    // sentinel that stops the logging worker when taken from the queue
    MciHistoryLog LOGGING_POISON_INSTANCE = new MciHistoryLog();

    /**
     * Set by stop and checked before each take; the sentinel is what wakes a worker already
     * blocked in take.
     */
    boolean isExit = false;

    ProductLoggingRestControllerApi api = new ProductLoggingRestControllerApi();

    public ProductLoggingService() {

    }

    /**
     * A record missing interfaceId, transactionId, direction or adaptor is only reported at info
     * level and is still queued. offer never blocks, and its result is ignored.
     */
    public void send(MciHistoryLog logData) {
        if (StringUtils.isEmpty(logData.getInterfaceId()) ||
                StringUtils.isEmpty(logData.getTransactionId()) ||
                StringUtils.isEmpty(logData.getDirection()) ||
                StringUtils.isEmpty(logData.getAdaptor())) {

            log.info("필수입력값 존재하지 않음 로그 발송 불가 ==> " + logData);
        }
        loggingQueue.offer(logData);
    }

    /**
     * Copies the arguments into a new record and queues it through send. fileNames are joined with
     * commas: {"a.txt", "b.txt"} becomes "a.txt,b.txt", while a null or empty array leaves
     * fileName unset.
     */
    public void logging(String adaptorName,
                        String interfaceId,
                        String transactionId,
                        String lnkPattern,
                        String srcOrg,
                        String tgtOrg,
                        String[] fileNames,
                        String direction,
                        String resultCd,
                        String resultMsg,
                        String msgData,
                        String refInterfaceId,
                        String refTransactionId,
                        String groupId,
                        String resultDt) {

        MciHistoryLog logData = new MciHistoryLog();
        logData.setInterfaceId(interfaceId);
        logData.setTransactionId(transactionId);
        logData.setPattern(lnkPattern);
        logData.setSrcOrg(srcOrg);
        logData.setTrgOrg(tgtOrg);
        if (fileNames != null && fileNames.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (String fileName : fileNames) {
                sb.append(fileName).append(",");
            }
            // Drops the comma appended after the last name; the array is non-empty here, so a
            // trailing comma is always present.
            sb.deleteCharAt(sb.lastIndexOf(","));
            logData.setFileName(sb.toString());
        }
        logData.setDirection(direction);
        logData.setAdaptor(adaptorName);
        logData.setResultCd(resultCd);
        logData.setResultMsg(resultMsg);
        logData.setResultDt(resultDt);
        logData.setMsgData(msgData);
        logData.refInterfaceId(refInterfaceId);
        logData.refTransactionId(refTransactionId);
        logData.setGroupId(groupId);

        send(logData);
    }

    /**
     * Same as the full overload with refInterfaceId and refTransactionId passed as null.
     */
    public void logging(String adaptorName,
                        String interfaceId,
                        String transactionId,
                        String lnkPattern,
                        String srcOrg,
                        String tgtOrg,
                        String[] fileNames,
                        String direction,
                        String resultCd,
                        String resultMsg,
                        String msgData,
                        String groupId,
                        String resultDt) {

        this.logging(adaptorName, interfaceId, transactionId, lnkPattern, srcOrg, tgtOrg, fileNames, direction, resultCd, resultMsg, msgData, null, null, groupId, resultDt);
    }

    public void start() {
        // Base path and TLS basic-auth settings go on the shared API client before the worker can
        // send anything.
        this.api.getApiClient().setBasePath(loggingBasePath);
        HttpClientUtils.sslBasicAuthConfigProduct(this.api.getApiClient().getHttpClient());
        loggingTaskExecutor = new ConcurrentTaskExecutor(Executors.newFixedThreadPool(loggingTaskCount));
        // Only this one task is submitted, so records are delivered one at a time in the order
        // they were queued.
        loggingTaskExecutor.execute(() -> {
            log.info("ProductLoggingProcess Task Executor Start");
            MciHistoryLog logData = null;
            while (!isExit) {
                try {
                    logData = loggingQueue.take();
                    log.info("ProductLoggingService TAKE : " + logData);
                    // Compared by reference, so only the exact sentinel instance ends the loop.
                    if (logData == LOGGING_POISON_INSTANCE) {
                        log.info("ProductLoggingProcess Task Executor Shutdown");
                        break;
                    }
                } catch (InterruptedException e1) {
                    log.error(e1.getMessage());
                }
                // loggingType is read for every record, so changing it after start affects only
                // records taken later.
                switch (this.loggingType) {
                    case "NONE":
                        break;
                    case "HTTP":
                        log.info("ProductLoggingService HTTP SEND : " + logData);
                        // With the default loggingRetry of 3, i runs 0 to 3: a first call and
                        // three retries.
                        for (int i = 0; i <= this.loggingRetry; i++) {
                            try {
                                if (i > 0) {
                                    log.info("logging 재시도 => [ " + logData.getInterfaceId() + " , " + logData.getTransactionId() + "] retry " + i);
                                }
                                api.logInsertUsingPOST(logData);
                                log.info("logging success ==> " + logData);
                                break;
                            } catch (ApiException e) {
                                log.warn("logging fail <response> " + e.getResponseBody());
                                log.warn("logging fail <header>   " + e.getResponseHeaders());
                                try {
                                    // An interrupt during the pause is ignored, and the next
                                    // attempt goes ahead.
                                    Thread.sleep(loggingRetrySleepms);
                                } catch (InterruptedException e1) {
                                }
                            } catch (RuntimeException e) {
                                log.warn("logging fail ==> " + e.getMessage());
                                break;
                            }
                        }
                        break;
                    case "JMS":
                        log.info("ProductLoggingService JMS SEND : " + logData);
                        // Builds the JMS payload from the record's fields in the entity
                        // constructor's argument order, passing 0 just before groupId.
                        MciHistoryLogEntity mciHistoryLogEntity = new MciHistoryLogEntity(logData.getInterfaceId(),
                                logData.getTransactionId(),
                                logData.getAdaptor(),
                                logData.getPattern(),
                                logData.getSrcOrg(),
                                logData.getTrgOrg(),
                                logData.getResultCd(),
                                logData.getResultMsg(),
                                logData.getResultDt(),
                                logData.getRefInterfaceId(),
                                logData.getRefTransactionId(),
                                logData.getDirection(),
                                logData.getMsgData(),
                                logData.getFileName(),
                                0,
                                logData.getGroupId());
                        try {
                            // Converted by the template's message converter and sent to
                            // MCI.LOGGING. If no JmsTemplate was set, the NullPointerException is
                            // caught below like any send failure, and the record is dropped
                            // without a retry.
                            this.jmsTemplate.convertAndSend("MCI.LOGGING", mciHistoryLogEntity);
                        } catch (RuntimeException e) {
                            log.warn("logging fail ==> " + e.getMessage());
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * offerFirst puts the sentinel ahead of any queued records, so the worker stops at its next
     * take and those records are never delivered. If the deque is full, offerFirst returns false
     * and inserts nothing.
     */
    public void stop() {
        this.isExit = true;
        this.loggingQueue.offerFirst(this.LOGGING_POISON_INSTANCE);
        // Null when start never ran. shutdown lets the running task finish rather than
        // interrupting it.
        if (loggingTaskExecutor != null) {
            ((ExecutorService) loggingTaskExecutor.getConcurrentExecutor()).shutdown();
        }
    }

    public int getLoggingTaskCount() {
        return loggingTaskCount;
    }

    public void setLoggingTaskCount(final int loggingTaskCount) {
        this.loggingTaskCount = loggingTaskCount;
    }

    public String getLoggingType() {
        return loggingType;
    }

    public void setLoggingType(final String loggingType) {
        this.loggingType = loggingType;
    }

    public String getLoggingBasePath() {
        return loggingBasePath;
    }

    public void setLoggingBasePath(final String loggingBasePath) {
        this.loggingBasePath = loggingBasePath;
    }

    public int getLoggingRetry() {
        return loggingRetry;
    }

    public void setLoggingRetry(final int loggingRetry) {
        this.loggingRetry = loggingRetry;
    }

    public int getLoggingRetrySleepms() {
        return loggingRetrySleepms;
    }

    public void setLoggingRetrySleepms(final int loggingRetrySleepms) {
        this.loggingRetrySleepms = loggingRetrySleepms;
    }

    public void setJmsTemplate(final JmsTemplate jmsTemplate) {
        this.jmsTemplate = jmsTemplate;
    }

    public JmsTemplate getJmsTemplate() {
        return jmsTemplate;
    }

}
