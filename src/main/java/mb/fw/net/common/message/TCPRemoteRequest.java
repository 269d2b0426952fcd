package mb.fw.net.common.message;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A request sent to the host and port it names instead of the adaptor's first remote.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class TCPRemoteRequest extends TCPRequest {

    private static final long serialVersionUID = 1L;

    @ApiModelProperty(value = "대상_호스트", example = "127.0.0.1")
    String lnk_remote_host;

    @ApiModelProperty(value = "대상_포트", example = "0")
    int lnk_remote_port;
}
