package mb.fw.net.product;

import mb.fw.net.common.NetworkAdaptor;
import mb.fw.net.product.entity.MciHistoryLogEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.jms.annotation.JmsListener;

/**
 * Stores the history records that arrive by HTTP (the controller) or on the queue MCI.LOGGING in
 * the product log table of the data source (spring.datasource.*, an in-memory H2 when unset).
 */
@ConfigurationProperties(prefix = "network.adaptor.provider.log", ignoreUnknownFields = true)
public class ProductLoggingNetworkAdaptor implements NetworkAdaptor {
	private static final Logger log = LoggerFactory.getLogger(ProductLoggingNetworkAdaptor.class);

	static final String INSERT_SQL = "INSERT INTO MCI_HISTORY_LOG (INTERFACE_ID, TRANSACTION_ID, ADAPTOR, PATTERN, SRC_ORG, TRG_ORG,"
			+ " RESULT_CD, RESULT_MSG, RESULT_DT, REF_INTERFACE_ID, REF_TRANSACTION_ID, DIRECTION, MSG_DATA, FILE_NAME, GROUP_ID)"
			+ " VALUES (:interfaceId, :transactionId, :adaptor, :pattern, :srcOrg, :trgOrg, :resultCd, :resultMsg, :resultDt,"
			+ " :refInterfaceId, :refTransactionId, :direction, :msgData, :fileName, :groupId)";

	@Autowired
	NamedParameterJdbcTemplate jdbcTemplate;

	/** 제품 로그 테이블이 없으면 만든다. */
	@Override
	public void start() {
		new ResourceDatabasePopulator(new ClassPathResource("mci_history_log.sql")).execute(jdbcTemplate.getJdbcTemplate().getDataSource());
	}

	@Override
	public void stop() {
	}

	@JmsListener(destination = "MCI.LOGGING")
	public void receive(MciHistoryLogEntity entity) {
		insert(entity);
	}

	/**
	 * One row per record, a MciHistoryLog or a MciHistoryLogEntity: their properties are the
	 * parameters of the insert.
	 */
	public void insert(Object record) {
		log.info("MCI_HISTORY_LOG INSERT : " + record);
		jdbcTemplate.update(INSERT_SQL, new BeanPropertySqlParameterSource(record));
	}
}
