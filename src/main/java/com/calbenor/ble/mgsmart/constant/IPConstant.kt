package com.calbenor.ble.mgsmart.constant

import com.blankj.utilcode.util.SPUtils

class IPConstant private constructor() {

    companion object {
        val instance: IPConstant
            get() = IPConstantHolder.ipConstant

        const val def_http_type: String = "http"
        const val def_http_ip: String = "203.0.113.10"
        const val def_http_port: Int = 8080
        const val def_http_project: String = "smarthome"

    }

    /**
     * This holder is set up the first time instance is read, and every later read returns that
     * same object.
     */
    private object IPConstantHolder {
        val ipConstant = IPConstant()
    }

    fun getHttpType(): String {
        return SPUtils.getInstance().getString("http_type", def_http_type)
    }

    fun getHttpIp(): String {
        return SPUtils.getInstance().getString("httpIp", def_http_ip)
    }
    fun getHttpProject(): String {
        return SPUtils.getInstance().getString("httpProject", def_http_project)
    }

    fun getHttpPort(): Int {
        return SPUtils.getInstance().getInt("httpPort", def_http_port)
    }

    fun saveHttpType(type: String)  {
        SPUtils.getInstance().put("http_type", type)
    }

    fun saveHttpIp(ip: String) {
        SPUtils.getInstance().put("httpIp", ip)
    }

    fun saveHttpProject(project: String) {
        SPUtils.getInstance().put("httpProject", project)
    }

    /**
     * Text that is not a number, such as "80a", throws NumberFormatException. The port is stored
     * as an Int to match getInt in getHttpPort.
     */
    fun saveHttpPort(portStr: String) {
        val port = portStr.toInt()
        SPUtils.getInstance().put("httpPort", port)
    }


    fun getImagePath(name: String): String {
          return StringBuffer(getRequestPath())
              .append("resp/getImg?imgName=")
              .append(name).toString().replace("\"", "")
    }

    fun getFilePath(name: String): String {
        return StringBuffer(getRequestPath())
            .append("resp/downloading?fileName=")
            .append(name).toString().replace("\"", "")
    }


    /**
     * 请求前缀 项目名称不为空时带项目名称
     * @return String
     */
    fun getRequestPath():String{

        val buffer = StringBuffer()

        // An empty or whitespace-only project ends the prefix at the port. Otherwise project/
        // follows it, so the prefix always ends with a slash.
        if (getHttpProject().isBlank()){
            buffer.append(getHttpType())
                .append("://")
                .append(getHttpIp())
                .append(":")
                .append(getHttpPort())
                .append("/")
        }else{
            buffer.append(getHttpType())
                .append("://")
                .append(getHttpIp())
                .append(":")
                .append(getHttpPort())
                .append("/")
                .append(getHttpProject())
                .append("/")
        }

        return buffer.toString()
    }

    /**
     * 默认前缀 不带项目名称
     * @return String
     */
    fun getStaticRequestPath():String{

        val buffer = StringBuffer()

        // Both branches append the same text, so the result never contains the project name,
        // whatever is stored.
        if (getHttpProject().isBlank()){
            buffer.append(getHttpType())
                .append("://")
                .append(getHttpIp())
                .append(":")
                .append(getHttpPort())
                .append("/")
        }else{
            buffer.append(getHttpType())
                .append("://")
                .append(getHttpIp())
                .append(":")
                .append(getHttpPort())
                .append("/")
        }

        return buffer.toString()
    }
}
