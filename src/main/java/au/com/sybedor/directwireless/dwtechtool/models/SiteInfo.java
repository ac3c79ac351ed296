/*
 * Pairs a site text with an account allocation id, both set by the only constructor; through
 * reflection, SiteInfo("Main", 5) prints as SiteInfo[siteInfo=Main,accountAllocationId=5].
 */
package au.com.sybedor.directwireless.dwtechtool.models;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class SiteInfo {

    public String siteInfo;
    public int accountAllocationId;

    public SiteInfo(String siteInfo, int accountAllocationId) {
        this.siteInfo = siteInfo;
        this.accountAllocationId = accountAllocationId;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

}
