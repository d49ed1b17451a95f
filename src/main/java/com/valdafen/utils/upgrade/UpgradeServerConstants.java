/*
 * Holds the upgrade server request address in a mutable static field. A value set through the
 * setter is seen by every later reader in the process.
 */
package com.valdafen.utils.upgrade;

public class UpgradeServerConstants {
    /** 升级服务请求地址 */
    public static String SERVER_URL = "https://upgrade.example/interface/clientService.jsp";

    /**
     * 获取SERVER_URL
     * 
     * @return SERVER_URL
     */
    public static String getSERVER_URL() {
        return SERVER_URL;
    }

    /**
     * 设置SERVER_URL
     * 
     * @param SERVER_URL 升级路径
     */
    public static void setSERVER_URL(String SERVER_URL) {
        UpgradeServerConstants.SERVER_URL = SERVER_URL;
    }
    
}
