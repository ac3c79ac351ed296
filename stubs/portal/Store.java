/*
 * Part of the stand-in for the portal REST server, which cannot be had here: its in-memory store.
 */
package portal;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The in-memory store of the portal stand-in ({@link PortalServer}), seeded from the class-path
 * resource /portal/seed.json. Fields are public so tests can read what the portal now holds;
 * the server changes them while it handles a request.
 */
public class Store {

    public static class Integrator {
        public int id, companyId;
        public String email, password, pin, firstName, lastName, roleKey, roleName, statusKey, statusName;
        public String companyName, officeTelephoneNumber, mobileTelephoneNumber;
        public boolean allowSimActivation;
        /** Decoded JPEG of the last uploaded photo, null when none; logoVersion counts uploads. */
        public byte[] logo;
        public int logoVersion;
    }

    public static class Cms { public int id, integratorId; public String name; }

    public static class Bureau { public int id, integratorId, parentId; public String name; }

    public static class NameId { public int id; public String name; }

    public static class Log { public String function, data, gateway, utc; }

    public static class Account {
        public int id, cmsId, bureauId, parentCompanyId, waitingTime, panelTypeId, area2CustomNumber, area3CustomNumber;
        public String code, ip1, ip2, version, versionForRelay, csq, carrier, siteInfo, lastStatusDate, comment, supervisionTime;
        public boolean isF8F9, isDTU3, isLive, isArmed, area2Armed, area3Armed, switch2On, switch3On, showSwitches;
        public Map<String, Boolean> options = new LinkedHashMap<>();
        public Map<String, Boolean> inputOutputStates = new LinkedHashMap<>();
        public List<String> events = new ArrayList<>();
        /** Logs with UTC times as yyyy-MM-dd'T'HH:mm:ss.SSS; panel commands are added here. */
        public List<Log> history = new ArrayList<>();
    }

    /** Field names as the app's models.User. */
    public static class EndUser {
        public int id, parentId, companyId;
        public String username, firstName, lastName, userImage, telephoneNumber;
        public List<Integer> listAccountAllocations = new ArrayList<>();
    }

    public static class Feature { public int id, mappingId; public String name; public Boolean isDefaultSelected, isChecked; }

    public static class ModeFeature { public int id; public String name; public Boolean isChecked; }

    public static class AdemcoSettings {
        public String internetAddress1, internetAddress2, accountCode, receiverPortNumber, receiverLNumber,
                receiverRNumber, receiverAccountMode, siM1, siM2;
        public List<ModeFeature> listAccountModeFeatures = new ArrayList<>();
    }

    /** Field names as the app's models.DeviceActivation, plus integratorId and activated. */
    public static class Device {
        public int id, integratorId, userID, endUser, pollingPlan;
        public boolean activated;
        public String accountCode, bureauName, baseStationName, deviceType, deviceSerialNumber, roleKey;
        public List<NameId> listCustomers = new ArrayList<>();
        public List<NameId> listPollingPlans = new ArrayList<>();
        public List<Feature> listFeatures = new ArrayList<>();
        public AdemcoSettings ademcoSettings = new AdemcoSettings();
    }

    /** Field names as the app's models.FeedBack. */
    public static class Feedback { public String message, name, email, phone, isenduserapp, username, companyname; }

    public List<Integrator> integrators = new ArrayList<>();
    public List<Cms> cmses = new ArrayList<>();
    public List<Bureau> bureaus = new ArrayList<>();
    public List<NameId> parentCompanies = new ArrayList<>();
    public List<NameId> panelTypes = new ArrayList<>();
    public List<Account> accounts = new ArrayList<>();
    public List<EndUser> endUsers = new ArrayList<>();
    public List<Device> devices = new ArrayList<>();
    public List<Feedback> feedback = new ArrayList<>();
    /** Issued access tokens -> user id. */
    public transient Map<String, Integer> tokens = new HashMap<>();
    /** E-mails of accepted reset requests, as "password:EMAIL" or "pin:EMAIL". */
    public transient List<String> resetRequests = new ArrayList<>();

    public static Store load() {
        try (InputStream in = Store.class.getResourceAsStream("/portal/seed.json")) {
            if (in == null) {
                throw new IllegalStateException("class-path resource /portal/seed.json not found");
            }
            Store store = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Store.class);
            store.tokens = new HashMap<>();
            store.resetRequests = new ArrayList<>();
            return store;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public Integrator integrator(int id) {
        return integrators.stream().filter(i -> i.id == id).findFirst().orElse(null);
    }

    public Integrator integratorByEmail(String email) {
        return integrators.stream().filter(i -> i.email.equalsIgnoreCase(email == null ? "" : email.trim())).findFirst().orElse(null);
    }

    public Cms cms(int id) {
        return cmses.stream().filter(c -> c.id == id).findFirst().orElse(null);
    }

    public Bureau bureau(int id) {
        return bureaus.stream().filter(b -> b.id == id).findFirst().orElse(null);
    }

    public Account account(int id) {
        return accounts.stream().filter(a -> a.id == id).findFirst().orElse(null);
    }

    public Account accountByCode(String code) {
        return accounts.stream().filter(a -> a.code.equals(code)).findFirst().orElse(null);
    }

    /** The account a panel is addressed by: its two gateway IPs and its code. */
    public Account account(String ip1, String ip2, String code) {
        return accounts.stream().filter(a -> a.ip1.equals(ip1) && a.ip2.equals(ip2) && a.code.equals(code)).findFirst().orElse(null);
    }

    public EndUser endUser(int id) {
        return endUsers.stream().filter(u -> u.id == id).findFirst().orElse(null);
    }

    public List<EndUser> endUsersOf(int companyId) {
        List<EndUser> list = new ArrayList<>();
        for (EndUser u : endUsers) {
            if (u.companyId == companyId) {
                list.add(u);
            }
        }
        return list;
    }

    public Device device(int id) {
        return devices.stream().filter(d -> d.id == id).findFirst().orElse(null);
    }

    public NameId panelType(int id) {
        return panelTypes.stream().filter(p -> p.id == id).findFirst().orElse(null);
    }

    public NameId parentCompany(int id) {
        return parentCompanies.stream().filter(p -> p.id == id).findFirst().orElse(null);
    }
}
