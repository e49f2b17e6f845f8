/*
 * Carries a tenant, user, option id and optional value between callers and the option caches.
 * getVal reads the first three fields, and notifyOptVal also reads the value.
 */
package common.cache.opt;

import java.io.Serializable;

/**
 * <p>Title: 人员的属性</p>
 * <p>Description: 作为属性的数据传输，作为参数进行传递！</p>
 */
public class OptValDTO implements Serializable {
    public String tenantId;
    public String usrId;
    public String optId;
    public String value;

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getUsrId() {
        return usrId;
    }

    public void setUsrId(String usrId) {
        this.usrId = usrId;
    }

    public String getOptId() {
        return optId;
    }

    public void setOptId(String optId) {
        this.optId = optId;
    }

    /**
     * Leaves value null; this form is what getVal lookups use.
     */
    public OptValDTO(String tenantId, String usrId, String optId ) {
        this.tenantId = tenantId;
        this.usrId = usrId;
        this.optId = optId;
    }
    /**
     * This form carries a value, as notifyOptVal needs for an update.
     */
    public OptValDTO(String tenantId, String usrId, String optId ,String value) {
        this.tenantId = tenantId;
        this.usrId = usrId;
        this.optId = optId;
        this.value=value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
