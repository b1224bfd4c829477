package bravevex.lonicerabook.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 用户资料
 */
public class UserProfile implements Serializable {
    private static final long serialVersionUID = 1L;

    public String nickname;
    public Sex sex;
    /**
     * ms; 0 when not set.
     */
    public long birthday;
    public String inaword;
    public String city;
    public String job;
    /**
     * Server image id of the avatar.
     */
    public String avatarId;
    /**
     * Local uri of the avatar file.
     */
    public String nAvatarUri;

    public UserProfile() {
    }

    /**
     * Keys that the server leaves out keep their defaults.
     */
    public UserProfile(JSONObject jsonObject) {
        this.nickname = jsonObject.optString("nickname", null);
        int sex = jsonObject.optInt("sex");
        this.sex = sex > 0 ? Sex.valueOf(sex) : null;
        this.birthday = jsonObject.optLong("birthday");
        this.inaword = jsonObject.optString("inaword", null);
        this.city = jsonObject.optString("city", null);
        this.job = jsonObject.optString("job", null);
        this.avatarId = jsonObject.optString("avatarId", null);
    }
}
