/*
 * Declares the app's server HTTP API for Retrofit. Each method names an HTTP verb and an endpoint
 * path relative to the client's base URL, takes its parameters as a string-keyed map, and returns
 * an RxJava Observable that makes the request once it is subscribed. Server replies are parsed
 * into ResultBean, whose payload is usually a string-keyed map holding a bean or a list of beans.
 * These replies can be consumed through MyObserver and a BaseRequestBack. The last three methods
 * instead fetch whole URLs supplied by the caller and return the raw response map, with no
 * ResultBean wrapper.
 */
package com.calbenor.ble.mgsmart.model.network

import com.calbenor.ble.mgsmart.entity.ResultBean
import com.calbenor.ble.mgsmart.entity.app.AuditMeshInfoBean
import com.calbenor.ble.mgsmart.entity.app.FloorBean
import com.calbenor.ble.mgsmart.entity.app.FuncMenuBean
import com.calbenor.ble.mgsmart.entity.app.GroupBean
import com.calbenor.ble.mgsmart.entity.app.HistoryMsgBean
import com.calbenor.ble.mgsmart.entity.app.MGDeviceBean
import com.calbenor.ble.mgsmart.entity.app.PanelDataBean
import com.calbenor.ble.mgsmart.entity.app.PmsBean
import com.calbenor.ble.mgsmart.entity.app.ProductAttrBean
import com.calbenor.ble.mgsmart.entity.app.RoleBean
import com.calbenor.ble.mgsmart.entity.app.RoomBean
import com.calbenor.ble.mgsmart.entity.app.SceneBean
import com.calbenor.ble.mgsmart.entity.app.UserBean
import com.calbenor.ble.mgsmart.entity.app.VersionInfoBean

import io.reactivex.Observable

