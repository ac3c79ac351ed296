/*
 * Callback-style Retrofit endpoints for sending device and relay commands, saving site and timing
 * settings, activating devices and managing end users. Every method returns void: Retrofit runs
 * the POST asynchronously and passes the raw Response, or the failure, to the Callback. Most
 * methods send a caller-built TypedInput body with an explicit Content-Type header.
 * activateDevice, updateUser and saveUser instead hand a model object to the adapter's converter.
 * Instances come from RestAdapterService.createService, which supplies the host and any bearer
 * token.
 */
package au.com.sybedor.directwireless.dwtechtool.services;

import au.com.sybedor.directwireless.dwtechtool.models.DeviceActivation;
import au.com.sybedor.directwireless.dwtechtool.models.User;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.mime.TypedInput;

public interface API {

    /**
     * The path value is inserted with encode=false, so a '/' in it is not escaped and can add
     * extra URL segments. The body bytes are sent without conversion, so the Content-Type argument
     * must describe them.
     */
    @POST("/api/account/openpstngateway/{path}")
    void OpenPSTNGatewayCommand(@Path(value = "path", encode = false) String path,
                               @Header("Content-Type") String content_type ,
                                @Body TypedInput input,
                               Callback<retrofit.client.Response> cb);

    /**
     * Same shape as OpenPSTNGatewayCommand; only the fixed URL prefix differs, so the caller
     * builds path and body the same way.
     */
    @POST("/api/account/switchtowireless/{path}")
    void SwitchToWirelessCommand(@Path(value = "path", encode = false) String path,
                               @Header("Content-Type") String content_type ,
                               @Body TypedInput input,
                               Callback<retrofit.client.Response> cb);

    @POST("/api/account/switchtogsm/{path}")
    void SwitchToGSMCommand(@Path(value = "path", encode = false) String path,
                               @Header("Content-Type") String content_type ,
                               @Body TypedInput input,
                               Callback<retrofit.client.Response> cb);

    /**
     * Open, close and pulse each have their own URL under /api/account; pulse maps to relaypulse1
     * even though the method name carries no number.
     */
    @POST("/api/account/relayopen/{path}")
    void RelayOpenCommand(@Path(value = "path", encode = false) String path,
                                 @Header("Content-Type") String content_type ,
                                 @Body TypedInput input,
                                 Callback<retrofit.client.Response> cb);

    @POST("/api/account/relayclose/{path}")
    void RelayCloseCommand(@Path(value = "path", encode = false) String path,
                                 @Header("Content-Type") String content_type ,
                                 @Body TypedInput input,
                                 Callback<retrofit.client.Response> cb);

    @POST("/api/account/relaypulse1/{path}")
    void RelayPulseCommand(@Path(value = "path", encode = false) String path,
                                 @Header("Content-Type") String content_type ,
                                 @Body TypedInput input,
                                 Callback<retrofit.client.Response> cb);


    @POST("/api/account/togglesim/{path}")
    void ToggleSIMCommand(@Path(value = "path", encode = false) String path,
                                 @Header("Content-Type") String content_type ,
                                 @Body TypedInput input,
                                 Callback<retrofit.client.Response> cb);
    /**
     * There is no path segment here, so whatever identifies the site must be inside the body.
     */
    @POST("/api/account/savesiteinfo")
    void SaveSiteInfo(@Header("Content-Type") String content_type,
                                 @Body TypedInput input,
                                 Callback<retrofit.client.Response> cb);

    /**
     * The mixed-case URL segments are sent exactly as written; Retrofit does not change their
     * case.
     */
    @POST("/api/account/SaveArmDisarmWaitingTime")
    void SaveArmDisarmWaitingTime(@Header("Content-Type") String content_type,
                      @Body TypedInput input,
                      Callback<retrofit.client.Response> cb);

