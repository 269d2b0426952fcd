/*
 * Holds the result of a request as a mutable bean: seven String fields and one list of file names,
 * each with a plain getter and setter and with Swagger metadata under the model name
 * CMSRequestAck. The outcome is carried as two code-and-message pairs: the lnk_ pair, which sits
 * beside a time value, and the cms_ pair. All of them are free text with no fixed set of codes.
 * Equality and hashing cover all eight fields in declaration order and compare the list by its own
 * equals and hashCode. The text form prints every field, the list's elements included.
 */
package mb.fw.net.kftc.file.batch.message;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * As in Request, fields have package access and there is only the implicit constructor, so every
 * field, the list included, starts as null rather than empty.
 */
@ApiModel(value = "CMSRequestAck", description = "CMS요청 결과")
public class RequestAck {
    @ApiModelProperty(value = "연계_인터페이스", example = "")
    String lnk_interface_id;
    @ApiModelProperty(value = "연계_트랜젝션", example = "")
    String lnk_transaction_id;
    @ApiModelProperty(value = "연계_처리결과_코드", example = "")
    String lnk_result_cd;
    @ApiModelProperty(value = "연계_처리결과 메시지", example = "")
    String lnk_result_msg;
    /**
     * Kept as text with no format check, so whatever form the writer uses is what readers and
     * equals see.
     */
    @ApiModelProperty(value = "연계_처리시간", example = "")
    String lnk_result_dt;
    @ApiModelProperty(value = "CMS 처리결과", example = "")
    String cms_result_cd;
    @ApiModelProperty(value = "CMS 처리결과 메시지", example = "")
    String cms_result_msg;
    /**
     * Null and an empty list are different values here: equals treats them as unequal, and
     * toString prints null for one and [] for the other.
     */
    @ApiModelProperty(value = "CMS수신완료 파일 목록", example = "")
    List<String> recvCompleteFiles;

    public String getLnk_interface_id() {
        return this.lnk_interface_id;
    }

    public String getLnk_transaction_id() {
        return this.lnk_transaction_id;
    }

    public String getLnk_result_cd() {
        return this.lnk_result_cd;
    }

    public String getLnk_result_msg() {
        return this.lnk_result_msg;
    }

    public String getLnk_result_dt() {
        return this.lnk_result_dt;
    }

    public String getCms_result_cd() {
        return this.cms_result_cd;
    }

    public String getCms_result_msg() {
        return this.cms_result_msg;
    }

    /**
     * Returns the stored list itself, so any change a caller makes through it shows up in this
     * object, including in equals and hashCode.
     */
    public List<String> getRecvCompleteFiles() {
        return this.recvCompleteFiles;
    }

    public void setLnk_interface_id(final String lnk_interface_id) {
        this.lnk_interface_id = lnk_interface_id;
    }

    public void setLnk_transaction_id(final String lnk_transaction_id) {
        this.lnk_transaction_id = lnk_transaction_id;
    }

    public void setLnk_result_cd(final String lnk_result_cd) {
        this.lnk_result_cd = lnk_result_cd;
    }

    public void setLnk_result_msg(final String lnk_result_msg) {
        this.lnk_result_msg = lnk_result_msg;
    }

    public void setLnk_result_dt(final String lnk_result_dt) {
        this.lnk_result_dt = lnk_result_dt;
    }

    public void setCms_result_cd(final String cms_result_cd) {
        this.cms_result_cd = cms_result_cd;
    }

    public void setCms_result_msg(final String cms_result_msg) {
        this.cms_result_msg = cms_result_msg;
    }

    /**
     * Keeps a reference to the given list rather than a copy, so later changes the caller makes to
     * that list also change this object.
     */
    public void setRecvCompleteFiles(final List<String> recvCompleteFiles) {
        this.recvCompleteFiles = recvCompleteFiles;
    }

