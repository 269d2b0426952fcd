/*
 * Carries the request body REST callers send: the interface id, the transaction id and the frame
 * as base64 text, with accessors, equals and toString generated by Lombok.
 */
package mb.fw.net.common.message;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import lombok.Data;

@Data
public class TCPRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    @ApiModelProperty(value = "연계_인터페이스", example = "")
    String lnk_interface_id;

    @ApiModelProperty(value = "연계_트랜젝션", example = "")
    String lnk_transaction_id;

    @ApiModelProperty(value = "전문_내용(base64)", example = "")
    String data;
}
