/*
 * Holds one request message as twelve mutable String fields, with no validation, read and written
 * through plain getters and setters and described for Swagger API documentation by the ApiModel
 * and ApiModelProperty annotations. Equality, hashing and toString all read the fields through the
 * getters rather than directly, so a subclass that overrides a getter changes all three together.
 * Equality and hashing cover every field, including the password and the data payload, while
 * toString masks a non-null password. Callers need no particular call order, and any field may be
 * left null.
 */
package mb.fw.net.kftc.file.cms.message;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(value = "CMSRequest", description = "CMS요청")
public class Request {

    /**
     * Fields have package-level access, so classes in this package can read and write them without
     * the setters; equals, hashCode and toString still see such writes because they go through the
     * getters.
     */
    @ApiModelProperty(value="연계_인터페이스", example="")
    String lnk_interface_id;

    @ApiModelProperty(value="연계_트렌젝션", example="")
    String lnk_transaction_id;

    @ApiModelProperty(value="연계_패턴", example="")
    String lnk_pattern;

    @ApiModelProperty(value="연계_목적지기관(시스템)", example="")
    String lnk_trg_org;

    @ApiModelProperty(value="연계_이용기관(시스템)", example="")
    String lnk_src_org;

    /**
     * Kept as one String, so equals, hashCode and toString each take time in proportion to its
     * length, and toString copies it into the result in full.
     */
    @ApiModelProperty(value="파일 바이너리(base64)", example="")
    String data;

    @ApiModelProperty(value="파일명", example="")
    String file_name;

    @ApiModelProperty(value="로그인 사용자명", example="")
    String user_name;


    /**
     * Takes part in equals and hashCode like any other field; only toString hides its value.
     */
    @ApiModelProperty(value="로그인 패스워드", example="")
    String user_password;


    @ApiModelProperty(value="이용기관코드", example="")
    String org_code;


    /**
     * The annotation's example value is for documentation only: the setter accepts any string,
     * including null or an empty string.
     */
    @ApiModelProperty(value="송수신 구분", example="S")
    String sr_flag;

    @ApiModelProperty(value="요청날짜(취소/조회 전용)", example="S")
    String yyyymmdd;


    public String getLnk_interface_id() {
        return lnk_interface_id;
    }

    public String getLnk_transaction_id() {
        return lnk_transaction_id;
    }

    public String getLnk_pattern() {
        return lnk_pattern;
    }

    public String getLnk_trg_org() {
        return lnk_trg_org;
    }

    public String getLnk_src_org() {
        return lnk_src_org;
    }

    public String getData() {
        return data;
    }

