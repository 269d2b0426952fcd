package mb.fw.net.tcplength;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.mb.indigo2.springsupport.AdaptorConfigBean;

import io.netty.bootstrap.Bootstrap;
import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.swagger.client.api.HttpCallRestControllerApi;

import java.nio.charset.Charset;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.validation.constraints.NotNull;

import mb.fw.net.common.NetworkAdaptor;
import mb.fw.net.common.NetworkAdaptorCallback;
import mb.fw.net.common.NetworkAdaptorCallbackConfig;
import mb.fw.net.common.TcpMessageAdaptor;
import mb.fw.net.common.et.TCPMode;
import mb.fw.net.common.et.TCPPattern;
import mb.fw.net.common.et.TransferType;
import mb.fw.net.common.message.ChannelMessage;
import mb.fw.net.common.message.TCPRemoteRequest;
import mb.fw.net.common.message.TCPRequest;
import mb.fw.net.common.util.ByteBufUtils;
import mb.fw.net.common.util.DateUtils;
import mb.fw.net.common.util.HttpClientUtils;
import mb.fw.net.common.util.TransactionIdGenerator;
import mb.fw.net.external.PollingPolicy;
import mb.fw.net.product.et.CommonResultCode;
import mb.fw.net.product.logging.ProductLoggingService;
import mb.fw.net.service.AsyncService;

import org.apache.commons.collections4.map.LRUMap;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.core.env.Environment;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.scheduling.concurrent.ConcurrentTaskExecutor;

@ConfigurationProperties(prefix = "network.adaptor.tcp-message.length", ignoreUnknownFields = true)
public class TcplengthNetworkAdaptor implements NetworkAdaptor, NetworkAdaptorCallbackConfig, TcpMessageAdaptor {

    private static final Logger log = LoggerFactory.getLogger(TcplengthNetworkAdaptor.class);
    
    /** 어댑터 사용 여부 */
    boolean enabled;

    /** 비동기 JMS 콜백 사용 여부 */
    boolean jmsListenerUse; 
    
    /** 비동기 JMS 콜백 큐 이름 */
    String jmsListenerQueueName;
    
    /** 콜백 JMS Listener Concurrent Size */
    int jmsConcurrentConsumers;
    
    /** Spring Component */
    @Autowired
    AdaptorConfigBean bean;

    /** 서비스 중지 여부  */
    volatile boolean serviceStop = false;

    /** 동기 호출시 사용되는 Response 이중화 LRU . */
    LRUMap<String, LinkedBlockingDeque<ChannelMessage>> requestUsageLRUCache = new LRUMap<String, LinkedBlockingDeque<ChannelMessage>>(100000);

    /** transactionId 이중화 LRU. */
    LRUMap<String, String> transactionIdLRUCache = new LRUMap<String, String>(100000);

    /** 동기 호출 RecvQueue 타임아웃 설정 시간 */
    int requestWaitTimeOutSec = 40;

    /** 동기 호출 이중화 LRU size */
    int requestUsageSize = 10000;
    
    /** 폴링 제어 */
    volatile boolean isPollingRun = true;

    /** 폴링 응답 대기 시간(초) */
    int  pollingWaitTimeOutSec = 10;
    
    /** 세션유지 주기 */
    int pollingCycleSec = 30;
    
    /** 어댑터 별칭  */
    String alias;

    /** 제휴기관과의 connectionTimeout 설정 시간 */
    int connectTimeoutSec = 30;
    
    /** 비동기 / 동기 타입 구분  */
    TCPMode tcpMode = TCPMode.ASync;

    /** 소켓 타겟아이피  */
    @NotNull(message = "properties 파일에  network.adaptor.tcp-message.length.remote-host 등록하여주세요")
    String[] remoteHosts;
    
    /** 소켓 타겟포트  */
    @NotNull(message = "properties 파일에 network.adaptor.tcp-message.length.remote-port 등록하여주세요")
    int[] remotePorts;

    /** 수신 포트 */
    @NotNull(message = "properties 파일에 network.adaptor.tcp-message.length.bind-port 등록하여주세요")
    int[] bindPorts;
    
    /** 최대 프레임 길이 */
    int maxFrameLength = 4096;
    
    /** Length 필드 시작 위치 */
    int lengthFieldOffset = 0;
    
    /** Length 필드 길이 */
    int lengthFieldLength = 4;
    
    /** 내용 Length 보간 */
    int lengthAdjustment = 0;
    
    /** 제거 바이트 수 */
    int initialBytesToStrip = 0; 
    
    /** Tcp Command String 출력 사용 여부 */
    boolean stringValueUse = true;
        
    /** 사용자 폴링 이벤트 구현 PollingPolicy 클래스 */
    String pollingImplClass = null;
    
    /** 제휴기관과 비정상 종료 시 재접속에 필요한 대기 시간 */
    int reconnectSec = 20;
    
    /** 수신 처리 task Count */
    int recvTaskCount = 1;
    
    /** Hex Mode 사용 여부 */    
    boolean hexMode = false;
    
    /** Spring Component */
    @Autowired 
    public Environment env;
    
    /** 저문에대한 DataMapping 하기위한 Extractor */
    @Autowired
    public TcplengthExtractor extractor;
    
    /** 콜백 처리 클래스 선언 */
    public NetworkAdaptorCallback networkAdaptorCallback;
    
    /** 서비스들을 가져다 쓰는 서비스 center..  */
    @Autowired
    AsyncService asyncService;
    
    //##### NetworkAdaptor 로직을 실행할  Executor들 #################
    /** 소켓 다중커넥션 관리를 위한 ExecutorService  */
    ConcurrentTaskExecutor sendConnectionTaskExecutor;
    
    /** 수신 데이터 Task Executor */
    ConcurrentTaskExecutor recvTaskExecutor;
    
    /** 폴링 이벤트 처리 ExecutorService */
    ConcurrentTaskExecutor pollingTaskExecutor;
    //##################################################### 
    
    /** 인스턴스 레벨의 수신 큐 중지를 위한 POISON 객체 .*/    
    public static  ChannelMessage RECV_POISON_INSTANCE = ChannelMessage.builder().build();

    /** 데이터 수신 큐.*/
    BlockingQueue<ChannelMessage> recvQueue = new LinkedBlockingQueue<>();
    
    /** async send 채널을 들고 있는 맵 . */ 
    Map<Integer,Channel> sendChannelMap = Collections.synchronizedMap(new LinkedHashMap<>());
    
    /** recv 채널을 들고 있는 맵. */
    @SuppressWarnings("unused")
	Map<Integer,Channel> recvChannelMap = new LinkedHashMap<>();
    
