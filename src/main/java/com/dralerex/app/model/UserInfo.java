/*
 * Serializable user profile, with a toString that lists every field.
 */
package com.dralerex.app.model;

import java.io.Serializable;

public class UserInfo implements Serializable {
    public String id;
    public String userName;
    public String nickName;
    public String mobile;
    public String email;
    public String avatar;

    @Override
    public String toString(){
        // Null fields appear as the text null in the output.
        return "UserInfo{"+"id='"+id+"', userName='"+userName+"', nickName='"+nickName+"', mobile='"+mobile+"', email='"+email+"', avatar='"+avatar+"'"+'}';
    }
}
