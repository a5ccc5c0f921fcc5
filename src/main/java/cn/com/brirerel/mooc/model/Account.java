package cn.com.brirerel.mooc.model;

import java.io.Serializable;

/**
 * The signed-in user's profile, as the server's userInf sends it (UserApi.getUserInfo); cached
 * under "account".
 */
public class Account implements Serializable {
    private static final long serialVersionUID = 1L;

    public String email;
    public String score;
    public String qq;
    /** Address of the head portrait. */
    public String picture;
    public String phone;
    public String sex;
    /** yyyy-MM-dd */
    public String birthday;
    /** Display name, the one the user edits. */
    public String name;
    /** Login name. */
    public String username;
    public String regtime;
    public String area;
}
