/*
 * Reactive Retrofit endpoints for signing in, reading users, accounts, companies, devices and
 * status, and saving account and panel settings. Each method returns an rx Observable that
 * performs its request when subscribed and emits either the body converted to the declared type or
 * an error. Path values marked encode=false are inserted unescaped, while those without it are
 * URL-encoded. POST methods taking TypedInput send the caller's raw bytes with the caller's
 * Content-Type, and the form-encoded ones build their body from @Field values.
 */
package au.com.sybedor.directwireless.dwtechtool.services;

import au.com.sybedor.directwireless.dwtechtool.models.Account;
import au.com.sybedor.directwireless.dwtechtool.models.AccountHistory;
import au.com.sybedor.directwireless.dwtechtool.models.AuthorizedUser;
import au.com.sybedor.directwireless.dwtechtool.models.Bureau;
import au.com.sybedor.directwireless.dwtechtool.models.CMS;
import au.com.sybedor.directwireless.dwtechtool.models.DeviceActivation;
import au.com.sybedor.directwireless.dwtechtool.models.FullAccount;
import au.com.sybedor.directwireless.dwtechtool.models.IntegratorDevice;
import au.com.sybedor.directwireless.dwtechtool.models.NameID;
import au.com.sybedor.directwireless.dwtechtool.models.ParentCompanies;
import au.com.sybedor.directwireless.dwtechtool.models.StatusMessage;
import au.com.sybedor.directwireless.dwtechtool.models.User;
import au.com.sybedor.directwireless.dwtechtool.models.UserProfile;

import java.util.HashMap;
import java.util.List;

import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedInput;

import rx.Observable;

public interface RxAPI {

    /**
     * Fields are sent as an application/x-www-form-urlencoded body, not as JSON; grant_type,
     * scope, os_type and api_version are passed through exactly as the caller gives them.
     */
    @FormUrlEncoded
    @POST("/token")
    Observable<AuthorizedUser> AuthorizeUser(@Field("username") String username,
                                             @Field("password") String password,
                                             @Field("grant_type") String grant,
                                             @Field("scope") String scope,
                                             @Field("os_type") String os,
                                             @Field("api_version") String api_version);

    @POST("/api/history/gethistoryinfo")
    Observable<AccountHistory> GetAccountHistory(@Header("Content-Type") String content_type,
                                                       @Body TypedInput input
    );

    /**
     * isF8F9=false is fixed in the URL template, and type chooses the endpoint name. cmsBureauId
     * is written as decimal text, so 42 becomes /42/.
     */
    @GET("/api/account/{type}/v2/{cms_bureauId}/{userId}?isF8F9=false")
    Observable<List<Account>> GetIntegratorAccounts(@Path(value = "type", encode = false) String type,
                                                    @Path(value = "cms_bureauId", encode = false) int cmsBureauId,
                                                    @Path(value = "userId", encode = false) String userId);

    /**
     * GetUser and GetIntegratorUser both emit a UserProfile and differ only in URL; the unescaped
     * path may hold several segments.
     */
    @GET("/api/user/getuser/{path}")
    Observable<UserProfile> GetUser(@Path(value = "path", encode = false) String path);

    @GET("/api/user/getintegratoruser/{path}")
    Observable<UserProfile> GetIntegratorUser(@Path(value = "path", encode = false) String path);

    @GET("/api/account/getpaneltypes")
    Observable<List<NameID>> GetPanelTypes();

    /**
     * The CMS and bureau account lists share the List<Account> result and differ only in their v2
     * URL.
     */
    @GET("/api/account/getintegratoraccounts/v2/{path}")
    Observable<List<Account>> GetIntegratorCMSAccounts(@Path(value = "path", encode = false) String path);

    @GET("/api/account/getintegratorbureauaccounts/v2/{path}")
    Observable<List<Account>> GetIntegratorBureauAccounts(@Path(value = "path", encode = false) String path);
    @GET("/api/history/getarmstatus/v2/{path}")
    Observable<String> GetArmStatus(@Path(value = "path", encode = false) String path);

    /**
     * Whatever is checked is carried only in path; the response body is converted to a single
     * Boolean.
     */
    @GET("/api/user/checkpasscode/{path}")
    Observable<Boolean> CheckPassCode(@Path(value = "path", encode = false) String path);