    /**
     * DoRelayOpen1 to DoRelayPulse3 form a three-by-three set under the capitalised /api/Account
     * prefix: the digit and the verb together pick the URL, and the parameters are identical
     * throughout.
     */
    @POST("/api/Account/DoRelayOpen1/{path}")
    void DoRelayOpen1(@Path(value = "path", encode = false) String path,
                      @Header("Content-Type") String content_type ,
                      @Body TypedInput input,
                      Callback<retrofit.client.Response> cb);

    @POST("/api/Account/DoRelayClose1/{path}")
    void DoRelayClose1(@Path(value = "path", encode = false) String path,
                      @Header("Content-Type") String content_type ,
                      @Body TypedInput input,
                      Callback<retrofit.client.Response> cb);

    @POST("/api/Account/DoRelayPulse1/{path}")
    void DoRelayPulse1(@Path(value = "path", encode = false) String path,
                      @Header("Content-Type") String content_type ,
                      @Body TypedInput input,
                      Callback<retrofit.client.Response> cb);

    @POST("/api/Account/DoRelayOpen2/{path}")
    void DoRelayOpen2(@Path(value = "path", encode = false) String path,
                      @Header("Content-Type") String content_type ,
                      @Body TypedInput input,
                      Callback<retrofit.client.Response> cb);

    @POST("/api/Account/DoRelayClose2/{path}")
    void DoRelayClose2(@Path(value = "path", encode = false) String path,
                      @Header("Content-Type") String content_type ,
                      @Body TypedInput input,
                      Callback<retrofit.client.Response> cb);

    @POST("/api/Account/DoRelayPulse2/{path}")
    void DoRelayPulse2(@Path(value = "path", encode = false) String path,
                      @Header("Content-Type") String content_type ,
                      @Body TypedInput input,
                      Callback<retrofit.client.Response> cb);

    @POST("/api/Account/DoRelayOpen3/{path}")
    void DoRelayOpen3(@Path(value = "path", encode = false) String path,
                      @Header("Content-Type") String content_type ,
                      @Body TypedInput input,
                      Callback<retrofit.client.Response> cb);

    @POST("/api/Account/DoRelayClose3/{path}")
    void DoRelayClose3(@Path(value = "path", encode = false) String path,
                      @Header("Content-Type") String content_type ,
                      @Body TypedInput input,
                      Callback<retrofit.client.Response> cb);
    @POST("/api/Account/DoRelayPulse3/{path}")
    void DoRelayPulse3(@Path(value = "path", encode = false) String path,
                      @Header("Content-Type") String content_type ,
                      @Body TypedInput input,
                      Callback<retrofit.client.Response> cb);

    /**
     * DeviceActivation goes through the adapter's converter, which also sets the content type, so
     * no header argument is needed; the v2 segment is fixed in the URL.
     */
    @POST("/api/sim/ActivateDevice/v2")
    void activateDevice(@Body DeviceActivation deviceActivation, Callback<retrofit.client.Response> cb);

    /**
     * Unlike updateUser and saveUser, the caller serialises the data into input and states its
     * content type.
     */
    @POST("/api/user/saveenduser")
    void SaveUserProfile(@Header("Content-Type") String content_type,
                         @Body TypedInput input,
                         Callback<retrofit.client.Response> cb);

    /**
     * updateUser and saveUser take the same User type and differ only in URL (updateEndUser versus
     * NewEndUser), so picking the method picks the server operation.
     */
    @POST("/api/user/updateEndUser")
    void updateUser(@Body User user, Callback<retrofit.client.Response> cb);

    @POST("/api/user/NewEndUser")
    void saveUser(@Body User user, Callback<retrofit.client.Response> cb);

    /**
     * The activation request is carried entirely in the raw body; there is no path segment.
     */
    @POST("/api/user/activateuser")
    void ActivateUser(@Header("Content-Type") String content_type,
                         @Body TypedInput input,
                         Callback<retrofit.client.Response> cb);

    /**
     * Whatever the feedback contains travels only in the raw body, described by content_type.
     */
    @POST("/api/user/sendfeedback")
    void SubmitFeedback(@Header("Content-Type") String content_type,
                         @Body TypedInput input,
                         Callback<retrofit.client.Response> cb);
}
