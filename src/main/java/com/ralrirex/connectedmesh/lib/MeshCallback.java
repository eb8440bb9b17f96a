package com.ralrirex.connectedmesh.lib;

import android.bluetooth.BluetoothDevice;

import com.ralrirex.connectedmesh.lib.util.DeviceBean;

import java.util.List;

/**
 * Mesh events for the app (MeshService.API_register_mesh_callback). Every callback does nothing
 * until overridden; onAutoOnCheckDynamic answers false, leaving the local group update to the stack.
 */
public abstract class MeshCallback {
    public void onDataReceived(byte type, byte[] data, boolean broadcast_flag) {
    }

    public void onAdvertiseCallback(int errorcode) {
    }

    public void onHomeidFound(String homeid, String name) {
    }

    public void onConnectableDeviceFound(BluetoothDevice dev) {
    }

    public void onDiscoverableDeviceFound(BluetoothDevice dev, int rssi, int cidPid, int level, int apperance) {
    }

    public void onHomeidDeviceFound(String device, int rssi) {
    }

    public void onProvisionDeviceCapbility(int staticOob, int inputOobSize, int outputOobSize) {
    }

    public void onLogLevelGet(byte[] addr, byte level) {
    }

    public void onLogLevelStatus(byte[] addr, byte status) {
    }

    public void onLogDataFinish() {
    }

    public void onMeshStatusChanged(int status, String addr) {
    }

    public void onDeviceAddStatus(String device, int status) {
    }

    public void onComposDataStatus(byte srcType, byte[] addr, DeviceBean deviceBean) {
    }

    public void onGroupStatus(byte srcType, byte[] addr, byte status, byte groupId, DeviceBean deviceBean) {
    }

    public void onOnoffStatus(byte srcType, byte[] addr, byte unitIndex, byte onoff) {
    }

    public void onLevelStatus(byte srcType, byte[] addr, byte unitIndex, short level) {
    }

    public void onCTLStatus(byte srcType, byte[] addr, byte unitIndex, short lightness, short temperature, short deltaUv) {
    }

    public void onHSLStatus(byte srcType, byte[] addr, byte unitIndex, short lightness, short hue, short saturation) {
    }

    public void onSceneRegStoreStatus(byte srcType, byte[] addr, byte unitIndex, byte status, byte sceneId) {
    }

    public void onSceneRegDeleteStatus(byte srcType, byte[] addr, byte unitIndex, byte status, byte sceneId) {
    }

    public void onSceneRegStatus(byte srcType, byte[] addr, byte unitIndex, byte status, List<Integer> sceneList) {
    }

    public void onSceneRecallStatus(byte srcType, byte[] addr, byte unitIndex, byte status, byte sceneId) {
    }

    public void onDeviceExited(byte srcType, byte[] addr, byte status) {
    }

    public void onDeviceDeleted(byte srcType, byte[] addr, byte status) {
    }

    public void onDeviceRebooted(byte srcType, byte[] addr, byte status) {
    }

    public void onMeshNameChanged(byte srcType, byte[] addr, byte status, String name) {
    }

    public void onDeviceNameChanged(byte srcType, byte[] addr, byte status, String name) {
    }

    public void onGroupNameChanged(byte srcType, byte[] addr, byte status, int groupId, String name) {
    }

    public void onUnitNameChanged(byte srcType, byte[] addr, byte status, int unitId, String name) {
    }

    public void onGroupManagementStatusChanged(int status) {
    }

    public void onVendorDataReceived(byte srcType, byte[] addr, short opcode, byte[] data) {
    }

    public void onJoinMethodAutoSelect(int status, int parameter) {
    }

    public void onBluetoothAdapterChanged(int status) {
    }

    public void onLightnessRangeChanged(byte srcType, byte[] addr, byte status, short min, short max) {
    }

    public void onSensorSettingChanged(byte srcType, byte[] addr, byte status, byte sensorProperty, byte onoff, short sensitivity, DeviceBean.SensorCadence cadence) {
    }