    /** polling 관련 정보를  들고 있는 Map . */
    Map<Integer,LocalTime> finalTimeMap = Collections.synchronizedMap(new HashMap<Integer,LocalTime>());
    
    /** with send connectionTasks  */
    EventLoopGroup sendWorkGroup = new NioEventLoopGroup();
    
    /** load balance용 Index */
    Iterator<Integer> indexIterator = new Iterator<Integer>() {

		@Override
		public Integer next() {
			return null;
		}

		@Override
		public boolean hasNext() {
			return false;
		}
	};
	
	/** load balance refresh 용 데이터. */
	LinkedHashSet<Integer> indexSet = new LinkedHashSet<>();
    
    /** 스트링 및 JSON 전처리용 Mapper */ 
    ObjectMapper mapper = new ObjectMapper();

    /* ********** for Bind Map setting ********** */
    ServerBootstrap[] serverBootstraps = null;
    EventLoopGroup[] serverBossGroups = null;
    EventLoopGroup[] serverWorkerGroups = null;
    /* ****************************************** */
        
    ObjectMapper objMapper = new ObjectMapper();
    
    /** 로깅 스레드  */
    int loggingTaskCount = 3;
    
    /** 파일 로깅 경로  */
    String loggingBasePath;
    
    /** 콜 타입 HTTP / JMS */
    String callType = "HTTP";
    
    /** 콜 경로  */
    String callBasePath;
    
    /** 콜 재시도 카운트 정보 . */
    int callRetry = 3;
    
    /** 콜재시도 슬립시간 */
    int callRetrySleepms = 300;
    
    /** 출발지  */
    String srcOrg;
    
    /** 목적지  */
    String trgOrg;
    
    /** 로깅타입 - 기본 NONE.*/
    String loggingType = "NONE";
    
    /** ConnectionFactory 등록 => TCP 통신 로깅 시  */
    @Autowired(required = false)
    JmsTemplate jmsTemplate;
    
    /** ProductLogging 로깅 모듈 */
    ProductLoggingService service = new ProductLoggingService();
    
    /** 로깅 호출 REST-API HttpCall Api. */
    HttpCallRestControllerApi httpCallApi = new HttpCallRestControllerApi();
    
    
    /***** 시스템 구분아이디. *****/
    String groupId = null;
    
    /** 단건 연결 후 send 한번 하고 종료. */
    boolean sendClose = false;
    
    /** 콜백 Queue . */
    String callbackQueueName = null;
    
    /** 콜백 타임아웃 MS 10초 . */
    long callbackReceiveTimeout = 10000L;
        
    public TcplengthNetworkAdaptor() {
    }
    
    /*////////////////////////////////////////////////////////////
                        Start block  - interface 구현  
    ///////////////////////////////////////////////////////// */
    /**
     * @param networkAdaptorCallback
     *            THe value.
     * @see mb.fw.net.common.NetworkAdaptor#setNetworkAdaptorCallback(mb.fw.net.common.NetworkAdaptorCallback)
     */
    @Override
    public void setNetworkAdaptorCallback(NetworkAdaptorCallback networkAdaptorCallback) {
        this.networkAdaptorCallback = networkAdaptorCallback;
    }
    