    public String getFile_name() {
        return file_name;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_password() {
        return user_password;
    }

    public String getOrg_code() {
        return org_code;
    }

    public String getSr_flag() {
        return sr_flag;
    }

    public String getYyyymmdd() {
        return yyyymmdd;
    }




    /**
     * Each setter stores the reference it is given, with no trimming, format check or null check,
     * so callers that need a field to be present must check it themselves.
     */
    public void setLnk_interface_id(final String lnk_interface_id) {
        this.lnk_interface_id = lnk_interface_id;
    }

    public void setLnk_transaction_id(final String lnk_transaction_id) {
        this.lnk_transaction_id = lnk_transaction_id;
    }

    public void setLnk_pattern(final String lnk_pattern) {
        this.lnk_pattern = lnk_pattern;
    }

    public void setLnk_trg_org(final String lnk_trg_org) {
        this.lnk_trg_org = lnk_trg_org;
    }

    public void setLnk_src_org(final String lnk_src_org) {
        this.lnk_src_org = lnk_src_org;
    }

    public void setData(final String data) {
        this.data = data;
    }

    public void setFile_name(final String file_name) {
        this.file_name = file_name;
    }

    public void setUser_name(final String user_name) {
        this.user_name = user_name;
    }

    public void setUser_password(final String user_password) {
        this.user_password = user_password;
    }

    public void setOrg_code(final String org_code) {
        this.org_code = org_code;
    }

    public void setSr_flag(final String sr_flag) {
        this.sr_flag = sr_flag;
    }

    public void setYyyymmdd(final String yyyymmdd) {
        this.yyyymmdd = yyyymmdd;
    }


    /**
     * Two requests are equal only when all twelve fields match pairwise in declaration order,
     * returning false at the first field that differs.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof Request)) return false;
        final Request other = (Request) o;
        // Asking the other object whether it accepts this one keeps equals symmetric: a subclass
        // that overrides canEqual to demand its own type will not compare equal to a plain Request
        // from either side.
        if (!other.canEqual(this)) return false;
        final Object this$lnk_interface_id = this.getLnk_interface_id();
        final Object other$lnk_interface_id = other.getLnk_interface_id();
        // Null-safe comparison: two nulls match, a null against a non-null does not, and otherwise
        // String.equals decides, which is case-sensitive, so "s" and "S" differ.
        if (this$lnk_interface_id == null ? other$lnk_interface_id != null : !this$lnk_interface_id.equals(other$lnk_interface_id))
            return false;
        final Object this$lnk_transaction_id = this.getLnk_transaction_id();
        final Object other$lnk_transaction_id = other.getLnk_transaction_id();
        if (this$lnk_transaction_id == null ? other$lnk_transaction_id != null : !this$lnk_transaction_id.equals(other$lnk_transaction_id))
            return false;
        final Object this$lnk_pattern = this.getLnk_pattern();
        final Object other$lnk_pattern = other.getLnk_pattern();
        if (this$lnk_pattern == null ? other$lnk_pattern != null : !this$lnk_pattern.equals(other$lnk_pattern))
            return false;
        final Object this$lnk_trg_org = this.getLnk_trg_org();
        final Object other$lnk_trg_org = other.getLnk_trg_org();
        if (this$lnk_trg_org == null ? other$lnk_trg_org != null : !this$lnk_trg_org.equals(other$lnk_trg_org))
            return false;
        final Object this$lnk_src_org = this.getLnk_src_org();
        final Object other$lnk_src_org = other.getLnk_src_org();
        if (this$lnk_src_org == null ? other$lnk_src_org != null : !this$lnk_src_org.equals(other$lnk_src_org))
            return false;
        final Object this$data = this.getData();
        final Object other$data = other.getData();
        if (this$data == null ? other$data != null : !this$data.equals(other$data)) return false;
        final Object this$file_name = this.getFile_name();
        final Object other$file_name = other.getFile_name();
        if (this$file_name == null ? other$file_name != null : !this$file_name.equals(other$file_name))
            return false;
        final Object this$user_name = this.getUser_name();
        final Object other$user_name = other.getUser_name();
        if (this$user_name == null ? other$user_name != null : !this$user_name.equals(other$user_name))
            return false;
        final Object this$user_password = this.getUser_password();
        final Object other$user_password = other.getUser_password();
        if (this$user_password == null ? other$user_password != null : !this$user_password.equals(other$user_password))
            return false;
        final Object this$org_code = this.getOrg_code();
        final Object other$org_code = other.getOrg_code();
        if (this$org_code == null ? other$org_code != null : !this$org_code.equals(other$org_code)) return false;
        final Object this$sr_flag = this.getSr_flag();
        final Object other$sr_flag = other.getSr_flag();
        if (this$sr_flag == null ? other$sr_flag != null : !this$sr_flag.equals(other$sr_flag)) return false;
        final Object this$yyyymmdd = this.getYyyymmdd();
        final Object other$yyyymmdd = other.getYyyymmdd();
        if (this$yyyymmdd == null ? other$yyyymmdd != null : !this$yyyymmdd.equals(other$yyyymmdd)) return false;
        return true;
    }

    /**
     * A subclass that adds fields to equality should override this to test for its own type,
     * otherwise a plain Request could compare equal to it.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof Request;
    }

    @Override
    public int hashCode() {
        // Folds every field into one int: result starts at 1 and each field does result = result *
        // 59 + fieldHash. For example, with the first two fields null, 1*59+43 = 102 and then
        // 102*59+43 = 6061.
        final int PRIME = 59;
        int result = 1;
        final Object $lnk_interface_id = this.getLnk_interface_id();
        // A null field adds 43, so two instances that equals treats as equal (both null, or equal
        // strings) always get the same hash.
        result = result * PRIME + ($lnk_interface_id == null ? 43 : $lnk_interface_id.hashCode());
        final Object $lnk_transaction_id = this.getLnk_transaction_id();
        result = result * PRIME + ($lnk_transaction_id == null ? 43 : $lnk_transaction_id.hashCode());
        final Object $lnk_pattern = this.getLnk_pattern();
        result = result * PRIME + ($lnk_pattern == null ? 43 : $lnk_pattern.hashCode());
        final Object $lnk_trg_org = this.getLnk_trg_org();
        result = result * PRIME + ($lnk_trg_org == null ? 43 : $lnk_trg_org.hashCode());
        final Object $lnk_src_org = this.getLnk_src_org();
        result = result * PRIME + ($lnk_src_org == null ? 43 : $lnk_src_org.hashCode());
        final Object $data = this.getData();
        result = result * PRIME + ($data == null ? 43 : $data.hashCode());
        final Object $file_name = this.getFile_name();
        result = result * PRIME + ($file_name == null ? 43 : $file_name.hashCode());
        final Object $user_name = this.getUser_name();
        result = result * PRIME + ($user_name == null ? 43 : $user_name.hashCode());
        final Object $user_password = this.getUser_password();
        result = result * PRIME + ($user_password == null ? 43 : $user_password.hashCode());
        final Object $org_code = this.getOrg_code();
        result = result * PRIME + ($org_code == null ? 43 : $org_code.hashCode());
        final Object $sr_flag = this.getSr_flag();
        result = result * PRIME + ($sr_flag == null ? 43 : $sr_flag.hashCode());
        final Object $yyyymmdd = this.getYyyymmdd();
        result = result * PRIME + ($yyyymmdd == null ? 43 : $yyyymmdd.hashCode());
        // The repeated multiplications overflow int and wrap around silently; the result may be
        // negative, which is valid for a hash code.
        return result;
    }

    @Override
    public String toString() {
        // A null password prints as null and any other value prints as ****, so the output never
        // shows the password; every other field, including data, is printed in full.
        return "Request(lnk_interface_id=" + this.getLnk_interface_id() + ", lnk_transaction_id=" + this.getLnk_transaction_id() + ", lnk_pattern=" + this.getLnk_pattern() + ", lnk_trg_org=" + this.getLnk_trg_org() + ", lnk_src_org=" + this.getLnk_src_org() + ", data=" + this.getData() + ", file_name=" + this.getFile_name() + ", user_name=" + this.getUser_name() + ", user_password=" + (this.getUser_password() == null ? null : "****") + ", org_code=" + this.getOrg_code() + ", sr_flag=" + this.getSr_flag() + ", yyyymmdd=" + this.getYyyymmdd() + ")";
    }
}
