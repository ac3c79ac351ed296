/*
 * Serializable read-only holder of an id, a name map and a list of Company entries; nothing here
 * assigns the fields, so a fresh instance reads 0 and null.
 */
package au.com.sybedor.directwireless.dwtechtool.models;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class ParentCompanies implements Serializable {
    private int id;
    private HashMap<String,String> parentCms;
    private List<Company> accountsByParentCms;

    public int getId() {
        return id;
    }

    public HashMap<String, String> getParentCms() {
        return parentCms;
    }

    /**
     * Returns the stored list itself rather than a copy.
     */
    public List<Company> getAccountsByParentCms() {
        return accountsByParentCms;
    }
}
