/*
 * Pairs a panel type id with an account allocation id; the only constructor takes both, so
 * PanelType(3, 12) prints as PanelType[panelTypeId=3,accountAllocationId=12].
 */
package au.com.sybedor.directwireless.dwtechtool.models;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class PanelType {

    public int panelTypeId;
    public int accountAllocationId;

    public PanelType(int panelTypeId, int accountAllocationId) {
        this.panelTypeId = panelTypeId;
        this.accountAllocationId = accountAllocationId;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

}
