/*
 * Pairs a waiting-time value with an account allocation id; the only constructor takes both, so
 * ArmDisarmTime(30, 7) prints as ArmDisarmTime[armDisarmWaitingTime=30,accountAllocationId=7].
 */
package au.com.sybedor.directwireless.dwtechtool.models;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class ArmDisarmTime {

    public int armDisarmWaitingTime;
    public int accountAllocationId;

    public ArmDisarmTime(int armDisarmWaitingTime, int accountAllocationId) {
        this.armDisarmWaitingTime = armDisarmWaitingTime;
        this.accountAllocationId = accountAllocationId;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

}