    /**
     * @see mb.fw.net.common.NetworkAdaptor#start()
     */
    @Override
    public void start() {

    	/** PollingPolicy 동적 로딩 */
    	PollingPolicy policy = null; 
    	if(this.pollingImplClass != null) {
        	try {
    	    	policy = (PollingPolicy) Class.forName(pollingImplClass).newInstance();
    		} catch (InstantiationException e1) {
    			log.error("class Load Fail ==> ", e1);
    			return;
    		} catch (IllegalAccessException e1) {
    			log.error("class Load Fail ==> ", e1);
    			return;
    		} catch (ClassNotFoundException e1) {
    			log.error("class Load Fail ==> ", e1);
    			return;
    		}	
        }
    	
    	/** 로깅을 위한 샘플 Httpcall 사용 가능하도록 지원. */
    	switch(callType) {
    		case "HTTP" :  HttpClientUtils.sslBasicAuthConfigProduct(httpCallApi.getApiClient().getHttpClient());
    		break;
    		default : break;
    	}
    	
    	service.setLoggingBasePath(loggingBasePath);
    	service.setLoggingTaskCount(loggingTaskCount);
    	service.setLoggingType(loggingType);
    	service.setJmsTemplate(jmsTemplate);
    	service.start();
    	
    	/** Bind Ports --> Server Ready  */
    	if(bindPorts != null) {
	    	serverBootstraps = new ServerBootstrap[bindPorts.length];
	    	serverBossGroups = new EventLoopGroup[bindPorts.length];
	    	serverWorkerGroups = new EventLoopGroup[bindPorts.length];
	    	
			for(int i = 0; i<bindPorts.length; i++) {
				serverBootstraps[i] = new ServerBootstrap();
				serverBossGroups[i] = new NioEventLoopGroup();
				serverWorkerGroups[i] = new NioEventLoopGroup();
		        serverBootstraps[i].group(serverBossGroups[i], serverWorkerGroups[i])
		         .channel(NioServerSocketChannel.class) 
		         .option(ChannelOption.SO_BACKLOG, 128)          
		         .childOption(ChannelOption.SO_KEEPALIVE, true) 
		         .childHandler(new TcplengthInitializer(recvQueue, maxFrameLength, lengthFieldOffset, lengthFieldLength, lengthAdjustment, initialBytesToStrip, stringValueUse, policy));
		        try {
					serverBootstraps[i].bind(bindPorts[i]).sync();
					log.info("serverPort : " + bindPorts[i] + " Bind Ready");
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
    	}
    	
        /** Connect Ports ##########################################################################*/
        if(tcpMode == TCPMode.ASync	&& remoteHosts != null && sendClose == false) {
        	sendConnectionTaskExecutor = connectReadyExecutor("send",sendChannelMap, policy);
        	/** 폴링이벤트를 지속 요청하여 세션을 유지하는 처리 */
        	if(this.pollingImplClass != null) {
        		pollingTaskExecutor = new ConcurrentTaskExecutor(Executors.newFixedThreadPool(remotePorts.length));
        		for(int i = 1; i<=remotePorts.length; i++) {
        			
        			Integer nowChannelNumber = i;
        			PollingPolicy tmpPolicy = policy;
                    /** 폴링이벤트 발행 Task */
                    pollingTaskExecutor.execute(
                    		() -> {
        	    				String lastPollingId = "";
        	    				int cycleCount = 0; // pollingCycleSec 횟수를 체크 -> 세션을 유지
        	    				while(isPollingRun) {
        		    				try {
        		    					//----------------------- polling 처리 ----------------------------------------------
        		    					Channel myChannel = sendChannelMap.get(nowChannelNumber);
        		    					
        		    					/** 채널 연결 확인  */
        			    				if(myChannel != null && myChannel.isActive()) {
        			    					String pollingId = myChannel.id().asLongText();
        			    					/** polling 이벤트를 채널 확인 중복 방지  */
        			    					if(!lastPollingId.equals(pollingId)) {

        			    						/** 최종 폴링 이벤트 채널 아이디 저장 */
        			    						lastPollingId = pollingId;
        			    						log.info("[" + nowChannelNumber + "] 통신상태 전문 발송 ==> " + myChannel);
        			    						
        			    						/** 최종 응답시간 초기화 */
        			    						finalTimeMap.put(nowChannelNumber, null);
        			    						
        			    						/** 인입 응답 채널링 처리 await 기준 시간 */
        			    						LocalTime startTime = LocalTime.now();
        			    						
        			    						tmpPolicy.pollingEvent(myChannel);
        			    						
        			    						/** await polling 응답 받기 까지 대기  */
        			    						for(int waitCount = 1; waitCount <= pollingWaitTimeOutSec; waitCount++) {
        			    							
        			    							if(myChannel != null && myChannel.isActive()) {
        						    							
        					    						LocalTime finalTime =  finalTimeMap.get(nowChannelNumber);
        					    						if(finalTime != null) {	
        					    							
        					    							/** 응답 받은 시간 체크 */			    					    				
        				    								log.debug("POLL Waited Time Mills : " + ChronoUnit.MILLIS.between(startTime, finalTime));
        					    							
        				    								log.info("[" + nowChannelNumber + "] 통신상태 응답 확인 ==> " + myChannel);
        				    								
        				    	    				    		cycleCount = 0;
        				    	    				    		
        					    							break;
        					    						}
        				    							
        				    							/** 타임아웃 이 발생했을 경우 */
        					    						if(waitCount >= pollingWaitTimeOutSec) {
        					    							log.info("[" + nowChannelNumber + "] 타임아웃 발생 연결을 끊는다. ==> " + myChannel);
        					    	    				    cycleCount = 0; 
        					    							myChannel.close();
        					    							break;
        					    						}
        			    							}else { /** 연결 끊어져 있으면 폴링이벤트 제어  */
        			    								log.debug("연결 끊어져 있음 대기");
        		        			    				Thread.sleep(1000L);
        				    							break; // for 문 wait에서 빠져나온다. while 루프에서 다시 처음으로 가서 체크하고 다시 이곳에 있지않게 한다.
        			    							}
        			    							try {
        		    									
        		    									Thread.sleep(1000L);
        		    								} catch (InterruptedException e) {
        		    									e.printStackTrace();
        		    								}
        			    						}
        			    					}else {
        			    						
        			    						log.debug("cyclewaitCount : " + cycleCount);
        			    						if(cycleCount >= pollingCycleSec) { //카운트는 횟수만큼 지속됬다.
        			    				    		lastPollingId = "continueSession";
        			    				    	}
        			    						
        			    				    	cycleCount++;
        			    				    	
        			    						try {
        			    							Thread.sleep(1000L);
        			    						} catch (InterruptedException e) {
        			    							e.printStackTrace();
        			    						}
        			    					}
        				    	
        			    				}else {
        			    					log.debug("연결 끊어져 있음 대기");
        			    					Thread.sleep(1000L);
        			    				}
        	    						// with exception ...
        	    					} catch (Exception e) {
        	    						log.error("error : " , e);
        	    					}
        	    				} // TASK while processing
                    		}
                    	);
                    } // pollingTaskExecutor Ready ..
        	}// if policy != null
        	
        	for (int i = 1; i <= remotePorts.length; i++) {
        		indexSet.add(i);
			}
        } // if async
        /* ####################################################################################################### */
        
        recvTaskExecutor = new ConcurrentTaskExecutor(Executors.newFixedThreadPool(recvTaskCount));
        for (int i = 1; i <= recvTaskCount; i++) {
            /** 수신 데이터 핸들링 Task  */
            recvTaskExecutor.execute(
            		() -> {
            			ChannelMessage channelMessage = null;
            			ByteBuf recvBuf;
            			while(true) {
            				try {
            					/** 메시지 실시간 수신처리  */
            					channelMessage = recvQueue.take();
            					
            					/** POISON 인스턴스 비교용  */
            					if(channelMessage == RECV_POISON_INSTANCE) {
            						log.info("Recv Task Executor Shutdown");
            						break;
            					}
            					
            					/** 수신 데이터 BYTEBUF 로깅 */
            					recvBuf = channelMessage.getBytebuf();
            					final String refTransactionId = extractor.extractMessageId(recvBuf);					
            					final String refInterfaceId = extractor.extractWorkCode(recvBuf);
            					
            					ByteBufUtils.printPretty(TransferType.INBOUND, recvBuf,TCPPattern.LENGTH.getCode(), "RECV_MESSAGE", hexMode,Charset.forName("euc-kr"));
            					
            					/** interfaceId를 추출하여 매핑한다. */
            					String interfaceId =  env.getProperty("interface-id." + refInterfaceId);
            					
            					/** TransactionId 생성  */
            					String msgCreDt = DateUtils.today17();
            					String transactionId = TransactionIdGenerator.generate(interfaceId, "N", msgCreDt);
            					
            					/** 수신 데이터 Base64 인코딩  */
            					String recvMsg = ByteBufUtils.base64EncodeByteBuff(recvBuf);
            					
            					channelMessage.setTransactionId(transactionId);
            					channelMessage.setInterfaceId(interfaceId);
            					
            					log.info("수신받은 메시지 : " + recvMsg);
            					/** 동기채널로 들어왔는지 체크 . */                            
            					if(requestUsageLRUCache.containsKey(refTransactionId)) {
            						log.info("동기에 의한 응답 데이터 확인 => " + refTransactionId);
            						
            						transactionId = transactionIdLRUCache.get(refTransactionId); //동기 돌릴 경우는 동기 transactionId For All
            						channelMessage.setTransactionId(transactionId);
            						
            						LinkedBlockingDeque<ChannelMessage> deq = requestUsageLRUCache.get(refTransactionId);
            						
            						/** 동기 응답 성공 로깅 */
        							service.logging(bean.getAdaptorName(), interfaceId, transactionId,
        									TCPPattern.LENGTH.getCode(), srcOrg, trgOrg, 
        									null, "RECEIVE", CommonResultCode.LNK_0001.getCode(),
        									CommonResultCode.LNK_0001.getMessage(), recvMsg,
        									refInterfaceId, refTransactionId, groupId, DateUtils.today17());
        							
        							deq.offer(channelMessage);
            								
            					// Callback Event call 
            					}else {
            						
            						if(interfaceId == null) {
            							log.error("수신 데이터로부터 참조할 interface 정보가 없음 Call 불가 ==> " + refInterfaceId);
            							/** 비동기 응답 실패 미등록 에러 로깅 */
            							service.logging(bean.getAdaptorName(), "unknown_" + refInterfaceId, transactionId,
            									TCPPattern.LENGTH.getCode(), this.getSrcOrg(), this.getTrgOrg(), 
            									null, "RECEIVE", CommonResultCode.LNK_E103.getCode(),
            									CommonResultCode.LNK_E103.getMessage(), recvMsg,
            									refInterfaceId, refTransactionId, groupId, DateUtils.today17());
            							continue;
            						}

            						
            						switch(callType) {
            						case "HTTP" :
            							asyncService.httpCall(channelMessage, refTransactionId, refInterfaceId, interfaceId, 
            									transactionId, recvMsg, service, bean, srcOrg, trgOrg,
            									callRetry, callBasePath, callRetrySleepms, extractor, hexMode,
            									groupId, TCPPattern.LENGTH.getCode());
            							break;
            						case "JMS" :
            							asyncService.jmsCall(channelMessage, refTransactionId, refInterfaceId, interfaceId, 
            									transactionId, recvMsg, service, bean, srcOrg, trgOrg,
            									callRetry, callBasePath, networkAdaptorCallback, callRetrySleepms, extractor, hexMode,
            									groupId, TCPPattern.LENGTH.getCode());
            							break;	
            						}
            					}
            					// process Exception -> Log
            				} catch (Exception e) {
            					log.error("Recv Processing Error , ", e);
            				}
            			} //while
            		});
            log.info("recvTaskReady.. " + i);	
		}
    } // start

    /**
     * TCP 비동기  Send 처리 해준다. 기본 remote 설정으로 .
     *
     * @param request the request
     * @return the common result code
     */
    public CommonResultCode send(TCPRequest request) {
    	
    	Channel channel = null;
		ByteBuf writeBuf = null;

		if(StringUtils.isEmpty(request.getData())) {
    		return CommonResultCode.LNK_E004;
    	}
		//sendClose 세팅 시 처리 => 커넥션 맺을때 단건으로 처리 하고 끊는다.
		if(sendClose) {
			return sendNClose(request);
		}
		
		writeBuf = ByteBufUtils.base64DecodeByteBuff(request.getData());
    	
		// remote가 여러대 일 경우 -> 라운드 로빈
    	if(remotePorts.length > 1) {
    		
    		synchronized (indexSet) {
    			if(indexIterator.hasNext()) {
    				channel = sendChannelMap.get(indexIterator.next());
    			}else {
    				indexIterator = indexSet.iterator();
    				channel = sendChannelMap.get(indexIterator.next());
    			}
    		}
    		
    	}else {
    		channel = sendChannelMap.get(1);
    	}
		
		final ByteBuf logbuf = Unpooled.copiedBuffer(writeBuf);
		if(channel != null && channel.isActive()) {
				
			ChannelFuture f = channel.writeAndFlush(writeBuf);
			
			CountDownLatch latch = new CountDownLatch(1);
			HashSet<CommonResultCode> resultSet = new HashSet<>();
			f.addListener((future) -> {
				if (future.isSuccess()) {
					ByteBufUtils.printPretty(TransferType.OUTBOUND, logbuf,TCPPattern.LENGTH.getCode(), "SEND_MESSAGE S", hexMode,Charset.forName("euc-kr"));
					resultSet.add(CommonResultCode.LNK_0000);
					latch.countDown();
				}else {
					ByteBufUtils.printPretty(TransferType.OUTBOUND, logbuf,TCPPattern.LENGTH.getCode(), "SEND_MESSAGE F", hexMode,Charset.forName("euc-kr"));
					resultSet.add(CommonResultCode.LNK_E002);
					latch.countDown();
				}
			});
			
			try {
				latch.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			log.info("set size : " + resultSet.size());
			log.info("hasNext : " +resultSet.iterator().hasNext());

			//이벤트 대기전제 ResultSet 이 비면 안됨.
			return resultSet.iterator().next();
		}else {
			return CommonResultCode.LNK_E001;
		}
    }
    
    /**
     * TCP 데이터 단건 Send 후 연결 종료.
     *
     * @param request the request
     * @return the common result code
     */
    public CommonResultCode sendNClose(TCPRequest request) {
    	
    	/** 첫번째 remote 설정으로 연결한다. */
    	String remoteHost = remoteHosts[0];
    	int remotePort = remotePorts[0];
    	
    	ByteBuf writeBuf = ByteBufUtils.base64DecodeByteBuff(request.getData());

        Bootstrap b = new Bootstrap();
        EventLoopGroup sendWorkGroup = new NioEventLoopGroup(2);
        Channel channel = null;
        
        BlockingQueue<ChannelMessage> recvQueue = new LinkedBlockingQueue<>(); 
        
        b.group(sendWorkGroup)
        .channel(NioSocketChannel.class)
        .option(ChannelOption.TCP_NODELAY, true)
        .option(ChannelOption.SO_KEEPALIVE, true)
        .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, connectTimeoutSec*1000)
        .handler(new TcplengthInitializer(recvQueue, maxFrameLength, lengthFieldOffset, lengthFieldLength, lengthAdjustment, initialBytesToStrip, stringValueUse, null));
        
        ChannelFuture cf = null;
    	try {
    		try {

    			log.info("연결 시도 ==> {} : {}",remoteHost,remotePort);
    			cf = b.connect(remoteHost, remotePort).syncUninterruptibly();
    			channel = cf.channel();
    			if (channel.isActive()) {
    				log.info("Connected Channel ==> " + channel);
    			}
    		} catch(Exception e) {
    			log.error("error : " , e);
    			return CommonResultCode.LNK_E002;
    		}

    		final ByteBuf logbuf = Unpooled.copiedBuffer(writeBuf);
    		
    		ChannelFuture f = channel.writeAndFlush(writeBuf);
			
			CountDownLatch latch = new CountDownLatch(1);
			HashSet<CommonResultCode> resultSet = new HashSet<>();
			f.addListener((future) -> {
				if (future.isSuccess()) {
					ByteBufUtils.printPretty(TransferType.OUTBOUND, logbuf,TCPPattern.LENGTH.getCode(), "SEND_MESSAGE S", hexMode,Charset.forName("euc-kr"));
					resultSet.add(CommonResultCode.LNK_0000);
					latch.countDown();
				}else {
					ByteBufUtils.printPretty(TransferType.OUTBOUND, logbuf,TCPPattern.LENGTH.getCode(), "SEND_MESSAGE F", hexMode,Charset.forName("euc-kr"));
					resultSet.add(CommonResultCode.LNK_E002);
					latch.countDown();
				}
			});
			
			try {
				latch.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			log.info("set size : " + resultSet.size());
			log.info("hasNext : " + resultSet.iterator().hasNext());
			
			return resultSet.iterator().next();
    		/* TCP 연결을 끊어줍니다. */
    	}  finally {
    		
    		if(channel != null && channel.isActive()) {
    			channel.close();		
    		}
    		if (!sendWorkGroup.isShutdown()) {
				sendWorkGroup.shutdownGracefully();
			}
    	}
    
    }
    
    
    /**
     * TCP 데이터 단건 송수신.
     *
     * @param request the request
     * @return the channel message
     */
    public ChannelMessage request(TCPRequest request) {
    	
    	String remoteHost;
    	int remotePort;
    
    	if(request instanceof TCPRemoteRequest) {
    		remoteHost = ((TCPRemoteRequest) request).getLnk_remote_host();
    		remotePort = ((TCPRemoteRequest) request).getLnk_remote_port();
    	}else {
    		remoteHost = remoteHosts[0];
    		remotePort = remotePorts[0];
    	}
        
        Bootstrap b = new Bootstrap();
        EventLoopGroup sendWorkGroup = new NioEventLoopGroup(2);
        Channel channel = null;
        
        BlockingQueue<ChannelMessage> recvQueue = new LinkedBlockingQueue<>(); 
        
        b.group(sendWorkGroup)
        .channel(NioSocketChannel.class)
        .option(ChannelOption.TCP_NODELAY, true)
        .option(ChannelOption.SO_KEEPALIVE, true)
        .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, connectTimeoutSec*1000)
        .handler(new TcplengthInitializer(recvQueue, maxFrameLength, lengthFieldOffset, lengthFieldLength, lengthAdjustment, initialBytesToStrip, stringValueUse, null));
        
        ChannelFuture cf = null;
    	try {

    		log.info("연결 시도 ==> {} : {}",remoteHost,remotePort);
    		cf = b.connect(remoteHost, remotePort).syncUninterruptibly();
            channel = cf.channel();
            if (channel.isActive()) {
            	log.info("Connected Channel ==> " + channel);
            }
        } catch(Exception e) {
        	log.error("error : " , e);
        }
    	
    	ChannelMessage recvMsg = null;  
    	try {
    		
    		if(channel != null && channel.isActive()) {
    			
    			ByteBuf writeBuf = ByteBufUtils.base64DecodeByteBuff(request.getData());        
    			ByteBuf logBuf = Unpooled.copiedBuffer(writeBuf);
        		ChannelFuture f = channel.writeAndFlush(writeBuf).awaitUninterruptibly();
        		
        		CountDownLatch latch = new CountDownLatch(1);
    			HashSet<CommonResultCode> resultSet = new HashSet<>();
    			f.addListener((future) -> {
    				if (future.isSuccess()) {
    					ByteBufUtils.printPretty(TransferType.OUTBOUND, logBuf,TCPPattern.LENGTH.getCode(), "SEND_MESSAGE S", hexMode,Charset.forName("euc-kr"));
    					resultSet.add(CommonResultCode.LNK_0000);
    					latch.countDown();
    				}else {
    					ByteBufUtils.printPretty(TransferType.OUTBOUND, logBuf,TCPPattern.LENGTH.getCode(), "SEND_MESSAGE F", hexMode,Charset.forName("euc-kr"));
    					resultSet.add(CommonResultCode.LNK_E002);
    					latch.countDown();
    				}
    			});
    			
    			try {
    				latch.await();
    			} catch (InterruptedException e) {
    				e.printStackTrace();
    			}
    	
    			CommonResultCode rstCode = resultSet.iterator().next();
    	
    			try {
    				recvMsg = recvQueue.poll( requestWaitTimeOutSec, TimeUnit.SECONDS);
    			
    			} catch (InterruptedException e) {
    				log.warn("InterruptedException ", e);
    			}
    	
    			if(recvMsg == null) {
    				/* TCP 연결을 끊어줍니다. */
    				return ChannelMessage.builder().resultCode(CommonResultCode.LNK_E003).build();		
    			}
    			recvMsg.setResultCode(rstCode);
        		
    		}else {
    			return ChannelMessage.builder().resultCode(CommonResultCode.LNK_E002).build();
    		}
    		
    	} finally {
    		if(channel != null && channel.isActive()) {
    			channel.close();		
    		}
    		if (!sendWorkGroup.isShutdown()) {
				sendWorkGroup.shutdownGracefully();
			}
    	}
    	return recvMsg;
    }

    /**
     * Connect ready.
     *
     * @param name the name
     * @param channelMap the channel map
     * @param pollingPolicy the polling policy
     * @return the concurrent task executor
     */
    private ConcurrentTaskExecutor connectReadyExecutor(String name, Map<Integer,Channel> channelMap, PollingPolicy pollingPolicy) {
    	ConcurrentTaskExecutor taskExecutor = new ConcurrentTaskExecutor(Executors.newFixedThreadPool(remotePorts.length));
    	
    	for (int i = 0; i<remotePorts.length; i++) {
    		
			int remotePort = remotePorts[i];
	    	String remoteHost = remoteHosts[i];
	    	Integer nowIndex = i+1;
	    	
	    	taskExecutor.execute(
	    		() -> {
	    			Channel channel = null;
	    			while(!serviceStop) {
		    			try {
		    				
		    				try{
		    					channel = channelMap.get(nowIndex);
		    				}catch(IndexOutOfBoundsException e) {
		    					channel = null;
		    				}
		    				// connect processing ...
		    				if(channel == null || !channel.isActive()){
		    					/** 재접속 시 최종 응답시간 기록 */
		    					finalTimeMap.put(nowIndex, LocalTime.now());
		    					
		    					log.info("연결 시도 ==> {} - {} : {}",name,remoteHost,remotePort);
		    					Bootstrap b = new Bootstrap();
				    	        b.group(sendWorkGroup)
				    	        .channel(NioSocketChannel.class)
				    	        .option(ChannelOption.TCP_NODELAY, true)
				    	        .option(ChannelOption.SO_KEEPALIVE, true)
				    	        .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, connectTimeoutSec*1000)
				    	        .handler(new TcplengthAsyncInitializer(recvQueue, maxFrameLength, 
				    	        		lengthFieldOffset, lengthFieldLength, lengthAdjustment, 
				    	        		initialBytesToStrip, stringValueUse, nowIndex, pollingPolicy, finalTimeMap));
				    	        
				    	        ChannelFuture cf = b.connect(remoteHost, remotePort).syncUninterruptibly();
				    	        channel = cf.channel();
				    	        
				    	        if (channel.isActive()) {
				                	log.info(nowIndex + " " + name + " Channel is Connected ==> " + channel);
				                	channelMap.put(nowIndex, channel);
				                	if(serviceStop) {
				                		return;
				                	}
				                	Thread.sleep(1000L * reconnectSec);
				                	continue;
				    	        }
		    				}
		    				
		    				if(channel.isActive()) {
		    					log.info(nowIndex + " " + name + " Channel is Already Connected ==> " + channel);
		    				}else {
		    					log.info(nowIndex + " " + name + " Channel is not Connected");
		    				}
		    					
		    	        // with exception ...
		    			} catch (Exception e) {
		        			log.warn(nowIndex + " " + name + " Channel : {} " , e.getMessage());
		        		}
		    			try {
		    				if(!serviceStop) {
		    					Thread.sleep(1000L * reconnectSec);
		    				}else {
		    					break;
		    				}
		    			} catch (InterruptedException e) {
		    				e.printStackTrace();
		    			}
	    			}
	    		}
	    	);// execute
	    	log.info(name + "ConnectionTask Ready " + i);
		}
		return taskExecutor;
	}
	
	/**
	 * @see mb.fw.net.common.NetworkAdaptor#stop()
	 */
	@Override
	public void stop() {
		service.stop();
		serviceStop = true;
		isPollingRun = false;

		for(int i = 0; i<recvTaskCount; i++) {
			recvQueue.offer(RECV_POISON_INSTANCE);
		}
		sendWorkGroup.shutdownGracefully();
		if(sendConnectionTaskExecutor != null) {
			((ExecutorService) sendConnectionTaskExecutor.getConcurrentExecutor()).shutdownNow();
		}
		if(pollingTaskExecutor != null) {
			((ExecutorService) pollingTaskExecutor.getConcurrentExecutor()).shutdownNow();
		}
		if(recvTaskExecutor != null) {
			((ExecutorService) recvTaskExecutor.getConcurrentExecutor()).shutdown();
		}
		
		if(bindPorts != null && serverBossGroups != null) {
			for(int i = 0; i<bindPorts.length; i++) {
				serverBossGroups[i].shutdownGracefully();
				serverWorkerGroups[i].shutdownGracefully();
			}
		}
	}
 	/*////////////////////////////////////////////////////////////
                        End block  - interface 구현  
	///////////////////////////////////////////////////////// */
	
	@Override
	public String callbackQueueName() {
		return this.callbackQueueName;
	}
	
	@Override
	public long callbackReceiveTimeout() {
		return this.callbackReceiveTimeout;
	}

	//////////////////////////////////////////////////////////////////

    /**
     * 스프링 오토에 의존하지 않고 Set 하기 위한 인터페이스
     * @param env the environment
     * @param extractor the extractor
     * @param bean the adaptor config bean
     * @param asyncService the async service
     * @param jmsTemplate the jms template
     */
	public void putManualSet(Environment env, TcplengthExtractor extractor, AdaptorConfigBean bean, AsyncService asyncService, JmsTemplate jmsTemplate) {
		this.env = env; 
		this.extractor = extractor;
		this.bean = bean;
		this.asyncService = asyncService;
		this.jmsTemplate = jmsTemplate;
	}

	//////////////////////////////////////////////////////////////////
	
	
	/**
	 * Checks if is enabled.
	 *
	 * @return the enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Sets the enabled.
	 *
	 * @param enabled the enabled to set
	 */
	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Checks if is jms listener use.
	 *
	 * @return the jmsListenerUse
	 */
	public boolean isJmsListenerUse() {
		return jmsListenerUse;
	}

	/**
	 * Sets the jms listener use.
	 *
	 * @param jmsListenerUse the jmsListenerUse to set
	 */
	public void setJmsListenerUse(final boolean jmsListenerUse) {
		this.jmsListenerUse = jmsListenerUse;
	}

	/**
	 * Gets the jms listener queue name.
	 *
	 * @return the jmsListenerQueueName
	 */
	public String getJmsListenerQueueName() {
		return jmsListenerQueueName;
	}

	/**
	 * Sets the jms listener queue name.
	 *
	 * @param jmsListenerQueueName the jmsListenerQueueName to set
	 */
	public void setJmsListenerQueueName(final String jmsListenerQueueName) {
		this.jmsListenerQueueName = jmsListenerQueueName;
	}

	/**
	 * Gets the jms concurrent consumers.
	 *
	 * @return the jmsConcurrentConsumers
	 */
	public int getJmsConcurrentConsumers() {
		return jmsConcurrentConsumers;
	}

	/**
	 * Sets the jms concurrent consumers.
	 *
	 * @param jmsConcurrentConsumers the jmsConcurrentConsumers to set
	 */
	public void setJmsConcurrentConsumers(final int jmsConcurrentConsumers) {
		this.jmsConcurrentConsumers = jmsConcurrentConsumers;
	}

	/**
	 * Gets the request usage LRU cache.
	 *
	 * @return the requestUsageLRUCache
	 */
	public LRUMap<String, LinkedBlockingDeque<ChannelMessage>> getRequestUsageLRUCache() {
		return requestUsageLRUCache;
	}

	/**
	 * Gets the transaction id LRU cache.
	 *
	 * @return the transactionIdLRUCache
	 */
	public LRUMap<String, String> getTransactionIdLRUCache() {
		return transactionIdLRUCache;
	}
	
	/**
	 * Gets the request wait time out sec.
	 *
	 * @return the requestWaitTimeOutSec
	 */
	public int getRequestWaitTimeOutSec() {
		return requestWaitTimeOutSec;
	}
	
	/**
	 * Sets the request wait time out sec.
	 *
	 * @param requestWaitTimeOutSec the requestWaitTimeOutSec to set
	 */
	public void setRequestWaitTimeOutSec(final int requestWaitTimeOutSec) {
		this.requestWaitTimeOutSec = requestWaitTimeOutSec;
	}
	
	/**
	 * Sets the request usage size.
	 *
	 * @param lruMaxSize the new request usage size
	 */
	public void setRequestUsageSize(int lruMaxSize) {
		this.requestUsageSize = lruMaxSize;
		this.requestUsageLRUCache = new LRUMap<String, LinkedBlockingDeque<ChannelMessage>>(this.requestUsageSize);
	}
	
	/**
	 * Gets the request usage size.
	 *
	 * @return the requestUsageSize
	 */
	public int getRequestUsageSize() {
		return requestUsageSize;
	}

	/**
	 * Gets the polling wait time out sec.
	 *
	 * @return the pollingWaitTimeOutSec
	 */
	public int getPollingWaitTimeOutSec() {
		return pollingWaitTimeOutSec;
	}

	/**
	 * Sets the polling wait time out sec.
	 *
	 * @param pollingWaitTimeOutSec the pollingWaitTimeOutSec to set
	 */
	public void setPollingWaitTimeOutSec(final int pollingWaitTimeOutSec) {
		this.pollingWaitTimeOutSec = pollingWaitTimeOutSec;
	}

	/**
	 * Gets the polling cycle sec.
	 *
	 * @return the pollingCycleSec
	 */
	public int getPollingCycleSec() {
		return pollingCycleSec;
	}

	/**
	 * Sets the polling cycle sec.
	 *
	 * @param pollingCycleSec the pollingCycleSec to set
	 */
	public void setPollingCycleSec(final int pollingCycleSec) {
		this.pollingCycleSec = pollingCycleSec;
	}

	/**
	 * Gets the alias.
	 *
	 * @return the alias
	 */
	public String getAlias() {
		return alias;
	}

	/**
	 * Sets the alias.
	 *
	 * @param alias the alias to set
	 */
	public void setAlias(final String alias) {
		this.alias = alias;
	}
	
	/**
	 * Gets the connect timeout sec.
	 *
	 * @return the connectTimeoutSec
	 */
	public int getConnectTimeoutSec() {
		return connectTimeoutSec;
	}
	
	/**
	 * Sets the connect timeout sec.
	 *
	 * @param connectTimeoutSec the connectTimeoutSec to set
	 */
	public void setConnectTimeoutSec(final int connectTimeoutSec) {
		this.connectTimeoutSec = connectTimeoutSec;
	}

	/**
	 * Gets the tcp mode.
	 *
	 * @return the tcpMode
	 */
	public TCPMode getTcpMode() {
		return tcpMode;
	}

	/**
	 * Sets the tcp mode.
	 *
	 * @param tcpMode the tcpMode to set
	 */
	public void setTcpMode(final TCPMode tcpMode) {
		this.tcpMode = tcpMode;
	}

	/**
	 * Gets the remote hosts.
	 *
	 * @return the remoteHosts
	 */
	public String[] getRemoteHosts() {
		return remoteHosts;
	}

	/**
	 * Sets the remote hosts.
	 *
	 * @param remoteHosts the remoteHosts to set
	 */
	public void setRemoteHosts(final String[] remoteHosts) {
		this.remoteHosts = remoteHosts;
	}

	/**
	 * Gets the remote ports.
	 *
	 * @return the remotePorts
	 */
	public int[] getRemotePorts() {
		return remotePorts;
	}

	/**
	 * Sets the remote ports.
	 *
	 * @param remotePorts the remotePorts to set
	 */
	public void setRemotePorts(final int[] remotePorts) {
		this.remotePorts = remotePorts;
	}

	/**
	 * Gets the bind ports.
	 *
	 * @return the bindPorts
	 */
	public int[] getBindPorts() {
		return bindPorts;
	}

	/**
	 * Sets the bind ports.
	 *
	 * @param bindPorts the bindPorts to set
	 */
	public void setBindPorts(final int[] bindPorts) {
		this.bindPorts = bindPorts;
	}

	/**
	 * Gets the max frame length.
	 *
	 * @return the maxFrameLength
	 */
	public int getMaxFrameLength() {
		return maxFrameLength;
	}

	/**
	 * Sets the max frame length.
	 *
	 * @param maxFrameLength the maxFrameLength to set
	 */
	public void setMaxFrameLength(final int maxFrameLength) {
		this.maxFrameLength = maxFrameLength;
	}

	/**
	 * Gets the length field offset.
	 *
	 * @return the lengthFieldOffset
	 */
	public int getLengthFieldOffset() {
		return lengthFieldOffset;
	}

	/**
	 * Sets the length field offset.
	 *
	 * @param lengthFieldOffset the lengthFieldOffset to set
	 */
	public void setLengthFieldOffset(final int lengthFieldOffset) {
		this.lengthFieldOffset = lengthFieldOffset;
	}

	/**
	 * Gets the length field length.
	 *
	 * @return the lengthFieldLength
	 */
	public int getLengthFieldLength() {
		return lengthFieldLength;
	}

	/**
	 * Sets the length field length.
	 *
	 * @param lengthFieldLength the lengthFieldLength to set
	 */
	public void setLengthFieldLength(final int lengthFieldLength) {
		this.lengthFieldLength = lengthFieldLength;
	}

	/**
	 * Gets the length adjustment.
	 *
	 * @return the lengthAdjustment
	 */
	public int getLengthAdjustment() {
		return lengthAdjustment;
	}

	/**
	 * Sets the length adjustment.
	 *
	 * @param lengthAdjustment the lengthAdjustment to set
	 */
	public void setLengthAdjustment(final int lengthAdjustment) {
		this.lengthAdjustment = lengthAdjustment;
	}

	/**
	 * Gets the initial bytes to strip.
	 *
	 * @return the initialBytesToStrip
	 */
	public int getInitialBytesToStrip() {
		return initialBytesToStrip;
	}

	/**
	 * Sets the initial bytes to strip.
	 *
	 * @param initialBytesToStrip the initialBytesToStrip to set
	 */
	public void setInitialBytesToStrip(final int initialBytesToStrip) {
		this.initialBytesToStrip = initialBytesToStrip;
	}

	/**
	 * Checks if is string value use.
	 *
	 * @return the stringValueUse
	 */
	public boolean isStringValueUse() {
		return stringValueUse;
	}

	/**
	 * Sets the string value use.
	 *
	 * @param stringValueUse the stringValueUse to set
	 */
	public void setStringValueUse(final boolean stringValueUse) {
		this.stringValueUse = stringValueUse;
	}
	
	/**
	 * Gets the polling impl class.
	 *
	 * @return the pollingImplClass
	 */
	public String getPollingImplClass() {
		return pollingImplClass;
	}

	/**
	 * Sets the polling impl class.
	 *
	 * @param pollingImplClass the pollingImplClass to set
	 */
	public void setPollingImplClass(final String pollingImplClass) {
		this.pollingImplClass = pollingImplClass;
	}

	/**
	 * Gets the reconnect sec.
	 *
	 * @return the reconnectSec
	 */
	public int getReconnectSec() {
		return reconnectSec;
	}

	/**
	 * Sets the reconnect sec.
	 *
	 * @param reconnectSec the reconnectSec to set
	 */
	public void setReconnectSec(final int reconnectSec) {
		this.reconnectSec = reconnectSec;
	}
	
	/**
	 * Gets the recv task count.
	 *
	 * @return the recvTaskCount
	 */
	public int getRecvTaskCount() {
		return recvTaskCount;
	}

	/**
	 * Sets the recv task count.
	 *
	 * @param recvTaskCount the recvTaskCount to set
	 */
	public void setRecvTaskCount(final int recvTaskCount) {
		this.recvTaskCount = recvTaskCount;
	}

	/**
	 * Checks if is hex mode.
	 *
	 * @return the hexMode
	 */
	public boolean isHexMode() {
		return hexMode;
	}

	/**
	 * Sets the hex mode.
	 *
	 * @param hexMode the hexMode to set
	 */
	public void setHexMode(final boolean hexMode) {
		this.hexMode = hexMode;
	}

	/**
	 * Gets the logging task count.
	 *
	 * @return the loggingTaskCount
	 */
	public int getLoggingTaskCount() {
		return loggingTaskCount;
	}

	/**
	 * Sets the logging task count.
	 *
	 * @param loggingTaskCount the loggingTaskCount to set
	 */
	public void setLoggingTaskCount(final int loggingTaskCount) {
		this.loggingTaskCount = loggingTaskCount;
	}

	/**
	 * Gets the logging base path.
	 *
	 * @return the loggingBasePath
	 */
	public String getLoggingBasePath() {
		return loggingBasePath;
	}

	/**
	 * Sets the logging base path.
	 *
	 * @param loggingBasePath the loggingBasePath to set
	 */
	public void setLoggingBasePath(final String loggingBasePath) {
		this.loggingBasePath = loggingBasePath;
	}

	/**
	 * Gets the call type.
	 *
	 * @return the callType
	 */
	public String getCallType() {
		return callType;
	}

	/**
	 * Sets the call type.
	 *
	 * @param callType the callType to set
	 */
	public void setCallType(final String callType) {
		this.callType = callType;
	}
	
	/**
	 * Gets the call base path.
	 *
	 * @return the callBasePath
	 */
	public String getCallBasePath() {
		return callBasePath;
	}

	/**
	 * Sets the call base path.
	 *
	 * @param callBasePath the callBasePath to set
	 */
	public void setCallBasePath(final String callBasePath) {
		this.callBasePath = callBasePath;
	}

	/**
	 * Gets the call retry.
	 *
	 * @return the callRetry
	 */
	public int getCallRetry() {
		return callRetry;
	}

	/**
	 * Sets the call retry.
	 *
	 * @param callRetry the callRetry to set
	 */
	public void setCallRetry(final int callRetry) {
		this.callRetry = callRetry;
	}

	/**
	 * Gets the call retry sleepms.
	 *
	 * @return the callRetrySleepms
	 */
	public int getCallRetrySleepms() {
		return callRetrySleepms;
	}

	/**
	 * Sets the call retry sleepms.
	 *
	 * @param callRetrySleepms the callRetrySleepms to set
	 */
	public void setCallRetrySleepms(final int callRetrySleepms) {
		this.callRetrySleepms = callRetrySleepms;
	}
	
	/**
	 * Gets the src org.
	 *
	 * @return the srcOrg
	 */
	public String getSrcOrg() {
		return srcOrg;
	}

	/**
	 * Sets the src org.
	 *
	 * @param srcOrg the srcOrg to set
	 */
	public void setSrcOrg(final String srcOrg) {
		this.srcOrg = srcOrg;
	}

	/**
	 * Gets the trg org.
	 *
	 * @return the trgOrg
	 */
	public String getTrgOrg() {
		return trgOrg;
	}

	/**
	 * Sets the trg org.
	 *
	 * @param trgOrg the trgOrg to set
	 */
	public void setTrgOrg(final String trgOrg) {
		this.trgOrg = trgOrg;
	}
	
	/**
	 * Gets the logging type.
	 *
	 * @return the loggingType
	 */
	public String getLoggingType() {
		return loggingType;
	}
	
	/**
	 * Sets the logging type.
	 *
	 * @param loggingType the loggingType to set
	 */
	public void setLoggingType(final String loggingType) {
		this.loggingType = loggingType;
	}
	
	/**
	 * Gets the service.
	 *
	 * @return the service
	 */
	public ProductLoggingService getService() {
		return service;
	}
	
	/**
	 * Gets the group id.
	 *
	 * @return the groupId
	 */
	public String getGroupId() {
		return groupId;
	}

	/**
	 * Sets the group id.
	 *
	 * @param groupId the groupId to set
	 */
	public void setGroupId(final String groupId) {
		this.groupId = groupId;
	}

	/**
	 * Checks if is send close.
	 *
	 * @return the sendClose
	 */
	public boolean isSendClose() {
		return sendClose;
	}

	/**
	 * Sets the send close.
	 *
	 * @param sendClose the sendClose to set
	 */
	public void setSendClose(final boolean sendClose) {
		this.sendClose = sendClose;
	}

	/**
	 * Gets the callback queue name.
	 *
	 * @return the callbackQueueName
	 */
	public String getCallbackQueueName() {
		return callbackQueueName;
	}

	/**
	 * Sets the callback queue name.
	 *
	 * @param callbackQueueName the callbackQueueName to set
	 */
	public void setCallbackQueueName(final String callbackQueueName) {
		this.callbackQueueName = callbackQueueName;
	}

	/**
	 * Gets the callback receive timeout.
	 *
	 * @return the callbackReceiveTimeout
	 */
	public long getCallbackReceiveTimeout() {
		return callbackReceiveTimeout;
	}

	/**
	 * Sets the callback receive timeout.
	 *
	 * @param callbackReceiveTimeout the callbackReceiveTimeout to set
	 */
	public void setCallbackReceiveTimeout(final long callbackReceiveTimeout) {
		this.callbackReceiveTimeout = callbackReceiveTimeout;
	}
}
