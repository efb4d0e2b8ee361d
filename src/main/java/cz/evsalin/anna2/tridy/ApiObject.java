/*
 * Single message type for both directions of the server API. The factories build requests tagged
 * with a task code, Gson fills the same fields from replies, and the two-argument constructor
 * builds local error results. Boxed fields stay null unless set, and Gson omits null fields by
 * default, so each request carries only its task's fields plus error.
 */
package cz.evsalin.anna2.tridy;

public class ApiObject {

    public String android_id;
    public String mack_address;
    public Integer appVersion;
    public Long time_delta;
    public boolean error;
    public String errorMessage;
    public Integer status;
    public Integer license_type;
    public Integer task;
    public String password;

    public Integer atemt;
    public Long server_time; // system.currentTimeMillis()
    public String order_id;
    public String authority;
    public String expiration;
    public String email;
    /*
    TASK DESCRIPTION
    0 - registration
    1 - licence info
    3 - upgrade notif
     */

    private ApiObject() {
        this.error = false;
        this.errorMessage = null;
    }

    public static ApiObject infoRequest(String password) {
        ApiObject o = new ApiObject();
        o.task = 1;
        o.password = password;
        return o;
    }

    public static ApiObject registrationRequest(String android_id, String mack_address, String password) {
        ApiObject o = new ApiObject();
        o.task = 0;
        o.android_id = android_id;
        o.mack_address = mack_address;
        o.password = password;
        return o;
    }

    /**
     * Task 3 request, carrying the app version.
     */
    public static ApiObject UpgradeNotif(int app_version, String password) {
        ApiObject o = new ApiObject();
        o.appVersion = app_version;
        o.password = password;
        o.task = 3;
        return o;
    }

    public ApiObject(boolean error, String errorMsg) {
        this.error = error;
        this.errorMessage = errorMsg;
    }

    /**
     * Returns 0 when the reply had no expiration; otherwise returns the text converted by
     * Stat.parseTimeToLong.
     */
    public long getExpiration() {
        if (expiration == null)
            return 0L;
        return Stat.parseTimeToLong(expiration);
    }
}
