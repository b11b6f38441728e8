/*
 * Assigns the user one of 16 default avatar drawables, keyed 0 to 15. The key is picked at random
 * the first time and kept in preferences, so it stays the same across launches. getAvatarLabel
 * loads or creates the key, and getAvatarRes maps it to a drawable and caches the result in
 * memory.
 */
package com.drasavik.vidtubeapp.util;

import android.util.SparseIntArray;

import androidx.annotation.DrawableRes;

import com.drasavik.vidtubeapp.R;

import java.util.Random;

public class AvatarHelper {

    public static final SparseIntArray avatarResIds = new SparseIntArray();

    static{
        // Keys follow insertion order, so a label is both a key and a position; adding a drawable
        // here widens the random range automatically.
        int index = 0;
        avatarResIds.put(index ++, R.drawable.icon_avatar_default_0);
        avatarResIds.put(index ++, R.drawable.icon_avatar_default_1);
        avatarResIds.put(index ++, R.drawable.icon_avatar_default_2);
        avatarResIds.put(index ++, R.drawable.icon_avatar_default_3);
        avatarResIds.put(index ++, R.drawable.icon_avatar_default_4);
        avatarResIds.put(index ++, R.drawable.icon_avatar_default_5);
        avatarResIds.put(index ++, R.drawable.icon_avatar_default_6);
        avatarResIds.put(index ++, R.drawable.icon_avatar_default_7);
        avatarResIds.put(index ++, R.drawable.icon_avatar_default_8);
        avatarResIds.put(index ++, R.drawable.icon_avatar_default_9);
        avatarResIds.put(index ++, R.drawable.icon_avatar_default_10);
        avatarResIds.put(index ++, R.drawable.icon_avatar_default_11);
        avatarResIds.put(index ++, R.drawable.icon_avatar_default_12);
        avatarResIds.put(index ++, R.drawable.icon_avatar_default_13);
        avatarResIds.put(index ++, R.drawable.icon_avatar_default_14);
        avatarResIds.put(index ++, R.drawable.icon_avatar_default_15);
    }

    public static int avatarLabel = -1;

    public static int getAvatarLabel(){
        // -1 marks the label as not yet loaded; after the first call this field answers without
        // touching preferences.
        if(avatarLabel < 0){

            avatarLabel = PrefsUtils.getInt2(PREF_KEY_AVATAR_LABEL, -1);
            Random random = new Random();
            if (avatarLabel < 0) {
                // Example: with 16 entries nextInt yields 0 to 15, and a label of 7 later maps to
                // icon_avatar_default_7.
                avatarLabel = random.nextInt(avatarResIds.size());
            }
            PrefsUtils.putInt(PREF_KEY_AVATAR_LABEL, avatarLabel);
        }
        return avatarLabel;
    }

    private static final String PREF_KEY_AVATAR_LABEL = "user_avatar_label";

    @DrawableRes
    public static int cachedAvatarRes = -1;

    @DrawableRes
    public static int getAvatarRes(){
        if(cachedAvatarRes == -1){
            int label = getAvatarLabel();
            cachedAvatarRes = avatarResIds.get(label);
        }
        return cachedAvatarRes;
    }

    @DrawableRes
    public static int getAvatarResById(int id){
        // Ids outside 0 to 15 return 0, SparseIntArray's default for a missing key.
        return avatarResIds.get(id);
    }
}