    /**
     * Follows the same pattern as Request: an identity check, a type check, the symmetric canEqual
     * test, then null-safe field comparisons that stop at the first difference.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this)
            return true;
        if (!(o instanceof RequestAck))
            return false;
        final RequestAck other = (RequestAck) o;
        if (!other.canEqual(this))
            return false;
        Object this$lnk_interface_id = this.getLnk_interface_id();
        Object other$lnk_interface_id = other.getLnk_interface_id();
        if (this$lnk_interface_id == null ? other$lnk_interface_id != null
                : !this$lnk_interface_id.equals(other$lnk_interface_id))
            return false;
        Object this$lnk_transaction_id = this.getLnk_transaction_id();
        Object other$lnk_transaction_id = other.getLnk_transaction_id();
        if (this$lnk_transaction_id == null ? other$lnk_transaction_id != null
                : !this$lnk_transaction_id.equals(other$lnk_transaction_id))
            return false;
        Object this$lnk_result_cd = this.getLnk_result_cd();
        Object other$lnk_result_cd = other.getLnk_result_cd();
        if (this$lnk_result_cd == null ? other$lnk_result_cd != null : !this$lnk_result_cd.equals(other$lnk_result_cd))
            return false;
        Object this$lnk_result_msg = this.getLnk_result_msg();
        Object other$lnk_result_msg = other.getLnk_result_msg();
        if (this$lnk_result_msg == null ? other$lnk_result_msg != null
                : !this$lnk_result_msg.equals(other$lnk_result_msg))
            return false;
        Object this$lnk_result_dt = this.getLnk_result_dt();
        Object other$lnk_result_dt = other.getLnk_result_dt();
        if (this$lnk_result_dt == null ? other$lnk_result_dt != null : !this$lnk_result_dt.equals(other$lnk_result_dt))
            return false;
        Object this$cms_result_cd = this.getCms_result_cd();
        Object other$cms_result_cd = other.getCms_result_cd();
        if (this$cms_result_cd == null ? other$cms_result_cd != null : !this$cms_result_cd.equals(other$cms_result_cd))
            return false;
        Object this$cms_result_msg = this.getCms_result_msg();
        Object other$cms_result_msg = other.getCms_result_msg();
        if (this$cms_result_msg == null ? other$cms_result_msg != null
                : !this$cms_result_msg.equals(other$cms_result_msg))
            return false;
        Object this$recvCompleteFiles = this.getRecvCompleteFiles();
        Object other$recvCompleteFiles = other.getRecvCompleteFiles();
        // List equality compares elements in order, so the same file names in a different order
        // make two results unequal.
        if (this$recvCompleteFiles == null ? other$recvCompleteFiles != null
                : !this$recvCompleteFiles.equals(other$recvCompleteFiles))
            return false;
        return true;
    }

    /**
     * Subclasses that add fields should override this along with equals and hashCode so that
     * equality stays symmetric.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof RequestAck;
    }

    /**
     * Built from the same eight fields as equals, with multiplier 59 and 43 for null. The list
     * contributes its own hash, which depends on element order, so reordering the files changes
     * the result, and an instance used as a hash key must not be changed.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        Object $lnk_interface_id = this.getLnk_interface_id();
        result = result * PRIME + ($lnk_interface_id == null ? 43 : $lnk_interface_id.hashCode());
        Object $lnk_transaction_id = this.getLnk_transaction_id();
        result = result * PRIME + ($lnk_transaction_id == null ? 43 : $lnk_transaction_id.hashCode());
        Object $lnk_result_cd = this.getLnk_result_cd();
        result = result * PRIME + ($lnk_result_cd == null ? 43 : $lnk_result_cd.hashCode());
        Object $lnk_result_msg = this.getLnk_result_msg();
        result = result * PRIME + ($lnk_result_msg == null ? 43 : $lnk_result_msg.hashCode());
        Object $lnk_result_dt = this.getLnk_result_dt();
        result = result * PRIME + ($lnk_result_dt == null ? 43 : $lnk_result_dt.hashCode());
        Object $cms_result_cd = this.getCms_result_cd();
        result = result * PRIME + ($cms_result_cd == null ? 43 : $cms_result_cd.hashCode());
        Object $cms_result_msg = this.getCms_result_msg();
        result = result * PRIME + ($cms_result_msg == null ? 43 : $cms_result_msg.hashCode());
        Object $recvCompleteFiles = this.getRecvCompleteFiles();
        result = result * PRIME + ($recvCompleteFiles == null ? 43 : $recvCompleteFiles.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // The list is printed through its own toString, so for a typical list each file name
        // appears in brackets separated by commas, and the string grows with the number of files.
        return "RequestAck(lnk_interface_id=" + this.getLnk_interface_id() + ", lnk_transaction_id="
                + this.getLnk_transaction_id() + ", lnk_result_cd=" + this.getLnk_result_cd() + ", lnk_result_msg="
                + this.getLnk_result_msg() + ", lnk_result_dt=" + this.getLnk_result_dt() + ", cms_result_cd="
                + this.getCms_result_cd() + ", cms_result_msg=" + this.getCms_result_msg() + ", recvCompleteFiles="
                + this.getRecvCompleteFiles() + ")";
    }
}
