/*
 * Collects device and app details for a session request and turns them into a JSON array of
 * {"ParamName", "ParamValue"} objects, one per field that has a value. getJsonArray is the only
 * producer: it checks the fields in a fixed order and appends an entry for each string field that
 * is neither null nor empty, and for RamSize when it is not zero. It bumps the private counter
 * number for each entry. Getters and setters read and write the public fields, which callers may
 * also set directly. getNumber and getParamNumber both report the counter, which stays 0 until
 * getJsonArray runs or setNumber is called.
 */
package com.pelsanex.pay.mobile.message.paramlist;

import android.text.TextUtils;

import com.pelsanex.pay.mobile.message.jsoninterface.JsonArrayProvider;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BegSession设备和应用信息
 * 
 * 非空的字段以 ParamName/ParamValue 对的形式输出
 */
public class BegSessionParamList implements JsonArrayProvider, Serializable {
    /**
     * Fixed stream version id for Java serialization; changing it makes previously serialized
     * instances unreadable by this class.
     */
    private static final long serialVersionUID = -2615469572367161017L;

    /** 操作系统类型 */
    public String OSType = "2";

    /**
     * 操作系统版本
     */
    public String OSVersion = "";

    /**
     * IMSI
     */
    public String IMSI = "";

    /**
     * 短信中心
     */
    public String SMSC = "";

    /**
     * 应用标识
     */
    public String CPID = "";

    /**
     * 项目标识
     */
    public String ProjectID = "";

    /**
     * 来源项目标识
     */
    public String StoreProjectID = "";

    /**
     * 应用类型
     */
    public String AppType = "";

    /**
     * 芯片类型
     */
    public String ChipType = "";

    /**
     * 屏幕分辨率
     */
    public String Pixel = "";

    /**
     * 是否触屏
     */
    public String IsTouchScreen = "";

    /**
     * 运行环境
     */
    public String RunTimeEnv = "";

    /**
     * MiddleWare
     */
    public String MiddleWare = "";

    /**
     * WAP版本号
     */
    public String WapVersion = "";

    /**
     * SimCard号码
     */
    public String SimCardNum = "";

    /**
     * RamSize
     */
    public double RamSize;

    /**
     * 客户端版本
     */
    public String ClientVersion = "";

    /**
     * 客户端类型
     */
    public String TerminalType = "";

    /**
     * 分辨率
     */
    public String Resolution = "";

    /**
     * 机型
     */
    public String Model = "";

    /**
     * IMEI
     */
    public String IMEI = "";

    /**
     * AndroidID
     */
    public String AndroidID = "";

    /**
     * MacID
     */
    public String MacID = "";

    /**
     * 参数个数
     */
    private int number;

    /**
     * OSType starts as "2", so a fresh object still produces one entry; set it to null or "" to
     * leave it out.
     */
    public String getOSType() {
        return OSType;
    }

    public void setOSType(String oSType) {
        OSType = oSType;
    }

    public String getOSVersion() {
        return OSVersion;
    }

    public void setOSVersion(String oSVersion) {
        OSVersion = oSVersion;
    }

    public String getIMSI() {
        return IMSI;
    }

    public void setIMSI(String iMSI) {
        IMSI = iMSI;
    }

    public String getSMSC() {
        return SMSC;
    }

    public void setSMSC(String sMSC) {
        SMSC = sMSC;
    }

    public String getCPID() {
        return CPID;
    }

    public void setCPID(String cPID) {
        CPID = cPID;
    }

    public String getProjectID() {
        return ProjectID;
    }

    public void setProjectID(String projectID) {
        ProjectID = projectID;
    }

    public String getStoreProjectID() {
        return StoreProjectID;
    }

    public void setStoreProjectID(String storeProjectID) {
        StoreProjectID = storeProjectID;
    }

    public String getAppType() {
        return AppType;
    }

    public void setAppType(String appType) {
        AppType = appType;
    }

    public String getChipType() {
        return ChipType;
    }

    public void setChipType(String chipType) {
        ChipType = chipType;
    }

    public String getPixel() {
        return Pixel;
    }

    public void setPixel(String pixel) {
        Pixel = pixel;
    }

    public String getIsTouchScreen() {
        return IsTouchScreen;
    }

    public void setIsTouchScreen(String isTouchScreen) {
        IsTouchScreen = isTouchScreen;
    }

    public String getRunTimeEnv() {
        return RunTimeEnv;
    }

    public void setRunTimeEnv(String runTimeEnv) {
        RunTimeEnv = runTimeEnv;
    }

    public String getMiddleWare() {
        return MiddleWare;
    }

    public void setMiddleWare(String middleWare) {
        MiddleWare = middleWare;
    }

    public String getWapVersion() {
        return WapVersion;
    }

    public void setWapVersion(String wapVersion) {
        WapVersion = wapVersion;
    }

    public String getSimCardNum() {
        return SimCardNum;
    }

