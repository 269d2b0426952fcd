/*
 * Replies to /send by echoing the request's interface and transaction ids and adding the result
 * code, its message and a 17-digit yyyyMMddHHmmssSSS stamp, with no frame data.
 */
package mb.fw.net.common.message;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import lombok.Data;

@Data
public class TCPRequestAck implements Serializable {

    private static final long serialVersionUID = 1L;

    @ApiModelProperty(value = "연계_인터페이스", example = "")
    String lnk_interface_id;

    @ApiModelProperty(value = "연계_트랜젝션", example = "")
    String lnk_transaction_id;

    @ApiModelProperty(value = "연계_처리결과_코드", example = "")
    String lnk_result_cd;

    @ApiModelProperty(value = "연계_처리결과 메시지", example = "")
    String lnk_result_msg;

    @ApiModelProperty(value = "연계_처리시간", example = "")
    String lnk_result_dt;
}
