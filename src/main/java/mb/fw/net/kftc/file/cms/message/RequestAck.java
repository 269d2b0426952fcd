/*
 * Holds one result message: seven mutable String fields plus a list of strings, with no
 * validation, read and written through plain getters and setters and described for Swagger
 * documentation by its annotations. Equality, hashing and toString go through the getters and
 * cover all eight fields. The list is stored and returned by reference, so changes made to it
 * after it is set also change how this object compares, hashes and prints.
 */
package mb.fw.net.kftc.file.cms.message;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

@ApiModel(value = "CMSRequestAck", description = "CMS요청 결과")
public class RequestAck {

    /**
     * Fields have package-level access, so classes in this package can change them without the
     * setters; the value-based methods still see such changes because they read through the
     * getters.
     */
    @ApiModelProperty(value="연계_인터페이스", example="")
    String lnk_interface_id;

    @ApiModelProperty(value="연계_트랜젝션", example="")
    String lnk_transaction_id;

    @ApiModelProperty(value="연계_처리결과_코드", example="")
    String lnk_result_cd;

    @ApiModelProperty(value="연계_처리결과 메시지", example="")
    String lnk_result_msg;

    @ApiModelProperty(value="연계_처리시간", example="")
    String lnk_result_dt;

    @ApiModelProperty(value="CMS 처리결과", example="")
    String cms_result_cd;

    @ApiModelProperty(value="CMS 처리결과 메시지", example="")
    String cms_result_msg;

    /**
     * May be null; equals and hashCode treat a null list and an empty list as different values.
     */
    @ApiModelProperty(value="CMS수신완료 파일 목록", example="")
    List<String> recvCompleteFiles;
    
    
    public String getLnk_interface_id() {
        return lnk_interface_id;
    }

    public String getLnk_transaction_id() {
        return lnk_transaction_id;
    }

    public String getLnk_result_cd() {
        return lnk_result_cd;
    }

    public String getLnk_result_msg() {
        return lnk_result_msg;
    }

    public String getLnk_result_dt() {
        return lnk_result_dt;
    }

    public String getCms_result_cd() {
        return cms_result_cd;
    }