    public void setSimCardNum(String simCardNum) {
        SimCardNum = simCardNum;
    }

    /**
     * RamSize defaults to 0.0, which getJsonArray treats as unset and omits.
     */
    public double getRamSize() {
        return RamSize;
    }

    public void setRamSize(double ramSize) {
        RamSize = ramSize;
    }

    public String getClientVersion() {
        return ClientVersion;
    }

    public void setClientVersion(String clientVersion) {
        ClientVersion = clientVersion;
    }

    public String getTerminalType() {
        return TerminalType;
    }

    public void setTerminalType(String terminalType) {
        TerminalType = terminalType;
    }

    public String getResolution() {
        return Resolution;
    }

    public void setResolution(String resolution) {
        Resolution = resolution;
    }

    /**
     * Returns the count accumulated by getJsonArray, the same value as getParamNumber.
     */
    public int getNumber() {
        return number;
    }

    /**
     * getJsonArray adds onto whatever is stored here rather than starting from zero, so calling
     * setNumber(0) before a call makes the counter match that call alone.
     */
    public void setNumber(int number) {
        this.number = number;
    }

    public String getModel() {
        return Model;
    }

    public void setModel(String model) {
        Model = model;
    }

    public String getIMEI() {
        return IMEI;
    }

    public void setIMEI(String iMEI) {
        IMEI = iMEI;
    }

    public String getAndroidID() {
        return AndroidID;
    }

    public void setAndroidID(String androidID) {
        AndroidID = androidID;
    }

    public String getMacID() {
        return MacID;
    }

    public void setMacID(String macID) {
        MacID = macID;
    }

    /**
     * Reads the same counter as getNumber; on a fresh object with only OSType set, it is 0 before
     * getJsonArray and 1 after.
     */
    public int getParamNumber() {
        return number;
    }

    @Override
    public JSONArray getJsonArray() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        // The variable is reassigned to a new JSONObject for every entry, so entries never share
        // state.
        JSONObject jsonObject = null;
        // Only null and "" are skipped; a string of spaces counts as non-empty and is sent as is.
        if ((null != OSType) && !("".equals(OSType))) {
            jsonObject = new JSONObject();
            // Each ParamName is a literal copied from the field name; renaming a field leaves its
            // literal, and so the output, unchanged.
            jsonObject.put("ParamName", "OSType");
            jsonObject.put("ParamValue", this.OSType);
            jsonArray.put(jsonObject);
            // The counter moves only after the entry is appended; if a later put throws, entries
            // counted so far stay counted even though no array is returned.
            number = number + 1;
        }

        if ((null != OSVersion) && !("".equals(OSVersion))) {
            jsonObject = new JSONObject();
            jsonObject.put("ParamName", "OSVersion");
            jsonObject.put("ParamValue", this.OSVersion);
            jsonArray.put(jsonObject);
            number = number + 1;
        }

        // The current value is placed into the entry now, so reassigning IMSI later does not alter
        // an array already returned.
        if ((null != IMSI) && !("".equals(IMSI))) {
            jsonObject = new JSONObject();
            jsonObject.put("ParamName", "IMSI");
            jsonObject.put("ParamValue", this.IMSI);
            jsonArray.put(jsonObject);
            number = number + 1;
        }

        if ((null != SMSC) && !("".equals(SMSC))) {
            jsonObject = new JSONObject();
            jsonObject.put("ParamName", "SMSC");
            jsonObject.put("ParamValue", this.SMSC);
            jsonArray.put(jsonObject);
            number = number + 1;
        }

        if ((null != CPID) && !("".equals(CPID))) {
            jsonObject = new JSONObject();
            jsonObject.put("ParamName", "CPID");
            jsonObject.put("ParamValue", this.CPID);
            jsonArray.put(jsonObject);
            number = number + 1;
        }

        if ((null != ProjectID) && !("".equals(ProjectID))) {
            jsonObject = new JSONObject();
            jsonObject.put("ParamName", "ProjectID");
            jsonObject.put("ParamValue", this.ProjectID);
            jsonArray.put(jsonObject);
            number = number + 1;
        }

        if ((null != StoreProjectID) && !("".equals(StoreProjectID))) {
            jsonObject = new JSONObject();
            jsonObject.put("ParamName", "StoreProjectID");
            jsonObject.put("ParamValue", this.StoreProjectID);
            jsonArray.put(jsonObject);
            number = number + 1;
        }

        if ((null != AppType) && !("".equals(AppType))) {
            jsonObject = new JSONObject();
            jsonObject.put("ParamName", "AppType");
            jsonObject.put("ParamValue", this.AppType);
            jsonArray.put(jsonObject);
            number = number + 1;
        }
        // Entry order in the array follows the order of these checks, not the order in which
        // fields were set.
        if ((null != ChipType) && !("".equals(ChipType))) {
            jsonObject = new JSONObject();
            jsonObject.put("ParamName", "ChipType");
            jsonObject.put("ParamValue", this.ChipType);
            jsonArray.put(jsonObject);
            number = number + 1;
        }

