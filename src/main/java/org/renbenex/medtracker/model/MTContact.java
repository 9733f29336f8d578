/*
 * A mutable contact record holding a user id, name, ptn, rank score, starred flag and avatar. Its
 * fields are public and are also reached through plain getters and setters, so both paths read and
 * write the same state. No setter validates or copies its argument.
 */
package org.renbenex.medtracker.model;

import android.graphics.Bitmap;

public class MTContact {

    public String userId;

    public String userName;

    public String ptn;

    public int rankScore;

    public boolean starred;

    /**
     * The bitmap is held by reference, so it is shared with whoever passed it in.
     */
    public Bitmap avatar;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPtn() {
        return ptn;
    }

    public void setPtn(String ptn) {
        this.ptn = ptn;
    }

    public int getRankScore() {
        return rankScore;
    }

    public void setRankScore(int rankScore) {
        this.rankScore = rankScore;
    }

    public boolean isStarred() {
        return starred;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public Bitmap getAvatar() {
        return avatar;
    }

    public void setAvatar(Bitmap avatar) {
        this.avatar = avatar;
    }

}
