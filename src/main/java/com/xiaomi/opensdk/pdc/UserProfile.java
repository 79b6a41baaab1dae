/*
 * Profile with a birthday number and a gender. equals compares only these two fields. hashCode
 * hashes toString(), which prints the same two fields, so equal profiles always share a hash.
 */
package com.xiaomi.opensdk.pdc;

public class UserProfile extends Profile {
    public long birthday;
    public Gender gender;
    
    public enum Gender {
        MALE, FEMALE
    }

    @Override
    public boolean equals(Object object) {
        boolean ret = false;
        if (object instanceof UserProfile) {
            UserProfile another = (UserProfile) object;
            ret = this.birthday == another.birthday
                    && this.gender == another.gender;
        }
        return ret;
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
    
    @Override
    public String toString() {
        return "Profile [birthday=" + birthday 
                + ", gender=" + gender
                + "]";
    }
}