        if ((null != Pixel) && !("".equals(Pixel))) {
            jsonObject = new JSONObject();
            jsonObject.put("ParamName", "Pixel");
            jsonObject.put("ParamValue", this.Pixel);
            jsonArray.put(jsonObject);
            number = number + 1;
        }

        if ((null != IsTouchScreen) && !("".equals(IsTouchScreen))) {
            jsonObject = new JSONObject();
            jsonObject.put("ParamName", "IsTouchScreen");
            jsonObject.put("ParamValue", this.IsTouchScreen);
            jsonArray.put(jsonObject);
            number = number + 1;
        }

        if ((null != RunTimeEnv) && !("".equals(RunTimeEnv))) {
            jsonObject = new JSONObject();
            jsonObject.put("ParamName", "RunTimeEnv");
            jsonObject.put("ParamValue", this.RunTimeEnv);
            jsonArray.put(jsonObject);
            number = number + 1;
        }

        if ((null != MiddleWare) && !("".equals(MiddleWare))) {
            jsonObject = new JSONObject();
            jsonObject.put("ParamName", "MiddleWare");
            jsonObject.put("ParamValue", this.MiddleWare);
            jsonArray.put(jsonObject);
            number = number + 1;
        }

        if ((null != WapVersion) && !("".equals(WapVersion))) {
            jsonObject = new JSONObject();
            jsonObject.put("ParamName", "WapVersion");
            jsonObject.put("ParamValue", this.WapVersion);
            jsonArray.put(jsonObject);
            number = number + 1;
        }

        if ((null != SimCardNum) && !("".equals(SimCardNum))) {
            jsonObject = new JSONObject();
            jsonObject.put("ParamName", "SimCardNum");
            jsonObject.put("ParamValue", this.SimCardNum);
            jsonArray.put(jsonObject);
            number = number + 1;
        }

        // RamSize is the only numeric field and is put as a JSON number, not a string; 0.0 and
        // -0.0 are skipped. NaN differs from 0 and so passes this test, but JSONObject.put rejects
        // NaN and infinite doubles with JSONException, which aborts the whole call.
        if (RamSize != 0) {
            jsonObject = new JSONObject();
            jsonObject.put("ParamName", "RamSize");
            jsonObject.put("ParamValue", this.RamSize);
            jsonArray.put(jsonObject);
            number = number + 1;
        }

        // TextUtils.isEmpty is true for null or length 0, the same rule as the explicit checks
        // above, so these fields follow the same skip logic.
        if(!TextUtils.isEmpty(this.ClientVersion)){
            jsonObject = new JSONObject();
            jsonObject.put("ParamName", "ClientVersion");
            jsonObject.put("ParamValue", this.ClientVersion);
            jsonArray.put(jsonObject);
            this.number = this.number + 1;
        }

        if(!TextUtils.isEmpty(this.TerminalType)){
            jsonObject = new JSONObject();
            jsonObject.put("ParamName", "TerminalType");
            jsonObject.put("ParamValue", this.TerminalType);
            jsonArray.put(jsonObject);
            this.number = this.number + 1;
        }

        if(!TextUtils.isEmpty(this.Resolution)){
            jsonObject = new JSONObject();
            jsonObject.put("ParamName", "Resolution");
            jsonObject.put("ParamValue", this.Resolution);
            jsonArray.put(jsonObject);
            this.number = this.number + 1;
        }

        if(!TextUtils.isEmpty(this.Model)){
            jsonObject = new JSONObject();
            jsonObject.put("ParamName", "Model");
            jsonObject.put("ParamValue", this.Model);
            jsonArray.put(jsonObject);
            this.number = this.number + 1;
        }

        // IMEI, AndroidID and MacID default to empty, so they are omitted until a caller fills
        // them.
        if(!TextUtils.isEmpty(this.IMEI)){
            jsonObject = new JSONObject();
            jsonObject.put("ParamName", "IMEI");
            jsonObject.put("ParamValue", this.IMEI);
            jsonArray.put(jsonObject);
            this.number = this.number + 1;
        }

        if(!TextUtils.isEmpty(this.AndroidID)){
            jsonObject = new JSONObject();
            jsonObject.put("ParamName", "AndroidID");
            jsonObject.put("ParamValue", this.AndroidID);
            jsonArray.put(jsonObject);
            this.number = this.number + 1;
        }

        if(!TextUtils.isEmpty(this.MacID)){
            jsonObject = new JSONObject();
            jsonObject.put("ParamName", "MacID");
            jsonObject.put("ParamValue", this.MacID);
            jsonArray.put(jsonObject);
            this.number = this.number + 1;
        }

        // With only OSType set and everything else at defaults, the result is
        // [{"ParamName":"OSType","ParamValue":"2"}] and number has grown by 1.
        return jsonArray;
    }
}