import java.util.ArrayList

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface APIServer {

    /**
     * Account endpoints send their map as the request body, serialized by the converter configured
     * on the Retrofit instance, so the key names must match the server's field names; the reply
     * payload is a generic map that callers read by key.
     */
    @POST("user/login")
    fun userLogin(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<MutableMap<String, Any>?>>

    @POST("user/updatePwd")
    fun changePassword(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<MutableMap<String, Any>?>>

    @POST("user/resetPwd")
    fun resetPassword(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<MutableMap<String, Any>?>>

    /**
     * The payload map's values are parsed as UserBean, so each entry the server returns there must
     * fit that bean's shape.
     */
    @POST("user/selectOne")
    fun findUserFromPhone(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<MutableMap<String, UserBean>?>>

    /**
     * Unlike its neighbours, this endpoint sends the map entries as URL query parameters rather
     * than as a body, and the payload type is picked by the caller's type argument.
     */
    @POST("minter/register.do")
    fun <T> login(@QueryMap map: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<T>>

    @POST("user/register")
    fun registerAccount(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<MutableMap<String, Any>?>>

    @POST("api/phoneCode")
    fun getPhoneCode(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<MutableMap<String, Any>?>>

    @POST("user/updateById")
    fun updateUserNameInfo(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<MutableMap<String, Any>?>>

    @POST("user/updateHead")
    fun updateUserHead(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<MutableMap<String, UserBean>?>>

    @POST("feedback/save")
    fun onSaveFeedbackInfo(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<MutableMap<String, Any>?>>

    /**
     * The reply payload maps each key to a list of strings rather than to beans.
     */
    @POST("device/save")
    fun addDevice(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<MutableMap<String, List<String>>>>

    /**
     * Endpoints typed ResultBean<Any> give callers an untyped payload, so any data inside it has
     * to be cast before use.
     */
    @POST("device/replaceDevice")
    fun replaceDev(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<Any>>


    /**
     * getVersionInfo and checkVersion share the same reply type and differ only in their endpoint
     * path.
     */
    @POST("version/selectOne")
    fun getVersionInfo(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<MutableMap<String, VersionInfoBean>?>>

    @POST("version/selectMaxOne")
    fun checkVersion(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<MutableMap<String, VersionInfoBean>?>>

    @POST("room/updateHead")
    fun updateRoomImg(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<MutableMap<String, RoomBean>?>>

    @POST("device/updateUnitById")
    fun updateLoop(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<Any>>

    /**
     * device and device log interface
     */
    @POST("devicePanel/findOne")
    fun getPanelSwitchConfig(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<MutableMap<String, PanelDataBean>?>>

    /**
     * Only the findOne and save panel endpoints return PanelDataBean; updateById returns an
     * untyped payload, so it does not hand back the stored panel data.
     */
    @POST("devicePanel/updateById")
    fun updatePanelOption(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<Any>>

    /**
     * The sort endpoints for devices, groups, scenes, floors and rooms all return untyped
     * payloads; the new order travels in the body map.
     */
    @POST("device/updateSort")
    fun updateDeviceSort(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<Any>>

    @POST("devicePanel/save")
    fun savePanelOption(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<MutableMap<String, PanelDataBean>?>>

    @POST("device/updateOne")
    fun updateDevice(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<Any>>

    /**
     * device/delete here and device/drop further down are separate endpoints with identical
     * request and reply types.
     */
    @POST("device/delete")
    fun delDevice(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<Any>>

    /**
     * Device detail arrives as a generic map payload rather than an MGDeviceBean, so callers read
     * and convert its entries themselves.
     */
    @POST("device/selectOne")
    fun getDeviceDetail(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<MutableMap<String, Any>?>>

    @POST("deviceLog/save")
    fun saveLog(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<Any>>

    /**
     * Here and in getGroupList, the lists inside the payload are declared non-null, whereas most
     * other list replies in this interface declare them nullable.
     */
    @POST("deviceLog/findList")
    fun getHistoryList(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<MutableMap<String, MutableList<HistoryMsgBean>>>>

    /**
     * group interface
     */
    @POST("group/findList")
    fun getGroupList(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<MutableMap<String, MutableList<GroupBean>>>>

    /**
     * Creating a group returns the new GroupBean, while renaming, re-sorting and deleting a group
     * return untyped payloads.
     */
    @POST("group/save")
    fun createGroup(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<MutableMap<String, GroupBean>?>>

    @POST("group/updateList")
    fun updateGroupDev(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<Any>>

    @POST("group/updateById")
    fun updateGroupName(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<Any>>

    @POST("group/updateSort")
    fun updateGroupSort(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<Any>>

    @POST("group/delete")
    fun delGroup(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<Any>>

    @POST("group/selectGroupDetail")
    fun getGroupDetail(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<MutableMap<String, Any>?>>

    /**
     * Scene interface
     */
    @POST("scene/selectSceneList")
    fun getSceneList(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<MutableMap<String, MutableList<SceneBean>?>>>

    /**
     * This is the only endpoint whose payload is declared as a bean directly rather than as a map
     * wrapping one, so its ResultBean type argument is SceneBean itself.
     */
    @POST("scene/selectSceneDetail")
    fun getSceneDetail(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<SceneBean>>

    @POST("scene/save")
    fun createScene(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<MutableMap<String, SceneBean>?>>

    @POST("scene/updateById")
    fun updateSceneName(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<Any>>

    @POST("scene/updateSort")
    fun updateSceneSort(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<Any>>

    @POST("scene/delete")
    fun delScene(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<Any>>

    /**
     * Updating a scene's devices returns the SceneBean, unlike group/updateList, which returns an
     * untyped payload.
     */
    @POST("scene/updateList")
    fun updateSceneDev(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<MutableMap<String, SceneBean>?>>

    /**
     * Floor interface
     */
    @POST("floor/findList")
    fun getFloorList(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<MutableMap<String, MutableList<FloorBean>?>>>

    @POST("floor/updateById")
    fun updateFloorName(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<Any>>

    /**
     * Floor creation returns an untyped payload, unlike group, scene, room and role creation,
     * which each return the new bean.
     */
    @POST("floor/save")
    fun createFloor(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<Any>>

    @POST("floor/updateSort")
    fun updateFloorSort(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<Any>>

    /**
     * getAllFloorAndRoom, getAllData and getDeviceListInRoom all share the FloorBean-list reply
     * type and differ only in their endpoint path.
     */
    @POST("floor/findRoomList")
    fun getAllFloorAndRoom(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<MutableMap<String, MutableList<FloorBean>?>>>

    @POST("floor/delete")
    fun delFloor(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<Any>>

    /**
     * Room interface
     */
    @POST("room/findList")
    fun getRoomList(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<MutableMap<String, MutableList<RoomBean>?>>>

    @POST("room/save")
    fun createRoom(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<MutableMap<String, RoomBean>?>>

    @POST("room/updateById")
    fun updateRoom(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<Any>>

    @POST("room/delete")
    fun delRoom(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<Any>>

    @POST("room/updateSort")
    fun updateRoomSort(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<Any>>

    /**
     * Rooms move to a floor through room/updateList; the device-side counterpart, moveToRoom,
     * posts to device/updateList.
     */
    @POST("room/updateList")
    fun moveToFloor(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<Any>>

    /**
     * java.util.ArrayList is the one concrete list type used in this interface.
     */
    @POST("device/findAll")
    fun getAllDevice(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<MutableMap<String, ArrayList<MGDeviceBean>?>>>

    @POST("device/selectMap")
    fun getAllData(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<MutableMap<String, MutableList<FloorBean>?>>>

    @POST("device/findMap")
    fun getDeviceListInRoom(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<MutableMap<String, MutableList<FloorBean>?>>>

    @POST("device/findList")
    fun getDeviceListNoRoom(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<MutableMap<String, MutableList<MGDeviceBean>?>>>

    @POST("device/removeById")
    fun removeFromRoom(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<Any>>

    @POST("device/updateList")
    fun moveToRoom(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<Any>>

    @POST("device/updateById")
    fun updateDeviceName(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<Any>>

    /**
     * Takes no arguments, so Retrofit sends this POST with an empty body.
     */
    @POST("device/findDeviceTypeList")
    fun getDeviceTypes(): Observable<ResultBean<MutableMap<String, MutableList<ProductAttrBean>?>>>

    @POST("menu/findList")
    fun getAppMenuList(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<MutableMap<String, MutableList<FuncMenuBean>?>>>

    /**
     * The only GET on the base URL takes no parameters, so any token has to travel in a header;
     * CommonInterceptor adds one when it is installed on the client.
     */
    @GET("api/checkToken")
    fun checkToken(): Observable<ResultBean<MutableMap<String, Any>?>>

    /**
     * Role permissions come back as PmsBean lists, and adding a user to a role returns a UserBean
     * payload.
     */
    @POST("role/selectList")
    fun getRoleList(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<MutableMap<String, MutableList<RoleBean>?>>>

    @POST("role/save")
    fun createRole(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<MutableMap<String, RoleBean>?>>

    @POST("role/updateById")
    fun updateRoleName(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<Any>>

    @POST("role/delete")
    fun delRole(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<Any>>

    @POST("role/selectRolePermissions")
    fun selectPms(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<MutableMap<String, MutableList<PmsBean>?>>>

    @POST("role/allocationRole")
    fun savePms(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<Any>>

    @POST("role/selectOne")
    fun findUserPms(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<MutableMap<String, RoleBean>?>>

    @POST("role/saveRoleUser")
    fun roleInsertUser(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<MutableMap<String, UserBean>?>>

    @POST("role/deleteRoleUser")
    fun delRoleInUser(@Body body: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<Any>>

    @POST("mesh/save")
    fun createMesh(@Body map: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<Any>>

    @POST("mesh/updateById")
    fun updateMeshName(@Body map: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<Any>>

    /**
     * Sent with an empty body; its payload is a non-null, read-only map, unlike the nullable
     * mutable maps elsewhere in this interface.
     */
    @POST("mesh/findList")
    fun getMeshList(): Observable<ResultBean<Map<String, Any>>>

    /**
     * Mesh deletion posts under userMesh/, not mesh/.
     */
    @POST("userMesh/delete")
    fun deleteMesh(@Body map: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<Any>>


    /**
     * handOverMesh posts to meshHandover/save, while auditMesh posts to meshHandover/handOverMesh,
     * so the method names do not match the paths; getHandOverMesh returns AuditMeshInfoBean lists.
     */
    @POST("meshHandover/save")
    fun handOverMesh(@Body params: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<Any>>

    @POST("meshHandover/handOverMesh")
    fun auditMesh(@Body params: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<Any>>

    @POST("meshHandover/findList")
    fun getHandOverMesh(@Body params: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<MutableMap<String, MutableList<AuditMeshInfoBean>?>>>

    @POST("device/drop")
    fun dropDevice(@Body params: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<Any>>

    /**
     * Writes to panelConfig/save, which is a different path from the devicePanel endpoints that
     * getPanelSwitchConfig reads.
     */
    @POST("panelConfig/save")
    fun updatePanelSwitchConfig(@Body params: Map<String, @JvmSuppressWildcards Any>?): Observable<ResultBean<Any>>

    /**
     * These calls take a full URL each time, which Retrofit uses in place of the base URL (a
     * relative one is resolved against it), and they append the map as query parameters. The raw
     * map reply is not a ResultBean, so MyObserver cannot subscribe to them.
     */
    @GET
    fun getWeatherInfo(@Url url: String, @QueryMap params: Map<String, @JvmSuppressWildcards Any>?): Observable<Map<String, Any>>

    @GET
    fun getAirInfo(@Url url: String, @QueryMap params: Map<String, @JvmSuppressWildcards Any>?): Observable<Map<String, Any>>

    @GET
    fun getCityInfo(@Url url: String, @QueryMap params: Map<String, @JvmSuppressWildcards Any>?): Observable<Map<String, Any>>
}