    public String getCms_result_msg() {
        return cms_result_msg;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes entries changes this
     * object's state directly.
     */
    public List<String> getRecvCompleteFiles() {
    	return recvCompleteFiles;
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
     * Stores the reference as given; changing the list afterwards changes hashCode, so an instance
     * must not be mutated while it is a key in a hash-based collection.
     */
    public void setRecvCompleteFiles(final List<String> recvCompleteFiles) {
        this.recvCompleteFiles = recvCompleteFiles;
    }
    

    /**
     * Two results are equal only when all eight fields match pairwise, returning false at the
     * first field that differs.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof RequestAck)) return false;
        final RequestAck other = (RequestAck) o;
        // Asking the other object whether it accepts this one keeps equals symmetric with
        // subclasses that override canEqual to demand their own type.
        if (!other.canEqual(this)) return false;
        final Object this$lnk_interface_id = this.getLnk_interface_id();
        final Object other$lnk_interface_id = other.getLnk_interface_id();
        if (this$lnk_interface_id == null ? other$lnk_interface_id != null : !this$lnk_interface_id.equals(other$lnk_interface_id))
            return false;
        final Object this$lnk_transaction_id = this.getLnk_transaction_id();
        final Object other$lnk_transaction_id = other.getLnk_transaction_id();
        if (this$lnk_transaction_id == null ? other$lnk_transaction_id != null : !this$lnk_transaction_id.equals(other$lnk_transaction_id))
            return false;
        final Object this$lnk_result_cd = this.getLnk_result_cd();
        final Object other$lnk_result_cd = other.getLnk_result_cd();
        if (this$lnk_result_cd == null ? other$lnk_result_cd != null : !this$lnk_result_cd.equals(other$lnk_result_cd))
            return false;
        final Object this$lnk_result_msg = this.getLnk_result_msg();
        final Object other$lnk_result_msg = other.getLnk_result_msg();
        if (this$lnk_result_msg == null ? other$lnk_result_msg != null : !this$lnk_result_msg.equals(other$lnk_result_msg))
            return false;
        final Object this$lnk_result_dt = this.getLnk_result_dt();
        final Object other$lnk_result_dt = other.getLnk_result_dt();
        if (this$lnk_result_dt == null ? other$lnk_result_dt != null : !this$lnk_result_dt.equals(other$lnk_result_dt))
            return false;
        final Object this$cms_result_cd = this.getCms_result_cd();
        final Object other$cms_result_cd = other.getCms_result_cd();
        if (this$cms_result_cd == null ? other$cms_result_cd != null : !this$cms_result_cd.equals(other$cms_result_cd))
            return false;
        final Object this$cms_result_msg = this.getCms_result_msg();
        final Object other$cms_result_msg = other.getCms_result_msg();
        if (this$cms_result_msg == null ? other$cms_result_msg != null : !this$cms_result_msg.equals(other$cms_result_msg))
            return false;
        final Object this$recvCompleteFiles = this.getRecvCompleteFiles();
        final Object other$recvCompleteFiles = other.getRecvCompleteFiles();
        // List.equals compares element by element in order, so ["a","b"] and ["b","a"] differ,
        // while two different List implementations with the same elements in the same order are
        // equal.
        if (this$recvCompleteFiles == null ? other$recvCompleteFiles != null : !this$recvCompleteFiles.equals(other$recvCompleteFiles))
        	return false;

        return true;
    }

    /**
     * A subclass that adds fields to equality should override this to test for its own type.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof RequestAck;
    }

    @Override
    public int hashCode() {
        // Same folding as the request: result starts at 1 and each field does result = result * 59
        // + fieldHash, with null adding 43, so equal instances hash the same; the arithmetic may
        // overflow and wrap, which is allowed.
        final int PRIME = 59;
        int result = 1;
        final Object $lnk_interface_id = this.getLnk_interface_id();
        result = result * PRIME + ($lnk_interface_id == null ? 43 : $lnk_interface_id.hashCode());
        final Object $lnk_transaction_id = this.getLnk_transaction_id();
        result = result * PRIME + ($lnk_transaction_id == null ? 43 : $lnk_transaction_id.hashCode());
        final Object $lnk_result_cd = this.getLnk_result_cd();
        result = result * PRIME + ($lnk_result_cd == null ? 43 : $lnk_result_cd.hashCode());
        final Object $lnk_result_msg = this.getLnk_result_msg();
        result = result * PRIME + ($lnk_result_msg == null ? 43 : $lnk_result_msg.hashCode());
        final Object $lnk_result_dt = this.getLnk_result_dt();
        result = result * PRIME + ($lnk_result_dt == null ? 43 : $lnk_result_dt.hashCode());
        final Object $cms_result_cd = this.getCms_result_cd();
        result = result * PRIME + ($cms_result_cd == null ? 43 : $cms_result_cd.hashCode());
        final Object $cms_result_msg = this.getCms_result_msg();
        result = result * PRIME + ($cms_result_msg == null ? 43 : $cms_result_msg.hashCode());
        final Object $recvCompleteFiles = this.getRecvCompleteFiles();
        // The list's hash depends on each element's hash and on their order, so reordering the
        // list changes the result.
        result = result * PRIME + ($recvCompleteFiles == null ? 43 : $recvCompleteFiles.hashCode());
        
        return result;
    }

    @Override
    public String toString() {
        // The list is printed through its own toString, so a standard list prints like [a.txt,
        // b.txt], and a null list prints as null.
        return "RequestAck(lnk_interface_id=" + this.getLnk_interface_id() + ", lnk_transaction_id=" + this.getLnk_transaction_id() + ", lnk_result_cd=" + this.getLnk_result_cd() + ", lnk_result_msg=" + this.getLnk_result_msg() + ", lnk_result_dt=" + this.getLnk_result_dt() + ", cms_result_cd=" + this.getCms_result_cd() + ", cms_result_msg=" + this.getCms_result_msg() + ", recvCompleteFiles=" + this.getRecvCompleteFiles() + ")";
    }

}