    /**
     * Only the username is sent, as a form field; the Boolean result is whatever the server
     * returns.
     */
    @FormUrlEncoded
    @POST("/api/user/resetintegratorpin")
    Observable<Boolean> ResetIntegratorPin(@Field("username") String username);

    @FormUrlEncoded
    @POST("/api/user/resetintegratorpassword")
    Observable<Boolean> ResetIntegratorPassword(@Field("username") String username);
    @POST("/api/account/savepaneltype")
    Observable<String> SavePanelType(@Header("Content-Type") String content_type,
                                               @Body TypedInput input
                                                );
    /**
     * Both segments are unescaped: path picks the endpoint name and accountId follows it, so "x"
     * and "17" give /api/account/x/17.
     */
    @GET("/api/account/{path}/{accountId}")
    Observable<FullAccount> GetAccount(@Path(value="path", encode = false) String path,
                                         @Path( value="accountId", encode = false) String accountId);

    @GET("/api/company/getParentCompany/{path}")
    Observable<ParentCompanies> GetParentCompany(@Path(value = "path", encode=false)String path);

    @GET("/api/company/getcmses/{path}")
    Observable<List<CMS>> GetCMSList(@Path(value = "path", encode=false)String integratorId);

    /**
     * Unlike SavePanelType, which emits a String, this emits a StatusMessage parsed from the
     * response.
     */
    @POST("/api/account/SaveAccountOptions/V2")
    Observable<StatusMessage> SaveAccountOptions(@Header("Content-Type") String content_type,
                                                 @Body TypedInput input);
    @GET("/api/company/getbureaus/{path}")
    Observable<List<Bureau>> GetBureaus(@Path(value = "path", encode=false)String integratorId);

    @GET("/api/user/GetCMSEndUsers/{cmsId}/{integratorId}")
    Observable<List<User>> getCMSUsers(@Path("cmsId")int cms_id,
                                       @Path("integratorId")String integratorId);

    @GET("/api/user/GetBureauEndUsers/{bureauId}/{integratorId}/{parentId}")
    Observable<List<User>> getBureauUsers(@Path("bureauId") int bureau_id,
                                          @Path("integratorId")String integratorId,
                                          @Path("parentId") String parentId);

    @GET("/api/event/getintegratorevents/{path}")
    Observable<List<String>> GetIntegratorEvents(@Path(value = "path", encode=false)String path);

    @GET("/api/sim/GetIntegratorDevices/{integratorId}")
    Observable<List<IntegratorDevice>> getIntegratorDevices(@Path("integratorId")String integratorId);

    /**
     * deviceId is an int here, while getIntegratorDevices takes its id as a String.
     */
    @GET("/api/sim/GetDeviceDetails/{deviceId}")
    Observable<DeviceActivation> getDeviceDetails(@Path("deviceId") int deviceId);

    /**
     * accountAllocationId is appended as a query parameter, for example ?accountAllocationId=5;
     * the response is read as a map from string keys to booleans.
     */
    @GET("/api/account/Area2SwitchStatus")
    Observable<HashMap<String, Boolean>> getAreaSwitchStatus(@Query("accountAllocationId") int accountAllocationId);

    @GET("/api/account/AreaArmStatus")
    Observable<HashMap<String, Boolean>> getAreaArmStatus(@Query("accountAllocationId")int accountAllocationId);

    /**
     * The account and flag travel in the URL, with the boolean rendered as true or false; the raw
     * body and its Content-Type are sent as well.
     */
    @POST("/api/account/saveShowSwitches/{accountAllocationId}/{showSwitches}")
    Observable<Boolean> saveShowSwitches(@Path("accountAllocationId")int accountAllocationId,
                                         @Path("showSwitches")boolean showSwitches,
                                         @Header("Content-Type") String content_type,
                                         @Body TypedInput input);

    /**
     * customNumber is URL-encoded as a path segment, so spaces or slashes in it are escaped rather
     * than splitting the URL; areaNumber is written as decimal text.
     */
    @POST("/api/account/SaveAreaCustomNumber/{accountAllocationId}/{customNumber}/{areaNumber}")
    Observable<Boolean> saveAreaCustomNumber(@Path("accountAllocationId")int accountAllocationId,
                                             @Path("customNumber")String customNumber,
                                             @Path("areaNumber")int areaNumber,
                                             @Header("Content-Type") String content_type,
                                             @Body TypedInput input);
}
