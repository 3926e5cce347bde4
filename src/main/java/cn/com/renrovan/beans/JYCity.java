/*
 * Holds one city record as public String fields, all starting as "", with no accessors or logic.
 */
package cn.com.renrovan.beans;

public class JYCity {
    public String id = "";
    public String sort = "";
    public String jy_status = "";
    public String status = "";
    public String db_status = "";
    public String initial = "";
    public String reid = "";
    public String name = "";
    public String spelling = "";
    public String hot_status = "";
    public String baidu_code = "";

}