    public void onSensorLuxTargetChanged(byte srcType, byte[] addr, byte status, byte enable, int targetLux, int luxThreshold) {
    }

    public void onAstroStatus(byte srcType, byte[] addr, byte status, byte enable, byte zone, float longitude, float latitude, byte clockType) {
    }

    public void onAstroRegStatus(byte srcType, byte[] addr, byte status, List<DeviceBean.AstroClock> astroList) {
    }

    public void onClientControlTargetStatus(byte srcType, byte[] addr, byte status, byte controlType, byte[] controlTarget) {
    }

    public void onTimeStatus(byte srcType, byte[] addr, byte staus, int year, int month, int day, int hour, int minute, int second, int dayofWeek) {
    }

    public void onScheduleStatus(byte srcType, byte[] addr, byte staus) {
    }

    public void onChannelConfigStatus(byte srcType, byte[] addr, int unitIndex, int status, List<MeshFunc.ChannelConfigParameter> channelList) {
    }

    public void onHomeidShareSendResult(String btAddr, int status) {
    }

    public void onChannelMsgReceived(String btAddr, byte channel, byte[] data) {
    }

    public void onPingStatusVendorHandler(DeviceBean deviceBean, byte type, short dataOffset, byte[] data, int len) {
    }

    public void onLightDefaultTransitionTimeChanged(byte srcType, byte[] addr, byte status, int time) {
    }

    public void onIpCurrentGet(byte srcType, byte[] addr, byte[] ip) {
    }

    public boolean onAutoOnCheckDynamic(int countrolType, byte[] target) {
        return false;
    }

    public void onIpSettingGet(byte srcType, byte[] addr, byte[] ip) {
    }

    public void onDataGenerated(byte[] data) {
    }

    public void onDynamicStatus(byte srcType, byte[] addr, byte status, byte enable, byte clockType, int firstDaySunRiseMinute, int firstDaySunSetMinute, int summerDaySunRiseMinute, int summberDaySunSetMinute, int winterDaySunRiseMinute, int winterDaySunSetMinute) {
    }

    public void onIpSetStatus(byte srcType, byte[] addr, byte status) {
    }

    public void onLowPowerDeviceFound(String btAddr, int appid, int verMajor, int verMinor, int companyId, int productId, int apperance) {
    }

    public void onDbgInfo(DeviceBean deviceBean) {
    }

    public void onBeaconConfig(byte[] addr, int status) {
    }

    public void onBeaconStart(byte[] addr, int status) {
    }

    public void onBeaconCheck(byte[] addr, int mode, int interval, int powerLevel, byte[] advData) {
    }

    public void onSceneToggleStatus(byte srcType, byte[] addr, byte unitIndex, byte status, byte sceneId) {
    }

    public void onSensorRawDataReceived(byte srcType, byte[] addr, byte[] data) {
    }

    public void onScheduleList(byte srcType, byte[] addr, int part, List<MeshFunc.ScheduleParameter> scheduleList) {
    }

    public void onSensorDataReceived(byte srcType, byte[] addr, byte sensorProperty, byte[] data) {
    }

    public void onSensorMotionActiveLimit(byte srcType, byte[] addr, byte status, List<MeshFunc.MotionActiveLimit> limits) {
    }

    public void onSensorMotionStepSettingChanged(byte srcType, byte[] addr, byte status, byte enable, int step1Time, short funcion, int step1Level, int step1Para1, int step1Para2, int step2Time, int step2Level, int finalLevel, int offDuration) {
    }

    public void onDayNightStatus(byte srcType, byte[] addr, byte status, int firstDaySunRiseMinute, int firstDaySunSetMinute, int summerDaySunRiseMinute, int summberDaySunSetMinute, int winterDaySunRiseMinute, int winterDaySunSetMinute) {
    }

    public void onResume() {
    }
}
